/*
 * Shows a user's feed of posts and forwards taps on likes, comments, shares, items and images to a
 * single listener that the host supplies. Posts are found by talkId through findItemPosition,
 * which first scans a caller-given window and then falls back to the whole list. Like-state
 * changes and removals edit the shared list in place and notify only the row they affect. A nested
 * ImageListAdapter shows up to a fixed number of image previews for one post and reports image
 * taps through the same listener type.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.UserDynamicListItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.dynamic.ImageViewHolder;
import com.jaltelio.QDReader.ui.viewholder.dynamic.UserDynamicViewHolder;

import java.util.List;

public class UserDynamicAdapter extends BaseRecyclerAdapter {
    /**
     * Callbacks the host implements; each holder receives the listener at bind time and routes its
     * clicks to it.
     */
    public interface UserDynamicListener {
        void onLikeChanged(UserDynamicListItem item, boolean isLike);
        void onCommentClick(UserDynamicListItem item);
        void onShareClick(UserDynamicListItem item);
        void onItemClick(UserDynamicListItem item);
        void onImageClick(List<UserDynamicListItem.ImageListBean> images, int currPosition);
    }

    private List<UserDynamicListItem> items;
    /**
     * May be null; it is passed to holders unchanged, and nothing here checks it.
     */
    private UserDynamicListener listener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public UserDynamicAdapter(Context ctx){
        super(ctx);
    }

    public void setListener(UserDynamicListener l) {
        this.listener = l;
    }

    /**
     * 更新本地的点赞状态，注意，不回调外部的点赞事件
     */
    public void updateLikeState(long talkId, boolean isLike, int fromPos, int endPos) {
        // fromPos and endPos are a hint, usually the visible range; a miss there still falls back
        // to a full scan.
        int itemIndex = findItemPosition(talkId, fromPos, endPos);
        if(itemIndex >= 0){
            UserDynamicListItem item = items.get(itemIndex);
            int newStatus = isLike ? 1 : 0;
            // Nothing changes when the stored state already matches, so repeated calls cannot
            // count the same like twice.
            if(item.getIsLike() != newStatus){
                int likeCnt = item.getLikeCount();
                // Example: a post with 5 likes that the user had liked goes to 4 when isLike is
                // false.
                likeCnt = isLike ? likeCnt + 1 : likeCnt - 1;
                item.setLikeCount(likeCnt);
                items.get(itemIndex).setIsLike(newStatus);
                notifyItemChanged(itemIndex);
            }
        }
    }

    public int removeItem(long talkId, int fromPos, int endPos){
        try {
            int rmIndex = findItemPosition(talkId, fromPos, endPos);
            if (rmIndex >= 0) {
                items.remove(rmIndex);
                notifyItemRemoved(rmIndex);
            }
            // Returns the removed index, or -1 when the post was not found.
            return rmIndex;
        } catch (Exception e){
            // Any failure while searching or removing is logged, and the method then reports -1 as
            // if the post was not found.
            Logger.exception(e);
        }
        return -1;
    }

    // 尝试寻找指定的元素下标，-1表示找不到
    private int findItemPosition(long talkId, int fromPos, int endPos){
        if(items != null && items.isEmpty() == false) {
            // A negative bound skips the windowed scan and goes straight to the full scan.
            if(fromPos >= 0 && endPos >= 0) {
                // 需要考虑fromPos和endPos的合法性
                fromPos = Math.max(0, fromPos);
                // Example: with 20 posts and endPos 30, endPos becomes 19; if fromPos is above 19,
                // the loop below does not run.
                endPos = Math.min(endPos, items.size() - 1);
                for (int i = fromPos; i <= endPos; i++) {
                    if (items.get(i).getTalkId() == talkId) {
                        return i;
                    }
                }
                if(fromPos == 0 && endPos == items.size() - 1){
                    // 这里是为了避免二次遍历
                    return -1;
                }
            }
            // Full scan from the start; it also covers rows before fromPos, for instance a target
            // at index 3 when the window was 10 to 19.
            for(int i = 0, size = items.size(); i < size; i++){
                if(items.get(i).getTalkId() == talkId){
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_dynamic, parent, false);
        return new UserDynamicViewHolder(itemView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UserDynamicViewHolder){
            UserDynamicViewHolder viewHolder = (UserDynamicViewHolder) holder;
            // getItemAt may return null for a stale position; the holder receives that value as it
            // is.
            viewHolder.bind(getItemAt(position), listener);
        }
    }

    public UserDynamicListItem getItemAt(int index){
        // Unlike the other adapters, an index outside the list returns null instead of throwing.
        if(items == null || index >= items.size() || index < 0){
            return null;
        }
        return items.get(index);
    }

    public void setItems(List<UserDynamicListItem> items){
        // Keeps the caller's list by reference; later appends and removals modify that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<UserDynamicListItem> list){
        // With no list yet, the new list is adopted as it is and the whole view is refreshed.
        if(items == null){
            setItems(list);
        } else if(list != null && list.isEmpty() == false){
            int posStart = items.size();
            items.addAll(list);
            int posEnd = items.size();
            // The start is reported at the first added row (posStart), so the notified range
            // matches the rows actually added. Example: 10 existing plus 5 new reports
            // inserts at 10 with count 5.
            notifyItemRangeInserted(posStart, posEnd - posStart);
        }
    }

    // 动态详情的图片
    public static class ImageListAdapter extends RecyclerView.Adapter {
        /**
         * Upper bound on the number of previews shown, whatever the size of the image list.
         */
        private final int maxCount;
        private List<UserDynamicListItem.ImageListBean> images;
        private UserDynamicListener listener;

        public ImageListAdapter(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setImages(List<UserDynamicListItem.ImageListBean> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        public void setListener(UserDynamicListener l) {
            this.listener = l;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder always comes from createImageViewHolder, so the cast holds.
            bindImageViewHolder((ImageViewHolder)holder, position);
        }

        public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_dynamic_image, parent, false);
            ImageViewHolder holder = new ImageViewHolder(itemView);
            return holder;
        }

        public void bindImageViewHolder(final ImageViewHolder holder, int position){
            UserDynamicListItem.ImageListBean img = images.get(position);
            GlideLoaderUtil.loadWithPlaceholder(holder.imageView,
                    img.getImgPreview(),
                    R.drawable.defaultcover,
                    R.drawable.defaultcover);
            // The position is read when the tap happens, so it stays correct after rows shift.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The full image list is passed, including images beyond maxCount, so the
                        // viewer can page through all of them.
                        listener.onImageClick(images, holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Example: 9 images with maxCount 3 show 3 previews; a null list shows none.
            return images == null ? 0 : Math.min(maxCount, images.size());
        }
    }
}
