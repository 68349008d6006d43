/*
 * Shows a book's fan ranking as a paged list, with four badge slots for the gold, silver, top-fan
 * and ticket-king holders and a bottom view with the user's own value. onCreate reads the book id
 * and name from the Intent, binds the views, then starts the badge, list, reward-data and
 * user-value loads. Once the reward data has answered, tapping a badge slot with no matching
 * holder opens FansDaShangDialog for that type. A change reported by the dialog, or an OK result
 * for request 100, reloads the affected data. pageIndex, fansList and totalValue are shared by the
 * load callbacks and the adapter, and pull-to-refresh resets paging to page 1.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.FansApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.callback.JsonCallback;
import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.component.entity.QDFansDaShangItem;
import com.jaltelio.QDReader.component.entity.QDFansFame;
import com.jaltelio.QDReader.component.entity.QDFansUserValue;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.FansListAdapter;
import com.jaltelio.QDReader.ui.dialog.FansDaShangDialog;
import com.jaltelio.QDReader.ui.view.FansListBottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 粉丝榜/打赏页面
 */
public class FansListActivity extends BaseActivity implements View.OnClickListener {
    private long bookId;
    private String bookName;
    /**
     * Latest total above zero from a list response. It stays 0 until then, which makes the
     * subtitle show the "none" text.
     */
    private long totalValue;
    /**
     * Next page to request: reset to 1 on refresh and advanced after each successful list
     * response.
     */
    private int pageIndex = 1;
    private List<QDFansFame> fameList = new ArrayList<QDFansFame>();
    private List<FansItem> fansList = new ArrayList<FansItem>();
    /**
     * True until the reward-data request answers, whether it succeeds or fails. While it is set,
     * badge taps only show a toast.
     */
    private boolean loading = true;
    /**
     * Badge type codes: compared with QDFansFame.fansType to pick a slot, and passed to
     * FansDaShangDialog.
     */
    public static int TYPE_GOLD = 1;
    public static int TYPE_SILVER = 2;
    public static int TYPE_TOP_FANS = 3;
    public static int TYPE_TICKET_KING = 5;

