/*
 * Loads a column's detail through CommunityApi.getTopicDetail, parses it on a ThreadPool worker
 * into an ordered list of SpecialColumnDetailItem rows, and posts that list to the view through a
 * UiHandler. The parsed SpecialColumnDetailEntry is kept in detailEntry and returned by getDetail.
 * The collect, like and author info callbacks later change it in place. The remaining methods each
 * send one request (report reasons, report submission, column info) and pass the server's Message
 * or error to the view. loadComments drops any showItems post still waiting on the handler.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BitmapInfoItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnItem;
import com.jaltelio.QDReader.core.text.GzipUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.SpecialColumnDetailContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialColumnDetailPresenter extends BasePresenter<SpecialColumnDetailContract.SpecialColumnDetailView2> implements SpecialColumnDetailContract.SpecialColumnDetailPresenter {
    private Context context;
    /**
     * Created with a null argument. Used to post showItems back from the worker thread, and
     * loadComments asks it to drop pending posts.
     */
    private UiHandler handler;
    /**
     * Null until loadColumn's parse or unfollowColumn's response creates it. The toggle callbacks
     * change counts only when it exists.
     */
    private SpecialColumnDetailEntry detailEntry;
    /**
     * Replaced with a new list at the start of each parse rather than cleared, so a list already
     * handed to showItems is not changed by this presenter afterwards.
     */
    private List<SpecialColumnDetailItem> items;
    public SpecialColumnDetailPresenter(Context context, SpecialColumnDetailContract.SpecialColumnDetailView2 view) {
        this.context = context;
        this.attachView(view);
        this.handler = new UiHandler(null);
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public void loadComments() {
        super.loadComments();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void loadMoreComments(long columnId, final int operateType) {/*收藏和取消收藏*/
        CommunityApi.unsubscribeColumn(context, columnId, operateType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        if (detailEntry != null) {
                            // The local entry is updated only while a view is attached, because
                            // this block sits inside the getView() check.
                            detailEntry.isCollect = operateType;
                            if (operateType == 1) {
                                detailEntry.collectCount = detailEntry.collectCount + 1;
                            } else {
                                detailEntry.collectCount = detailEntry.collectCount > 0 ? detailEntry.collectCount - 1 : 0;
                            }
                        }
                        getView().showMessage(jsonObject.optString("Message"));
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }

            }
        });
    }

    @Override
    public void loadColumn(long columnId) {
        CommunityApi.getTopicDetail(context, columnId, new ResponseListener() {
            @Override
            public void onSuccess(final QDHttpResp qdHttpResp) {
                final JSONObject jsonObject = qdHttpResp.toJson();
                // A body that is not JSON is reported through showError with code -1, the same
                // code used for a transport failure. A non-zero Result passes the server's own
                // code instead.
                if (jsonObject == null) {
                    if (getView() != null) {
                        getView().showError(qdHttpResp, -1, null);
                    }
                } else if (jsonObject.optInt("Result", -1) == 0) {
                    // Parsing runs on ThreadPool.getInstance(0) rather than on the callback
                    // thread. A missing Data object still goes to parseDetail, which then posts an
                    // empty item list.
                    final JSONObject dataObject = jsonObject.optJSONObject("Data");
                    ThreadPool.getInstance(0).submit(new Runnable() {
                        @Override
                        public void run() {
                            parseDetail(dataObject);
                        }
                    });
                } else  if (getView() != null) {
                    getView().showError(qdHttpResp, jsonObject.optInt("Result", -1), jsonObject.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showError(qdHttpResp, -1, null);
                }
            }
        });
    }

    @Override
    public SpecialColumnDetailEntry getDetail() {
        return detailEntry;
    }

    @Override
    public void loadPage(long columnId, final int operateType) {/*点赞和取消点赞*/
        CommunityApi.subscribeColumn(context, columnId, operateType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        if (detailEntry != null) {
                            detailEntry.isLiked = operateType;
                            if (operateType == 1) {
                                detailEntry.likeCount = detailEntry.likeCount + 1;
                            } else if (operateType == 0){
                                detailEntry.likeCount = detailEntry.likeCount > 0 ? detailEntry.likeCount - 1 : 0;
                            }
                        }
                        getView().showMessage(jsonObject.optString("Message"));
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        });
    }

    @Override
    public void followColumn(long columnId) {
        CommunityApi.getColumnInfo(context, columnId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        getView().showTitle(jsonObject.optString("Message"));
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp,  jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        });
    }

    @Override
    public void refresh() {/*获取理由*/
        CommunityApi.getReasonList(context, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Data");
                    List<ReportKeyValuePair> typeItems = parseKeyValuePairs(jsonArray, "reasonId", "reason");
                    List<String> typeArray = extractDescriptions(typeItems);
                    if (getView() != null) {
                        getView().showReportOptions(typeItems, typeArray);
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        });
    }

    @Override
    public void submitComment(long columnId, int reasonId, String reasonContent) {/*提交举报*/
        CommunityApi.reportTopic(context, columnId, reasonId, reasonContent, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        getView().showSubtitle(jsonObject.optString("Message"));
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp,  jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        });
    }

    /**
     * Called on a pool thread, then posts showItems through the handler. Rows are added in this
     * order: types 10 and 11, one row per content paragraph, 12, up to two type-14 recommended
     * comments, an optional 16, then a 15 followed by one 13 per related column. With a null input
     * the list stays empty but is still posted.
     */
    private void parseDetail(JSONObject jsonObject) {
        items = new ArrayList<>();
        if (jsonObject != null) {
            detailEntry = new SpecialColumnDetailEntry(jsonObject);
            // Both header rows wrap the same detailEntry instance that the toggle callbacks later
            // change.
            items.add(new SpecialColumnDetailItem(10, false, detailEntry));
            items.add(new SpecialColumnDetailItem(11, false, detailEntry));
            if (!FormatUtils.isBlank(detailEntry.content)) {
                try {
                    String content = detailEntry.content;
                    // Content that starts with "gzip_" has those five characters removed and the
                    // rest decompressed by GzipUtil before parsing. Otherwise it is parsed
                    // directly as a JSON array.
                    if (detailEntry.content.startsWith("gzip_")) {
                        content = detailEntry.content.substring(5);
                        content = GzipUtil.decompress(content);
                    }
                    if (!FormatUtils.isBlank(content)) {
                        // A JSONException here stops the remaining paragraphs but keeps the rows
                        // already added, and the later sections are still built.
                        JSONArray array = new JSONArray(content);
                        int len = array.length();
                        // Each element's Type picks the row: 1 keeps Text as a text row, 2 parses
                        // Text as a book, and 3 parses Text as an image. Other types and elements
                        // that are not objects are skipped.
                        for (int i = 0; i < len; i++) {
                            JSONObject parJsonObject = array.optJSONObject(i);
                            if (parJsonObject != null) {
                                String text = parJsonObject.optString("Text");
                                if (parJsonObject.optInt("Type") == 1) { // 文本
                                    items.add(new SpecialColumnDetailItem(1, text));
                                } else if (parJsonObject.optInt("Type") == 2) { //书籍实体
                                    BookStoreItem bookStoreItem = null;
                                    // A book that fails to parse is logged and dropped without
                                    // affecting later paragraphs. IsInShelf is filled from the
                                    // shelf manager at parse time: 1 if the book is on the shelf,
                                    // otherwise 0.
                                    try {
                                        if (!FormatUtils.isBlank(text)) {
                                            bookStoreItem = BookStoreItem.fromJson(text);
                                            if (bookStoreItem != null) {
                                                bookStoreItem.IsInShelf = isInBookshelf(bookStoreItem.BookId) ? 1 : 0;
                                                items.add(new SpecialColumnDetailItem(2, bookStoreItem, detailEntry));
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.exception(e);
                                    }
                                } else if (parJsonObject.optInt("Type") == 3) { // 图片实体
                                    BitmapInfoItem item = null;
                                    // An image that fails to parse is logged and dropped, and the
                                    // loop goes on with the next paragraph.
                                    try {
                                        if (!FormatUtils.isBlank(text)) {
                                            item = new BitmapInfoItem(new JSONObject(text));
                                            if (item != null) {
                                                items.add(new SpecialColumnDetailItem(3, item, detailEntry));
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.exception(e);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            items.add(new SpecialColumnDetailItem(12, false, detailEntry));
            /*热门评论*/
            List <SpecialColumnCommentsItem> essenceComments = detailEntry.recComments;
            if (essenceComments != null && essenceComments.size() > 0) {
                // Only the first two recommended comments become rows, and only the first gets the
                // true flag; hasMore is always true inside this branch. For example, three
                // recommended comments with commentCount 5 give two type-14 rows, then one type-16
                // row.
                boolean hasMore = essenceComments.size() > 0;
                int position = 0;
                for (SpecialColumnCommentsItem item : essenceComments) {
                    if (position == 2) {
                        break;
                    }
                    items.add(new SpecialColumnDetailItem(14, position == 0, item, hasMore, detailEntry.commentCount));
                    position ++;
                }
                if (detailEntry.commentCount > 2) {
                    // The type-16 row is built from the first recommended comment and added only
                    // when commentCount is above 2.
                    SpecialColumnDetailItem commentsItem = new SpecialColumnDetailItem(16, false, essenceComments.get(0), false, detailEntry.commentCount);
                    items.add(commentsItem);
                }
            }

            List <SpecialColumnItem> relevantColumns = detailEntry.relevantColumns;
            // A type-15 row with no data comes before the related columns, and only the first
            // type-13 row gets the true flag.
            if (relevantColumns != null && relevantColumns.size() > 0) {
                items.add(new SpecialColumnDetailItem(15, false, null));
                int track = 0;
                for (SpecialColumnItem item : relevantColumns) {
                    items.add(new SpecialColumnDetailItem(13, track == 0, item));
                    track ++;
                }
            }

        }
        if (handler != null) {
            // Posting through the handler moves the view call off the pool thread. The view is
            // checked again when the post runs, since it may have been detached by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().showItems(items);
                    }
                }
            });
        }
    }

    private boolean isInBookshelf(long bookId) {
        // Asks the BookShelfManager singleton whether the book id is on the shelf.
        return BookShelfManager.getInstance().isInShelf(bookId);
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Otherwise it builds one pair per
     * element from the given int and string keys.
     */
    private List<ReportKeyValuePair> parseKeyValuePairs(JSONArray array, String key, String value) {
        List<ReportKeyValuePair> keyValuePairs = null;
        if (array != null && array.length() != 0) {
            keyValuePairs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                keyValuePairs.add(new ReportKeyValuePair(jsonObject.optInt(key, 0 /*如果没有key路径相关信息，默认为0*/), jsonObject.optString(value, "" /*如果没有value路径相关信息，默认为空*/)));
            }
        }
        return keyValuePairs;
    }

    /**
     * Keeps order, so entry i of the result is the description of pair i. A null input gives an
     * empty list.
     */
    private List<String> extractDescriptions(List<ReportKeyValuePair> data) {
        List<String> desc = new ArrayList<>();
        if (data != null) {
            for (ReportKeyValuePair item : data) {
                desc.add(item.getDesc());
            }
        }
        return desc;
    }

    @Override
    public void unfollowColumn(long authorId) {
        CommunityApi.getAuthorInfo(context, authorId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result") == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    if (dataObject != null) {
                        // If no detail has been parsed yet, the entry is built from the author
                        // Data itself, and the fields set below then overwrite what that built.
                        if (detailEntry == null) {
                            detailEntry = new SpecialColumnDetailEntry(dataObject);
                        }
                        detailEntry.authorName = dataObject.optString("userName");
                        detailEntry.isAuth = dataObject.optInt("isAuth");
                        detailEntry.isFavor = dataObject.optInt("isFavor");
                        detailEntry.sign = dataObject.optString("sign");
                        detailEntry.followerCount = dataObject.optInt("followerCount");
                        if (getView() != null) {
                            getView().showDetail(detailEntry);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {

            }
        });
    }
}
