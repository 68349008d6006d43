/*
 * Shows the comment list for one chapter inside a pull-to-refresh list, with reply items as header
 * rows and review items as the main rows. setIntentData fixes the book and chapter ids.
 * loadComments then fetches pages of 20 and merges them into two lists that the adapter renders.
 * Item events come back through onPositionChanged, which starts agree, dislike, reply, delete,
 * report and forbid flows. Each flow calls ReviewApi2 and, on success, updates the affected item
 * or removes its row. The isAuthor flag comes from the last loaded page and decides which menu
 * entries and actions are offered.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.AuthorInfoItem;
import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.floattextview.FloatTextView;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.OperateBarPopup;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.ChapterCommentEditActivity;
import com.jaltelio.QDReader.ui.adapter.ChapterCommentAdapter;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterCommentView extends QDRefreshLayout implements View.OnClickListener, OnViewPositionListener {
    private Context context;
    private String bookName = "";
    private String bookUrl;
    private long bookId;
    private long chapterId;
    private String chapterName = "";
    /**
     * Page number sent on the next request. It starts at 1, goes back to 1 on a refresh from the
     * top, and is incremented only after a successful load.
     */
    private int pageIndex = 1;
    /**
     * Count taken from the server's TotalCount. It keeps its previous value when parsing yields
     * -1, and removeItem lowers it without letting it go below 0.
     */
    private int totalCount = 0;
    private String authorName;
    private ChapterCommentAdapter adapter;
    private AuthorInfoItem authorInfo;
    /**
     * Set from CanAuthorForbiddenUserSpeaking on every successful page. It decides the long-press
     * menu, the report dialog subtitle, whether rows are removed after a report or delete, and
     * whether forbidUser runs.
     */
    private boolean isAuthor = false;
    private long reviewId;
    /**
     * Main rows. They are cleared on page 1 and appended to on later pages, and onPositionChanged
     * indexes them directly when headPosition is not 1.
     */
    private ArrayList<ChapterCommentItem> reviewItems = new ArrayList<>();
    /**
     * Header rows. They are filled only from the first page's ReplyList and indexed when
     * headPosition is 1.
     */
    private ArrayList<ChapterCommentItem> replyItems = new ArrayList<>();
    /**
     * type and sort are sent unchanged to fetchReviewList, so they take effect on the next load.
     */
    private int type = 0;
    private int sort = 0;
    private boolean showBookCard;

    /**
     * Each constructor stores context before initView, because initAdapter builds the adapter and
     * reads resources through it.
     */
    public ChapterCommentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ChapterCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ChapterCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The adapter must exist before the listeners are attached. Both steps run during
     * construction, before any intent data is set.
     */
    protected void initView() {
        initAdapter();
        initListeners();
    }

    /**
     * loadComments and the action requests use the ids stored here. If this is never called,
     * bookId, chapterId and reviewId stay 0.
     */
    public void setIntentData(Intent intent) {
        bookId = intent.getLongExtra("bookId", 0);
        bookName = intent.getStringExtra("bookName");
        bookUrl = Urls.getCoverImageUrlDefault(bookId);
        authorName = intent.getStringExtra("authorName");

        chapterId = intent.getLongExtra("chapterId", 0);
        chapterName = intent.getStringExtra("chapterName");

        reviewId = intent.getLongExtra("reviewId", 0);
        showBookCard = intent.getBooleanExtra("showBookCard", false);

        // Passes the intent values to the adapter so its header (shown only when showBookCard is
        // true) and its book info match this chapter.
        adapter.setShowEmptyHeader(showBookCard);
        adapter.setBookName(bookName);
        adapter.setBookInfo(chapterId, chapterName);
        adapter.setBookId(bookId);
    }

    /**
     * Sets up the adapter and the empty-state view once. Data arrives later, through loadComments.
     */
    private void initAdapter() {
        adapter = new ChapterCommentAdapter(context);
        setAdapter(adapter);
        adapter.setCanReply(true);

        // Starts non-empty so the empty view (zanwu_benzhangshuo text and icon) appears only after
        // a load returns no rows, or after the last row is removed.
        setIsEmpty(false);
        setEmptyViewInfo(getResources().getString(R.string.zanwu_benzhangshuo), R.drawable.v7_ic_empty_comment, false);
        setLoadMoreEnable(true);

        // Registers this view as the adapter's comment listener.
        adapter.setCommentListener(this);

        onDataChanged();
    }

    /**
     * Both gestures share loadComments and differ only in requestFromTop, so a pull restarts at
     * page 1 and load-more continues from pageIndex.
     */
    private void initListeners() {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false for isShow: the pull gesture already shows progress, so no separate
                // loading view is needed.
                loadComments(false, true);
            }
        });

        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false, false);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void onDataChanged() {
    }

    public void setType(int nType) {
        type = nType;
    }

    public int getType() {
        return type;
    }

    public void setSort(int nSort) {
        sort = nSort;
    }

    /**
     * Returns an empty list when json is null, when Result is not 0, or when ReplyList is missing
     * or empty. An exception, such as a missing Data object, is logged and also yields the list
     * built so far.
     */
    public static ArrayList<ChapterCommentItem> parseReplyList(JSONObject json) {
        ArrayList<ChapterCommentItem> list = new ArrayList<>();
        try {
            // optInt returns 0 for a missing Result, so a response without that key is treated as
            // success here.
            if (json != null && json.optInt("Result") == 0) {
                JSONObject jsData = json.optJSONObject("Data");
                JSONArray jsChapterReplyList = jsData.optJSONArray("ReplyList");
                if (jsChapterReplyList != null && jsChapterReplyList.length() > 0) {
                    for (int i = 0; i < jsChapterReplyList.length(); i++) {
                        JSONObject jsReplyItem = jsChapterReplyList.getJSONObject(i);
                        list.add(new ChapterCommentItem(jsReplyItem));
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return list;
    }

    /**
     * Same pattern as parseReplyList, but it reads the ReviewList array. Its result is appended on
     * every page, not only on page 1.
     */
    public static ArrayList<ChapterCommentItem> parseReviewList(JSONObject json) {
        ArrayList<ChapterCommentItem> list = new ArrayList<>();
        try {
            if (json != null && json.optInt("Result") == 0) {
                JSONObject jsData = json.optJSONObject("Data");
                JSONArray jsChapterReviewList = jsData.optJSONArray("ReviewList");
                if (jsChapterReviewList != null && jsChapterReviewList.length() > 0) {
                    for (int i = 0; i < jsChapterReviewList.length(); i++) {
                        JSONObject jsReviewItem = jsChapterReviewList.getJSONObject(i);
                        list.add(new ChapterCommentItem(jsReviewItem));
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return list;
    }

    /**
     * Returns Data.TotalCount on success. It returns -1 when json is null, when Result is not 0,
     * or when an exception is caught, and the caller uses -1 as "leave the count unchanged".
     */
    public static int parseTotalCount(JSONObject json) {
        try {
            if (json != null && json.optInt("Result") == 0) {
                JSONObject jsData = json.optJSONObject("Data");
                return jsData.optInt("TotalCount");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        // -1 cannot be confused with a real count; optInt returns 0 when TotalCount is absent.
        return -1;
    }

    /**
     * Returns null when Result is not 0 or when AuthorInfo is absent, so each page load can reset
     * authorInfo to null.
     */
    public static AuthorInfoItem parseAuthorInfo(JSONObject json) {
        try {
            if (json != null && json.optInt("Result") == 0) {
                JSONObject jsData = json.optJSONObject("Data");
                JSONObject jsAuthorInfo = jsData.optJSONObject("AuthorInfo");
                if (jsAuthorInfo != null) {
                    return new AuthorInfoItem(jsAuthorInfo);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return null;
    }

    /**
     * Any failure path gives false, so a failed or odd response takes author rights away until the
     * next successful load.
     */
    public static boolean parseCanForbidUser(JSONObject json) {
        try {
            if (json != null && json.optInt("Result") == 0) {
                JSONObject jsData = json.optJSONObject("Data");
                return jsData.optBoolean("CanAuthorForbiddenUserSpeaking");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Unlike the other parsers, this does not check Result: a toast text is read whenever Data is
     * present. A missing key gives an empty string, which the caller treats as blank.
     */
    public static String parseReplyToast(JSONObject json) {
        try {
            if (json != null && json.optJSONObject("Data") != null) {
                JSONObject jsData = json.optJSONObject("Data");
                return jsData.optString("ReplyToast");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return null;
    }

    /**
     * 刷新数据，并且加载评论
     * @param isShow 是否显示加载视图
     * @param requestFromTop 是否从第一页重新加载
     */
    public void loadComments(final boolean isShow, final boolean requestFromTop) {
        // Resetting here means the success branch sees pageIndex 1 and clears both lists before
        // adding the new rows.
        if (requestFromTop) {
            pageIndex = 1;
        }

        if (isShow) {
            showLoadingView();
        }

        // Page size is fixed at 20. reviewId, type and sort go with every page request.
        ReviewApi2.fetchReviewList(context, bookId, chapterId, type, sort, reviewId, pageIndex, 20, new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QDHttpResp response) {
                // Ends the pull indicator whichever gesture started the load.
                setRefreshing(false);
                // First page: drop old rows, jump to the top and reset the load-more state so
                // paging can resume.
                if (pageIndex == 1) {
                    reviewItems.clear();
                    replyItems.clear();
                    scrollToPosition(0);
                    setLoadMoreComplete(false);
                }

                // Replies are merged only from page 1. Later pages add only reviews, so the header
                // rows stay as they were.
                if (pageIndex == 1) {
                    replyItems.addAll(parseReplyList(response.toJson()));
                }
                // arr is kept separately because its size, not the total list size, decides the
                // load-more state below.
                ArrayList<ChapterCommentItem> arr = parseReviewList(response.toJson());
                reviewItems.addAll(arr);

                adapter.setHeaderItems(replyItems);
                adapter.setCommentItems(reviewItems);
                // This local shadows the field, so the field is written explicitly through
                // ChapterCommentView.this. For example, a response with TotalCount 35 sets the
                // field to 35, while a failed parse (-1) leaves it as it was.
                int totalCount = parseTotalCount(response.toJson());
                if (totalCount != -1) {
                    ChapterCommentView.this.totalCount = totalCount;
                }

                // Replaced on every successful page, including with null when the response has no
                // AuthorInfo.
                authorInfo = parseAuthorInfo(response.toJson());

                // isAuthor must be set before the user acts on the new rows, since the long-press
                // menu reads it when it is built.
                isAuthor = parseCanForbidUser(response.toJson());

                // An optional server message, shown as a toast only when it is not blank.
                String replyToast = parseReplyToast(response.toJson());
                if (!FormatUtils.isBlank(replyToast)) {
                    QDToast.show(context, replyToast, false);
                }

                onDataChanged();

                // Only sets the empty state. Nothing here turns it back off when later data
                // arrives.
                if (reviewItems.size() == 0 && replyItems.size() == 0) {
                    setIsEmpty(true);
                }

                // Reattaches the adapter if the layout has none; otherwise it just redraws with
                // the updated lists.
                if (getAdapter() == null) {
                    setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (ResultCodes.isOk(arr.size())) {
                    setLoadMoreComplete(true);
                } else {
                    setLoadMoreComplete(false);
                }
                // Advances after every success, even an empty page. After the first page returns,
                // the next load-more asks for page 2.
                pageIndex++;
            }

            // pageIndex is not changed, so the next attempt requests the same page again.
            @Override
            public void onFailure(QDHttpResp httpResp) {
                setRefreshing(false);

                // If rows are already on screen, a failure only shows a toast and keeps the
                // existing list.
                if (adapter != null) {
                    if (adapter.refreshHeaderItemCount() != 0 || adapter.refreshContentItemCount() != 0) {
                        QDToast.show(context, httpResp.getErrorMessage(), false);
                        return;
                    }
                }

                // With no rows loaded, code -10004 switches to the loading-error view; any other
                // code shows only a toast.
                if (httpResp.getCode() == -10004) {
                    setLoadingError(httpResp.getErrorMessage());
                } else {
                    QDToast.show(context, httpResp.getErrorMessage(), false);
                }
            }
        });
    }

    /**
     * 处理评论编辑界面返回的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1021 is the request code openReplyEditor passes to the edit screen. A successful return
        // reloads from page 1 so the new reply appears.
        switch (requestCode) {
            case 1021:
                if (resultCode == Activity.RESULT_OK) {
                    loadComments(false, true);
                }
                break;
        }
    }

    @Override
    public void onPositionChanged(final View v, int action, final int headPosition, final int position) {
        // headPosition 1 selects the header (reply) list; any other value selects the review list.
        // position indexes the chosen list.
        final boolean isReply = headPosition == 1;
        switch (action) {
            case 1: { // 长按
                ChapterCommentItem item = null;
                if (isReply) {
                    // The item is read directly by position, so position must be within the chosen
                    // list's size.
                    item = replyItems.get(position);
                } else {
                    item = reviewItems.get(position);
                }
                if (item != null) {
                    long replyUserId = item.getUserId();

                    long userId = QDUserManager.getInstance().getUserId();
                    // Ownership is decided by comparing the logged-in user id with the item's
                    // author id.
                    final boolean isReviewOnwer = userId == replyUserId;

                    ArrayList<String> menu = new ArrayList<String>();
                    ArrayList<Integer> menuIcon = new ArrayList<Integer>();

                    // Entry 0 is always the dislike toggle. Its label and icon show whether the
                    // user has already disliked the item (getUserDisLiked() == 1).
                    if (item.getUserDisLiked() == 1) {
                        menu.add(context.getString(R.string.quxiao_cai));
                        menuIcon.add(R.drawable.v680_72_icon_dislike_opposite);
                    } else {
                        menu.add(context.getString(R.string.cai));
                        menuIcon.add(R.drawable.v680_72_icon_dislike);
                    }

                    // Entry 1 depends on role. The owner gets delete only; the author gets delete
                    // plus a forbid entry at index 2; anyone else gets report.
                    if (isReviewOnwer) {
                        menu.add(context.getString(R.string.shanchu));
                        menuIcon.add(R.drawable.v7_icon_delete);
                    } else if (isAuthor) {
                        menu.add(context.getString(R.string.shanchu));
                        menuIcon.add(R.drawable.v7_icon_delete);
                        menu.add(context.getString(R.string.helphongbaomsgsilent));
                        menuIcon.add(R.drawable.v680_72_icon_forbidden);
                    } else {
                        menu.add(context.getString(R.string.report));
                        menuIcon.add(R.drawable.v7_icon_report);
                    }

                    // A final copy lets the popup's anonymous listener use the item chosen here.
                    final ChapterCommentItem finalItem = item;
                    OperateBarPopup operateBarPopup = new OperateBarPopup(context);
                    operateBarPopup.setItems(menu, 0, new OperateBarPopup.OperateItemListener() {
                        @Override
                        public void onItemClick(int pos) {
                            // The positions match the menu built above. For example, a non-owner
                            // author tapping index 2 reaches requstForbid, while another reader
                            // never has an index 2.
                            if (pos == 0) {
                                // 点踩
                                toogleDislike(finalItem, position, isReply);
                            } else if (pos == 1) {
                                // 删除
                                if (isReviewOnwer) {
                                    deleteReview(finalItem, position, isReply);
                                } else if(isAuthor){
                                    // Author deletion of another user's item goes through
                                    // deleteComment with reason id 999, not through deleteReview.
                                    deleteComment(finalItem, position, isReply, 999);
                                } else {
                                    // 举报评论
                                    requstReport(finalItem, position, isReply);
                                }
                            } else if (pos == 2) {
                                // 禁止用户评论
                                requstForbid(finalItem, position, isReply);
                            }
                        }
                    });
                    operateBarPopup.showNearAnchor(v);
                    UedasUidLoader.track("qd_P_ShuoLongPress", false,
                            new IdNamePair(20161017, String.valueOf(bookId)),
                            new IdNamePair(20161018, String.valueOf(chapterId)),
                            new IdNamePair(20162012, String.valueOf(0)));
                }
                break;
            }
            case 21: // 回复

                // The item is looked up only inside the callback, after the check completes. The
                // editor opens only when isOpen is true.
                SafePhoneHelper.checkSafePhoneOrCallback(context, 2, bookId, new ConfigApi.ConfigCallback() {
                    @Override
                    public void onResult(boolean isOpen, JSONObject json) {
                        ChapterCommentItem item = null;
                        if (isReply) {
                            item = replyItems.get(position);
                        } else {
                            item = reviewItems.get(position);
                        }
                        if (isOpen) {
                            openReplyEditor(item, position, isReply);
                        }
                    }
                });


                break;
            case 22: // 赞按钮
                // Both branches check bounds before toggling. A reply tap with an out-of-range
                // position falls through to the review-list check, still with isReply true.
                if (isReply && replyItems != null && position < replyItems.size()) {
                    toggleAgree(v, replyItems.get(position), position, isReply);
                    break;
                }
                if (reviewItems != null && position < reviewItems.size()) {
                    toggleAgree(v, reviewItems.get(position), position, isReply);
                }
                break;
        }
    }

    /**
     * Sends the book and chapter context, the target's reviewId, author name and text to the edit
     * screen. Request code 1021 is the one onActivityResult watches for.
     */
    private void openReplyEditor(ChapterCommentItem item, int position, boolean isReply) {
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("bookId", bookId);
            intent.putExtra("bookName", bookName);
            intent.putExtra("authorName", authorName);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("chapterName", chapterName);
            intent.putExtra("operateType", 8);
            intent.putExtra("reviewId", item.getReviewId());
            intent.putExtra("RelatedUser", item.getUserName());
            intent.putExtra("referenceText", item.getContent());
            // Results come back through the hosting component, which must forward them to
            // onActivityResult for the reload to happen.
            ChapterCommentEditActivity.startForResult(context, intent, 1021);

            UedasUidLoader.track("qd_F181", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
        }
    }

    /**
     * 切换点踩，标记评论为不好评论，或点踩为该评论的点踩数增加一次
     */
    private void toogleDislike(final ChapterCommentItem item, final int position, boolean isReply) {
        if (item != null) {
            // Flips the state: an item disliked now (1) is sent status 0, and any other value is
            // sent status 1.
            final int status = item.getUserDisLiked() == 1 ? 0 : 1;

            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (status == 1) {
                UedasUidLoader.track("qd_F182", false, id1, id2, id3);
            } else {
                UedasUidLoader.track("qd_F183", false, id1, id2, id3);
            }

            // The item and the screen are updated only when the response has Result 0. Other
            // results show the server Message.
            ReviewApi2.updateReviewStamp(context, bookId, chapterId, item.getReviewId(), status, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    if (response != null && response.toJson() != null) {
                        String message = response.toJson().optString("Message");
                        int result = response.toJson().optInt("Result", -1);
                        if (result == 0) {
                            if (status == 1) {
                                QDToast.show(context, context.getResources().getString(R.string.yi_cai), true);
                            } else {
                                QDToast.show(context, context.getResources().getString(R.string.yi_quxiao_cai), true);
                            }
                            if (status == 1) {
                                item.setOpposeAmount(item.getOpposeAmount() + 1);
                            } else {
                                // Removing a dislike lowers the count but not below 0. For
                                // example, an oppose amount of 0 stays 0.
                                item.setOpposeAmount(item.getOpposeAmount() > 0 ? item.getOpposeAmount() - 1 : 0);
                            }
                            item.setUserDisLiked(status);
                            adapter.notifyDataSetChanged();
                        } else {
                            QDToast.show(context, message, false);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp) {
                    if (httpResp != null) {
                        // Code 401 opens the host activity's reward dialog, but only when the
                        // context is a BaseActivity. Other codes show the error text.
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the list of report reasons first. The dialog opens only when the request succeeds
     * with Result 0 and a Data array.
     */
    private void requstReport(final ChapterCommentItem item, final int position, final boolean isReply) {
        if (item != null) {
            ReviewApi2.fetchReviewConfig(context, new JsonCallback() {
                @Override
                public void onFailure(QDHttpResp httpResp, String response) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }

                @Override
                public void onSuccess(JSONObject json, String message, int code) {
                    if (json != null && json.optInt("Result", -1) == 0) {
                        JSONArray jsArr = json.optJSONArray("Data");
                        if (jsArr != null) {
                            // Reasons are read from the ResonID and ResionDesc keys, spelled
                            // exactly as the response uses them.
                            List<ReportKeyValuePair> reasons = parseReasons(jsArr, "ResonID", "ResionDesc");
                            showReportDialog(reasons, item, position, isReply);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null or empty reason list ends here and no dialog appears. Otherwise the options appear in
     * the same order as reasons, so an option index is also a reasons index.
     */
    private void showReportDialog(final List<ReportKeyValuePair> reasons, final ChapterCommentItem item, final int position, final boolean isReply) {
        if (reasons == null || reasons.size() <= 0){
            return;
        }
        String reviewNotice = null;
        // Only authors see the author_report_notice_message subtitle; for others it stays null.
        if(isAuthor){
            reviewNotice = context.getString(R.string.author_report_notice_message);
        }

        List<OptionListDialog.OptionItem> itemList = new ArrayList<>();
        for (ReportKeyValuePair pair : reasons) {
            itemList.add(new OptionListDialog.OptionItem(pair.getDesc()));
        }

        final OptionListDialog dialog = new OptionListDialog(context);
        dialog.setTitle(context.getString(R.string.qingxuanzejubaoyuanyin));
        dialog.setSubTitle(reviewNotice);
        dialog.setItems(itemList);
        // The dialog stays open after a tap, so an invalid choice can show a hint without closing
        // it.
        dialog.setCancelOnItemClick(false);
        dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index) {
                // Valid indexes run from 0 to size - 1. For example, with 3 reasons, index 3 shows
                // the hint and returns.
                if (index < 0 || index > reasons.size() - 1) {
                    QDToast.show(context, context.getString(R.string.qing_xuanze_jubao_yuanyin), 1);
                    return;
                }
                // Closed only after a valid pick, just before the report is sent.
                dialog.dismiss();
                ReportKeyValuePair pair = reasons.get(index);
                int reasonId = pair.getId();
                reportComment(item, position, isReply, reasonId);
            }
        });
        dialog.show();
    }

    /**
     * Removes a row by position from the chosen list, skipping removal when position is out of
     * range, then updates the count, empty state and adapter.
     */
    private void removeItem(int position, boolean isReply){
        if(isReply){
            if(replyItems.size() > position){
                replyItems.remove(position);
            }
        } else {
            if(reviewItems.size() > position){
                reviewItems.remove(position);
            }
        }
        // The count is lowered by one and clamped: a count of 0 becomes -1 and is reset to 0.
        totalCount -= 1;
        if(totalCount < 0){
            totalCount = 0;
        }
        // Empty state is set only when both lists are empty; removing one of several rows leaves
        // the list visible.
        if (reviewItems.size() == 0 && replyItems.size() == 0) {
            setIsEmpty(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null, not an empty list, for a null or empty array; both dialog methods treat that
     * as "show nothing".
     */
    private List<ReportKeyValuePair> parseReasons(JSONArray jsItems, String key, String desc) {
        List<ReportKeyValuePair> reasons = null;
        if (jsItems == null || jsItems.length() == 0)
            return reasons;
        reasons = new ArrayList<>();
        for (int i = 0; i < jsItems.length(); i++) {
            JSONObject jsItem = jsItems.optJSONObject(i);
            // A missing id becomes 0 and a missing description becomes an empty string.
            reasons.add(new ReportKeyValuePair(jsItem.optInt(key, 0), jsItem.optString(desc, "")));
        }

        return reasons;
    }

    /**
     * Sends a report with the chosen reason id. The analytics event depends on whether the item
     * has reference content.
     */
    private void reportComment(final ChapterCommentItem item, final int position, final boolean isReply, int reasonId) {
        if (item != null) {
            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (!FormatUtils.isBlank(item.getRefferContent())) {
                UedasUidLoader.track("qd_F164", false, id1, id2, id3);
            } else {
                UedasUidLoader.track("qd_F134", false, id1, id2, id3);
            }
            // The item's ywGuid and user id are sent along with its review id and the chosen
            // reason.
            ReviewApi2.reportReview(context, bookId, chapterId, item.getReviewId(), reasonId, item.getYwGuid(), item.getUserId(), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json, String message, int code) {
                    int jsResult = json.optInt("Result", -1);
                    String messageDefault;
                    if (jsResult == 0) {
                        messageDefault = context.getString(R.string.reporthongbaomsgsuccess);

                    } else {
                        messageDefault = context.getString(R.string.reporthongbaomsgfail);
                    }
                    // The server's Message is shown when present; the local success or failure
                    // text is used only when that key is absent.
                    String errorMessage = json.optString("Message", messageDefault);
                    QDToast.show(context, errorMessage, 0);
                    // Only for authors is a successful report followed by removing the row from
                    // the list.
                    if(jsResult == 0 && isAuthor){
                        removeItem(position, isReply);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp, String errorMessage) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares the report endpoint and analytics events with reportComment. Only the toast texts
     * differ.
     */
    private void deleteComment(final ChapterCommentItem item, final int position, final boolean isReply, int reasonId) {
        if (item != null) {
            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (!FormatUtils.isBlank(item.getRefferContent())) {
                UedasUidLoader.track("qd_F164", false, id1, id2, id3);
            } else {
                UedasUidLoader.track("qd_F134", false, id1, id2, id3);
            }
            // reasonId comes from the caller; the long-press menu passes 999.
            ReviewApi2.reportReview(context, bookId, chapterId, item.getReviewId(), reasonId, item.getYwGuid(), item.getUserId(), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json, String message, int code) {
                    int jsResult = json.optInt("Result", -1);
                    String messageDefault;
                    if (jsResult == 0) {
                        messageDefault = context.getString(R.string.delete_success);
                    } else {
                        messageDefault = context.getString(R.string.delete_fail);
                    }
                    // The server Message is not read here; the toast is always the local
                    // delete_success or delete_fail text.
                    String errorMessage = messageDefault;
                    QDToast.show(context, errorMessage, 0);
                    // Successful removal of the row again depends on isAuthor, which the
                    // long-press menu already required on this path.
                    if(jsResult == 0 && isAuthor){
                        removeItem(position, isReply);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp, String errorMessage) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * The owner's own delete, which uses the deleteReview endpoint and its own analytics events.
     */
    private void deleteReview(final ChapterCommentItem item, final int position, final boolean isReply) {
        if (item != null) {
            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (!FormatUtils.isBlank(item.getRefferContent())) {
                UedasUidLoader.track("qd_F162", false, id1, id2, id3);
            } else {
                UedasUidLoader.track("qd_F130", false, id1, id2, id3);
            }
            ReviewApi2.deleteReview(context, bookId, chapterId, item.getReviewId(), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    // A missing or non-zero Result shows delete_fail. Success removes the row
                    // locally instead of reloading the page.
                    if (response.toJson() != null && response.toJson().optInt("Result") == 0) {
                        removeItem(position, isReply);
                        // After removal, a ChapterEvent with code 306 is posted on the shared bus
                        // so other subscribers learn of the change.
                        ChapterEvent chapterEvent = new ChapterEvent(306);
                        BusProvider.getInstance().post(chapterEvent);
                    } else {
                        QDToast.show(context, context.getString(R.string.delete_fail), 1);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取禁止用户原因列表
     */
    private void requstForbid(final ChapterCommentItem item, final int position, final boolean isReply) {
        // Same flow as requstReport, but the reasons come from fetchReviewSettings and lead to
        // showForbidDialog.
        if (item != null) {
            ReviewApi2.fetchReviewSettings(context, new JsonCallback() {
                @Override
                public void onFailure(QDHttpResp httpResp, String response) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }

                @Override
                public void onSuccess(JSONObject json, String message, int code) {
                    if (json != null && json.optInt("Result", -1) == 0) {
                        JSONArray jsArr = json.optJSONArray("Data");
                        if (jsArr != null) {
                            List<ReportKeyValuePair> reasons = parseReasons(jsArr, "ResonID", "ResionDesc");
                            showForbidDialog(reasons, item, position, isReply);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same option dialog behavior as showReportDialog, with a forbid title and no subtitle.
     */
    private void showForbidDialog(final List<ReportKeyValuePair> reasons, final ChapterCommentItem item, final int position, final boolean isReply) {
        if (reasons == null || reasons.size() <= 0)
            return;

        List<OptionListDialog.OptionItem> list = new ArrayList<>();
        for (ReportKeyValuePair pair : reasons) {
            list.add(new OptionListDialog.OptionItem(pair.getDesc()));
        }

        final OptionListDialog dialog = new OptionListDialog(context);
        dialog.setTitle(context.getString(R.string.qing_xuanze_jinyan_yuanyin));
        dialog.setItems(list);
        // The dialog is kept open on a tap so an invalid index can show the
        // qing_xuanze_jinyan_yuanyin hint without closing.
        dialog.setCancelOnItemClick(false);
        dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index) {
                // With 2 reasons, only indexes 0 and 1 reach forbidUser.
                if (index < 0 || index > reasons.size() - 1) {
                    QDToast.show(context, context.getString(R.string.qing_xuanze_jinyan_yuanyin), 1);
                    return;
                }
                dialog.dismiss();
                ReportKeyValuePair pair = reasons.get(index);
                int reasonId = pair.getId();
                forbidUser(item, position, isReply, reasonId);
            }
        });
        dialog.show();
    }

    /**
     * Sends the item author's user id to checkUserReviewPermission.
     */
    private void forbidUser(final ChapterCommentItem item, final int position, final boolean isReply, int reasonId) {
        // Requires isAuthor again at send time. isAuthor may have changed since the menu was built
        // if a page was reloaded in between.
        if (item != null && isAuthor) {
            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (!FormatUtils.isBlank(item.getRefferContent())) {
                UedasUidLoader.track("qd_F165", false, id1, id2, id3);
            } else {
                UedasUidLoader.track("qd_F135", false, id1, id2, id3);
            }
            ReviewApi2.checkUserReviewPermission(context, bookId, item.getUserId(), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    // Shows the server Message regardless of Result. The list is not changed
                    // afterwards.
                    if (response != null && response.toJson() != null) {
                        String message = response.toJson().optString("Message");
                        QDToast.show(context, message, 0);
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResp) {
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 切换点赞，标记评论为好评论，或点赞给该评论的点赞数增加一次
     */
    private void toggleAgree(final View v, final ChapterCommentItem item, final int position, final boolean isReply) {
        // Toggles agree on one item. The tapped view stays disabled until the request returns,
        // which blocks repeated taps.
        if (item != null) {
            v.setEnabled(false);
            // Status 1 means agree and 2 means withdraw. For example, interactionStatus 1 sends 2,
            // and 0 or any other value sends 1.
            final int status = (item.getInteractionStatus() == 1) ? 2 : 1;
            IdNamePair id1 = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair id2 = new IdNamePair(20161018, String.valueOf(chapterId));
            IdNamePair id3 = new IdNamePair(20162012, String.valueOf(0));
            if (!FormatUtils.isBlank(item.getRefferContent())) {
                if (status == 1) {
                    UedasUidLoader.track("qd_F166", false, id1, id2, id3);
                } else if (status == 2) {
                    UedasUidLoader.track("qd_F167", false, id1, id2, id3);
                }
            } else {
                if (status == 1) {
                    UedasUidLoader.track("qd_F148", false, id1, id2, id3);
                } else if (status == 2) {
                    UedasUidLoader.track("qd_F149", false, id1, id2, id3);
                }
            }

            // The +1 animation plays before the request, only when agreeing, and is not reverted
            // if the request fails.
            if (status == 1) {
                showAgreeAnimation(v);
            }

            // onSuccess does not inspect the response body: any success callback updates the count
            // and the state.
            ReviewApi2.operateReview(context, bookId, chapterId, item.getReviewId(), status, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    if (status == 1) {
                        item.setAgreeAmount(item.getAgreeAmount() + 1);
                    } else {
                        // Withdrawing lowers the agree count but not below 0.
                        item.setAgreeAmount(item.getAgreeAmount() > 0 ? item.getAgreeAmount() - 1 : 0);
                    }
                    item.setInteractionStatus(status);
                    v.setEnabled(true);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(QDHttpResp httpResp) {
                    // The view is re-enabled only inside this null check, so a failure with a null
                    // response leaves it disabled.
                    if (httpResp != null) {
                        if (httpResp.getCode() == 401) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showRewardDialog();
                            }
                        } else {
                            QDToast.show(context, httpResp.getErrorMessage(), 1);
                        }
                        v.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Shows a floating red "+1" attached to the tapped view. It runs only for a logged-in user
     * whose context is an Activity.
     */
    private void showAgreeAnimation(View v) {
        if (v == null) {
            return;
        }

        // When the user is not logged in, no animation is shown, though the request is still sent.
        if (QDUserManager.getInstance().isLogin()) {
            try {
                if (context instanceof Activity) {
                    FloatTextView ftv = new FloatTextView.Builder((Activity) context)
                            .setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b))
                            .setTextSize(DensityUtil.dip2px(14.0F))
                            .setText("+1")
                            .build();
                    ftv.show();
                    ftv.attachView(v);
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Checks only the review rows; header replies are ignored, so this can be true while replies
     * are still on screen.
     */
    public boolean isReviewListEmpty() {
        return reviewItems == null || reviewItems.size() == 0;
    }
}
