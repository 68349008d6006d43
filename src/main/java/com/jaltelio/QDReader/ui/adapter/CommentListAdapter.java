/*
 * Displays comment rows of QDRecomBookCommentsItem, each in a RecomCommentHolder. The
 * CommentItemListener given to the constructor is handed to every holder when it is created. The
 * showReply flag is read at bind time, so changing it only affects rows bound afterwards.
 * checkViewType looks items up by position for both binding and getItem.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDRecomBookCommentsItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomCommentHolder;

import java.util.List;

 public class CommentListAdapter extends BaseRecyclerAdapter{

     public void setShowReply(boolean showReply) {
         this.showReply = showReply;
     }

     /**
      * The adapter never calls these callbacks itself; it only forwards the listener instance to
      * each RecomCommentHolder it creates.
      */
     public interface CommentItemListener {
         void onReplyClick(long pos,QDRecomBookCommentsItem item);
         void onReplyCancelled(String authorId);
         void onCommentDeleted(boolean isLike);
     }

     private List<QDRecomBookCommentsItem> items;

    private boolean showReply;
     private CommentItemListener listener ;

     @Override
     public Object getItem(int position) {
         return checkViewType(position);
     }

     public CommentListAdapter(Context context,CommentItemListener listener) {
         super(context);
         this.listener = listener;
     }

     @Override
     protected int getContentItemCount() {
         return items == null ? 0 : items.size();
     }

     /**
      * Keeps the list by reference; a null list leaves the count at 0.
      */
     public void setItems(List<QDRecomBookCommentsItem> items) {
         this.items = items;
     }

     /**
      * Returns null when no list is set or the list is empty, which makes
      * onBindContentItemViewHolder skip the row.
      */
     public QDRecomBookCommentsItem checkViewType(int pos){
         if(items != null && items.size() > 0){
             return items.get(pos);
         }
         return null;
     }

     @Override
     protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
         View view = inflater.inflate(R.layout.recom_book_list_comment_item,parent,false);
         RecomCommentHolder holder = new RecomCommentHolder(view,context,listener);
         return holder;
     }

     @Override
     protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast has no type check because onCreateContentItemViewHolder only ever builds
         // RecomCommentHolder.
         RecomCommentHolder h = (RecomCommentHolder)holder;
         QDRecomBookCommentsItem item = checkViewType(position);
         if(item != null){
              h.bind(item,showReply);
         }
     }
 }
