/*
 * Shows one top-level book comment with its paged replies, optionally under a book card, and lets
 * the user reply to, delete or report entries. onCreate reads the Intent extras, finds views,
 * wires listeners and shows the loading view, then loadBookPart fetches the card only when one is
 * wanted; both of its paths end in loadComments(true). Every page request shares one callback,
 * which parses the JSON into replyList and topComment, advances pageIndex or maps error codes to
 * views. Taps open BookCommentReplyActivity with request code 2001, whose OK result reloads page
 * 1, and long presses open a delete or report menu.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.bll.callback.HttpResultCallback;
import com.jaltelio.QDReader.component.entity.BookPartItem;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookCommentDetailAdapter;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.jaltelio.QDReader.util.CommentReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback only so UiHandler can be built with this Activity, and the click
 * interfaces so views and the adapter can route taps back here.
 */
public class BookCommentDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, View.OnLongClickListener {
    private com.jaltelio.QDReader.ui.actionsheet.OperateBarPopup actionSheet;
    private BookCommentDetailAdapter adapter;
    private ArrayList<CommentItem> replyList;
    private BookPartItem bookPart;
    /**
     * isRefresh records the mode of the last request so parseComments can later replace or append;
     * autoScroll is consumed once by scrollToSplit.
     */
    private boolean autoScroll, isRefresh, showBookCard;
    private long bookId;
    private int bookType;
    /**
     * Starts at 0 and is set from the server's TotalCount, but is never left below the number of
     * loaded replies.
     */
    private int totalCount;
    private UiHandler uiHandler;
    private CommentItem topComment;
    /**
     * Page number of the next request: reset to 1 on refresh and incremented after each successful
     * response.
     */
    private int pageIndex = 1;
    /**
     * Built lazily by initRiskHandler on the first load and then reused by every page request.
     */
    private HttpResultCallback commentCallback;

