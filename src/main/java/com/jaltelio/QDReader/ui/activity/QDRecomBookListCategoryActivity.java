/*
 * Lets the user pick one label for a recommended book list from categories fetched through
 * CommentApi, then returns that choice to the caller. onCreate reads the current label and list id
 * from the intent and starts a load. Each successful response is parsed into one flat list, with
 * each category row followed by its label rows. showHeader then marks the current label as
 * checked, and showLoadingMore builds the adapter on first use and shows the list. Picking a
 * non-blank label enables the confirm button, which sets RESULT_OK with a "Label" extra and
 * finishes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.QDRecomBooklistCategoryItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager.SpeedLayoutManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择书单分类
 */
public class QDRecomBookListCategoryActivity
		extends BaseActivity {

	/**
	 * Book list id sent with each fetch; onNoticeClick clamps negative intent values to 0.
	 */
	private long recomBookListId;
	private TextView toastView;
	private String toastMessage;
	private QDRefreshLayout refreshLayout;
	private RecomBookListCategoryAdapter adapter;
	private SpeedLayoutManager layoutManager;
	private List<QDRecomBooklistCategoryItem> categoryItems = new ArrayList<QDRecomBooklistCategoryItem>();
	/**
	 * Selected label id: starts from the "LabelId" extra, is sent with every fetch, is overwritten
	 * when a label is picked, and is returned as text in the "Label" result.
	 */
	private int labelId = 0;
	/**
	 * Lets only the first loadCategories call force the refresh spinner on; later calls come from
	 * the user's swipe, which already shows it.
	 */
	private boolean firstLoad = true;
	private String selectedLabelName;
	/**
	 * Read with optInt, so a response without the key counts as 0, which selects the top toast in
	 * showLoadingMore.
	 */
	private int isEmptyBookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarEnabled(true);
		setContentView(R.layout.recom_booklist_category_activity);

		onNoticeClick();
		setMoreButton(getString(R.string.queding), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The result is a two-element array: the picked name, then the label id as text.
				// selectedLabelName stays null until a label is picked, which is why the button
				// starts disabled.
				setResult(Activity.RESULT_OK, getIntent().putExtra("Label", new String[]{selectedLabelName, Integer.toString(labelId)}));
				finish();
			}
		});

		// Confirm starts dimmed and disabled; only the label listener in showLoadingMore
		// re-enables it.
		moreTextView.setAlpha(0.5f);
		moreTextView.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
		moreTextView.setEnabled(false);

		setTitle(getString(R.string.recom_booklist_choose_category));

		toastView = (TextView) findViewById(R.id.tvTopToast);

		refreshLayout = (QDRefreshLayout) findViewById(R.id.categoryView);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe passes refresh=true so the old rows are cleared before the new response
				// is appended.
				loadCategories(true);
			}
		});

		// Created before the first load because showLoadingMore hands it to the adapter when the
		// first response arrives.
		layoutManager = new SpeedLayoutManager(this, 3);
		loadCategories(false);

		Map<String, Object> map = new HashMap<String, Object>();

		// Passes an empty parameter map.
		withParams(this, map);
	}

	private void onNoticeClick(){
		labelId = getIntent().getIntExtra("LabelId", 0);
		recomBookListId = getIntent().getLongExtra("RecomBookListId", 0);
		if (recomBookListId < 0) {
			recomBookListId = 0;
		}
	}

	/**
	 * With refresh=false the parsed rows are appended to categoryItems, with refresh=true they
	 * replace them. The list is only re-rendered when the response has a JSON body. A failed
	 * request only stops the spinner and leaves the shown list as it was.
	 */
	private void loadCategories(final boolean refresh) {
		if (firstLoad) {
			refreshLayout.setRefreshing(true);
			firstLoad = false;
		}
		CommentApi.fetchWithFlag(QDRecomBookListCategoryActivity.this, false, labelId,
				recomBookListId, new ResponseListener() {
					@Override
					public void onFailure(QDHttpResp resp) {
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(QDHttpResp resp) {
						refreshLayout.setRefreshing(false);
                        if (refresh && categoryItems != null) {
                            categoryItems.clear();
                        }
                        if (resp.toJson() != null) {
                            // A missing "Data" object yields null, which parseCategories ignores
                            // while showHeader and showLoadingMore still re-render the current
                            // list.
                            JSONObject data = resp.toJson().optJSONObject("Data");
                            parseCategories(data);
                            showHeader();
                            showLoadingMore();
                        }
					}
				});
	}

    /**
     * Flattens the response into categoryItems in display order. For example, categories [{A,
     * labels [x, y]}, {B, labels []}] becomes A(type 1), x(type 2), y(type 2), B(type 1). A
     * category with no labels still gets its header row. Missing strings become "" and missing
     * numbers 0 through the opt* getters.
     */
    private void parseCategories(JSONObject json) {
        if (json != null) {
            toastMessage = json.optString("toastMessage");
            JSONArray tjsonArr = json.optJSONArray("categories");
            isEmptyBookList = json.optInt("isEmptyBookList");
            if (tjsonArr != null && tjsonArr.length() > 0) {
                for (int i = 0; i < tjsonArr.length(); i++) {
                    JSONObject tempJson = tjsonArr.optJSONObject(i);
                    QDRecomBooklistCategoryItem item = new QDRecomBooklistCategoryItem();
                    item.mCategoryName = tempJson.optString("categoryName");
                    item.mCategoryId = tempJson.optInt("categoryId");
                    item.mType = 1; //代表：category
                    categoryItems.add(item);

                    JSONArray labels = tempJson.optJSONArray("labels");
                    if (labels != null && labels.length() > 0) {
                        for(int j = 0; j < labels.length(); j++) {
                            QDRecomBooklistCategoryItem labelItem = new QDRecomBooklistCategoryItem();
                            JSONObject object = labels.optJSONObject(j);
                            // Only label rows get an id; category rows never set mLabelId.
                            labelItem.mLabelId = object.optLong("id");
                            labelItem.mEnable = object.optInt("isEnabled");
                            labelItem.mLabelName = object.optString("name");
                            labelItem.mType = 2; //代表：label
                            categoryItems.add(labelItem);
                        }
                    }

                }
            }
        }
    }

	/**
	 * Builds the adapter and installs the layout manager only on the first call; later calls just
	 * rebind the current list. Each call also decides where toastMessage goes: the top banner when
	 * isEmptyBookList is 0 and the message is non-blank, otherwise the adapter's page tag with the
	 * banner hidden.
	 */
	private void showLoadingMore() {
		if (adapter == null) {
            refreshLayout.setLayoutManager(layoutManager);
            adapter = new RecomBookListCategoryAdapter(this, layoutManager, new LabelSelectListener() {
                @Override
                public void onLabelSelected(String labelName,long labelID) {
                    selectedLabelName = labelName;
                    // A blank name is ignored, so neither the button state nor labelId changes.
                    if (!FormatUtils.isBlank(selectedLabelName)) {
                        moreTextView.setAlpha(1f);
                        moreTextView.setTextColor(ContextCompat.getColor(QDRecomBookListCategoryActivity.this, R.color.color_3b3f47));
                        moreTextView.setEnabled(true);
                        // Narrowed from long to int because labelId is an int; ids beyond int
                        // range would wrap.
                        labelId = (int) labelID;
                    }
                }
            });
            refreshLayout.setAdapter(adapter);
        }
		if (isEmptyBookList == 0 && !FormatUtils.isBlank(toastMessage)) {
			toastView.setVisibility(View.VISIBLE);
			toastView.setText(toastMessage);
		} else {
            toastView.setVisibility(View.GONE);
		    adapter.setPageTag(toastMessage);
        }
        adapter.setItems(categoryItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks every row whose mLabelId equals the current labelId, with the int widened to long for
	 * the comparison. It never clears mChecked, so after a refresh it relies on the rows being
	 * freshly built.
	 */
	private void showHeader(){
	    for (int index = 0; index < categoryItems.size(); index++) {
            if (categoryItems.get(index).mLabelId == labelId) {
                categoryItems.get(index).mChecked = true;
            }
        }
    }

    /**
     * Callback the adapter uses to report the tapped label's name and id back to this screen.
     */
    public interface LabelSelectListener{
        public void onLabelSelected(String labelName,long lableID);
    }
}