    private View silverLayout, goldLayout, topFansLayout, ticketKingLayout;
    private ImageView silverImage, goldImage, topFansImage, ticketKingImage;
    private TextView silverText, goldText, topFansText, ticketKingText;
    private FansListAdapter fansAdapter;
    private QDRefreshLayout refreshLayout;
    private FansListBottomView bottomView;
    /**
     * Reward data handed to each new dialog; null until loadDaShangItem first succeeds.
     */
    private QDFansDaShangItem daShangItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_fans_list);
        // onNoticeClick must run first to set bookId. showLoadingMore must bind refreshLayout and
        // bottomView before loadFansList and loadUserValue use them.
        onNoticeClick();
        showLoadingMore();
        showFooter();
        loadFansList(true);
        loadDaShangItem(false);
        refreshLayout.showLoadingView();
        bottomView.loadUserValue(true);
        // Tracks the page view, passing the book id as an IdNamePair.
        UedasUidLoader.track("qd_P_fans", false, new IdNamePair(20161017, String.valueOf(bookId)));
        Map<String, Object> params = new HashMap<>();
        params.put("mQDBookId", String.valueOf(bookId));
        withParams(this, params);
    }

    public void onNoticeClick() {
        Intent it = getIntent();
        if (it != null) {
            // A missing QDBookId extra yields -1, and any negative id leads to finish().
            bookId = it.getLongExtra("QDBookId", -1);
            bookName = it.getStringExtra("QDBookName");
        } else {
            bookId = -1;
            bookName = "";
        }
        if (bookId < 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100 counts. It reloads the user's value and loads the
        // reward data with isActionDS set to true.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (bottomView != null)
                    bottomView.loadUserValue(true);
                loadDaShangItem(true);
            }
        }
    }

    private void showLoadingMore() {
        goldLayout = this.findViewById(R.id.layoutGold);
        goldImage = (ImageView) this.findViewById(R.id.ivGold);
        goldText = (TextView) this.findViewById(R.id.tvGold);
        silverLayout = this.findViewById(R.id.layoutSilver);
        silverImage = (ImageView) this.findViewById(R.id.ivSilver);
        silverText = (TextView) this.findViewById(R.id.tvSilver);
        topFansLayout = this.findViewById(R.id.layoutTopFans);
        topFansImage = (ImageView) this.findViewById(R.id.ivTopFans);
        topFansText = (TextView) this.findViewById(R.id.tvTopFans);
        ticketKingLayout = this.findViewById(R.id.layoutTicketKing);
        ticketKingImage = (ImageView) this.findViewById(R.id.ivTicketKing);
        ticketKingText = (TextView) this.findViewById(R.id.tvTicketKing);

        silverLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        topFansLayout.setOnClickListener(this);
        ticketKingLayout.setOnClickListener(this);

        refreshLayout = (QDRefreshLayout) this.findViewById(R.id.qdRefreshLayout);
        // Pull-to-refresh reloads badges, reward data, the list from page 1 and the user's value,
        // then shows the bottom view if it was hidden. The lambda runs later, so bottomView has
        // been bound below by then.
        refreshLayout.setOnRefreshListener(() -> {
            showFooter();
            loadDaShangItem(false);

            loadFansList(true);

            bottomView.loadUserValue(false);
            if (bottomView.getVisibility() == View.GONE || bottomView.getVisibility() == View.INVISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
            }
        });


        // Load-more requests the next page and appends it without clearing the list.
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFansList(false);
            }
        });
        refreshLayout.setEmptyViewInfo(getResources().getString(R.string.zanwu_fensi_shangbang), R.drawable.v7_no_honor, false);

        bottomView = (FansListBottomView) this.findViewById(R.id.bottomView);

        setTitle(getString(R.string.fensibang));
        setMoreButton(getString(R.string.shuoming), this);
        showHeader();
    }

    private void showHeader() {
        // Shows the formatted total when it is above zero; for example, a totalValue of 0 shows
        // the "none" string instead.
        setSubTitle(totalValue > 0 ? NumberFormatUtil.formatCount(totalValue) : getResources().getString(R.string.zan_wu));
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked before anything else, so without network even the help link only
        // shows the -10004 error message.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(this, ErrorCode.getResultMessage(-10004), Toast.LENGTH_LONG);
            return;
        }
        // For a badge slot, the tag is the QDFansFame set by updateFameViews, or null if that slot
        // has no holder yet.
        QDFansFame fans = (QDFansFame) v.getTag();
        if (v.getId() == R.id.mMoreTextView) {
            openBrowserWithBottom(Urls.getHelpFszUrl(), false);
            return;
        }

        // Every slot follows the same rule. While loading, show a toast and stop. With no holder,
        // or a holder of another type, open the dialog for this slot's type and track the slot's
        // event. Otherwise pass the holder's userId to onValueChanged.
        if (v.getId() == R.id.layoutGold) {
            if (loading) {
                QDToast.show(this, getString(R.string.zhengzai_jiazai), Toast.LENGTH_LONG);
                return;
            }
            if (fans == null || fans.fansType != TYPE_GOLD) {
                showFansDialog(TYPE_GOLD);
                trackEvent("qd_E64", false);
            } else {
                onValueChanged(fans.userId);
            }

        } else if (v.getId() == R.id.layoutSilver) {
            if (loading) {
                QDToast.show(this, getString(R.string.zhengzai_jiazai), Toast.LENGTH_LONG);
                return;
            }
            if (fans == null || fans.fansType != TYPE_SILVER) {
                showFansDialog(TYPE_SILVER);
                trackEvent("qd_E65", false);
            } else {
                onValueChanged(fans.userId);
            }
        } else if (v.getId() == R.id.layoutTopFans) {
            if (loading) {
                QDToast.show(this, getString(R.string.zhengzai_jiazai), Toast.LENGTH_LONG);
                return;
            }
            if (fans == null || fans.fansType != TYPE_TOP_FANS) {
                showFansDialog(TYPE_TOP_FANS);
                trackEvent("qd_E66", false);
            } else {
                onValueChanged(fans.userId);
            }
        } else if (v.getId() == R.id.layoutTicketKing) {
            if (loading) {
                QDToast.show(this, getString(R.string.zhengzai_jiazai), Toast.LENGTH_LONG);
                return;
            }
            if (fans == null || fans.fansType != TYPE_TICKET_KING) {
                showFansDialog(TYPE_TICKET_KING);
                trackEvent("qd_E67", false);
            } else {
                onValueChanged(fans.userId);
            }
        }
    }

    /**
     * Callback that the reward dialog invokes after a change; it is set in showFansDialog.
     */
    public interface OnFansChangedListener {
        void onChanged();
    }

    private void showFooter() {
        // Loads the badge holders. Only a non-empty list replaces fameList, so an empty answer
        // keeps the badges already shown. Errors and failures both show their message as a toast.
        FansApi.getInstance().loadFansFame(this, bookId, new FansApi.FansCallback() {
            @Override
            public void onFansItems(List<FansItem> items, long totalValue) {
            }

            @Override
            public void onFansFames(List<QDFansFame> items) {
                if (items != null && items.size() > 0) {
                    fameList = items;
                    updateFameViews();
                }
            }

            @Override
            public void onUserValue(QDFansUserValue userValueItem) {
            }

            @Override
            public void onError(String error) {
                QDToast.show(FansListActivity.this, error, Toast.LENGTH_LONG);

            }

            @Override
            public void onFailure(String error) {
                QDToast.show(FansListActivity.this, error, Toast.LENGTH_LONG);
            }
        });
    }

    private void updateFameViews() {
        // Each entry fills the slot with the same fansType, and entries of other types are
        // skipped. A later entry of the same type overwrites an earlier one, and slots without an
        // entry keep their previous picture, name and tag.
        for (int i = 0; i < (fameList == null ? 0 : fameList.size()); i++) {
            QDFansFame fame = fameList.get(i);
            if (fame != null) {
                if (fame.fansType == TYPE_GOLD) {
                    GlideLoaderUtil.loadDefault(goldImage, fame.imageUrl);
                    goldText.setText(fame.nickName);
                    goldLayout.setTag(fame);
                } else if (fame.fansType == TYPE_SILVER) {
                    GlideLoaderUtil.loadDefault(silverImage, fame.imageUrl);
                    silverText.setText(fame.nickName);
                    silverLayout.setTag(fame);
                } else if (fame.fansType == TYPE_TOP_FANS) {
                    GlideLoaderUtil.loadDefault(topFansImage, fame.imageUrl);
                    topFansText.setText(fame.nickName);
                    topFansLayout.setTag(fame);
                } else if (fame.fansType == TYPE_TICKET_KING) {
                    GlideLoaderUtil.loadDefault(ticketKingImage, fame.imageUrl);
                    ticketKingText.setText(fame.nickName);
                    ticketKingLayout.setTag(fame);
                }
            }
        }
    }

    /**
     * 加载粉丝榜items
     */
    private void loadFansList(boolean isRef) {
        // A refresh restarts at page 1 and re-enables load-more before the request goes out.
        if (isRef) {
            pageIndex = 1;
            refreshLayout.setLoadMoreComplete(false);
        }
        // Asks for 20 items per page. For example, the first refresh asks for page 1, and success
        // moves pageIndex to 2, so the next load-more asks for page 2 and appends it.
        FansApi.getInstance().loadFansItems(this, pageIndex, bookId, 20, new FansApi.FansCallback() {
            @Override
            public void onFansItems(List<FansItem> fans, long totalValue) {
                refreshLayout.setRefreshing(false);
                // A total of 0 or less keeps the previous total.
                if (totalValue > 0) {
                    FansListActivity.this.totalValue = totalValue;
                }
                // On refresh the received page replaces the list contents; on load-more it is
                // appended.
                if (fansList == null)
                    fansList = new ArrayList<FansItem>();
                else if (isRef)
                    fansList.clear();
                if (fans != null) {
                    fansList.addAll(fans);
                }
                // ResultCodes.isOk applied to the received item count (0 when fans is null)
                // decides whether load-more is marked complete.
                refreshLayout.setLoadMoreComplete(ResultCodes.isOk(fans == null ? 0 : fans.size()));
                initRiskHandler();
                // pageIndex advances after every successful response, including one with no items.
                pageIndex++;

            }

            @Override
            public void onFansFames(List<QDFansFame> items) {
            }

            @Override
            public void onUserValue(QDFansUserValue userValueItem) {
            }

            @Override
            public void onError(String error) {
                // pageIndex is not advanced on error, so the next load asks for the same page
                // again.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(error);
            }

            // Failures stop the refresh indicator and show the error, the same as onError.
            @Override
            public void onFailure(String error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(error);
            }
        });
    }

    /**
     * 刷新头部与粉丝列表
     */
    private void initRiskHandler() {
        // Updates the subtitle, then builds and attaches the adapter on first use. Later calls
        // hand the same fansList to it again and notify it.
        showHeader();
        if (fansAdapter == null) {
            fansAdapter = new FansListAdapter(this);
            fansAdapter.setFans(fansList);
            refreshLayout.setAdapter(fansAdapter);
            fansAdapter.notifyDataSetChanged();
        } else {
            fansAdapter.setFans(fansList);
            fansAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载打赏数据
     */
    private void loadDaShangItem(boolean isActionDS) {
        // isActionDS is passed to the API unchanged. Both callbacks clear loading, so a failed
        // load still unlocks badge taps while daShangItem keeps its previous value, which is null
        // on a first failure.
        BookInteractionApi.loadBookData(this, bookId, isActionDS, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                loading = false;
                daShangItem = new QDFansDaShangItem(result);
            }

            @Override
            public void onSuccess(String error) {
                Logger.e(error);
                loading = false;
                QDToast.show(FansListActivity.this, error, Toast.LENGTH_LONG);
            }
        });
    }

    private void showFansDialog(int type) {
        // daShangItem can still be null here if the reward-data load failed.
        FansDaShangDialog dlg = new FansDaShangDialog(FansListActivity.this, bookId, type);
        dlg.setBookName(bookName);
        dlg.setFansItem(daShangItem);
        // After a change, the badges, the list from page 1 and the user's value are reloaded; the
        // reward data is not.
        dlg.setResultListener(new OnFansChangedListener() {
            @Override
            public void onChanged() {
                showFooter();
                loadFansList(true);
                if (bottomView != null)
                    bottomView.loadUserValue(false);
            }
        });
        dlg.showFullWidth();
    }

    /**
     * Receives the userId of the holder of a tapped badge whose type matches its slot.
     */
    private void onValueChanged(long userId) {
    }
}
