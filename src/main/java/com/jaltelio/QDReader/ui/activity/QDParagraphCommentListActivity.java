/*
 * Shows the comments attached to one paragraph (pageType 0) or to one bookmark's selected text
 * (pageType 1) of a chapter, in a panel anchored to the bottom of the screen. The static start
 * methods pack the book, chapter, quoted text and any cached comment data into the Intent.
 * onCreate reads these back through notifyLanguageChanged, finds the views and seeds commentItems
 * from the cached entry or bookmark. It then either pages comments from the server or refreshes
 * like counts for the bookmark's comments. commentItems is the list the adapter shows, and the
 * paging, caching, like, dislike and delete handlers all read or change it. Sending, replying,
 * deletions and count changes go out through two static listener objects that the caller
 * registers.
 */
package com.jaltelio.QDReader.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.api.BookReviewApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.bll.manager.ParagraphCommentManager;
import com.jaltelio.QDReader.component.entity.AuthorInfoItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentListEntry;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.event.BusProvider;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.OperateBarPopup;
import com.jaltelio.QDReader.ui.adapter.ParagraphCommentAdapter;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//段落评论列表
public class QDParagraphCommentListActivity extends BaseActivity implements View.OnClickListener,
        OnViewPositionListener
{
    /**
     * Set from bookItem.QDBookId in showPrepare; sent with every request and used in the local
     * cache key.
     */
    private long bookId;
    /**
     * Read from the "chapterId" extra, defaulting to 0 when absent.
     */
    private long chapterId;
    /**
     * Set from the Intent in showPrepare, so it is 0 until then. It chooses paging versus bookmark
     * refresh, which delete call is used and which static listener is told.
     */
    private int pageType;//0是段评，1是划线
    /**
     * True when the reader's orientation setting is 2. It also picks the 80dp or 120dp top spacer
     * and the left padding for a navigation bar.
     */
    private boolean isLandscape;
    /**
     * Transparent area above the panel. Tapping it closes the screen just like the close button.
     */
    private View fakeTopView;
    private TextView totalCountView;
    /**
     * Shows the quoted paragraph or bookmark text, with leading whitespace stripped.
     */
    private MessageTextView referenceTextView;
    private ImageView closeButton;
    private String bookName = "";
    private String chapterName = "";
    private String bookUrl;
    private String authorName;
    private BookItem bookItem;
    /**
     * Comment page the caller already had, passed as a Parcelable extra. It is shown at once and
     * replaced when the first network page arrives.
     */
    private ParagraphCommentListEntry commentListEntry;
    private String referenceText;
    private View sendView;
    private View nightView;
    /**
     * Offset passed to the long-press popup's showAtOffset.
     */
    private int popupOffset;
    private QDRefreshLayout contentLayout;
    private ParagraphCommentAdapter commentAdapter;
    /**
     * Static, so it is shared by all instances and keeps its value after this activity is
     * destroyed, until setParagraphListener replaces it.
     */
    private static ParagraphCommentListener paragraphListener;
    /**
     * Static counterpart used in bookmark mode, set through setBookMarkListener.
     */
    private static BookMarkCommentListener bookMarkListener;

    /**
     * Page size sent to the server. saveCommentsToCache also caps the cached list at 10 items.
     */
    private int pageSize = 10;
    /**
     * One-based number of the next page to request. onSuccess increments it, and refresh, login
     * and a returned edit reset it to 1.
     */
    private int pageIndex = 1;

    /**
     * Single list backing the adapter. Entries are changed in place and then the adapter is
     * notified, and the same comment id may appear more than once, which is why updates loop over
     * every matching id.
     */
    private ArrayList<ParagraphCommentItem> commentItems = new ArrayList<>();
    /**
     * Last TotalCount from the server. removeComment decrements it, never below 0, and it decides
     * when load-more is complete.
     */
    private int totalCount = 0;
    /**
     * Taken from the server response or the cached entry. When true, the long-press menu offers
     * delete and silence for other users' comments, and a successful report also removes the
     * comment.
     */
    private boolean canForbidSpeaking = false;
    private AuthorInfoItem authorInfo;
    private ParaItem paragraphInfo;
    private QDBookMarkItem bookMarkItem;
    /**
     * Passed to the safe-phone check before sending or replying.
     */
    private long replyChapterId;

    /**
     * Opens the paragraph view. The caller's context must be a BaseActivity because it is cast to
     * apply the slide-in animation. The book and paragraph are only put in the Intent when both
     * are non-null, and without a book extra showPrepare finishes the new activity at once. The
     * commentListEntry, when given, is shown before the first network page arrives.
     */
    public static void startFromParagraph(Context context, BookItem bookItem, long chapterId, String referenceText,
                                          ParagraphCommentListEntry commentListEntry, ParaItem paraItem)
    {
        Intent intent = new Intent(context, QDParagraphCommentListActivity.class);
        intent.putExtra("chapterId", chapterId);
        if(paraItem != null && bookItem != null)
        {
            intent.putExtra("bookItem", bookItem);
            intent.putExtra("paraItem", paraItem);
            // A para id of -1 uses the caller's referenceText as is. Any other id cuts the quote
            // from the cached chapter text using the paragraph's start and end positions.
            if(paraItem.getParaId() == -1)
            {
                intent.putExtra("referenceText", referenceText);
            }
            else
            {
                // Returns null when the chapter is not in the page cache. In that case no quote is
                // passed and the reference view stays blank.
                ChapterContent content = PageCache.getInstance().getChapterContent(chapterId, bookItem.QDBookId);
                if(content != null)
                {
                    String chapterContent = content.getContent() == null ? null : content.getContent().toString();
                    int start = paraItem.getStartPos();
                    int end = paraItem.getEndPos();
                    if(chapterContent != null)
                    {
                        int len = chapterContent.length();
                        // Both offsets must be below the text length, and substring treats end as
                        // exclusive. Example: length 100, start 10, end 40 gives characters 10 to
                        // 39. With end equal to 100 no quote is passed.
                        if(start < len && end < len)
                        {
                            String reference = chapterContent.substring(start, end);
                            intent.putExtra("referenceText", reference);
                        }
                    }
                }
            }
        }
        if(commentListEntry != null)
        {
            intent.putExtra("paragraphCommentList", commentListEntry);
        }
        // Paragraph mode; showPrepare reads this back to pick loadComments and the paragraph
        // listener.
        intent.putExtra("pageType", 0);
        context.startActivity(intent);
        ((BaseActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.menu_slide_out);
    }

    /**
     * Opens the bookmark view. The bookmark's comments are shown from its sentences list rather
     * than paged from the server. Without a bookItem the Intent carries no book, and showPrepare
     * finishes the activity.
     */
    public static void startFromBookMark(Context context, BookItem bookItem, long chapterId, QDBookMarkItem bookMark)
    {
        Intent intent = new Intent(context, QDParagraphCommentListActivity.class);
        intent.putExtra("chapterId", chapterId);
        if(bookItem != null)
        {
            intent.putExtra("bookItem", bookItem);
            if(bookMark != null && bookMark.MarkSelectedContent != null)
            {
                String reference = bookMark.MarkSelectedContent.replaceAll("　　", "\n　　");
                intent.putExtra("referenceText", reference);
            }
        }
        if(bookMark != null)
        {
            intent.putExtra("bookMarkItem", bookMark);
        }
        // Bookmark mode: no paging or pull-to-refresh, and replies and deletions go to
        // bookMarkListener.
        intent.putExtra("pageType", 1);
        context.startActivity(intent);
        ((BaseActivity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.menu_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate so the base class does not apply its own automatic
        // orientation; the orientation is set explicitly just below.
        setAutoOrientation(false);
        super.onCreate(savedInstanceState);
        setToolbarEnabled(false);
        if(getIntent() != null)
        {
            // A reader orientation setting of 2 means landscape. Every other value, and a missing
            // Intent, falls back to portrait.
            isLandscape = (QDReaderUserSetting.getInstance().getScreenOrientation() == 2);
            if(isLandscape)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setImmersive(true);
        // Makes the window span the full width and sit at the bottom, which gives the panel look
        // together with the fake top spacer.
        getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        // Brightness mode 1 selects the night layout. The same check later darkens the error and
        // empty views.
        if(QDReaderUserSetting.getInstance().getBrightnessMode() == 1)
        {
            setContentView(R.layout.qd_paragraph_commentlist_layout_night);
        }
        else
        {
            setContentView(R.layout.qd_paragraph_commentlist_layout);
        }
        // Does all binding and the first load; it must run after setContentView because it looks
        // up views.
        notifyLanguageChanged();
        // Passes an empty parameter map to the base class's withParams.
        withParams(this, new HashMap());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected boolean isSwipeBackEnabled()
    {
        return true;
    }

    /**
     * The order is required. showPrepare fills pageType, referenceText and the parcelled data;
     * onNoticeClick needs them to size views and create the adapter; the bind methods need
     * totalCountView; showLoadingMore needs the views and adapter to exist.
     */
    private void notifyLanguageChanged()
    {
        showPrepare();
        onNoticeClick();
        if(pageType == 0)
        {
            bindEntry(commentListEntry);
        }
        else
        {
            bindBookMark(bookMarkItem);
        }
        showLoadingMore();
        if(pageType == 0)
        {
            // When cached comments are already shown, page 1 is fetched without the full loading
            // view so they stay visible. An empty list passes true, which makes onStart show the
            // loading view instead.
            if(commentItems.size() > 0)
            {
                loadComments(false);
            }
            else
            {
                loadComments(true);
            }
        }
        else
        {
            // Bookmark comments are not paged; only their like counts and like states are
            // refreshed from the server.
            refreshPraiseStatus();
        }
    }

    /**
     * Copies the Intent extras into fields. A missing bookItem calls finish(), but the caller
     * still runs the remaining setup steps afterwards.
     */
    private void showPrepare()
    {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType", 0);
        bookItem = (BookItem)intent.getParcelableExtra("bookItem");
        if(bookItem == null)
        {
            finish();
        }
        else
        {
            bookId = bookItem.QDBookId;
            bookName = bookItem.BookName;
            // Builds the book detail URL with both extra arguments as 0.
            bookUrl = Urls.getBookDetailUrl(bookId, 0, 0);
            authorName = bookItem.Author;
            chapterId = intent.getLongExtra("chapterId", 0L);
            // Looks up the chapter title from the chapter list of this book.
            chapterName = ChapterManager.getInstance(bookItem.QDBookId, true).getChapterName(chapterId);
            paragraphInfo = (ParaItem) intent.getParcelableExtra("paraItem");
            referenceText = intent.getStringExtra("referenceText");
            // Only the extra that matches the mode is read, so the other of commentListEntry and
            // bookMarkItem stays null.
            if(pageType == 0)
            {
                commentListEntry = (ParagraphCommentListEntry)intent.getParcelableExtra("paragraphCommentList");
            }
            else
            {
                bookMarkItem = (QDBookMarkItem)intent.getParcelableExtra("bookMarkItem");
            }
        }
    }


    /**
     * Finds the views and sizes the fake top area, then creates the adapter and sets up the list.
     * It must run before showLoadingMore, which attaches listeners to these views.
     */
    public void onNoticeClick()
    {
        sendView = findViewById(R.id.tvSend);
        referenceTextView = (MessageTextView) findViewById(R.id.tvReplyContent);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        totalCountView = findViewById(R.id.comment_total_count);
        nightView = findViewById(R.id.night);
        fakeTopView = findViewById(R.id.fake_top);
        ViewGroup.LayoutParams params = fakeTopView.getLayoutParams();
        if(isLandscape)
        {
            // Landscape uses a shorter spacer and pads the content on the left by the navigation
            // bar height. Example: a 48px bar gives 48px of left padding, and with no bar the
            // padding is 0.
            params.height = DensityUtil.dpToPx(80);
            int [] statusBarRect = null;
            int left = 0;
            if(ScreenUtil.hasNavigationBar()){
                statusBarRect = new int[]{0, ScreenUtil.getNavigationBarHeight()};
                if(statusBarRect != null && statusBarRect.length == 2 && statusBarRect[1] > 0)
                {
                    left = statusBarRect[1];
                }
            }
            View layoutContentView = findViewById(R.id.layoutContent);
            layoutContentView.setPadding(left, 0, 0, 0);
        }
        else
        {
            params.height = DensityUtil.dpToPx(120);
        }
        fakeTopView.setLayoutParams(params);
        // Set list view adapter
        contentLayout = (QDRefreshLayout) findViewById(R.id.content_layout);
        // The adapter is given the commentItems list itself, so later changes to that list appear
        // once the adapter is notified.
        commentAdapter = new ParagraphCommentAdapter(this, commentItems);
        contentLayout.setAdapter(commentAdapter);
        contentLayout.setIsEmpty(false);
        // Only paragraph mode pages from the server; bookmark mode shows its fixed sentences list,
        // so load-more is turned off.
        if(pageType == 0)
        {
            contentLayout.setLoadMoreEnable(true);
        }
        else
        {
            contentLayout.setLoadMoreEnable(false);
        }
        contentLayout.setVerticalScrollBarEnabled(true);
        // Pull-to-refresh gestures are off, although a refresh listener is still attached below
        // for paragraph mode.
        contentLayout.setRefreshEnable(false);
        if(referenceText != null){
            // Removes only leading whitespace, so "  text" is shown as "text" while line breaks
            // inside the quote stay.
            referenceTextView.setText(referenceText.replaceAll("^\\s+", ""));
        }
    }

    // Click, refresh and load more listeners
    public void showLoadingMore()
    {
        sendView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        fakeTopView.setOnClickListener(this);
        commentAdapter.setCommentListener(this);
        // Refresh and load-more listeners are only attached in paragraph mode.
        if(pageType == 0)
        {
            contentLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener()
                    {
                        @Override
                        public void onRefresh()
                        {
                            // A refresh restarts at page 1 and clears the load-more-complete flag.
                            // Without that reset, a list that had reached its end would not page
                            // again.
                            if(NetworkUtil.isNetworkAvailable())
                            {
                                pageIndex = 1;
                                contentLayout.setLoadMoreComplete(false);
                                loadComments(false);
                            }else{
                                if(contentLayout != null) {
                                    // Without a network the list shows the error text for code
                                    // -10004, the same code loadComments checks when a request
                                    // fails.
                                    contentLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                                }
                            }
                        }
                    });
            contentLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    // Requests pageIndex as it stands; onSuccess has already moved it past the
                    // last page that loaded.
                    loadComments(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.tvSend:
            {
                // Sending is gated by the safe-phone check of type 2. Only a successful result
                // calls the listener for the current mode, which then takes over composing the
                // comment.
                SafePhoneHelper.checkSafePhoneOrCallback(this, 2, replyChapterId,
                        new ConfigApi.ConfigCallback()
                {
                    @Override
                    public void onResult(boolean success, JSONObject result)
                    {
                        if(success)
                        {
                            if(pageType == 0)
                            {
                                if(paragraphListener != null)
                                {
                                    paragraphListener.onCommentSent(QDParagraphCommentListActivity.this);
                                }
                            }
                            else
                            {
                                if(bookMarkListener != null)
                                {
                                    bookMarkListener.onBookMarkCommentSent(QDParagraphCommentListActivity.this, bookMarkItem);
                                }
                            }
                        }
                    }
                });
                break;
            }
            case R.id.iv_close:
            // The close button and the area above the panel both dismiss the screen.
            case R.id.fake_top:
            {
                finish();
                break;
            }
        }
    }

    /**
     * Returns an empty list for a null response or a non-zero Result. A missing Data or DataList
     * raises an exception that is logged, and the items parsed before it are kept.
     */
    public static ArrayList<ParagraphCommentItem> parseCommentList(JSONObject result)
    {
        ArrayList<ParagraphCommentItem> items = new ArrayList<ParagraphCommentItem>();
        try
        {
            if(result != null && result.optInt("Result") == 0)
            {
                JSONArray array = result.optJSONObject("Data").optJSONArray("DataList");
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject obj = array.getJSONObject(i);
                    items.add(new ParagraphCommentItem(obj));
                }
            }
        }
        catch(Exception e)
        {
            Logger.exception(e);
        }
        return items;
    }

    /**
     * Returns -1 when the response is null, not successful or malformed. onSuccess treats -1 as
     * "keep the previous totalCount".
     */
    public static int parseTotalCount(JSONObject result)
    {
        try
        {
            if(result != null && result.optInt("Result") == 0)
            {
                return result.optJSONObject("Data").optInt("TotalCount");
            }
        }
        catch(Exception e)
        {
            Logger.exception(e);
        }
        return -1;
    }

    /**
     * Returns null when there is no AuthorInfo object or the response is not successful.
     */
    public static AuthorInfoItem parseAuthorInfo(JSONObject result)
    {
        AuthorInfoItem authorInfoItem = null;
        try
        {
            if(result != null && result.optInt("Result") == 0)
            {
                JSONObject authorInfoObj = result.optJSONObject("Data").optJSONObject("AuthorInfo");
                if (authorInfoObj != null) {
                    authorInfoItem = new AuthorInfoItem(authorInfoObj);
                }
            }
        }
        catch(Exception e)
        {
            Logger.exception(e);
        }
        return authorInfoItem;
    }

    /**
     * Defaults to false on any failure, which hides the author-only menu items.
     */
    public static boolean parseCanForbidSpeaking(JSONObject result)
    {
        try
        {
            if(result != null && result.optInt("Result") == 0)
            {
                return result.optJSONObject("Data").optBoolean("CanAuthorForbiddenUserSpeaking");
            }
        }
        catch(Exception e)
        {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Fetches page pageIndex of the comments for the paragraph span. With no paragraph info, the
     * id, start and end are all sent as 0. The argument only controls whether onStart shows the
     * full loading view.
     */
    private void loadComments(final boolean showLoginDialog)
    {
        int paragraphId = 0;
        int startPositionIndex = 0;
        int endPositionIndex = 0;
        if(paragraphInfo != null)
        {
            paragraphId = paragraphInfo.getParaId();
            startPositionIndex = paragraphInfo.getStartPos();
            endPositionIndex = paragraphInfo.getEndPos();
        }
        BookReviewApi.fetchParagraphReviews(this, bookId, chapterId, pageIndex, pageSize, paragraphId,
                startPositionIndex, endPositionIndex, new ResponseListener()
        {
            @Override
            public void onStart()
            {
                if(showLoginDialog)
                {
                    contentLayout.showLoadingView();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp)
            {
                contentLayout.setRefreshing(false);
                // When rows or footer items are already on screen, a toast reports the error so
                // the list stays visible. Otherwise the list itself shows the error text, using
                // the server's message only for code -10004.
                if (commentAdapter != null && (commentAdapter.getContentItemCount() != 0
                        || commentAdapter.refreshFooterItemCount() != 0))
                {
                    QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), false);
                }
                else
                {
                    if (resp.getCode()  == -10004)
                    {
                        contentLayout.setLoadingError(resp.getErrorMessage());
                    }
                    else
                    {
                        contentLayout.setLoadingError(getString(R.string.load_error));
                    }
                }
                // Hides the error image of the loading view, leaving only the text.
                View errorImage = contentLayout.findViewById(R.id.qd_loading_view_error_image);
                if (errorImage != null)
                {
                    errorImage.setVisibility(View.GONE);
                }
                if(QDReaderUserSetting.getInstance().getBrightnessMode() == 1)
                {
                    contentLayout.setErrorViewBackgroundColor(R.color.color_121212);
                }
            }

            @Override
            public void onSuccess(QDHttpResp resp)
            {
                contentLayout.setRefreshing(false);
                // The first page replaces the list, which drops any cached entries shown before;
                // later pages are appended.
                if(pageIndex == 1)
                {
                    commentItems.clear();
                }
                ArrayList<ParagraphCommentItem> newItems = parseCommentList(resp.toJson());
                commentItems.addAll(newItems);
                commentAdapter.setComments(commentItems);
                // The listener hears the new count only after the first page, and the number it
                // gets is the size of that page rather than TotalCount.
                if (pageIndex == 1)
                {
                    if(paragraphListener != null)
                    {
                        paragraphListener.onCountChanged(commentItems.size());
                    }
                }
                int count = parseTotalCount(resp.toJson());
                if (count != -1)
                {
                    totalCount = count;
                }
                // The header shows the server total, not the number of loaded rows.
                totalCountView.setText(getString(R.string.shumu_tiaopinglun, String.valueOf(totalCount)));
                // Author info and the silence permission are re-read from every page, so the last
                // page loaded decides them.
                authorInfo = parseAuthorInfo(resp.toJson());
                canForbidSpeaking = parseCanForbidSpeaking(resp.toJson());
                //没有评论时显示空页面
                if (commentItems.size() == 0)
                {
                    showFooter();
                }
                // 已无更多数据
                if (commentItems.size() == totalCount || newItems.size() == 0)
                {
                    contentLayout.setLoadMoreComplete(true);
                }
                if (contentLayout.getAdapter() == null)
                {
                    contentLayout.setAdapter(commentAdapter);
                }
                else
                {
                    commentAdapter.notifyDataSetChanged();
                }
                if(QDReaderUserSetting.getInstance().getBrightnessMode() == 1)
                {
                    contentLayout.setEmptyViewBackgroundColor(R.color.color_121212);
                }
                // Only the first page is cached, and only when there is a paragraph to key it by.
                if(pageIndex == 1 && paragraphInfo != null)
                {
                    saveCommentsToCache();
                }
                // Advanced last, after the checks above that depend on the page just loaded being
                // page 1.
                pageIndex++;
            }
        });
    }

    /**
     * Writes the first loaded comments to the local paragraph cache so a later open can show them
     * before the network answers. The task runs on a background pool and reads commentItems when
     * it runs, not when it is queued.
     */
    private void saveCommentsToCache()
    {
        if(paragraphInfo == null)
        {
            return;
        }
        ThreadPool.getInstance(1).submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Updates the paragraph's stored status to 0 before saving the entry.
                int status = 0;
                ParagraphCommentManager.getInstance().updateCommentStatus(bookId, chapterId, paragraphInfo.getStartPos(), paragraphInfo.getEndPos(),
                        paragraphInfo.getParaId(), status);
                ParagraphCommentListEntry entry = new ParagraphCommentListEntry();
                entry.setQDBookId(bookId);
                entry.setChapterId(chapterId);
                entry.setStartPositionIndex(paragraphInfo.getStartPos());
                entry.setEndPositionIndex(paragraphInfo.getEndPos());
                entry.setParagraphId(paragraphInfo.getParaId());
                entry.setAuthorInfo(authorInfo);
                entry.setCanAuthorForbiddenUserSpeaking(canForbidSpeaking);
                // At most the first 10 comments are stored. Example: 14 loaded rows store rows 0
                // to 9, and an empty list saves the entry with no data list.
                if(commentItems != null && commentItems.size() > 0)
                {
                    List<ParagraphCommentItem> list = new ArrayList<>();
                    for(int i = 0; i < commentItems.size(); i++)
                    {
                        if(i >= 10)
                        {
                            break;
                        }
                        list.add(commentItems.get(i));
                    }
                    entry.setDataList(list);
                }
                ParagraphCommentManager.getInstance().saveComment(entry);
            }
        });
    }

    /**
     * Removes one comment id from the cached entry for this paragraph span, in the background.
     * Bookmark mode has no paragraph info and returns at once.
     */
    private void removeCachedComment(final long id)
    {
        if(paragraphInfo == null)
        {
            return;
        }
        ThreadPool.getInstance(1).submit(new Runnable()
        {
            @Override
            public void run()
            {
                ParagraphCommentManager.deleteCommentById(bookId, chapterId, paragraphInfo.getStartPos(), paragraphInfo.getEndPos(), paragraphInfo.getParaId(),0, id);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1027 and 1028 are the ones this screen handles. Other results only go to
        // the base class.
        switch (requestCode)
        {
            case 1027:
            case 1028:
                if (resultCode == Activity.RESULT_OK)
                {
                    try {
                        // Forwards the returned data on the event bus as a PositionEvent of type
                        // 154. A failure to post is only printed.
                        BusProvider.getInstance().post(new PositionEvent(154, new Object[]{data}));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Scrolls to the top and restarts paging, so the first page, which may contain
                    // a new comment, is loaded fresh.
                    contentLayout.scrollToPosition(0);
                    pageIndex = 1;
                    contentLayout.setLoadMoreComplete(false);
                    if(pageType == 0)
                    {
                        loadComments(false);
                    }
                    else
                    {
                        // Bookmark mode re-binds from the bookMarkItem object this activity holds.
                        // A null or empty sentences list closes the screen, since there is nothing
                        // left to show.
                        if(data != null && bookMarkItem != null)
                        {
                            int count = 0;
                            List<ParagraphCommentItem> items = bookMarkItem.sentences;
                            if(items == null)
                            {
                                items = new ArrayList<>();
                            }
                            count = items.size();
                            if(count == 0)
                            {
                                finish();
                            }else
                            {
                                bindBookMark(bookMarkItem);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Called by the adapter for row actions. Type 2 toggles the like, 3 opens a reply after the
     * safe-phone check, and 1 shows the long-press menu. aPosition must be a valid index into
     * commentItems.
     */
    @Override
    public void onPositionChanged(View aView, final int aType, int aState, int aPosition)
    {
        boolean isLike = aState == 1;// 点赞状态
        switch(aType)
        {
            case 2:
                togglePraise(aView, commentItems.get(aPosition), aPosition, isLike);
                break;
            //回复
            case 3:
            {
                final ParagraphCommentItem item = commentItems.get(aPosition);
                if(item != null)
                {
                    final int position = aPosition;
                    final boolean like = isLike;
                    SafePhoneHelper.checkSafePhoneOrCallback(this, 2, replyChapterId,
                            new ConfigApi.ConfigCallback()
                            {
                                @Override
                                public void onResult(boolean success, JSONObject result)
                                {
                                    if(success)
                                    {
                                        String content = item.getContent();
                                        replyToComment(item, position, like, content);
                                    }
                                }
                            });
                }
                break;
            }
            //长按弹框
            case 1:
            {
                final ParagraphCommentItem item = commentItems.get(aPosition);
                if(item != null)
                {
                    final int position = aPosition;
                    final boolean like = isLike;
                    long userGuid = item.getUserId();
                    // Compares the logged-in user id with the comment author's id to decide
                    // whether the delete item is offered.
                    final boolean isSelfItem = QDUserManager.getInstance().getUserId() == userGuid;//自己的点评
                    ArrayList<String> menuItems = new ArrayList<String>();
                    ArrayList<Integer> iconIds = new ArrayList<Integer>();
                    iconIds.add(R.drawable.v7_ic_pinglun_heise);
                    if(item.getUserDisLiked() == 1)
                    {
                        menuItems.add(getString(R.string.quxiao_cai));
                        iconIds.add(R.drawable.v680_72_icon_dislike_opposite);
                    }
                    else
                    {
                        menuItems.add(getString(R.string.cai));
                        iconIds.add(R.drawable.v680_72_icon_dislike);
                    }
                    // The menu always starts with the dislike toggle at index 0. Index 1 is delete
                    // for one's own comment, delete for an author with silence rights, or report
                    // otherwise. Index 2, silence, exists only in the author case.
                    if(isSelfItem)
                    {
                        menuItems.add(getString(R.string.shanchu));
                        iconIds.add(R.drawable.v7_icon_delete);
                    }
                    else if(canForbidSpeaking)
                    {
                        menuItems.add(getString(R.string.shanchu));
                        iconIds.add(R.drawable.v7_icon_delete);
                        menuItems.add(getString(R.string.helphongbaomsgsilent));
                        iconIds.add(R.drawable.v680_72_icon_forbidden);
                    }
                    else
                    {
                        menuItems.add(getString(R.string.report));
                        iconIds.add(R.drawable.v7_icon_report);
                    }
                    OperateBarPopup pop = new OperateBarPopup(this);
                    pop.setItems(menuItems, 0, new OperateBarPopup.OperateItemListener()
                    {
                        @Override
                        public void onItemClick(int index)
                        {
                            if(index == 0)
                            {
                                toggleDislike(item, position, like);
                            } else if(index == 1)
                            {
                                if(isSelfItem)
                                {
                                    // Deleting one's own comment uses a different call per mode;
                                    // deleting as the author goes through the report call.
                                    removeCommentByMode(item, position, like);
                                } else if(canForbidSpeaking)
                                {
                                    deleteComment(item, position, like, 999);
                                } else
                                {
                                    fetchReportReasons(item, position, like);
                                }
                            } else if(index == 2)
                            {
                                fetchForbidReasons(item, position, like);
                            }
                        }
                    });

                    final View decorView = getWindow().getDecorView();
                    // After the popup closes, full-screen system UI is restored when the
                    // full-screen setting is on and the device supports it.
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            if (isNightMode()) {
                                if (!ScreenUtil.isFullScreenUnsupported()) {
                                    SystemUiHelper.setFullScreenView(decorView, QDReaderUserSetting.getInstance().isNavHidden());
                                }
                            }
                        }
                    });

                    // The popup is shown while not focusable, so the immersive flags set on its
                    // content just above stay in effect when it appears. It is then made focusable
                    // and updated so it can take touches and key input.
                    pop.setFocusable(false);
                    SystemUiHelper.setImmersive(pop.getContentView(), this, isNightMode(), true);
                    pop.showAtOffset(decorView, aView, popupOffset);
                    pop.setFocusable(true);
                    pop.update();
                    // Logs the long-press with the book id, chapter id and a page value of 0.
                    UedasUidLoader.track("qd_P_ShuoLongPress", false,
                            new IdNamePair(20161017, String.valueOf(bookId)),
                            new IdNamePair(20161018, String.valueOf(chapterId)),
                            new IdNamePair(20162012, String.valueOf(0)));
                }
                break;
            }
        }
    }

    /**
     * Returns true when the full-screen setting is 1. That setting is what decides whether the
     * popup restores full screen on dismiss.
     */
    private boolean isNightMode()
    {
        return QDReaderUserSetting.getInstance().getFullScreen() == 1;
    }

    /**
     * Logs the reply and hands the comment id, author name and text to the listener for the
     * current mode. The listener decides how the reply is composed, and nothing happens when no
     * listener is set.
     */
    private void replyToComment(ParagraphCommentItem item, int position, boolean isLike, String replyContent)
    {
        if (item != null)
        {
            UedasUidLoader.track("qd_F184", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            if (pageType == 0)
            {
                if(paragraphListener != null)
                {
                    paragraphListener.onReplyClicked(this, item.getId(), item.getUserName(), replyContent);
                }
            } else {
                if(bookMarkListener != null)
                {
                    bookMarkListener.onBookMarkReplyClicked(this, item.getId(), item.getUserName(), replyContent, bookMarkItem);
                }
            }
        }
    }

    /**
     * Flips the dislike state. A current value of 1 sends 0, and anything else sends 1. The list
     * is only changed after the server returns Result 0.
     */
    private void toggleDislike(final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if (item != null)
        {
            final int status = item.getUserDisLiked() == 1 ? 0 : 1;
            IdNamePair bookIdNamePair = new IdNamePair(20161017,String.valueOf(bookId));
            IdNamePair chapterIdNamePair = new IdNamePair(20161018,String.valueOf(chapterId));
            IdNamePair pageIdNamePair = new IdNamePair(20162012,String.valueOf(0));
            if (status == 1) {
                UedasUidLoader.track("qd_F186", false, bookIdNamePair, chapterIdNamePair, pageIdNamePair);
            } else {
                UedasUidLoader.track("qd_F187", false, bookIdNamePair, chapterIdNamePair, pageIdNamePair);
            }
            ReviewApi2.updateReviewStamp(this, bookId, chapterId, item.getId(), status, new ResponseListener()
            {
                @Override
                public void onSuccess(QDHttpResp resp)
                {
                    if (resp != null && resp.toJson() != null)
                    {
                        String message = resp.toJson().optString("Message");
                        int result = resp.toJson().optInt("Result", -1);
                        if(result == 0)
                        {
                            // Every row with the same id is updated and gets its own toast. The
                            // oppose count goes up by one, or down by one without going below 0.
                            // Example: 3 becomes 4 on a dislike, and 0 stays 0 on an undo.
                            for(ParagraphCommentItem model: commentItems)
                            {
                                if(model.getId() == item.getId())
                                {
                                    if(status == 1)
                                    {
                                        QDToast.show(QDParagraphCommentListActivity.this, getResources().getString(R.string.yi_cai), true);
                                    }
                                    else
                                    {
                                        QDToast.show(QDParagraphCommentListActivity.this, getResources().getString(R.string.yi_quxiao_cai), true);
                                    }
                                    if(status == 1)
                                    {
                                        model.setOpposeAmount(model.getOpposeAmount() + 1);
                                    }
                                    else
                                    {
                                        model.setOpposeAmount(model.getOpposeAmount() > 0 ? model.getOpposeAmount() - 1 : 0) ;
                                    }
                                    model.setUserDisLiked(status);
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, message, false);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp)
                {
                    if(resp != null)
                    {
                        // Code 401 opens the dialog from showRewardDialog instead of a toast; the
                        // same rule holds in every request callback below.
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the report reasons from the server, then shows the choice dialog. Nothing is shown if
     * the response is not Result 0 or has no Data array.
     */
    private void fetchReportReasons(final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if (item != null)
        {
            BookReviewApi.fetchReviewList(this, new JsonCallback()
            {
                @Override
                public void onSuccess(JSONObject result, String raw, int id)
                {
                    if (result != null)
                    {
                        int  resultCode = result.optInt("Result", -1);
                        if (resultCode == 0) {
                            JSONArray array  = result.optJSONArray("Data");
                            if (array != null) {
                                // The id and description keys must match the server's field names
                                // exactly; the silence reasons use the same keys.
                                List<ReportKeyValuePair> reasonList = parseReasonList(array, "ResonID", "ResionDesc");
                                showReportDialog(reasonList, item, position, isLike);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String raw)
                {
                    if(resp != null)
                    {
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks which reason to report with, then reports the comment. A null or empty reason list
     * shows nothing. Authors with silence rights also see a notice subtitle.
     */
    private void showReportDialog(final List<ReportKeyValuePair> reasons, final ParagraphCommentItem item,
                                  final int position, final boolean isLike)
    {
        if (reasons != null && reasons.size() > 0)
        {
            String message = null;
            if(canForbidSpeaking)
            {
                message = getString(R.string.author_report_notice_message);
            }
            List<OptionListDialog.OptionItem> items = new ArrayList<OptionListDialog.OptionItem>();
            for (ReportKeyValuePair pair: reasons)
            {
                items.add(new OptionListDialog.OptionItem(pair.getDesc()));
            }
            final OptionListDialog dialog = new OptionListDialog(this);
            dialog.setTitle(getString(R.string.qingxuanzejubaoyuanyin));
            dialog.setSubTitle(message);
            dialog.setItems(items);
            dialog.getBuilder().setCanceledOnTouchOutside(false);
            dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener()
            {
                @Override
                public void onOptionClick(int index)
                {
                    // Only an index within the reason list closes the dialog and reports. Any
                    // other index keeps the dialog open and shows a prompt, and touches outside it
                    // do not cancel it.
                    if (index >= 0 && index <= reasons.size() - 1)
                    {
                        dialog.dismiss();
                        int reasonId = reasons.get(index).getId();
                        reportComment(item, position, isLike, reasonId);
                    }
                    else
                    {
                        QDToast.show(QDParagraphCommentListActivity.this, getString(R.string.qing_xuanze_jubao_yuanyin), Toast.LENGTH_LONG);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Removes the comment at position from the list, together with every other row that has the
     * same id, and from the cache. The total count drops by one, but never below 0.
     */
    private void removeComment(int position, boolean likeStatus)
    {
        long itemId = 0;
        if(position < commentItems.size())
        {
            itemId = commentItems.get(position).getId();
            Iterator<ParagraphCommentItem> iterator = commentItems.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().getId() == itemId)
                {
                    iterator.remove();
                }
            }
            removeCachedComment(itemId);
        }
        // The total is decremented even when position is out of range. In that case the listener
        // is told about id 0.
        totalCount -= 1;
        if(totalCount < 0)
        {
            totalCount = 0;
        }
        if(commentItems.size() == 0)
        {
            showFooter();
        }
        commentAdapter.notifyDataSetChanged();
        if(QDReaderUserSetting.getInstance().getBrightnessMode() == 1)
        {
            contentLayout.setEmptyViewBackgroundColor(R.color.color_121212);
        }
        // The header shows the remaining row count here, not totalCount. Example: 3 rows minus one
        // shows 2.
        totalCountView.setText(getString(R.string.shumu_tiaopinglun, String.valueOf(commentItems.size())));
        if(pageType == 0)
        {
            if(paragraphListener != null)
            {
                paragraphListener.onCommentDeleted(itemId);
            }
        }
        else
        {
            if(bookMarkListener != null)
            {
                bookMarkListener.onCommentDeleted(itemId);
            }
            // In bookmark mode an empty list closes the screen, because there is no paging to
            // refill it.
            if(commentItems.size() == 0)
            {
                finish();
            }
        }
    }

    /**
     * Returns null for a null or empty array, which the dialogs treat as "show nothing". A missing
     * id becomes 0 and a missing description an empty string.
     */
    private List<ReportKeyValuePair> parseReasonList(JSONArray reasonArr, String idKey, String descKey)
    {
        List<ReportKeyValuePair> reasonList = null;
        if (reasonArr != null && reasonArr.length() != 0) {
            reasonList = new ArrayList<>();
            for (int i = 0; i < reasonArr.length(); i++) {
                JSONObject reasonObj = reasonArr.optJSONObject(i);
                reasonList.add(new ReportKeyValuePair(reasonObj.optInt(idKey, 0), reasonObj.optString(descKey, "")));
            }
        }
        return reasonList;
    }

    /**
     * Reports a comment with the chosen reason. The toast prefers the server's Message and falls
     * back to the local success or failure text.
     */
    private void reportComment(final ParagraphCommentItem item, final int position, final boolean isLike,
                               final int reasonId)
    {
        if (item != null)
        {
            UedasUidLoader.track("qd_F164", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            BookReviewApi.reportReview(this, bookId, chapterId, item.getId(), reasonId, item.getUserGUID(), item.getUserId(), new JsonCallback()
            {
                @Override
                public void onSuccess(JSONObject result, String raw, int id) {
                    int resultCode = result.optInt("Result", -1);
                    String errMsg = result.optString("Message",
                            resultCode == 0 ? getString(R.string.reporthongbaomsgsuccess)
                                    : getString(R.string.reporthongbaomsgfail));
                    QDToast.show(QDParagraphCommentListActivity.this, errMsg, Toast.LENGTH_SHORT);
                    // Only authors with silence rights see the reported comment removed; for other
                    // users the row stays.
                    if (resultCode == 0 && canForbidSpeaking) {
                        removeComment(position, isLike);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String raw)
                {
                    if(resp != null)
                    {
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes another user's comment as the author through the report call. The menu passes reason
     * id 999, and the toast uses the local delete texts instead of the server message.
     */
    private void deleteComment(final ParagraphCommentItem item, final int position, final boolean isLike, final int reasonId)
    {
        if (item != null)
        {
            UedasUidLoader.track("qd_F164", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            BookReviewApi.reportReview(this, bookId, chapterId, item.getId(), reasonId, item.getUserGUID(),
                    item.getUserId(), new JsonCallback()
                    {
                        @Override
                        public void onSuccess(JSONObject result, String raw, int id)
                        {
                            int resultCode = result.optInt("Result", -1);
                            String errMsg = resultCode == 0
                                            ? getString(R.string.delete_success)
                                            : getString(R.string.delete_fail);
                            QDToast.show(QDParagraphCommentListActivity.this, errMsg, Toast.LENGTH_SHORT);
                            if (resultCode == 0 && canForbidSpeaking) {
                                removeComment(position, isLike);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp resp, String raw)
                        {
                            if(resp != null)
                            {
                                if(resp.getCode() == 401)
                                {
                                    showRewardDialog();
                                }
                                else
                                {
                                    QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Routes a user's delete of their own comment: paragraph mode deletes by paragraph span, and
     * bookmark mode through the bookmark review call.
     */
    private void removeCommentByMode(ParagraphCommentItem item, int position, boolean isLike)
    {
        if(item != null)
        {
            if(pageType == 0)
            {
                deleteRemoteComment(item, position, isLike);
            }
            else
            {
                deleteBookMarkComment(item, position, isLike);
            }
        }
    }

    /**
     * Needs a bookmark. A response with Result 0 removes the row, and any other answer shows a
     * delete failure.
     */
    private void deleteBookMarkComment(final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if(bookMarkItem != null)
        {
            UedasUidLoader.track("qd_F162", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            ReviewApi2.cancelReviewStamp(this, bookId, chapterId, item.getId(), new ResponseListener()
            {
                @Override
                public void onSuccess(QDHttpResp resp)
                {
                    if(resp.toJson() != null && resp.toJson().optInt("Result") == 0)
                    {
                        removeComment(position, isLike);
                    }
                    else
                    {
                        QDToast.show(QDParagraphCommentListActivity.this, getString(R.string.delete_fail), Toast.LENGTH_LONG);
                    }
                }
                @Override
                public void onFailure(QDHttpResp resp)
                {
                    if(resp != null)
                    {
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs paragraph info, because the request carries the paragraph id and span. A response with
     * Result 0 is taken as a successful delete and removes the row.
     */
    private void deleteRemoteComment(final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if(paragraphInfo != null)
        {
            UedasUidLoader.track("qd_F162", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            BookReviewApi.fetchReviewDetail(this, bookId, chapterId, item.getId(), paragraphInfo.getParaId(), paragraphInfo.getStartPos(),
                    paragraphInfo.getEndPos(), new ResponseListener()
                    {
                        @Override
                        public void onSuccess(QDHttpResp resp)
                        {
                            if(resp.toJson() != null && resp.toJson().optInt("Result") == 0)
                            {
                                removeComment(position, isLike);
                            }
                            else
                            {
                                QDToast.show(QDParagraphCommentListActivity.this, getString(R.string.delete_fail), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp resp)
                        {
                            if(resp != null)
                            {
                                if(resp.getCode() == 401)
                                {
                                    showRewardDialog();
                                }
                                else
                                {
                                    QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Loads the silence reasons and shows the choice dialog; silently does nothing unless the
     * response has Result 0 and a Data array.
     */
    private void fetchForbidReasons(final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if (item != null)
        {
            BookReviewApi.fetchReviewConfig(this, new JsonCallback()
            {
                @Override
                public void onSuccess(JSONObject result, String raw, int id) {
                    if (result != null) {
                        int resultCode = result.optInt("Result", -1);
                        if (resultCode == 0) {
                            JSONArray array = result.optJSONArray("Data");
                            if (array != null) {
                                List<ReportKeyValuePair> reasonList = parseReasonList(array, "ResonID", "ResionDesc");
                                showForbidDialog(reasonList, item, position, isLike);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String raw)
                {
                    if(resp != null)
                    {
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same dialog rules as the report dialog, with a silence title and no subtitle. A valid choice
     * calls forbidUser with that reason's id.
     */
    private void showForbidDialog(final List<ReportKeyValuePair> reasons, final ParagraphCommentItem item,
                                  final int position, final boolean isLike)
    {
        if (reasons != null && reasons.size() > 0)
        {
            List<OptionListDialog.OptionItem> items = new ArrayList<OptionListDialog.OptionItem>();
            for (ReportKeyValuePair pair : reasons)
            {
                items.add(new OptionListDialog.OptionItem(pair.getDesc()));
            }
            final OptionListDialog dialog = new OptionListDialog(this);
            dialog.setTitle(getString(R.string.qing_xuanze_jinyan_yuanyin));
            dialog.setItems(items);
            dialog.getBuilder().setCanceledOnTouchOutside(false);
            dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener()
            {
                @Override
                public void onOptionClick(int index)
                {
                    if (index >= 0 && index <= reasons.size() - 1)
                    {
                        dialog.dismiss();
                        int reasonId = reasons.get(index).getId();
                        forbidUser(item, position, isLike, reasonId);
                    }
                    else
                    {
                        QDToast.show(QDParagraphCommentListActivity.this, getString(R.string.qing_xuanze_jinyan_yuanyin), Toast.LENGTH_LONG);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only while canForbidSpeaking is true. It calls the server with the book and the comment
     * author's user id, then shows the returned Message; the list is not changed.
     */
    private void forbidUser(final ParagraphCommentItem item, final int position, final boolean isLike, final int reasonId)
    {
        if (item != null && canForbidSpeaking)
        {
            UedasUidLoader.track("qd_F165", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20161018, String.valueOf(chapterId)),
                    new IdNamePair(20162012, String.valueOf(0)));
            BookReviewApi.queryUserReviewStatus(this, bookId, item.getUserId(), new ResponseListener()
            {
                @Override
                public void onSuccess(QDHttpResp resp)
                {
                    if (resp != null && resp.toJson() != null)
                    {
                        String message = resp.toJson().optString("Message");
                        QDToast.show(QDParagraphCommentListActivity.this, message, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp)
                {
                    if(resp != null)
                    {
                        if(resp.getCode() == 401)
                        {
                            showRewardDialog();
                        }
                        else
                        {
                            QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * Works out the new like status, 2 when the comment is liked (1) and 1 otherwise. It logs the
     * matching event and applies the change locally before any request is sent.
     */
    private void togglePraise(View aView, final ParagraphCommentItem item, final int position, final boolean isLike)
    {
        if(item != null)
        {
            final int status = item.getInteractionStatus() == 1 ? 2 : 1;//取消或者点赞
            IdNamePair bookIdNamePair = new IdNamePair(20161017,String.valueOf(bookId));
            IdNamePair chapterIdNamePair = new IdNamePair(20161018,String.valueOf(chapterId));
            IdNamePair pageIdNamePair = new IdNamePair(20162012,String.valueOf(0));
            if (status == 1) {
                UedasUidLoader.track("qd_F166", false, bookIdNamePair, chapterIdNamePair, pageIdNamePair);
            }
            else if (status == 2)
            {
                UedasUidLoader.track("qd_F167", false, bookIdNamePair, chapterIdNamePair, pageIdNamePair);
            }
            final View praiseView = aView;
            updatePraiseState(praiseView, item, position, status);
        }
    }

    /**
     * The third argument receives the like status (1 or 2) from playPraiseAnimation, and that
     * status is what is sent. The view is re-enabled in both callbacks, which allows the next tap.
     */
    private void sendPraise(final View praiseView, final ParagraphCommentItem item, final int position)
    {
        BookReviewApi.operateReview(this, bookId, chapterId, item.getId(), position, new ResponseListener()
        {
            @Override
            public void onSuccess(QDHttpResp resp)
            {
                praiseView.setEnabled(true);
            }

            @Override
            public void onFailure(QDHttpResp resp)
            {
                praiseView.setEnabled(true);
                if(resp != null)
                {
                    if(resp.getCode() == 401)
                    {
                        showRewardDialog();
                    }
                    else
                    {
                        QDToast.show(QDParagraphCommentListActivity.this, resp.getErrorMessage(), Toast.LENGTH_LONG);
                    }
                }
                // On failure the local change is undone for every row with this id. Example: a
                // like took the count from 5 to 6 with status 1, so the failure sets it back to 5
                // with status 2.
                for(ParagraphCommentItem model: commentItems)
                {
                    if(model.getId() == item.getId())
                    {
                        if(position == 1)
                        {
                            model.setAgreeAmount(model.getAgreeAmount() > 0 ? model.getAgreeAmount() - 1 : 0);
                            model.setInteractionStatus(2);
                        }
                        else
                        {
                            model.setAgreeAmount(model.getAgreeAmount() + 1);
                            model.setInteractionStatus(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the list with the cached comments and restores the author flags from the entry. A
     * null entry leaves the list as it was and only refreshes the header from its current size.
     */
    public void bindEntry(ParagraphCommentListEntry entry)
    {
        if(entry != null)
        {
            commentItems.clear();
            List<ParagraphCommentItem> itemList = entry.getDataList();
            if(itemList != null)
            {
                commentItems.addAll(itemList);
            }
            canForbidSpeaking = entry.isCanAuthorForbiddenUserSpeaking();
            authorInfo = entry.getAuthorInfo();
        }
        totalCountView.setText(getString(R.string.shumu_tiaopinglun, String.valueOf(commentItems.size())));
    }

    /**
     * Stores the bookmark and shows its sentences as the comment list. The header count is the
     * number of sentences.
     */
    public void bindBookMark(QDBookMarkItem bookMarkItem)
    {
        this.bookMarkItem = bookMarkItem;
        if(bookMarkItem != null)
        {
            commentItems.clear();
            List<ParagraphCommentItem> itemList = bookMarkItem.sentences;
            if(itemList != null)
            {
                commentItems.addAll(itemList);
            }
        }
        totalCountView.setText(getString(R.string.shumu_tiaopinglun, String.valueOf(commentItems.size())));
    }

    /**
     * When isRefreshing() returns false the reward dialog is shown and nothing changes. Otherwise
     * the view is disabled until sendPraise answers, the change is applied to every row with this
     * id, and the animation starts.
     */
    private void updatePraiseState(final View aView, final ParagraphCommentItem item, final int position,
                                    final int status)
    {
        if (aView != null)
        {
            try
            {
                if(!isRefreshing())
                {
                    showRewardDialog();
                }
                else
                {
                    aView.setEnabled(false);
                    //设置评论赞状态
                    for(ParagraphCommentItem model: commentItems)
                    {
                        if(model.getId() == item.getId())
                        {
                            // Optimistic update before the request. A like adds one, and an unlike
                            // subtracts one without going below 0.
                            if(status == 1)
                            {
                                model.setAgreeAmount(model.getAgreeAmount() + 1);
                                model.setInteractionStatus(1);
                            }
                            else
                            {
                                model.setAgreeAmount(model.getAgreeAmount() > 0 ? model.getAgreeAmount() - 1 : 0);
                                model.setInteractionStatus(2);
                            }
                        }
                    }
                    playPraiseAnimation(aView, item, position, status);
                }
            }
            catch(Exception e)
            {
                Logger.exception(e);
                aView.setEnabled(true);
            }
        }
    }

    /**
     * Plays the like animation on the tapped row and only sends the request when it ends. The
     * listener removes itself first, so repeated taps do not stack listeners that would each send
     * a request.
     */
    private void playPraiseAnimation(final View aView, final ParagraphCommentItem item, final int position, final int status)
    {
        final LottieAnimationView animView = aView.findViewById(R.id.lottiePraise);
        if(animView != null)
        {
            animView.setVisibility(View.VISIBLE);
            animView.addAnimatorListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        animView.removeAnimatorListener(this);
                        sendPraise(aView, item, status);
                    }
                });
            // The status here has already been flipped, so a comment that is now not liked plays
            // the reverse animation.
            if(item.getInteractionStatus() != 1)
            {
                animView.setAnimation(R.raw.chaptercommentlikelottie_reverse, LottieAnimationView.CacheStrategy.None);
            }else{
                animView.setAnimation(R.raw.chaptercommentlikelottie, LottieAnimationView.CacheStrategy.None);
            }
            animView.setProgress(0.0f);
            animView.playAnimation();
        }
        TextView countView = aView.findViewById(R.id.tvPraiseCount);
        if(countView != null)
        {
            countView.setVisibility(View.VISIBLE);
            // A count of 0 shows the placeholder text instead of the number.
            if(item.getAgreeAmount() == 0)
            {
                countView.setText(getResources().getString(R.string.zan_one));
            }else
            {
                countView.setText(String.valueOf(item.getAgreeAmount()));
            }
            countView.setTextColor(item.getInteractionStatus() == 1 ? ContextCompat.getColor(this, R.color.color_ed424b) :
                    ContextCompat.getColor(this, R.color.color_838a96));
        }
        // The tapped row was drawn directly above. Other rows holding the same comment id are
        // found and refreshed through the adapter so they match it.
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < commentItems.size(); i++)
        {
            if (i != position)
            {
                ParagraphCommentItem otherItem = commentItems.get(i);
                if (otherItem.getId() == item.getId())
                {
                    indexes.add(i);
                }
            }
        }
        if (indexes.size() > 0)
        {
            for (int index: indexes)
            {
                commentAdapter.notifyItemChanged(index);
            }
        }
    }

    // 拉取划线评论的点赞数和点赞状态
    public void refreshPraiseStatus()
    {
        // Collects the ids of all current rows; in bookmark mode these come from the bookmark's
        // sentences.
        long[] reviewIds = new long[commentItems.size()];
        for(int i = 0; i < reviewIds.length; i++)
        {
            reviewIds[i] = commentItems.get(i).getId();
        }
        BookReviewApi.fetchReviewsByIds(this, bookId, chapterId, reviewIds, new ResponseListener()
        {
            @Override
            public void onSuccess(QDHttpResp resp)
            {
                if (resp != null && resp.toJson() != null)
                {
                    JSONArray array = resp.toJson().optJSONArray("Data");
                    if (array != null && array.length() > 0)
                    {
                        int length = array.length();
                        for (int i = 0; i < length; i++)
                        {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null)
                            {
                                long reviewId = obj.optLong("ReviewId");
                                int agreeAmount = obj.optInt("AgreeAmount");
                                int interactionStatus = obj.optInt("InteractionStatus");
                                // Each returned entry updates only the first row with its
                                // ReviewId, and ids the server leaves out keep their old values.
                                for (ParagraphCommentItem model : commentItems)
                                {
                                    if (model.getId() == reviewId)
                                    {
                                        model.setAgreeAmount(agreeAmount);
                                        model.setInteractionStatus(interactionStatus);
                                        break;
                                    }
                                }
                            }
                        }
                        commentAdapter.notifyDataSetChanged();
                        // The listener is told only when the server returned at least one entry;
                        // failures are ignored.
                        if (bookMarkListener != null)
                        {
                            bookMarkListener.onBookMarkRefreshed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp)
            {
            }
        });
    }

    public void showFooter()
    {
        // Turns the list into its empty state with the no-comments text; loadComments and
        // removeComment call this when no rows remain.
        contentLayout.setIsEmpty(true);
        contentLayout.setEmptyViewInfo(getString(R.string.zan_wu_ping_lun), 0, false);
    }

    /**
     * Stored in a static field, so the listener stays in place for later instances until it is
     * replaced.
     */
    public static void setParagraphListener(ParagraphCommentListener listener)
    {
        paragraphListener = listener;
    }

    public static void setBookMarkListener(BookMarkCommentListener listener)
    {
        bookMarkListener = listener;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applied after super.finish so every way of closing slides the panel down.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_bottom);
    }

    @Override
    protected void onLoginResult()
    {
        // After login the first page is reloaded, so like states and permissions reflect the new
        // user. Without a network the list shows the -10004 error text instead.
        if(NetworkUtil.isNetworkAvailable())
        {
            pageIndex = 1;
            contentLayout.setLoadMoreComplete(false);
            loadComments(false);
        }else{
            if(contentLayout != null) {
                contentLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            }
        }
    }

    /**
     * Base class with empty methods, so a caller only overrides the callbacks it needs and the
     * others do nothing.
     */
    public static class ParagraphCommentListener
    {
        public void onReplyClicked(Activity activity, long replyId, String userName, String replyContent) {}

        public void onCommentSent(Activity activity) {}

        public void onCommentDeleted(long commentId) {}

        public void onCountChanged(int newCount) {}
    }

    /**
     * Bookmark-mode counterpart; the reply and send callbacks also receive the bookmark the
     * comments belong to.
     */
    public static class BookMarkCommentListener
    {
        public void onBookMarkReplyClicked(Activity activity, long replyId, String userName,
                                                 String replyContent, QDBookMarkItem bookMarkItem) {}

        public void onBookMarkCommentSent(Activity activity, QDBookMarkItem bookMarkItem) {}

        public void onCommentDeleted(long commentId) {}

        public void onBookMarkRefreshed() {}
    }
}
