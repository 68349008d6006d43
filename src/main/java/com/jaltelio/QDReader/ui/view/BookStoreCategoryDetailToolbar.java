/*
 * Deprecated three-button filter bar for a store category listing, covering category, sort order
 * and tag filter. Tapping a button dismisses all three popups, opens that button's own popup and
 * slides a shared arrow under the button's centre; dismissing a popup hides the arrow again.
 * setJsonObject feeds one response object to all three dialogs. On confirm, the bar rebuilds a
 * query string from their combined choices, refreshes the three labels and passes the resulting
 * search URL to the registered CategoryChangeListener.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.dialog.BasePopupDialog;
import com.jaltelio.QDReader.ui.dialog.CategoryFilterDialog;
import com.jaltelio.QDReader.ui.dialog.ChannelFilterDialog;
import com.jaltelio.QDReader.ui.dialog.RankingOrderDialog;

import org.json.JSONObject;

@Deprecated
public class BookStoreCategoryDetailToolbar extends LinearLayout implements View.OnClickListener {

    /**
     * The selection mode is forwarded to the category dialog on the next setJsonObject;
     * setCategoryType alone does not change a dialog that is already bound.
     */
    private int categoryType = 0;
    /**
     * 分类选择浮层
     */
    ChannelFilterDialog categoryDialog;
    /**
     * 排序选择浮层
     */
    RankingOrderDialog sortDialog;
    /**
     * 标签筛选浮层
     */
    CategoryFilterDialog filterDialog;

    BaseActivity activity;
    ImageView arrowImage;
    int channelId;

    TextView categoryText;
    TextView sortText;
    TextView filterText;
    View categoryLayout;
    View sortLayout;
    View filterLayout;

    /**
     * Every confirm reads the state of all three dialogs, so the URL reflects each dialog's
     * current choice, not only the one just confirmed.
     */
    BasePopupDialog.PopupListener dialogListener = new BasePopupDialog.PopupListener() {

        @Override
        public void onConfirm() {
            StringBuffer sb = new StringBuffer();

            String channelParam = categoryDialog.getChannelParam();
            String orderParam = sortDialog.getOrderParam();
            String filterParam = filterDialog.getChannelParam();

            // The channel part always comes first: the category dialog's parameter if it is
            // non-empty, otherwise "channel=" plus channelId. The order and filter parts follow
            // only when non-empty, each prefixed with "&". For example, an empty channel parameter
            // with channelId 3 and order parameter "a=1" gives "channel=3&a=1".
            if (channelParam != null && channelParam.length() > 0) {
                sb.append(channelParam);
            } else {
                sb.append("channel=" + channelId);
            }
            if (orderParam != null && orderParam.length() > 0) {
                sb.append("&" + orderParam);
            }
            if (filterParam != null && filterParam.length() > 0) {
                sb.append("&" + filterParam);
            }
            categoryText.setText(categoryDialog.getSelectedName());
            sortText.setText(sortDialog.getOrderLabel());
            filterText.setText(filterDialog.getDisplayLabel());

            // Without a listener the labels still update, but no new URL is delivered.
            if (changeListener != null) {
                changeListener.onUrlChanged(Urls.getBookStoreSearchWithCategoryUrl(sb.toString()));
            }
        }

        @Override
        public void onDismissed() {

            // Hiding the arrow on dismissal stops it from pointing at a button whose popup is
            // closed.
            arrowImage.setVisibility(View.GONE);
        }
    };

    public BookStoreCategoryDetailToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity; it is used for inflation and event tracking.
        this.activity = (BaseActivity) context;
        initView();
    }

    public BookStoreCategoryDetailToolbar(Context context) {
        super(context);

        this.activity = (BaseActivity) context;
        initView();
    }

    public void setCategoryType(int type) {
        categoryType = type;
    }

    private CategoryChangeListener changeListener;


    public void setOnChangedListener(CategoryChangeListener listener) {
        changeListener = listener;
    }

    private void initView() {
        this.setOrientation(VERTICAL);
        // The orientation is set to vertical before inflating into this view. The arrow starts
        // hidden until a button is tapped.
        LayoutInflater.from(activity).inflate(R.layout.bookstore_category_detail_toobar, this, true);
        arrowImage = (ImageView) findViewById(R.id.filter_bottom_arrow);
        arrowImage.setVisibility(View.GONE);

        categoryText = (TextView) findViewById(R.id.filter_text_category);
        sortText = (TextView) findViewById(R.id.filter_text_sort);
        filterText = (TextView) findViewById(R.id.filter_text_filter);
        categoryLayout = findViewById(R.id.bookstore_category_detail_layout1);
        sortLayout = findViewById(R.id.bookstore_category_detail_layout2);
        filterLayout = findViewById(R.id.bookstore_category_detail_layout3);

        categoryLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    /**
     * The category dialog's mode is set before its data is bound, so binding uses the current
     * categoryType. All three dialogs receive the same object.
     */
    public void setJsonObject(JSONObject obj) {
        categoryDialog.setSelectMode(categoryType);
        categoryDialog.bindData(obj);
        sortDialog.bindData(obj);
        filterDialog.bindData(obj);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bookstore_category_detail_layout1) {
            // Closing every popup first means at most one is open at a time.
            dismissDialogs();

            if (categoryDialog != null) {
                categoryDialog.show();
            }

            // Centres the arrow under the tapped button: the button's left x, plus half its width,
            // minus half the arrow's intrinsic width. With x 200, width 120 and a 20px arrow this
            // gives 200 + 60 - 10 = 250. Both halves use integer division, so a width of 121 still
            // adds 60.
            float x = (com.nineoldandroids.view.ViewHelper.getX(categoryLayout) + (categoryLayout.getWidth() / 2) - (arrowImage.getDrawable().getIntrinsicWidth() / 2));
            com.nineoldandroids.view.ViewHelper.setX(arrowImage, x);
            arrowImage.setVisibility(View.VISIBLE);
            activity.trackEvent("qd_C30", false);
        } else if (v.getId() == R.id.bookstore_category_detail_layout2) {
            dismissDialogs();

            if (sortDialog != null) {
                sortDialog.show();
            }
            float x = (com.nineoldandroids.view.ViewHelper.getX(sortLayout) + (sortLayout.getWidth() / 2) - (arrowImage.getDrawable().getIntrinsicWidth() / 2));
            com.nineoldandroids.view.ViewHelper.setX(arrowImage, x);
            arrowImage.setVisibility(View.VISIBLE);
            activity.trackEvent("qd_C31", false);
        } else if (v.getId() == R.id.bookstore_category_detail_layout3) {
            dismissDialogs();

            if (filterDialog != null) {
                filterDialog.show();
            }
            // The filter button uses the same arrow placement but reports no tracking event.
            float x = (com.nineoldandroids.view.ViewHelper.getX(filterLayout) + (filterLayout.getWidth() / 2) - (arrowImage.getDrawable().getIntrinsicWidth() / 2));
            com.nineoldandroids.view.ViewHelper.setX(arrowImage, x);
            arrowImage.setVisibility(View.VISIBLE);
        }
    }

    private void dismissDialogs() {
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
        if (sortDialog != null) {
            sortDialog.dismiss();
        }
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
    }

    public interface CategoryChangeListener {
        void onUrlChanged(String url);
    }
}
