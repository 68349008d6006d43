/*
 * Builds the book-list square: an optional header row followed by one row per QDRecomBookListItem.
 * Each row shows the list's name and a formatted author and count line, and nests a four-column
 * grid of its books driven by its own BookListBooksAdapter. groupName is copied into each row
 * holder when the holder is created, and from there into its inner adapter and each book. Tapping
 * a row calls UedasUidLoader.track and opens RecomBookListDetailActivity for that list. Tapping a
 * single cover opens the same page without asking for a result.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomActionHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomAdHolder;
import com.jaltelio.QDReader.ui.widget.QDHorizontalRecyclerView;

import java.util.List;

 public class RecomBookListAdapter extends BaseRecyclerAdapter{

     private List<QDRecomBookListItem> items;

     /**
      * Supplies the header data: its mAds feed the ad header, and its picture, name and
      * description feed the action header.
      */
     private QDRecomActionItem action;

     private String groupName;

     /**
      * Picks the header kind. 0 builds the ad header and 1 builds the action header; any other
      * value creates no holder.
      */
     private int headerType = 0;

     private boolean hasAds = false;
     @Override
     public Object get(int position) {
         return checkViewType(position);
     }

     public RecomBookListAdapter(Context context) {
         super(context);
     }

     public void setItems(List<QDRecomBookListItem> items) {
         this.items = items;
     }

     public void setAction(QDRecomActionItem action) {
         this.action = action;
     }

     public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
     }

     /**
      * Returns null when no list is set or the list is empty; otherwise it indexes directly, so
      * pos must be within range.
      */
     public QDRecomBookListItem checkViewType(int pos){
         if(items != null && items.size() >0){
             return items.get(pos);
         }
         return null;
     }

     public void setHeaderType(int type){
         this.headerType = type;
     }

     @Override
     protected int getContentItemCount() {
         return items == null ? 0 : items.size();
     }

     /**
      * Yields at most one header. With hasAds true and ads in action.mAds the count is 1, even
      * when headerType is 0. With hasAds false and headerType 0 it is 0. headerType 1 gives 1
      * whatever the ads.
      */
     @Override
     protected int getHeaderItemCount() {
         //广告
         if(hasAds && action != null && action.mAds != null && !action.mAds.isEmpty()){
              return 1;
         }else if(headerType == 1){
             return 1;
         }
         return 0;
     }

     /**
      * The holder class follows headerType alone, not the reason the header was counted. So with
      * hasAds set and headerType 1, the action header is built.
      */
     @Override
     protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
         RecyclerView.ViewHolder holder = null;
         if(headerType == 0){
             View header = inflater.inflate(R.layout.v7_recom_booklist_sqaure_header,parent,false);
             holder = new RecomAdHolder(context,header);
         }else if(headerType == 1 ){
             View actionHeader = inflater.inflate(R.layout.v7_recom_booklist_action_header,parent,false);
             holder = new RecomActionHolder(actionHeader,context);
         }
         return holder;
     }

     /**
      * groupName is read once, when the holder is created, so setGroupName must come before the
      * rows are built if it is to reach them.
      */
     @Override
     protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
         View view = inflater.inflate(R.layout.v7_recom_book_list_square_item_view,parent,false);
         BookListViewHolder holder = new BookListViewHolder(context,view);
         holder.setGroupName(groupName);
         return  holder;
     }

     @Override
     protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
         // Nothing is bound into the header until setAction has supplied an action.
         if(action != null) {
             if(headerType == 0) {
                 RecomAdHolder ad = (RecomAdHolder)holder;
                 // The action is stored on the ad holder whenever it has ads, but ad.bind and
                 // bindAds run only when hasAds is set.
                 if (action.mAds != null && action.mAds.size() > 0) {
                     ad.setItem(action);
                     if (hasAds) {
                         ad.bind();
                         ad.bindAds();
                     }
                 }
             }else if(headerType == 1 ){
                 // When the picture, name, description and book lists are all empty, the action
                 // header is left as inflated. Otherwise its icon is made visible, loaded from
                 // mPic, and both texts are set.
                 if(FormatUtils.isBlank(action.mPic) && FormatUtils.isBlank(action.mActionName) &&
                         FormatUtils.isBlank(action.mActionDes) && action.bookListItems.size() == 0){

                 }else {
                     RecomActionHolder header = (RecomActionHolder)holder;
                     header.actionIcon.setVisibility(View.VISIBLE);
                     GlideLoaderUtil.load(header.actionIcon,action.mPic);
                     header.actionDescView.setText(action.mActionDes);
                     header.actionNameView.setText(action.mActionName);
                 }
             }
         }
     }

     @Override
     protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
         QDRecomBookListItem item = checkViewType(position);
         if(item != null){
             // The model object itself is updated, not a copy. It receives the group name, its
             // list id from getBookCellId and the row position.
             item.GroupName = groupName;
             item.mListId = item.getBookCellId();
             item.Pos = position;
             BookListViewHolder h = (BookListViewHolder)holder;
             h.nameView.setText(item.mBookCellName);
             // The string resource is filled with the author name, book count and collection
             // count, in that order.
             String des = String.format(context.getString(R.string.recombooklist_booknum_collectnum),item.getAuthorName(),item.getBookCount(),item.getCollectCount());
             h.descView.setText(des);
             // The row position is passed so the inner adapter can stamp the outer row index on
             // each book.
             h.bindBooks(item.mBooks,item.getBookCellId(),position);
         }
     }

     public void setGroupName(String groupName) {
         this.groupName = groupName;
     }

     /**
      * Holder for one book-list row. Its context must be a BaseActivity, because the constructor
      * casts it and the detail screen is later started from it for a result.
      */
     static class BookListViewHolder  extends BaseViewHolder {
           TextView nameView;

           TextView descView;

           private QDHorizontalRecyclerView bookRecycler;

           private BookListBooksAdapter bookAdapter;

           private BaseActivity activity;

           private String groupName;

           BookListViewHolder(Context context,View itemView) {
               super(itemView);
               activity = (BaseActivity)context;
               bookRecycler = (QDHorizontalRecyclerView)itemView.findViewById(R.id.viewBookList);
               nameView = (TextView)itemView.findViewById(R.id.txvBookListName);
               descView = (TextView)itemView.findViewById(R.id.txvBookDescription);
               // The nested grid uses four columns, matching the division by 4 in
               // BookItemViewHolder's cover width.
               bookRecycler.setLayoutManager(new GridLayoutManager(activity,4));
           }

           public void setGroupName(String groupName) {
               this.groupName = groupName;
           }

           /**
            * The first bind creates the inner adapter and attaches it. A recycled holder reuses
            * that adapter, refreshes its fields and calls notifyDataSetChanged, so the grid shows
            * the new list instead of the previous row's books.
            */
           public void bindBooks(List<QDRecomBookListItem.Books> list, final long booklistId,int pos){
                if(bookAdapter == null){
                    bookAdapter = new BookListBooksAdapter(activity);
                    bookAdapter.setBooks(list);
                    bookAdapter.setGroupName(groupName);
                    bookAdapter.setBookListId(booklistId);
                    bookAdapter.setPosition(pos);
                    bookRecycler.setAdapter(bookAdapter);
                }else {
                    bookAdapter.setGroupName(groupName);
                    bookAdapter.setPosition(pos);
                    bookAdapter.setBookListId(booklistId);
                    bookAdapter.setBooks(list);
                    bookAdapter.notifyDataSetChanged();
                }

               // The listener is replaced on every bind, so a click uses this row's booklistId
               // rather than the id the holder was first bound to.
               this.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       openBookListDetail(booklistId);
                   }
               });
           }

           /**
            * Tracks the click with the list id as text, then starts the detail activity with the
            * id under RecomBookListId and request code 5001. The result therefore returns to the
            * hosting activity's onActivityResult.
            */
           private void openBookListDetail(long booklistId) {
               UedasUidLoader.track("qd_Q04",false,new IdNamePair(20161023, String.valueOf(booklistId)));
               Intent intent = new Intent();
               intent.putExtra("RecomBookListId", booklistId);
               intent.setClass(activity, RecomBookListDetailActivity.class);
               activity.startActivityForResult(intent, 5001);
           }



           /**
            * Holder for one cover and title inside a row's grid. A click opens the whole list's
            * detail page, not the book.
            */
           public static class BookItemViewHolder extends BaseViewHolder implements View.OnClickListener {

               public View rootView;
               private Context context;
               ImageView coverView;
               public TextView titleView;
               private long bookListId;
               BookItemViewHolder(View itemView, Context context) {
                   super(itemView);
                   this.rootView = itemView;
                   this.context = context;
                   int screenWidth = AppConfig.getInstance().getScreenWidth();
                   int leftRightPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.length_16);
                   // The four covers share the screen width minus five paddings. For example, a
                   // 1080 px screen with a 48 px padding gives (1080 - 240) / 4 = 210 px wide and
                   // 210 * 4 / 3 = 280 px tall.
                   int width = (screenWidth - 5 * leftRightPadding) / 4;
                   coverView = (ImageView)this.rootView.findViewById(R.id.imgBookItem);
                   // The cast assumes the cover's parent is a LinearLayout.
                   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverView.getLayoutParams();
                   params.width = width;
                   params.height = (int)(width * 4.0f / 3.0f);
                   titleView = (TextView)this.rootView.findViewById(R.id.txvBookItem);
                   this.rootView.setOnClickListener(this);
               }

               void setBookListId(long bookListId) {
                   this.bookListId = bookListId;
               }

               @Override
               public void onClick(View v) {
                   openDetail();
               }

               /**
                * Uses the bookListId set by the last bind and starts the activity without
                * requesting a result.
                */
               private void openDetail() {
                   Intent intent = new Intent();
                   intent.putExtra("RecomBookListId", bookListId);
                   intent.setClass(context, RecomBookListDetailActivity.class);
                   context.startActivity(intent);
               }
           }



           /**
            * Inner adapter for one row's books. It holds that row's list id, outer position and
            * group name, and copies them into every book it binds.
            */
           public static class BookListBooksAdapter extends  BaseRecyclerAdapter{


               private List<QDRecomBookListItem.Books> books;

               private long bookListId;

               /**
                * Holds the index of the outer row, not of a book. It is distinct from the position
                * parameter of the bind method.
                */
               private int position;

               private String groupName;
               @Override
               public Object get(int position) {
                   return getBookAt(position);
               }

               BookListBooksAdapter(Context context) {
                   super(context);
               }

               @Override
               protected int getContentItemCount() {
                   return books == null ? 0 : books.size();
               }

               public void setBooks(List<QDRecomBookListItem.Books> books) {
                   this.books = books;
               }

               public void setBookListId(long bookListId) {
                   this.bookListId = bookListId;
               }

               public void setGroupName(String groupName) {
                   this.groupName = groupName;
               }

               public void setPosition(int position) {
                   this.position = position;
               }

               public QDRecomBookListItem.Books getBookAt(int pos){
                   if(books != null && books.size() > 0){
                       return books.get(pos);
                   }
                   return null;
               }

               @Override
               protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
                   View view = inflater.inflate(R.layout.v7_recom_book_list_item,parent,false);
                   BookItemViewHolder holder = new BookItemViewHolder(view,context);
                   return holder;
               }

               @Override
               protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                   // Each book is stamped with the row's group name, the outer row position and
                   // the list id. The holder also receives the list id for its click.
                   QDRecomBookListItem.Books item = books.get(position);
                   if(item != null){
                       item.GroupName = groupName;
                       item.Pos = this.position ;
                       item.mListId = bookListId;
                       BookItemViewHolder h = (BookItemViewHolder)holder;
                       h.setBookListId(bookListId);
                       // Blank or null names are shown as an empty title.
                       if(FormatUtils.isBlank(item.mBookName)){
                           h.titleView.setText("");
                       }else {
                           h.titleView.setText(item.mBookName);
                       }
                       // The cover is fetched by the book's id, not by a picture field on the
                       // item.
                       GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, item.mBookId , h.coverView, R.drawable.defaultcover, R.drawable.defaultcover, 2);
                   }
               }
           }
       }
 }