    private View sendView;
    private QDRefreshLayout refreshLayout;
    private PopupMenu moreMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comment_detail);
        readIntent();
        // Must run before showLoadingView, because refreshLayout is only assigned inside
        // showHeader.
        initRiskHandlerAndView();
        refreshLayout.showLoadingView();
        loadBookPart();
        withParams(this, new HashMap());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2001 is the request code replyTo passes to BookCommentReplyActivity; after a posted
            // reply the list scrolls to the top, reloads from page 1 after 100 ms and reports OK
            // to this screen's caller.
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    refreshLayout.scrollToPosition(0);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadComments(true);
                        }
                    }, 100);
                    setResult(Activity.RESULT_OK);
                }
                break;
            case 2003:
                // Request code 2003 reloads page 1 whatever result code comes back.
                loadComments(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops the pending delayed reload and auto-scroll runnables so they cannot run
            // against views after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false, leaving messages unhandled; the handler is only used here for postDelayed
        // runnables.
        return false;
    }

    public static void start(Context context, long bookId, int bookType, boolean showBookCard, boolean autoScroll, CommentItem topComment) {
        // A request code of -1 makes startForResult fall through to a plain startActivity.
        startForResult(context, -1, bookId, bookType, showBookCard, autoScroll, topComment);
    }

    public static void startForResult(Context context, int requestCode, long bookId, int bookType, boolean showBookCard, boolean autoScroll, CommentItem topComment) {
        Intent intent = new Intent(context, BookCommentDetailActivity.class);
        intent.putExtra("qdBookId", bookId);
        intent.putExtra("bookType", bookType);
        intent.putExtra("commentItem", topComment);
        intent.putExtra("showBookCard", showBookCard);
        intent.putExtra("autoScroll", autoScroll);
        // Only positive request codes start for a result, and then context must be a BaseActivity
        // or the cast throws ClassCastException.
        if (requestCode > 0) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing id yields -1, which the check below answers with finish().
            bookId = intent.getLongExtra("qdBookId", -1L);
            bookType = intent.getIntExtra("bookType", QDBookType.TEXT.getValue());
            showBookCard = intent.getBooleanExtra("showBookCard", false);
            autoScroll = intent.getBooleanExtra("autoScroll", false);
            topComment = intent.getParcelableExtra("commentItem");
            // Type 1 marks the top-level comment; getType() is later sent to the delete and report
            // calls, and parseComments sets it again on a fresh TopicData.
            topComment.setType(1);
        } else {
            bookId = -1L;
            bookType = QDBookType.TEXT.getValue();
            showBookCard = false;
            autoScroll = false;
            topComment = null;
        }
        if (bookId < 0) {
            finish();
        }
    }

    private void initRiskHandlerAndView() {
        // Bound to the main looper, so every posted runnable runs on the UI thread.
        uiHandler = new UiHandler(Looper.getMainLooper(), this);
        showHeader();
        showFooter();
        showPrepare();
    }

    private void showHeader() {
        setMoreIcon(R.drawable.v7_ic_gengduo_heise, this);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.content_layout);
        refreshLayout.setEmptyViewInfo(getString(R.string.zan_wu_ping_lun), R.drawable.v7_ic_empty_comment,
                false);
        // Starts non-empty; showCommentDeleted later switches it to the empty view with a
        // different message.
        refreshLayout.setIsEmpty(false);
        sendView = findViewById(R.id.vSend);
    }

    private void showFooter() {
        sendView.setOnClickListener(this);
        // Pull-to-refresh restarts at page 1, while load-more asks for the current pageIndex.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
    }

    private void initAdapter() {
        // The Activity serves as context and as both click listeners, so every row's taps come
        // back to onClick and onLongClick.
        adapter = new BookCommentDetailAdapter(this, this, this);
        refreshLayout.setAdapter(adapter);
    }

    private void initRiskHandler() {
        commentCallback = new HttpResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QDHttpResp result) {
                // The send bar appears only after a successful load; case -1 hides it again when
                // the first load fails.
                sendView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                parseComments(result);
                // Incremented even when parsing fails: a refresh requests page 1, success sets 2,
                // and the next load-more asks for page 2.
                pageIndex++;
            }

            @Override
            public void onError(int errorCode, QDHttpResp result) {
                refreshLayout.setRefreshing(false);
                String errorMessage = result == null ? "" : result.getErrorMessage();
                switch (errorCode) {
                    // -50001 switches the screen to the "comment deleted" empty state.
                    case -50001:
                        showCommentDeleted();
                        break;
                    case -2:
                        // Code -2 calls showRewardDialog and closes this screen.
                        showRewardDialog();
                        finish();
                        break;
                    case -1:
                        // With nothing loaded yet the whole list turns into the error view;
                        // otherwise the loaded replies stay and only the message is shown.
                        if (adapter == null || adapter.getItemCount() == 0) {
                            refreshLayout.setLoadingError(errorMessage);
                            sendView.setVisibility(View.GONE);
                        } else {
                            showSection(errorMessage);
                        }
                        break;
                    case -6:
                        String message2;
                        try {
                            // Prefers the "Message" field of the response JSON and falls back to
                            // getErrorMessage() if toJson throws.
                            message2 = result == null ? "" : result.toJson().optString("Message");
                            showSection(message2);
                        } catch (Exception e) {
                            showSection(errorMessage);
                        }
                    default:
                        notifyLanguageChanged();
                        break;
                }
            }
        };
    }

    /**
     * Despite its name, only turns empty checking back on and refreshes the adapter, creating it
     * first if no page has loaded.
     */
    private void notifyLanguageChanged() {
        refreshLayout.setCheckEmpty(true);
        if(adapter == null) {
            initAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    private void showPrepare() {
        setTitle(getString(R.string.shupingxiangqing));
        // Formats totalCount into the subtitle; it reads 0 until the first page is parsed.
        setSubTitle(String.format(getString(R.string.shuzi_tiaohuifu), NumberFormatUtil.formatCount(totalCount)));
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped by the shared debounce check.
        if (TouchZone.isDebounced()) {
            return;
        }
        switch (view.getId()) {
            case R.id.mMoreTextView:
                showMoreMenu();
                break;
            case R.id.vSend:
                replyTo(topComment);
                break;
            case R.id.layoutComment:
                // The row tag holds the reply's index in replyList, and -1 stands for the top
                // comment itself.
                onCommentClick(view, (int) view.getTag(R.id.interaction_item_position));
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only comment rows consume the long press; any other view returns false.
        switch (view.getId()) {
            case R.id.layoutComment:
                onCommentLongClick(view, (int) view.getTag(R.id.interaction_item_position));
                return true;
        }
        return false;
    }

    private void loadBookPart() {
        // The card is fetched only when requested and not already loaded; on failure it stays null
        // and comments load anyway, so a card error never blocks the list.
        if (!showBookCard || bookPart != null) {
            loadComments(true);
            return;
        }
        BookRequestApi.loadBookPart(this, bookId, bookType, new BookRequestApi.BookPartCallback() {
            @Override
            public void onSuccess(BookPartItem bookPartItem) {
                bookPart = bookPartItem;
                bookPart.setBookType(bookType);
                loadComments(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                bookPart = null;
                loadComments(true);
            }
        });
    }

    private void loadComments(boolean isRefresh) {
        // Without a top comment there is no id to ask replies for, so nothing is requested and the
        // loading view stays.
        if (topComment == null) {
            return;
        }
        if (isRefresh) {
            pageIndex = 1;
            // Re-enables load-more, which an empty page earlier may have marked complete.
            refreshLayout.setLoadMoreComplete(false);
        }
        // Kept in a field because the parse runs later inside the shared callback, which has no
        // other way to know the mode.
        this.isRefresh = isRefresh;
        if (commentCallback == null) {
            initRiskHandler();
        }
        BookInteractionApi.loadCommentReplies(this, bookId, bookType, topComment.id, pageIndex, !isRefresh, commentCallback);
    }

    private void parseComments(QDHttpResp result) {
        JSONObject jsonObject;
        try {
            // A response that cannot be turned into JSON is logged and leaves the list untouched.
            jsonObject = result == null ? null : result.toJson();
        } catch (Exception e) {
            Logger.exception(e);
            return;
        }
        if (jsonObject == null) {
            return;
        }
        try {
            JSONObject dataObject = jsonObject.optJSONObject("Data");
            ArrayList<CommentItem> replyList = new ArrayList<>();
            if (dataObject != null) {
                // A missing TotalCount keeps the previous value.
                totalCount = dataObject.optInt("TotalCount", totalCount);
                JSONArray replies = dataObject.optJSONArray("ReplyDataList");
                // A missing ReplyDataList gives size 0 and thus an empty page.
                for (int index = 0, size = replies == null ? 0 : replies.length(); index < size; index++) {
                    JSONObject replyObject = replies.getJSONObject(index);
                    replyList.add(new CommentItem("reply", replyObject));
                }
                JSONObject topicObject = dataObject.optJSONObject("TopicData");
                if (topicObject != null) {
                    // A returned TopicData replaces the top comment, so the header shows the
                    // server's current copy.
                    topComment = new CommentItem("comment", topicObject);
                    topComment.setType(1);
                }
            }
            if (replyList.isEmpty()) {
                // An empty page marks load-more complete, which stops further paging until the
                // next refresh re-enables it.
                refreshLayout.setLoadMoreComplete(true);
            }
            if (adapter == null) {
                initAdapter();
            }
            if (isRefresh) {
                // On refresh the new page replaces the list and the adapter is rebound with the
                // card, top comment and list; on load-more the page is appended to this.replyList,
                // the list last passed to setData.
                this.replyList = replyList;
                adapter.setData(bookPart, topComment, this.replyList);
            } else {
                if (this.replyList == null) {
                    this.replyList = new ArrayList<>();
                }
                // Skips a page whose every item is already present, judged by CommentItem
                // equality; a page that repeats only some items is appended whole.
                if (!this.replyList.containsAll(replyList)) {
                    this.replyList.addAll(replyList);
                }
            }
            // For example, a TotalCount of 3 with 5 loaded replies becomes 5; the same value goes
            // onto the top comment's postCount.
            totalCount = Math.max(totalCount, this.replyList.size());
            if (topComment != null) {
               topComment.postCount = totalCount;
            }
            adapter.notifyDataSetChanged();
            showPrepare();
            // Auto-scroll is attempted only when real content, not the empty or error view, is
            // showing.
            if (autoScroll && !refreshLayout.isEmptyViewShowing() && !refreshLayout.isErrorViewShowing()) {
                scrollToSplit();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Clears the adapter with null data, shows the deleted message as the empty view and hides the
     * more icon.
     */
    private void showCommentDeleted() {
        hideSubTitle();
        refreshLayout.setIsEmpty(true);
        refreshLayout.setEmptyViewInfo(getString(R.string.gaipinglunyibeizhurenshanchu),
                R.drawable.v7_ic_empty_comment, false);
        if (adapter == null) {
            initAdapter();
        }
        adapter.setData(null, null, null);
        adapter.notifyDataSetChanged();
        hideMore();
    }

    private void scrollToSplit() {
        // With no replies there is nothing to scroll past, so the one-shot flag is simply cleared.
        if (totalCount <= 0 || uiHandler == null) {
            autoScroll = false;
            return;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The top comment sits at adapter position 1 when the book card occupies
                    // position 0, else at 0.
                    int topOffset = showBookCard ? 1 : 0;
                    RecyclerView recyclerView = refreshLayout == null ? null : refreshLayout.getQDRecycleView();
                    RecyclerView.ViewHolder viewHolder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(topOffset);
                    if (recyclerView != null && viewHolder != null) {
                        View splitView = viewHolder.itemView == null ? null : viewHolder.itemView.findViewById(R.id.split);
                        if (splitView != null && splitView.getY() > 0) {
                            // Distance is the split line's Y inside the row plus 88 dp for the
                            // card: a split at 300 px on a density-3 screen with the card gives
                            // 300 + 264 = 564 px.
                            int scrollY = (int) splitView.getY() + (showBookCard ? DensityUtil.dp2px(88.0F) : 0);
                            // Scrolls only if the remaining scrollable distance, range minus
                            // extent minus offset, covers it: range 2000, extent 1200, offset 0
                            // leaves 800, enough for 564.
                            if (scrollY <= recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() - recyclerView.computeVerticalScrollOffset()) {
                                recyclerView.scrollBy(0, scrollY);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }, 500);

        // Cleared right after posting, so later pages never scroll again.
        autoScroll = false;
    }

    private void onCommentClick(View view, int position) {
        // Position -1 replies to the top comment; an index outside replyList also falls back to
        // it, and nothing happens while topComment or replyList is null.
        if (position == -1) {
            replyTo(topComment);
        } else if (topComment != null && replyList != null) {
            CommentItem comment = topComment;
            if (position > -1 && position < replyList.size()) {
                comment = replyList.get(position);
            }
            if (comment != null) {
                replyTo(comment);
            }
        }
    }

    private void onCommentLongClick(View view, int position) {
        if (position == -1) {
            // A long press on the top comment opens the reply flow rather than the delete/report
            // menu.
            replyTo(topComment);
        } else if (topComment != null && replyList != null) {
            CommentItem comment = topComment;
            if (position > -1 && position < replyList.size()) {
                comment = replyList.get(position);
            }
            if (comment != null) {
                showCommentMenu(comment, view);
            }
        }
    }

    private void showCommentMenu(final CommentItem comment, View view) {
        // Ownership is a plain user-id match: owners get a delete entry, everyone else a report
        // entry.
        boolean isOwner = comment.userId == QDUserManager.getInstance().getUserId();
        if (actionSheet == null) {
            actionSheet = new com.jaltelio.QDReader.ui.actionsheet.OperateBarPopup(this);
        }
        ArrayList<String> data = new ArrayList<String>();
        data.add(getString(isOwner ? R.string.shanchu : R.string.report));
        final boolean owner = isOwner;
        // The single entry sits at position 0, so only that position acts.
        actionSheet.setItems(data, 0, new com.jaltelio.QDReader.ui.actionsheet.OperateBarPopup.OperateItemListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    if (owner) {
                        deleteComment(comment);
                    } else {
                        // The row menu reports with options; the toolbar menu uses the plain
                        // report call.
                        reportComment(comment, true);
                    }
                }
            }
        });
        actionSheet.showNearAnchor(view);
    }

    private void replyTo(CommentItem comment) {
        final CommentItem reply = comment;
        // The reply screen opens only when the safe-phone check calls back with true.
        SafePhoneHelper.checkSafePhoneOrCallback(this, 1, bookId, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean result, JSONObject response) {
                if (result) {
                    if (topComment != null && reply != null && reply.body != null) {
                        int length = reply.body.length();
                        // replying to the top comment itself quotes nothing; a reply quotes at most 50 characters
                        String name = reply.id == topComment.id ? "" : reply.userName;
                        // The quoted text is capped at 50 characters: a 120-character body quotes
                        // its first 50, a 30-character one all 30.
                        String content = reply.id == topComment.id ? "" : reply.body.substring(0, Math.min(50, length));
                        // Request code 2001 makes onActivityResult reload page 1 when a reply is
                        // posted.
                        BookCommentReplyActivity.start(BookCommentDetailActivity.this, 2001, bookId, bookType, topComment.id, reply.id, name, content);
                    }
                }
            }
        });
    }

    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new PopupMenu(this);
        } else {
            moreMenu.clear();
        }
        // The delete entry is offered only while isRefreshing() is true and the user owns the top
        // comment; otherwise the menu shows report.
        boolean isShowing = isRefreshing();
        boolean isCommentOwner = isShowing && topComment != null && topComment.userId == QDUserManager.getInstance().getUserId();
        if (isCommentOwner) {
            moreMenu.addItem(getString(R.string.shanchu), R.drawable.v7_ic_shanchu_heise);
        } else {
            moreMenu.addItem(getString(R.string.report), R.drawable.v7_ic_jubao_heise);
        }
        final boolean owner = isCommentOwner;
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // If isRefreshing() has turned false by the time of the tap,
                        // showRewardDialog runs instead of delete or report.
                        if (!isRefreshing()) {
                            showRewardDialog();
                        } else if (owner){
                            deleteComment(topComment);
                        } else {
                            reportComment(topComment, false);
                        }
                        break;
                }
            }
        });
        // moreTextView is the toolbar view set up by setMoreIcon, used as the anchor.
        moreMenu.show(moreTextView, false);
    }

    private void deleteComment(final CommentItem comment) {
        final OptionListDialog dialog = new OptionListDialog(this);
        List<OptionListDialog.OptionItem> actions = new ArrayList<>();
        actions.add(new OptionListDialog.OptionItem(getString(R.string.shanchucipinglun), ContextCompat.getColor(this, R.color.color_ed424b)));
        // The dialog stays open on tap and is dismissed only on success or in shouldHandleLogin;
        // after a server error it remains visible.
        dialog.setCancelOnItemClick(false);
        dialog.setItems(actions);
        dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index) {
                if (index == 0) {
                    if (comment == null) {
                        return;
                    }
                    BookInteractionApi.requestComments(BookCommentDetailActivity.this, bookId, bookType, comment.id, comment.getType(), new TypedJsonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data, String message, int code) {
                            showSection(FormatUtils.isBlank(message) ? getString(R.string.delete_success) : message);
                            // Broadcasts ChapterEvent 304 on the shared EventBus after every
                            // successful delete.
                            EventBus.getInstance().post(new ChapterEvent(304));
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Deleting the top comment closes the screen, while deleting a reply
                            // reloads from page 1.
                            if (comment.id == topComment.id) {
                                finish();
                            } else {
                                loadComments(true);
                            }
                        }

                        @Override
                        public void onServerError(int code, String message) {
                            // The server's message is shown and the dialog stays open, so the user
                            // can retry.
                            showSection(message);
                        }

                        @Override
                        public boolean shouldHandleLogin() {
                            showRewardDialog();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return true;
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    private void reportComment(CommentItem data, boolean showMenu) {
        CommentReportHelper helper = new CommentReportHelper(this);
        if (showMenu) {
            // showMenu picks reportWithOption over report; both receive the book and the comment's
            // id and type.
            helper.reportWithOption(bookId, bookType, data.id, data.getType());
        } else {
            helper.report(bookId, bookType, data.id, data.getType());
        }
    }
}
