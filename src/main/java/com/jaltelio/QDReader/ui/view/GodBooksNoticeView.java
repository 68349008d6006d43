/*
 * Shows a paged, pull-to-refresh list of notices for one category, fetched 20 at a time through
 * NoticeApi. Refresh resets pageIndex to 1 and clears the collected list, while load-more
 * increments it. Both reuse the categoryId stored by the last loadNotices call, so a caller must
 * call loadNotices once before either gesture has the right category. Each successful page goes
 * through parseNotices, which also records the top author. It is appended to the shared notices
 * list and handed to showNotices, which reports the top author to the listener and updates the
 * adapter. A failed load-more rolls the page index back.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.NoticeApi;
import com.jaltelio.QDReader.component.entity.GodNoticeItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.GodNoticeAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GodBooksNoticeView extends QDRefreshLayout {
    /**
     * Stays at 1 or above: the failure path decrements it only while it is greater than 1.
     */
    private int pageIndex = 1;
    private GodNoticeAdapter adapter;
    private OnTopGodNameChangeListener topGodNameChangeListener;
    /**
     * Written as a side effect of parseNotices and read by showNotices, so it reflects the most
     * recently parsed page; null until the first parse.
     */
    private String topAuthor;
    /**
     * Remembered from the last loadNotices call so refresh and load-more request the same
     * category; 0 before any call.
     */
    private int categoryId;
    /**
     * Collects every loaded page; the adapter is given this same list reference, and setData can
     * swap it out.
     */
    private ArrayList<GodNoticeItem> notices = new ArrayList<>();

    public GodBooksNoticeView(Context context) {
        super(context);
        initView();
    }

    public GodBooksNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Integer.parseInt throws NumberFormatException if the stored setting is not a whole
        // number, and that would abort construction.
        int typeId = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
        String typeName = DateFormatUtil.categoryName(typeId);
        UedasUidLoader.track("qd_P_dashenyugao", false, new IdNamePair(20162018, typeName));
        setEmptyLayoutPadingTop(0);
        setEmptyViewInfo(getContext().getString(R.string.new_book_zone_notice_no_data), R.drawable.god_notice_no_data, false);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset and the old items are dropped before the request, so the first
                // page replaces the list instead of being appended to it.
                pageIndex = 1;
                notices.clear();
                loadNotices(categoryId);
            }
        });
        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page advances before the request, and onFailure undoes it. For example, if
                // page 3 fails, pageIndex goes back to 2 and the next load-more asks for 3 again.
                pageIndex++;
                loadNotices(categoryId);
            }
        });
    }

    public void loadNotices(int categoryId) {

        // The refresh indicator is turned on for every load, load-more included, and both
        // callbacks turn it off.
        setRefreshing(true);
        this.categoryId = categoryId;
        NoticeApi.requestPage(getContext(), categoryId, pageIndex, 20, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                // Only load-more pages are rolled back; a failed first page keeps pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    setLoadMoreComplete(false);
                }
                setIsEmpty(false);
                setRefreshing(false);
                setLoadingError(resp.getErrorMessage());
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                // On every success the empty flag is set to true, even when the page has items;
                // the failure path sets it to false.
                setIsEmpty(true);
                setRefreshing(false);
                try {

                    JSONObject jsonObject = resp.toJson();
                    // A body that is not JSON, or a Result other than 0, is routed through
                    // onFailure. showNotices below still runs with the existing list.
                    if (jsonObject != null && jsonObject.optInt("Result") == 0) {
                        JSONObject data = jsonObject.optJSONObject("Data");

                        ArrayList<GodNoticeItem> currentNotices = parseNotices(data);
                        if (currentNotices.size() > 0) {
                            // containsAll compares with equals, so a page whose items are all
                            // already present, such as the same page delivered twice, is skipped.
                            // If only some of them match, the whole page is appended, repeats
                            // included.
                            if (!notices.containsAll(currentNotices)) {
                                notices.addAll(currentNotices);
                            }
                        }

                    } else {
                        onFailure(resp);
                    }

                    // Runs after both branches, so the listener and adapter are refreshed even
                    // after a failed Result.
                    showNotices(notices);
                } catch (Exception e) {
                    // An exception here skips showNotices; the refresh indicator was already
                    // turned off above.
                    Logger.exception(e);
                }
            }
        });

    }

    public void showNotices(ArrayList<GodNoticeItem> notices) {
        // optString gives an empty string when TopAuthor is missing, so the listener gets null
        // only if no page has been parsed yet.
        if (topGodNameChangeListener != null) {
            topGodNameChangeListener.onTopGodNameChanged(topAuthor);
        }

        // The adapter is created on the first call and gets the list reference; later calls reuse
        // it and only notify it of the change.
        if (adapter == null) {
            adapter = new GodNoticeAdapter(getContext());
            adapter.setNotices(notices);
            setAdapter(adapter);
        } else {
            adapter.setNotices(notices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list and overwrites topAuthor. A missing or empty NoticeInfoList yields an
     * empty list. A null argument throws inside the try, is logged, and also yields an empty list.
     */
    public ArrayList<GodNoticeItem> parseNotices(JSONObject jsonObject) {
        ArrayList<GodNoticeItem> notices = new ArrayList<>();
        try {
            topAuthor = jsonObject.optString("TopAuthor");
            JSONArray array = jsonObject.optJSONArray("NoticeInfoList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element comes back as null and throws on the next read; the
                    // catch then returns only the items parsed before it.
                    JSONObject object = array.optJSONObject(i);
                    GodNoticeItem item = new GodNoticeItem();
                    item.BookId = object.optLong("BookId");
                    item.BookName = object.optString("BookName");
                    item.AuthorName = object.optString("AuthorName");
                    item.AuthorId = object.optLong("AuthorId");
                    item.AuthorWords = object.optString("AuthorWords");
                    // The JSON keys differ from the field names here: RecommendWords comes from
                    // EditorWords, and AuthorImgUrl from AuthorIcon.
                    item.RecommendWords = object.optString("EditorWords");
                    item.AuthorImgUrl = object.optString("AuthorIcon");
                    // Keeps the raw HasReminded integer; optInt gives 0 when the key is missing.
                    item.isReminded = object.optInt("HasReminded");
                    item.NoticeId = object.optLong("NoticeId");
                    notices.add(item);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return notices;
    }

    public void setOnTopGodNameChangeListener(OnTopGodNameChangeListener listener) {
        topGodNameChangeListener = listener;
    }

    /**
     * Only replaces the list reference; the adapter sees it at the next showNotices, and later
     * pages are appended to this list.
     */
    public void setData(ArrayList<GodNoticeItem> notices) {
        this.notices = notices;
    }

    public ArrayList<GodNoticeItem> getData() {
        return this.notices;
    }

    public interface OnTopGodNameChangeListener {
        void onTopGodNameChanged(String name);
    }
}
