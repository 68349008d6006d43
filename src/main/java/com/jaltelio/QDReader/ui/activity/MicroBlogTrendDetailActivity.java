/*
 * Shows one micro-blog trend and its comments, fetched page by page with
 * MicroBlogApi.getTrendDetail. On reload, loadData resets to page 1 and stores the trend plus a
 * first batch of comments with an id-to-position map. It then appends the paged comments,
 * substituting first-batch objects whose ids match. refreshUi hands the trend and items to a
 * single MicroBlogTrendAdapter. The overflow menu opens a share dialog whose extra item is delete
 * for the trend's author and report for everyone else. The praise button flips the trend's praised
 * flag only after the server call succeeds. Delete and praise results are posted as BaseEvents
 * 805, 803 or 804 carrying the trend id.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogTrendItem;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.ShareMoreItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.MicroBlogTrendAdapter;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.CommentReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MicroBlogTrendDetailActivity extends MicroBlogDetailBaseActivity {
    /**
     * Replaced only when a response carries a non-null trend, so a page without one keeps the
     * previous trend.
     */
    private MicroBlogTrendItem trend;
    /**
     * The first comment batch from the latest reload. Paged comments with the same id are replaced
     * by these instances.
     */
    private ArrayList<MicroBlogCommentItem> comments;
    /**
     * Size of that first batch, or 0 when a reload returned none. It is written into the trend as
     * its essence comment count after every page.
     */
    private int commentCount;

    //评论ID到其在首批评论列表中位置的映射
    private LongSparseArray<Integer> commentIndexMap;
    /**
     * Created lazily and only once in initAdapter, then reused for all later refreshes.
     */
    MicroBlogTrendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onNoticeClick() {
        super.onNoticeClick();
        loadState = 0;
    }

    @Override
    protected void showHeader() {
        super.showHeader();
        setTitle(getString(R.string.dongtaixiangqing));
        setMoreIcon(R.drawable.v7_ic_gengduo_heise, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mMoreTextView:
                showShareMenu();
                break;
            case R.id.tvFavored:
                togglePraise();
                break;
        }
    }

    @Override
    protected void loadData(final boolean isReload) {

        // A reload restarts at page 1 and reopens load-more. pageIndex then advances by one after
        // each successful response, including empty pages.
        if (isReload) {
            pageIndex = 1;
            listView.setLoadMoreComplete(false);
        }


        if (!NetworkUtil.isNetworkAvailable()) {
            // Offline, the full-list error appears only when nothing has been shown yet. Otherwise
            // the message goes through showSection and the current list stays.
            if (trend == null && (items == null || items.size() < 1)) {
                listView.setLoadingError(ErrorCode.getResultMessage(-10004));
            } else {
                showSection(ErrorCode.getResultMessage(-10004));
            }
        } else {
            MicroBlogApi.getTrendDetail(this,trendId,pageIndex,new MicroBlogApi.TrendDetailCallback() {
                @Override
                public void onSuccess(MicroBlogTrendItem trend0, ArrayList<MicroBlogCommentItem> commentItems, ArrayList<MicroBlogCommentItem> comments) {
                    if (trend0 != null) {
                        trend = trend0;
                        trend.setClickable(false);
                    }

                    // Only reload responses clear items and rebuild the first batch and its map.
                    // Later pages just append.
                    if (isReload) {
                        if (items == null) {
                            items = new ArrayList<>();
                        } else {
                            items.clear();
                        }

                        if (commentItems != null && commentItems.size() > 0) {
                            MicroBlogTrendDetailActivity.this.comments = commentItems;
                            commentCount = commentItems.size();
                            commentIndexMap = new LongSparseArray<>();
                            // Example: first-batch ids 11 and 42 give the map 11→0 and 42→1.
                            for (int j = 0; j < commentCount; j++) {
                                commentIndexMap.put(commentItems.get(j).getId(), j);
                            }
                            items.addAll(commentItems);
                        } else {
                            commentCount = 0;
                        }
                    }

                    if (trend != null) {
                        // Runs on every page, so the essence count always reflects the last
                        // reload's batch size.
                        trend.setEssenceCommentCount(commentCount);
                    }

                    if (comments != null) {
                        // Without a usable first batch and map, the whole page is appended exactly
                        // as returned.
                        if (commentCount < 1 || commentIndexMap == null || MicroBlogTrendDetailActivity.this.comments == null) {
                            items.addAll(comments);
                        } else {
                            for (int i = 0; i < comments.size(); i++) {
                                MicroBlogCommentItem item = comments.get(i);

                                // Using the map above, a page item with id 42 gets index 1, so the
                                // first-batch object at position 1 is added instead of the page's
                                // copy. An id of 7 gets -1, so the page's own item is added.
                                int index = commentIndexMap.get(item.getId(), -1);
                                if (index > -1) {
                                    items.add(MicroBlogTrendDetailActivity.this.comments.get(index));
                                } else {
                                    items.add(item);
                                }
                            }
                        }
                    }

                    // A missing or empty page marks load-more complete. The UI is still refreshed
                    // and pageIndex still increments.
                    if (comments == null || comments.size() < 1) {
                        listView.setLoadMoreComplete(true);
                    }

                    refreshUi();

                    pageIndex++;
                }


                @Override
                public void onError(int code, String msg) {
                    showLoadError(code,msg);
                }
            });
        }

    }

    /**
     * When trend is null, the subtitle and comment bar are left unchanged, but the adapter still
     * receives the null trend along with items. The comment bar is shown only when the trend can
     * be commented.
     */
    private void refreshUi() {
        listView.setRefreshing(false);
        listView.setIsEmpty(false);

        initAdapter();

        if (trend != null) {
            setSubTitle((CharSequence) getString(R.string.shumu_tiaopinglun, NumberFormatUtil.formatCountCapped(trend.getCommentCount(), "0")));
            commentView.setVisibility(trend.isCanBeCommented() ? View.VISIBLE : View.GONE);
        }

        adapter.setTrendAndComments(trend, items);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void initAdapter() {
        // Keeping one adapter means setTrendAndComments and notifyDataSetChanged update the same
        // list in place.
        if (adapter == null) {
            adapter = new MicroBlogTrendAdapter(this, this, this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initRiskHandler() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void showShareMenu() {
        // With no trend loaded, or a trend without a share item, the menu does nothing.
        ShareItem shareItem = trend == null ? null : trend.getShareItem();
        if (shareItem != null) {
            // This writes into the trend's own ShareItem, so the value persists when the menu is
            // opened again.
            shareItem.ShareType = 5;
            final ShareMoreDialog shareDialog = new ShareMoreDialog(this, shareItem, true);

            List<ShareMoreItem> moreItem = new ArrayList<>();
            // showPrepare is true only for the trend's author, so the single extra item is delete
            // for the author and report for anyone else.
            if (showPrepare()) {
                moreItem.add(new ShareMoreItem(R.drawable.v7_ic_shanchu_heise, getString(R.string.shanchu)));
            } else {
                moreItem.add(new ShareMoreItem(R.drawable.v7_ic_jubao_hongse, getString(R.string.report)));
            }

            shareDialog.setMoreItems(moreItem).setItemClickListener(new ShareMoreDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ShareMoreItem item, int positon) {

                    // Taps that ClickUtil flags as too fast are ignored.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    // Position 0 is the one extra item added above; other positions are not
                    // handled here.
                    if (positon == 0) {//删除或举报
                        // When isRefreshing() is false, showRewardDialog opens and the share
                        // dialog stays up. Only the other branch dismisses it, after choosing
                        // delete or report again from showPrepare at tap time.
                        if (!isRefreshing()) {
                            showRewardDialog();
                        } else {
                            if (showPrepare()) {
                                deleteTrend();
                            } else {
                                reportTrend();
                            }
                            shareDialog.dismiss();
                        }
                    }

                }
            });
            // An exception from show() is logged instead of propagating.
            try {
                shareDialog.show();
            } catch (Exception e1) {
                Logger.exception(e1);
            }
        }
    }

    private void reportTrend() {
        CommentReportHelper helper = new CommentReportHelper(this);
        // trend is non-null here, because showShareMenu only builds the dialog when trend has a
        // share item.
        helper.report(trend.getTrendId());
    }

    private void deleteTrend() {
        // Nothing is sent until the right-hand delete button is pressed. On success, event 805
        // with trendId is posted and the screen closes. A server error only shows its message.
        new TipDialog.TipDialogBuilder(this).setTitle((CharSequence) getString(R.string.shanchugaitiaodongtai)).
                setLeftText(getString(R.string.quxiao)).setRightText(getString(R.string.shanchu)).
                setRightListener(new TipDialog.TipRightClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MicroBlogApi.requestTalk(MicroBlogTrendDetailActivity.this, trendId, new TypedJsonCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data, String msg, int code) {
                                showSection(msg);
                                BaseEvent event = new BaseEvent(805);
                                event.setArgs(new Object[]{trendId});
                                EventBus.getInstance().post(event);
                                finish();
                            }

                            @Override
                            public void onServerError(int retStatus, String retMsg) {
                                showSection(retMsg);
                            }

                            @Override
                            public boolean shouldHandleLogin() {
                                showRewardDialog();
                                return false;
                            }
                        });
                    }
                }).create(true).show();
    }

    private void togglePraise() {
        if (trend == null) {
            return;
        }
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        // praised is captured before the call, so the event code and the new state both use the
        // state at tap time. Example: praised true posts 804 and sets the flag to false; praised
        // false posts 803 and sets it to true. The flag changes only on success.
        final boolean praised = trend.isPraised();
        MicroBlogApi.loadCommentPage(this,trend.getId(),0,praised,new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg, int code) {
                BaseEvent event = new BaseEvent(praised ? 804 : 803);
                event.setArgs(new Object[]{trend.getId()});
                EventBus.getInstance().post(event);
                showSection(msg);
                trend.setPraised(!praised);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onServerError(int retStatus, String retMsg) {
                showSection(retMsg);
            }

            @Override
            public boolean shouldHandleLogin() {
                showRewardDialog();
                return false;
            }
        });
    }

    @Override
    protected boolean showPrepare() {
        // True only when a trend with an author is loaded and the author's user id equals
        // QDUserManager's current user id.
        return trend != null && trend.getUserItem() != null && trend.getUserItem().getUserId() == QDUserManager.getInstance().getUserId();
    }
}
