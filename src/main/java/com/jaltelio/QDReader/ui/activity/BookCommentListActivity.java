/*
 * Shows one book's comments as a paged list and refills it on pull-to-refresh, on load-more, on a
 * sort change, on a bus event of type 304, and when a screen opened for request 2001 or 2003
 * returns RESULT_OK. onCreate reads the intent extras first, then builds the views and the shared
 * commentCallback, and only then sends the first request, because loadComments needs refreshLayout
 * and commentCallback to exist. Each result goes through commentCallback to parseCommentCount,
 * then appendComments, then updateHeader. These share pageIndex, lastCommentId, isRefreshing and
 * the comments list. The first successful load may show the sort guide once, and it opens the
 * compose screen if the caller asked for it with showDeliver.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.bll.callback.HttpResultCallback;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.ChoicePopup;
import com.jaltelio.QDReader.ui.adapter.CommentListAdapter2;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookCommentListActivity extends BaseActivity implements View.OnClickListener {
    private long bookId;
    private String bookName = "";
    private int bookType;

    /**
     * First page is 1. A refresh resets it to 1, and every non-null result adds one, including an
     * empty page.
     */
    private int pageIndex = 1;
    /**
     * Total shown in the subtitle. parseCommentCount sets it and updateHeader clamps it at 0.
     */
    private int totalCount;

    private CommentListAdapter2 commentAdapter;
    private ArrayList<CommentItem> comments;
    private QDRefreshLayout refreshLayout;
    /**
     * Sort popup positions 0, 1 and 2 map to these values 1, 3 and 2.
     */
    private int dataType = 1; //1 - 按热度，3 - 按时间，2 - 只看精华
    private LinearLayout sendLayout;
    /**
     * Records whether the request most recently sent was a refresh, so appendComments knows to
     * replace the list rather than extend it.
     */
    private boolean isRefreshing;
    private ChoicePopup sortDialog;
    private ArrayList<String> sortItems = new ArrayList<>();
    /**
     * Smallest comment id received so far, sent with each request. A value of 0 means none has
     * been seen yet.
     */
    private long lastCommentId = 0;
    private HttpResultCallback commentCallback;
    /**
     * Read from the "SettingShowCommentGuide" setting, default "1". It is cleared once the guide
     * has been shown.
     */
    private boolean showGuide;
    private boolean showDeliver = false;//控制进入评论页后立即弹出发表评论页


    public BookCommentListActivity() {
        comments = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so handleEvent receives bus events. onDestroy unregisters it.
        EventBus.getInstance().register(this);
        // Must run first, because bookId, bookType and dataType are used by the view setup and by
        // the first request.
        onNoticeClick();
        setToolbarEnabled(true);
        setContentView(R.layout.activity_book_comment_list);
        // Creates refreshLayout and commentCallback, which the next two lines depend on.
        showLoadingMore();
        refreshLayout.showLoadingView();
        loadComments(true);
        if (dataType == 1) {
            trackEvent("qd_P_comment", false);
        }
        showGuide = "1".equals(QDConfig.getInstance().GetSetting("SettingShowCommentGuide", "1"));

        Map<String, Object> pars = new HashMap<>();
        pars.put("mQDBookId", String.valueOf(bookId));
        withParams(this, pars);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, both codes jump back to the top and reload page 1. Any other result leaves
        // the list unchanged.
        switch (requestCode) {
            case 2001:
            case 2003:
                if (resultCode == RESULT_OK) {
                    refreshLayout.scrollToPosition(0);
                    loadComments(true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // The popup is anchored to this activity's toolbar, so it is closed before the activity
        // goes away.
        if (sortDialog != null && sortDialog.isShowing())
            sortDialog.dismiss();

        EventBus.getInstance().unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void handleEvent(BaseEvent event) {
        if (event != null) {
            switch (event.getType()) {
                // Event type 304 triggers a full reload from the first page. Other types are
                // ignored.
                case 304:
                    loadComments(true);
                    break;
            }
        }
    }

    private void onNoticeClick() {
        Intent data = getIntent();
        if (data != null) {
            // The defaults -1 for the book and 1 for the sort make a missing extra fall into the
            // bookId check below.
            bookId = data.getLongExtra("qdBookId", -1);
            bookName = data.getStringExtra("bookName");
            bookType = data.getIntExtra("bookType", QDBookType.TEXT.getValue());
            dataType = data.getIntExtra("dataType", 1);
            showDeliver = data.getBooleanExtra("showDeliver", false);

        } else {
            bookId = -1;
            bookName = "";
            bookType = QDBookType.TEXT.getValue();
            dataType = 1;
        }

        // finish() only schedules the close, so onCreate carries on after this returns.
        if (bookId <= 0) {
            finish();
        }
    }

    private void showLoadingMore() {
        showHeader();
        showFooter();
        createCallback();
    }

    private void showHeader() {
        refreshLayout = (QDRefreshLayout) findViewById(R.id.content_layout);
        refreshLayout.setEmptyLayoutPadingTop(DensityUtil.dpToPx(0.0F));
        refreshLayout.setEmptyViewInfo(getString(R.string.nocomments_kuailaiqiangshafa), R.drawable.v7_ic_empty_comment, false);
        commentAdapter = new CommentListAdapter2(this, this);
        // Empty-state checking is turned off here, because appendComments switches the empty view
        // on itself with setIsEmpty.
        refreshLayout.setCheckEmpty(false);
        refreshLayout.setAdapter(commentAdapter);

        sendLayout = (LinearLayout) findViewById(R.id.layoutSend);
        TextView tvInput = (TextView) sendLayout.findViewById(R.id.tvBottomInput);
        tvInput.setText(getString(R.string.fabiao_pinglun));
        setMoreTextColor(R.color.color_5d78c9);
        // Passing true keeps the sort button visible before any count has arrived.
        updateHeader(true);
    }

    private void showFooter() {
        // Pull-to-refresh reloads page 1, while scrolling to the end asks for the next page after
        // lastCommentId.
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
        sendLayout.setOnClickListener(this);
    }

    private void createCallback() {
        commentCallback = new HttpResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCommentsLoaded(JSONObject result, ArrayList<CommentItem> items) {
                refreshLayout.setRefreshing(false);
                sendLayout.setVisibility(View.VISIBLE);

                // The count is parsed before appendComments increments pageIndex, so the
                // first-page test in parseCommentCount sees the page that was just requested.
                parseCommentCount(result);
                appendComments(items);
                updateHeader(false);
                // Runs on each success while showGuide is still true. notifyLanguageChanged sets
                // it false only when the guide is actually shown.
                if (showGuide) {
                    notifyLanguageChanged();
                }

                if (showDeliver) {
                    initRiskHandler();
                    // Reset so that later reloads do not reopen the compose screen.
                    showDeliver = false;
                }
            }

            @Override
            public void onError(int code, QDHttpResp resp) {
                refreshLayout.setRefreshing(false);

                switch (code) {
                    // Code -6 shows the server's "Message" field. If the body cannot be read as
                    // JSON, it falls back to the response's error message.
                    case -6: {

                        try {
                            JSONObject json = resp.toJson();
                            String message = json.optString("Message");
                            QDToast.show(BookCommentListActivity.this, message, false, ToastUtil.getToastPosition(BookCommentListActivity.this));
                        } catch (Exception e) {
                            QDToast.show(BookCommentListActivity.this, resp.getErrorMessage(), false, ToastUtil.getToastPosition(BookCommentListActivity.this));
                        }
                        break;
                    }
                    case -1:
                        // When nothing is listed yet, the full error view replaces the list and
                        // the send bar is hidden. Otherwise a toast keeps the comments already
                        // loaded on screen.
                        if (commentAdapter == null || commentAdapter.getItemCount() == 0) {
                            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                            sendLayout.setVisibility(View.GONE);
                        } else {
                            QDToast.show(BookCommentListActivity.this, resp.getErrorMessage(), false, ToastUtil.getToastPosition(BookCommentListActivity.this));
                        }
                        break;
                    default:
                        // A default code with no response object ends quietly, without a toast.
                        if (resp == null) {
                            return;
                        }
                        QDToast.show(BookCommentListActivity.this, resp.getErrorMessage(), false, ToastUtil.getToastPosition(BookCommentListActivity.this));
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Taps that follow the previous one too quickly are dropped.
        if (ClickUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.mMoreTextView:
                if (sortDialog != null && sortDialog.isShowing()) {
                    return;
                }
                // Skipped while the popup is already open, so the popup is not re-shown over
                // itself.
                showSortDialog(false);
                break;
            case R.id.layoutComment:
            case R.id.txtReplyCount: {
                // The adapter position comes from a view tag. openCommentDetail checks it against
                // the list bounds.
                int position = (int) v.getTag(R.id.interaction_item_position);
                openCommentDetail(v, position);
                break;
            }

            case R.id.layoutSend: {
                initRiskHandler();
                break;
            }

        }
    }

    /**
     * Pass callApi = true before any data has loaded. Example: with callApi false, dataType 1 and
     * totalCount 0, the sort button is hidden. With dataType 3 and a count of 0, the button still
     * shows "by time".
     */
    private void updateHeader(boolean callApi) {
        setTitle(bookName);
        setSubTitle(String.format(getString(R.string.shumu_tiao), NumberFormatUtil.formatCount(Math.max(0, totalCount))));
        if (!callApi && dataType == 1 && totalCount < 1) {
            hideMore();
        } else if (dataType == 1) {
            setMoreButton(getString(R.string.anredu), this);
        } else if (dataType == 3) {
            setMoreButton(getString(R.string.anshijian), this);
        } else {
            setMoreButton(getString(R.string.zhikanjinghua), this);
        }


    }

    /**
     * A refresh clears the paging cursor and re-enables load-more. A load-more keeps pageIndex and
     * lastCommentId as appendComments left them.
     */
    private void loadComments(boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 1;
            lastCommentId = 0;
            refreshLayout.setLoadMoreComplete(false);

        }
        isRefreshing = isRefresh;
        // The second-to-last argument is true only for load-more requests.
        BookInteractionApi.loadComments(BookCommentListActivity.this, bookId, bookType, lastCommentId, dataType, pageIndex, isRefresh ? false : true, commentCallback);
    }


    /**
     * Reads Data.TotalCount for sort types 1 and 3, and Data.ReviewCount for type 2. A missing
     * Data object changes nothing.
     */
    private void parseCommentCount(JSONObject result) {
        JSONObject data = result == null ? null : result.optJSONObject("Data");

        if (data == null) {
            return;
        }
        int count;
        if (dataType == 1 || dataType == 3) {
            count = data.optInt("TotalCount", 0);
        } else {
            count = data.optInt("ReviewCount", 0);
        }
        // A zero is accepted only on the first page, so an empty later page does not wipe the
        // total. Example: page 3 returns 0, and the total stays at 120. BetterCount decides
        // whether the popup offers the third sort option.
        if (count > 0 || (count == 0 && pageIndex == 1)) {
            totalCount = count;
            betterCount = data.optInt("BetterCount", 0);
        }
    }

    private void appendComments(ArrayList<CommentItem> items) {
        // A null page stops further load-more, and pageIndex is left as it was.
        if (items == null) {
            refreshLayout.setLoadMoreComplete(true);
            return;
        }

        if (isRefreshing) {
            // On a refresh the new page replaces the list and is handed to the adapter.
            comments = items;
            commentAdapter.setComments(comments);
        } else {
            if (comments == null) {
                comments = new ArrayList<>();
            }

            // The append is skipped only when every item is already present by CommentItem
            // equality. A page that partly overlaps the list is appended whole.
            if (!comments.containsAll(items)) {
                comments.addAll(items);
            }
        }

        if (comments != null && comments.size() > 0) {
            // Tracks the smallest id received. Example: with lastCommentId 0 and ids 900, 850,
            // 870, it ends at 850, and the next load-more sends 850.
            for (CommentItem item : items) {
                if (lastCommentId == 0 || item.id < lastCommentId) {
                    lastCommentId = item.id;
                }
            }
            // An empty page from a non-empty list marks the end of paging.
            if (items.isEmpty()) {
                refreshLayout.setLoadMoreComplete(true);
            }
        } else {
            // Nothing at all to show, so the empty view is displayed.
            refreshLayout.setIsEmpty(true);
        }
        commentAdapter.notifyDataSetChanged();
        ++pageIndex;
    }

    /**
     * Number of featured comments from the last accepted count. It is only read when the popup is
     * first built.
     */
    private int betterCount;

    /**
     * The popup, its item list and its initial selection are built once, on the first call. A
     * later change to betterCount or dataType does not rebuild them. The third "featured only"
     * item is added only for a book that is neither audio nor comic and has betterCount above 0 at
     * that moment.
     */
    private void showSortDialog(boolean isGuideMode) {
        if (sortDialog == null) {
            sortDialog = new ChoicePopup(this);
            sortDialog.setSourceId(bookId);
            sortItems.add(getString(R.string.anredu));
            sortItems.add(getString(R.string.anshijian));

            int dataTypeIndex = 0;
            if (dataType == 3) {
                dataTypeIndex = 1;
            } else if (dataType == 2) {
                dataTypeIndex = 2;
            }
            if (sortItems != null) {
                if (bookType == QDBookType.AUDIO.getValue() || bookType == QDBookType.COMIC.getValue() || betterCount <= 0) {
                    if (sortItems.size() > 2) {
                        sortItems.remove(2);
                    }
                } else {
                    if (sortItems.size() < 3) {
                        sortItems.add(2, getString(R.string.zhikanjinghua));
                    }
                }
            }
            sortDialog.setItems(sortItems, dataTypeIndex, new ChoicePopup.ChoiceItemListener() {
                @Override
                public void onItemSelected(int position) {
                    // Inverse of the dataType mapping: position 0 gives 1, position 1 gives 3,
                    // anything else gives 2. The list then jumps to the top and reloads page 1.
                    if (position == 0) {
                        dataType = 1;
                    } else if (position == 1) {
                        dataType = 3;
                    } else {
                        dataType = 2;
                    }
                    refreshLayout.scrollToPosition(0);
                    loadComments(true);
                }
            });


        }
        // Guide mode adds the guide footer. Normal mode hides that footer, since the same popup is
        // reused for both.
        if (isGuideMode) {
            sortDialog.showFooter(R.layout.bookcomment_sort_guide_layout);
        } else {
            sortDialog.setFooterVisibility(View.GONE);
        }
        sortDialog.showAsDropDown(toolbar);
    }

    private void initRiskHandler() {
        final IdNamePair param = new IdNamePair(
                20161017,
                String.valueOf(bookId)
        );
        // The compose screen opens only if the phone check reports success. It uses request code
        // 2001, which onActivityResult turns into a reload.
        SafePhoneHelper.checkSafePhoneOrCallback(this, 1, bookId, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean success, JSONObject data) {
                if (success) {
                    BookCommentDeliverActivity.start(BookCommentListActivity.this, 2001, bookId, bookType);
                    UedasUidLoader.track("qd_I01", false, param);
                }
            }
        });
    }

    private void openCommentDetail(View v, int position) {
        try {
            // Positions outside the current list, including a stale tag after a refresh, are
            // ignored.
            if (position <= -1 || position >= (comments == null ? 0 : comments.size())) {
                return;
            }

            CommentItem commentItem = comments.get(position);
            if (commentItem != null) {
                // The sixth argument is true when the reply count was tapped rather than the
                // comment body.
                BookCommentDetailActivity.startForResult(BookCommentListActivity.this,
                        2001,
                        bookId,
                        commentItem.bookType,
                        false,
                        v.getId() == R.id.txtReplyCount,
                        commentItem);
            }
        } catch (Exception e) {
            // Any failure while opening the detail screen is logged and swallowed.
            Logger.exception(e);
        }
    }

    // 首次进入时弹出排序引导
    private void notifyLanguageChanged() {
        // The guide is skipped when the compose screen is about to open, for audio or comic books,
        // and while the empty or error view is showing. Writing "0" below keeps it from appearing
        // on later visits.
        if (showDeliver || bookType == QDBookType.AUDIO.getValue() || bookType == QDBookType.COMIC.getValue() ||
                refreshLayout.isEmptyViewShowing() || refreshLayout.isErrorViewShowing()) {
            return;
        }
        showSortDialog(true);
        QDConfig.getInstance().SetSetting("SettingShowCommentGuide", "0");
        showGuide = false;
    }


}
