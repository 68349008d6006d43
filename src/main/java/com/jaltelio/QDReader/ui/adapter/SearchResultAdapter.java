/*
 * Shows mixed search results and decides what happens when one is tapped. Each SearchItem.Type
 * picks a row holder, and typed rows call back into onItemClick. The "more" rows for types 5 and 9
 * call onMoreClick, which forwards to the OnMoreClickListener. At construction the adapter reads
 * the calling page, recommended list id and label id from a QDSearchActivity context; these decide
 * whether a tap returns a book to the calling screen or opens a reader, audio, comic or detail
 * page. The keyword from setKeyword is stamped onto items at bind time and added to tracking
 * events.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListEditOrAddBookActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.AuthorViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.BookItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.BookListViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.BookWithAuthorViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.BookWithCoverViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.ComicViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search.item.MoreViewHolder;

import java.util.List;

import org.json.JSONObject;

public class SearchResultAdapter extends BaseRecyclerAdapter implements SearchItemViewHolder.ItemClickListener, MoreViewHolder.MoreClickListener {
    /**
     * Used to start activities and, cast to BaseActivity, to set results and finish; several click
     * paths require it to be a BaseActivity.
     */
    private Context context;
    /**
     * Held by reference from setSearchItems; while null, the adapter has no rows.
     */
    private List<SearchItem> searchItems;
    private OnMoreClickListener listener;
    private String keyword;
    /**
     * Page that launched the search; stays null when the context is not a QDSearchActivity, so
     * taps then take the navigation branches.
     */
    private String fromPage;
    /**
     * Recommended book list id sent with the same-category check.
     */
    private long sourceId;
    /**
     * A label id above 100 triggers the server-side same-category check before a book is returned.
     */
    private int labelId;

    /**
     * Receives taps on the two kinds of "more" rows: type 5 asks for more books and type 9 for
     * more book lists.
     */
    public interface OnMoreClickListener {
        void onMoreBooksClick();

        void onMoreListsClick();
    }

    @Override
    public Object getItem(int position) {
        return getSearchItem(position);
    }

    public SearchResultAdapter(Context context) {
        super(context);
        this.context = context;
        if (this.context instanceof QDSearchActivity) {
            fromPage = ((QDSearchActivity) this.context).getClickFrom();
            sourceId = ((QDSearchActivity) this.context).getRecomBookListId();
            labelId = ((QDSearchActivity) this.context).getLabelId();
        }
    }

    @Override
    protected int getContentItemCount() {
        return searchItems == null ? 0 : searchItems.size();
    }

    /**
     * Row layouts by type: 0 is a bookshelf entry with cover, 1 and 3 a book with author, 19 and
     * 18 the same autocomplete layout with book and comic holders, 2 an author, 4 a book list, and
     * 5 and 9 a more row wired to this adapter; any other type gets an empty placeholder view.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.search_bookshelf_list_item, parent, false);
            baseViewHolder = new BookWithCoverViewHolder(view);
        } else if (viewType == 1 || viewType == 3) {
            View view = inflater.inflate(R.layout.search_bookstore_autocomplete_item, parent, false);
            baseViewHolder = new BookWithAuthorViewHolder(view);
        } else if (viewType == 19) {
            View view = inflater.inflate(R.layout.search_bookstore_autocomplete_item, parent, false);
            baseViewHolder = new BookItemViewHolder(view);
        } else if (viewType == 18) {
            View view = inflater.inflate(R.layout.search_bookstore_autocomplete_item, parent, false);
            baseViewHolder = new ComicViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.search_autocomplete_author, parent, false);
            baseViewHolder = new AuthorViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.search_booklist_auto_item, parent, false);
            baseViewHolder = new BookListViewHolder(view);
        } else if (viewType == 5 || viewType == 9) {
            View view = inflater.inflate(R.layout.search_more_layout, parent, false);
            MoreViewHolder moreViewHolder = new MoreViewHolder(view);
            moreViewHolder.setListener((MoreViewHolder.MoreClickListener) this);
            baseViewHolder = moreViewHolder;
        } else {
            baseViewHolder = new BaseViewHolder(new View(context));
        }
        return baseViewHolder;
    }

    /**
     * Writes Pdid 2, the row position and the current keyword into the item itself before binding,
     * so later clicks and tracking see them; the holder's listener is attached after bind.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = searchItems.get(position);
        if (item != null && holder instanceof SearchItemViewHolder) {
            item.Pdid = 2;
            item.Pos = position;
            item.keyword = keyword;
            // This cast assumes the holder came from one of the typed branches above. A row whose
            // Type fell to the placeholder branch is left unbound by the check above.
            SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) holder;
            searchItemViewHolder.setKeyword(keyword);
            searchItemViewHolder.setPosition(position);
            searchItemViewHolder.setItem(item);
            searchItemViewHolder.bind();
            searchItemViewHolder.setListener(this);
        }
    }

    /**
     * Out-of-range positions and null items map to type 0, the bookshelf layout.
     */
    @Override
    protected int getContentItemViewType(int position) {
        int type = 0;
        if (searchItems != null && position >= 0 && position < searchItems.size()) {
            SearchItem item = searchItems.get(position);
            type = item == null ? 0 : item.Type;
        }
        return type;
    }

    /**
     * Does not refresh; the caller must call notifyDataSetChanged.
     */
    public void setSearchItems(List<SearchItem> items) {
        this.searchItems = items;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * Tracking is sent even when no listener is registered; any type other than 5 or 9 is ignored.
     */
    @Override
    public void onMoreClick(int type) {
        if (type == 5) {
            if (listener != null) {
                listener.onMoreBooksClick();
            }
            UedasUidLoader.track("qd_G45", false, new IdNamePair(20161025, keyword));
        } else if (type == 9) {
            if (listener != null) {
                listener.onMoreListsClick();
            }
            UedasUidLoader.track("qd_G29", false, new IdNamePair(20161025, keyword));
        }
    }

    /**
     * Returns null for a null list or a position outside 0 to size minus 1, so onItemClick ignores
     * such taps.
     */
    public SearchItem getSearchItem(int position) {
        return (searchItems != null && position > -1 && position < searchItems.size()) ? searchItems.get(position) : null;
    }

    /**
     * Checks run in this order. Book lists (type 4) always open their detail page. Otherwise, a
     * QDRecomBookListAddBookActivity caller gets the book returned, and so do
     * QDBookListAddBookActivity and SendHourHongBaoActivity callers. Only after that does the type
     * choose audio detail (19), comic detail (18), the shelf book by BookType (0), or the book
     * detail page.
     */
    @Override
    public void onItemClick(int position) {
        SearchItem item = getSearchItem(position);
        if (item != null) {
            if (item.Type == 4) {
                openBookListDetail(item);
            } else {
                final ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(item);
                if ("QDRecomBookListAddBookActivity".equals(fromPage)) {
                    // Example: labelId 150 waits for the server check, while labelId 50 returns at
                    // once with an empty warning and -1.
                    if (labelId > 100) {
                        checkSameCategoryBook(showBookDetailItem);
                    } else {
                        returnRecomBookResult(showBookDetailItem, "", -1);
                    }

                } else if ("QDBookListAddBookActivity".equals(fromPage) || SendHourHongBaoActivity.class.getSimpleName().equals(fromPage)) {
                    returnBookResult(item);
                } else if (item.Type == 19) {
                    QDAudioDetailActivity.start(context, item.AudioId);
                } else if (item.Type == 18) {
                    DalsaTorDetailActivity.start(context, String.valueOf(item.CmId));
                } else if (item.Type == 0) {//书架中的图书
                    if ("qd".equalsIgnoreCase(item.BookType)) {
                        // Drops any cached cover image for this book, then opens the reader.
                        String url = CoverUrlBuilder.getBookCoverUrl(item.BookId);
                        ImageCache.evict(url);
                        openReader(item);
                    } else if ("audio".equalsIgnoreCase(item.BookType)) {
                        AudioPlayActivity.start(context, item.BookId, 0);
                    } else if ("comic".equalsIgnoreCase(item.BookType)) {
                        ComicHelper.getInstance().openComic(context, String.valueOf(item.BookId));
                    }
                } else {
                    // Any other type opens the book detail page, which requires context to be a
                    // BaseActivity, and is tracked as qd_G51 for type 13 and qd_G18 otherwise.
                    AppConfigHolder configHolder = AppConfigHolder.getInstance();
                    configHolder.setToken("搜索");
                    ((BaseActivity) context).openBookDetailFromImage(null, null, showBookDetailItem);
                    IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(showBookDetailItem.mQDBookId));
                    IdNamePair idNamePair2 = new IdNamePair(20161024, showBookDetailItem.mAlgInfo);
                    IdNamePair idNamePair3 = new IdNamePair(20161025, showBookDetailItem.mKeyWord);
                    if (item.Type == 13) {
                        UedasUidLoader.track("qd_G51", false, idNamePair, idNamePair2, idNamePair3);
                    } else {
                        UedasUidLoader.track("qd_G18", false, idNamePair, idNamePair2, idNamePair3);
                    }
                }
            }
        }
    }

    /**
     * Asks the server how the book relates to the list identified by sourceId and labelId, then
     * returns the book with the server's warningMessage and isSameCategoryBook. A missing key
     * yields an empty string or 0 through optString and optInt, and a failed request returns the
     * book with an empty warning and -1.
     */
    private void checkSameCategoryBook(final ShowBookDetailItem item){
        BookActionApi.fetchBookListRelation(context, sourceId, labelId, item.mQDBookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String message, int code) {
                // A null result invokes no callback, so the page stays open. If "Data" is absent,
                // the book is returned with an empty warning and -1.
                if(result != null){
                    JSONObject jsonObject = result.optJSONObject("Data");
                    if (jsonObject == null) {
                        returnRecomBookResult(item, "", -1);
                        return;
                    }
                    int isSameCategoryBook = jsonObject.optInt("isSameCategoryBook");
                    String warningMessage = jsonObject.optString("warningMessage");
                    returnRecomBookResult(item, warningMessage, isSameCategoryBook);
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                returnRecomBookResult(item, "", -1);
            }
        });
    }

    /**
     * Starts the reader with QDBookId, then records the open with the book id, AlgInfo, a "search"
     * source and the item's keyword.
     */
    private void openReader(SearchItem item) {
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(context, QDReaderActivity.class);
            intent.putExtra("QDBookId", item.BookId);
            context.startActivity(intent);
            IdNamePair algNameId = new IdNamePair(20161024, item.AlgInfo);
            IdNamePair VAL_PY_ID = new IdNamePair(20161025, item.keyword);
            IdNamePair mapSource = new IdNamePair(20162009, "search");
            UedasUidLoader.track("qd_G22", false, new IdNamePair(20161017, String.valueOf(item.BookId)), algNameId, mapSource, VAL_PY_ID);
        }
    }

    /**
     * Hands the chosen book back with result code 1, including the warning, the same-category flag
     * and labelId, and finishes the search screen; context must be a BaseActivity here because
     * nothing checks it.
     */
    private void returnRecomBookResult(ShowBookDetailItem item, String warnMessage, int isSameCategoryBook) {
        Intent intent = new Intent(context, QDRecomBookListEditOrAddBookActivity.class);
        intent.putExtra("recomBookListItemId", item.mQDBookId);
        intent.putExtra("recomBookListItemName", item.mBookName);
        intent.putExtra("recomBookListItemAuthor", item.mAuthor);
        intent.putExtra("isSameCategoryBook", isSameCategoryBook);
        intent.putExtra("warnMessage", warnMessage);
        intent.putExtra("labelId", labelId);
        ((BaseActivity) context).setResult(1, intent);
        ((BaseActivity) context).finish();
    }

    /**
     * Returns the book's id, name, author, category and status with result code 1011 and finishes;
     * does nothing unless context is a BaseActivity.
     */
    private void returnBookResult(SearchItem item) {
        if (context != null && context instanceof BaseActivity) {
            Intent intent = new Intent();
            intent.putExtra("BookId", item.BookId);
            intent.putExtra("BookName", item.BookName);
            intent.putExtra("AuthorName", item.AuthorName);
            intent.putExtra("CategoryName", item.CategoryName);
            intent.putExtra("BookStatus", item.BookStatus);
            ((BaseActivity) context).setResult(1011, intent);
            ((BaseActivity) context).finish();
        }
    }

    /**
     * Records the tap with the list id and keyword before starting the list detail page.
     */
    private void openBookListDetail(SearchItem item) {
        if (item != null) {
            Logger.d("跳转书单");
            UedasUidLoader.track("qd_G23", false, new IdNamePair(20161023, String.valueOf(item.BookListId)), new IdNamePair(20161025, keyword));
            Intent intent = new Intent();
            intent.setClass(context, RecomBookListDetailActivity.class);
            intent.putExtra("RecomBookListId", item.BookListId);
            context.startActivity(intent);
        }
    }

    /**
     * Takes effect at the next bind and in later tracking calls; existing rows keep their old
     * keyword until rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
