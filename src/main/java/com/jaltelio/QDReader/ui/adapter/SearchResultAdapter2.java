/*
 * Shows mixed search results and acts on a tapped result according to the screen that opened the
 * search. When the context is a QDSearchActivity, the constructor reads the opening source, a
 * recommended-list id and a label id from it. Each SearchItem's Type is its view type and selects
 * the holder. onItemClick then either hands the chosen item back to the caller as an activity
 * result and finishes, or opens a detail screen and records a tracking event. When the source is
 * the recommended-list screen and labelId is above 100, a server category check runs first and its
 * verdict travels back with the result.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListEditOrAddBookActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.view.search.SearchResultBaseChildView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.AuthorBooksViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.CategoryHitViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.SearchAuthorHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.SearchBookHolder;

import java.util.List;

import org.json.JSONObject;

public class SearchResultAdapter2 extends BaseRecyclerAdapter implements BookStoreViewHolders.BookStoreViewHolder.OnItemClickListener, SearchItemViewHolder.ItemClickListener {
    private Context context;
    private List<SearchItem> items;
    /**
     * Copied onto every item at bind time and also sent with the click tracking events.
     */
    private String keyword;

    /**
     * These stay null and 0 when the context is not a QDSearchActivity, so onItemClick then takes
     * its default branch.
     */
    private String sourceName;
    private long recomBookListId;
    /**
     * Values above 100 make onItemClick check the book's category before returning it.
     */
    private int labelId;
    public SearchResultAdapter2(Context context, SearchResultBaseChildView view) {
        super(context);
        this.context = context;

        if (this.context instanceof QDSearchActivity) {
            QDSearchActivity searchActivity = (QDSearchActivity) this.context;
            sourceName = searchActivity.getClickFrom();
            recomBookListId = ((QDSearchActivity) this.context).getRecomBookListId();
            labelId = ((QDSearchActivity) this.context).getLabelId();
        }

    }

    public void setItems(List<SearchItem> items) {
        // Does not refresh the view; the caller must notify the adapter after changing items.
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Object getItemObject(int position) {
        return getItem(position);
    }

    @Override
    protected int getHeaderItemCount() {
        // No header rows, so content positions equal list indexes.
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int type) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types 10 and 13 both use bookstore holders, built with styles 5 and 6, which report taps
        // to onItemClick. Types 14 to 17 all share the category-hit layout. Any other type, 0
        // included, gets a bare View, so this method never returns null.
        if (viewType == 10) {
            holder = BookStoreViewHolders.createViewHolder(context, parent, 5, null);
            ((BookStoreViewHolders.BookStoreViewHolder) holder).setItemClickListener(this);
        } else if (viewType == 13) {
            holder = BookStoreViewHolders.createViewHolder(context, parent, 6, null);
            ((BookStoreViewHolders.BookStoreViewHolder) holder).setItemClickListener(this);
        } else if (viewType == 18) {
            View v = inflater.inflate(R.layout.search_author_writed_books_item, parent, false);
            holder = new AuthorBooksViewHolder(v);
        } else if (viewType == 19) {
            View v = inflater.inflate(R.layout.search_result_audio_item, parent, false);
            holder = new SearchBookHolder(v);
        } else if (viewType == 11) {
            View v = inflater.inflate(R.layout.search_bookstore_author_viewholder, parent, false);
            holder = new SearchAuthorHolder(v);
        } else if (viewType == 14) {
            View v = inflater.inflate(R.layout.search_category_hit_item, parent, false);
            holder = new CategoryHitViewHolder(v);
        } else if (viewType == 16) {
            View v = inflater.inflate(R.layout.search_category_hit_item, parent, false);
            holder = new CategoryHitViewHolder(v);
        } else if (viewType == 15) {
            View v = inflater.inflate(R.layout.search_category_hit_item, parent, false);
            holder = new CategoryHitViewHolder(v);
        } else if (viewType == 17) {
            View v = inflater.inflate(R.layout.search_category_hit_item, parent, false);
            holder = new CategoryHitViewHolder(v);
        } else {
            holder = new BaseViewHolder(new View(context));
        }
        return holder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder,final int position) {
        try {
            // Any exception from one row is logged and does not stop the binding of other rows.
            SearchItem item = items.get(position);
            if (item == null)
                return;
            // Stamps the item with its position, a Pdid of 1 and the current keyword each time it
            // is bound.
            item.Pos = position;
            item.Pdid = 1;
            item.keyword = keyword;
            // Bookstore holders are filled from mBookStoreItem. SearchItemViewHolder instances get
            // the item, keyword and position, and report clicks back to this adapter.
            if (holder instanceof BookStoreViewHolders.BookStoreViewHolder)
                BookStoreViewHolders.bindViewHolder(holder, item.mBookStoreItem, position,0);
            if (holder instanceof SearchItemViewHolder) {
                SearchItemViewHolder itemViewHolder = (SearchItemViewHolder) holder;
                itemViewHolder.setKeyword(keyword);
                itemViewHolder.setItem(item);
                itemViewHolder.setPosition(position);
                itemViewHolder.bind();
                itemViewHolder.setListener(this);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected int getContentItemViewType(int position) {
        int type = 0;
        // Null items, a negative index or an index past the end all give type 0, which has no
        // branch of its own and gets the bare View.
        if (items == null || position < 0 || position >= items.size())
            return type;
        SearchItem item = items.get(position);
        type = item == null ? 0 : item.Type;
        return type;
    }

    public SearchItem getItem(int position) {
        // Returns null instead of throwing for any index outside the list, so onItemClick can
        // check the result and ignore stale positions.
        return items != null && position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onItemClick(int position) {
        // Chooses among three flows by sourceName: return the book to the recommended-list editor,
        // return a result to the book-list or hour-gift screen, or open a detail screen and track
        // the click.
        SearchItem sItem = getItem(position);
        if (sItem != null) {
            final ShowBookDetailItem item = new ShowBookDetailItem(sItem);
            if ("QDRecomBookListAddBookActivity".equals(sourceName)) {
                // Example: labelId 101 triggers the server check, while labelId 100 returns at
                // once with no message and a verdict of -1.
                if(labelId > 100){
                    checkBookCategory(item);
                }else {
                    returnBookToEdit(item,"",-1);
                }
            } else if ("QDBookListAddBookActivity".equals(sourceName) || SendHourHongBaoActivity.class.getSimpleName().equals(sourceName)) {
                // Comic (18) results carry their id and name in CmId and ComicName, and audio (19)
                // results their id in AudioId, so they are copied into BookId before being returned.
                if (sItem.Type == 18) {
                    // Rewrites the item before returnSearchResult reads BookId and BookName from
                    // it.
                    sItem.BookId = sItem.CmId;
                    sItem.BookName = sItem.ComicName;
                }else if (sItem.Type == 19){
                    sItem.BookId = sItem.AudioId;
                }
                // Returns result code 1011 and finishes the search screen.
                returnSearchResult(sItem);
            } else {
                // Comics open by CmId and audio opens by AudioId, each with its own event that
                // carries the keyword. All other types open the book detail.
                if (sItem.Type == 18) {
                        DalsaTorDetailActivity.start(context, String.valueOf(sItem.CmId));
                        UedasUidLoader.track("qd_G_searchresult_comic_bclick",false,new IdNamePair(20161025,keyword));
                } else if (sItem.Type == 19) {
                    QDAudioDetailActivity.start(context,sItem.AudioId);
                    UedasUidLoader.track("qd_G_searchresult_audio_bclick",false,new IdNamePair(20161025,keyword));
                }else {
                    // The token is set just before the detail screen opens. The cast below needs
                    // the context to be a BaseActivity.
                    AppConfigHolder.getInstance().setToken("搜索");
                    ((BaseActivity) context).openBookDetailFromImage(null, null, item);
                    IdNamePair pair1 = new IdNamePair(20161017, String.valueOf(item.mQDBookId));
                    IdNamePair pair2 = new IdNamePair(20161024,  item.mAlgInfo);
                    IdNamePair pair3 = new IdNamePair(20161025,  item.mKeyWord);
                    // Type 13 records qd_G51 and every other type records qd_G18. Both carry the
                    // book id, mAlgInfo and mKeyWord.
                    if (sItem.Type == 13) {
                        UedasUidLoader.track("qd_G51", false, pair1, pair2, pair3);
                    } else {
                        UedasUidLoader.track("qd_G18", false, pair1, pair2, pair3);
                    }
                }
            }
        }
    }

    /**
     * The request is asynchronous, so the search screen stays open until a callback calls
     * returnBookToEdit. A null response body calls nothing, and the screen then stays open.
     */
    private void checkBookCategory(final ShowBookDetailItem item) {
        BookActionApi.fetchBookListRelation(context, recomBookListId, labelId, item.mQDBookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject,String dataTime,int trackId) {
                if(jsonObject != null) {
                    // optJSONObject returns null when "Data" is absent; the book is then returned
                    // with no category verdict.
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    if (dataObject == null) {
                        returnBookToEdit(item,"",-1);
                        return;
                    }
                    // optInt gives 0 and optString gives an empty string when the field is absent.
                    int isSameCategoryBook = dataObject.optInt("isSameCategoryBook");
                    String message = dataObject.optString("warningMessage");
                    returnBookToEdit(item,message,isSameCategoryBook);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp,String message) {
                // On failure the book is still returned, with an empty warning and a verdict of
                // -1.
                returnBookToEdit(item,"",-1);
            }
        });
    }


    /**
     * Sends the book back with result code 1 and finishes the search screen. The intent names
     * QDRecomBookListEditOrAddBookActivity, and its extras carry the id, name, author, category
     * verdict, warning and labelId. The cast needs the context to be a BaseActivity.
     */
    private void returnBookToEdit(ShowBookDetailItem item, String message, int isSameCategoryBook) {
        Intent intent = new Intent(context,QDRecomBookListEditOrAddBookActivity.class);
        intent.putExtra("recomBookListItemId", item.mQDBookId);
        intent.putExtra("recomBookListItemName", item.mBookName);
        intent.putExtra("recomBookListItemAuthor", item.mAuthor);
        intent.putExtra("isSameCategoryBook",isSameCategoryBook);
        intent.putExtra("warnMessage",message);
        intent.putExtra("labelId",labelId);
        ((BaseActivity) context).setResult(1,intent);
        ((BaseActivity) context).finish();
    }

    protected void returnSearchResult(SearchItem sItem) {
        // Does nothing unless the context is a BaseActivity, so the screen then stays open.
        if (context != null && context instanceof BaseActivity) {
            Intent intent = new Intent();
            intent.putExtra("BookId", sItem.BookId);
            intent.putExtra("BookName", sItem.BookName);
            intent.putExtra("AuthorName", sItem.AuthorName);
            intent.putExtra("CategoryName", sItem.CategoryName);
            intent.putExtra("BookStatus", sItem.BookStatus);
            ((BaseActivity) context).setResult(1011, intent);
            ((BaseActivity) context).finish();
        }
    }
}
