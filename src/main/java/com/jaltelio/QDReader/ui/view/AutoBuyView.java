/*
 * Pull-to-refresh list of a user's auto-buy entries with select-all and batch cancellation, hosted
 * in AutoBuyActivity. getChildView lazily inflates the content. showAutoBuy then finds the child
 * views and starts loadList, whose successful response is stored in dataJson and drawn by bindData
 * as either an empty view or a list backed by AutoBuyAdapter. Selection lives in the adapter's
 * checkedItems and selectedBookIds, which selectAll, deselectAll and cancelAutoBuy read and
 * change. Cancelling sends one request per selected book and reloads the list after each reply it
 * can parse.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.ReviewApi;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AutoBuyActivity;
import com.jaltelio.QDReader.ui.adapter.AutoBuyAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoBuyView extends QDRefreshLayout {
	private AutoBuyActivity activity;
	
    private View contentView;

    private LayoutInflater inflater;
    private LinearLayout autoBuyLayout;
    private ListView listView;
    private AutoBuyAdapter adapter;
    private View emptyView;
    private TextView chooseAllView;
    private String chooseText;
    private TextView cancelView;

    /**
     * Last response whose Result was 0; bindData reads its Data array.
     */
    public JSONObject dataJson;
    private JSONArray buyItems;
    
    /**
     * Per-batch reply counters for cancelAutoBuy, compared with the selection size to decide when
     * to show a toast.
     */
    int successCount = 0;
    int failCount = 0;
	/**
	 * The context must be an AutoBuyActivity. Each constructor casts it and registers
	 * refreshListener, which is already set because field initializers run before the constructor
	 * body.
	 */
	public AutoBuyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		activity = (AutoBuyActivity) context;
		setOnRefreshListener(refreshListener);
	}
	public AutoBuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (AutoBuyActivity) context;
		setOnRefreshListener(refreshListener);
	}

	public AutoBuyView(Context context) {
		super(context);
		activity = (AutoBuyActivity) context;
		setOnRefreshListener(refreshListener);
	}
	@Override
	protected View getChildView() {
        if(null == contentView){
            inflater = LayoutInflater.from(getContext());
            contentView = inflater.inflate(R.layout.view_autobuy, null);
        }
        return contentView;
        
	}
	
	/**
	 * findViews reads contentView, so getChildView must already have inflated it before this is
	 * called.
	 */
	public void showAutoBuy(Context context) {
		findViews();
		loadList(false);
		setEnabled(false);
	}

    /**
     * Assumes a successful response has been stored. loadList calls it only after storing a
     * response whose Result is zero.
     */
    public void bindData() {
        setRefreshing(false);
        // An empty Data array selects the empty state below; any other length builds the list.
        buyItems = dataJson.optJSONArray("Data");
        chooseText = getResources().getString(R.string.quanxuan);
        chooseAllView.setText(chooseText);
        if (buyItems.length() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            autoBuyLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            autoBuyLayout.setVisibility(View.VISIBLE);
            // A fresh adapter is created on every successful load and receives a reference to this
            // view.
            adapter = new AutoBuyAdapter(activity, buyItems,this);
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * change is false for the first load and for reloads from cancelAutoBuy, and true on
     * pull-to-refresh; its negation is passed to fetchUserReviews. A non-zero Result or any
     * exception, such as a null JSON body, is turned into onFailure, which shows the loading error
     * instead of the list.
     */
    public void loadList(final boolean change) {
        ReviewApi.fetchUserReviews(getContext(), !change, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    final JSONObject jsonObject = resp.toJson();
                    if (jsonObject.getInt("Result") == 0) {
                        dataJson = jsonObject;
                    } else {
                        onFailure(resp);
                        return;
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                    onFailure(resp);
                    return;
                }
                setRefreshing(false);
                bindData();
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                setLoadingError(resp.getErrorMessage());
            }
        });
    }

    /**
     * listView, chooseAllView and cancelView are looked up inside autoBuyLayout rather than in the
     * whole content view.
     */
    private void findViews() {
        emptyView = contentView.findViewById(R.id.center_empty_view);
        autoBuyLayout = (LinearLayout) contentView.findViewById(R.id.autobuy_view);
        listView = (ListView) autoBuyLayout.findViewById(R.id.autobuy_listview);
        chooseAllView = (TextView) autoBuyLayout.findViewById(R.id.autobuy_choose_all);
        cancelView = (TextView) autoBuyLayout.findViewById(R.id.autobuy_cancel);
        chooseAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getResources().getString(R.string.quanxuan);
                String cansel = getResources().getString(R.string.cancel_selectedall);
                // The label itself holds the toggle state. "Select all" selects every item and
                // switches the label to "cancel select all", and the reverse; a label matching
                // neither does nothing.
                String daxiao = chooseAllView.getText().toString();
                if(text.equalsIgnoreCase(daxiao)){
                    chooseText = cansel;
                    chooseAllView.setText(chooseText);
                    selectAll();
                }else if(cansel.equalsIgnoreCase(daxiao)){
                    chooseText = text;
                    chooseAllView.setText(text);
                    deselectAll();
                }

            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With nothing selected, only a tip toast appears. Otherwise a centred confirm
                    // dialog shows the selected count, and only its positive button runs
                    // cancelAutoBuy.
                    if(adapter.selectedBookIds.size()>0){
                        final DialogHelper dialog = new DialogHelper(activity);
                        dialog.setTitle(String.format(activity.getString(R.string.cancle_autobuy_text), String.valueOf(adapter.selectedBookIds.size())));
                        dialog.setNegativeButton(activity.getString(R.string.quxiao), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(getResources().getString(R.string.queding), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                cancelAutoBuy();
                                dialog.dismiss();
                            }
                        });
                        dialog.showCentered();
                    }else{
                        QDToast.show(activity, R.string.quxiaozidongdingyue_tips, 0);
                    }


                } catch (Exception e) {
                    // Any exception from the adapter or dialog is logged, and the click is
                    // ignored.
                    Logger.exception(e);
                }
            }
        });

    }

    /**
     * Clears selectedBookIds first so ids picked earlier are not added twice, then marks every
     * index checked and adds each BookId in list order. For example, three rows give checked
     * indices 0, 1 and 2 and three ids.
     */
    public void selectAll() {
        adapter.selectedBookIds.clear();
        for (int i = 0; i < buyItems.length(); i++) {
            adapter.checkedItems.put(i, true);
            adapter.selectedBookIds.add(buyItems.optJSONObject(i).optLong("BookId"));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Clears both selection stores, so the adapter redraws all rows unchecked.
     */
    public void deselectAll() {
        adapter.checkedItems.clear();
        adapter.selectedBookIds.clear();
        adapter.notifyDataSetChanged();
    }

    public void cancelAutoBuy() {
        // counters are per batch, so the result toast appears again on later cancellations
        successCount = 0;
        failCount = 0;
        // Sends one request per selected book id through ReviewApi.fetchBookComments with false;
        // the replies may arrive in any order.
        for (int i = 0; i < adapter.selectedBookIds.size(); i++) {
            long bookId = adapter.selectedBookIds.get(i);
            ReviewApi.fetchBookComments(getContext(), bookId, false, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp errorResp) {
                     failCount++;
                     // A toast appears only when every reply in the batch lands in the same
                     // counter. With 3 books and 3 failures, the third failure shows the error; 2
                     // successes and 1 failure reach neither count and show nothing.
                     if ( failCount == adapter.selectedBookIds.size() ) {
                    	 QDToast.show(activity, errorResp.getErrorMessage(), false);
                     }            	 
                }
                @Override
                public void onSuccess(QDHttpResp resp) {
                    try {
                        successCount ++;
                        final JSONObject jsonObject = resp.toJson();
                        // successCount counts every parsed reply, whether its Result is negative
                        // or not, so the toast text follows the Result of the reply that completes
                        // the count.
                        if (jsonObject.getInt("Result") < 0) {
                            if ((successCount) == adapter.selectedBookIds.size()) {
                                QDToast.show(activity, activity.getString(R.string.quxiao_shibai), false);
                            }
                        } else {
                            if ((successCount) == adapter.selectedBookIds.size()) {
                                QDToast.show(activity, activity.getString(R.string.yi_chenggong_quxiao), true);
                            }
                        }
                        // Each parsed reply reloads the list from the server with change false.
                        loadList(false);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            });
        }
    }
    
    public void setChooseText(String text) {
    	chooseAllView.setText(text);
    }
    
    /**
     * Disabling also greys the button text so the state is visible; enabling restores the accent
     * colour.
     */
    public void setCancleEnabled(boolean enabled) {
    	cancelView.setEnabled(enabled);
    	if (enabled == false) {
    		cancelView.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
    	} else {
    		cancelView.setTextColor(ContextCompat.getColor(activity, R.color.interaction_btn_txt_db4b56));
    	}
    }
    
    /**
     * Pull-to-refresh reloads the list with change true.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadList(true);
		}
	};
}
