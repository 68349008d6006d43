/*
 * Binds one user post to a recycled list row: the author's avatar and name, an optional image grid
 * and activity banner inflated lazily from ViewStubs, filtered text, relative time, and comment
 * and like counts. bind is the entry point. It calls bindImages and bindActivities only when their
 * lists are non-empty, and it sends every click to the adapter's listener. The like label changes
 * the item's like flag and count in place before it notifies the listener, so the adapter's data
 * matches what is shown. Labels come from getString4, which returns an empty string when resources
 * are unavailable.
 */
package com.jaltelio.QDReader.ui.viewholder.dynamic;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.UserDynamicListItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UserDynamicAdapter;
import com.jaltelio.QDReader.util.TextFilter;

import java.util.List;

public class UserDynamicViewHolder extends RecyclerView.ViewHolder {

    private ImageView headImage;
    private TextView userName;
    private MessageTextView content;
    /**
     * Each stub is only a placeholder until it is first made visible or inflated; after that, the
     * real layout's views are found by id under itemView.
     */
    private ViewStub imageListStub;
    private ViewStub activityStub;
    private TextView timeText;
    private TextView commentText;
    private TextView likeText;

    public UserDynamicViewHolder(View itemView) {
        super(itemView);
        headImage = itemView.findViewById(R.id.image_head);
        userName = itemView.findViewById(R.id.text_user_name);
        content = itemView.findViewById(R.id.text_content);
        imageListStub = itemView.findViewById(R.id.view_stub_image_list);
        activityStub = itemView.findViewById(R.id.view_stub_activity);
        timeText = itemView.findViewById(R.id.text_time);
        commentText = itemView.findViewById(R.id.text_comment);
        likeText = itemView.findViewById(R.id.text_like);
    }

    /**
     * Sets each view for both its shown and its hidden case, because the holder is reused for
     * other items. A null item leaves the row showing whatever it held before. The listener may be
     * null, and every click handler checks for that.
     */
    public void bind(final UserDynamicListItem item
            , final UserDynamicAdapter.UserDynamicListener listener) {

        if (item == null) {
            return;
        }

        UserDynamicListItem.UserInfoBean userInfo = item.getUserInfo();
        if (userInfo != null) {
            GlideLoaderUtil.loadCircle(headImage, userInfo.getHeadImage(), R.drawable.user_default, R.drawable.user_default);
            userName.setText(userInfo.getName());
        } else {
            userName.setText("");
        }

        List<UserDynamicListItem.ImageListBean> imageList = item.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            // Setting VISIBLE on a ViewStub that is not yet inflated inflates it. Once it is
            // inflated, later visibility calls pass to the inflated layout, so GONE hides the
            // whole image block.
            imageListStub.setVisibility(View.VISIBLE);
            bindImages(imageList, listener);
        } else {
            imageListStub.setVisibility(View.GONE);
        }

        List<UserDynamicListItem.ActivityListBean> activityList = item.getActivityList();
        if (activityList != null && !activityList.isEmpty()) {
            activityStub.setVisibility(View.VISIBLE);
            bindActivities(activityList, listener);
        } else {
            activityStub.setVisibility(View.GONE);
        }

        // Content goes through TextFilter first. A blank result hides the text view entirely, so
        // an empty line takes no space.
        String itemContent = TextFilter.filter(item.getContent());
        if (FormatUtils.isBlank(itemContent)) {
            content.setText("");
            content.setVisibility(View.GONE);
        } else {
            content.setText(itemContent);
            content.setVisibility(View.VISIBLE);
        }

        long createTime = item.getCreateTime();
        // A negative creation time hides the label with INVISIBLE, so the label still takes its
        // space in the row.
        if (createTime < 0) {
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(DateFormatUtil2.formatRelativeDate(createTime));
        }

        // The comment count shows only when lockComment is 0. Any other value hides it with
        // INVISIBLE, which keeps its space.
        if (item.getLockComment() == 0) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(NumberFormatUtil.formatCountCapped(item.getCommentCount(), getString4(R.string.huifu)));
        } else {
            commentText.setVisibility(View.INVISIBLE);
        }

        int likeCount = item.getLikeCount();
        likeText.setText(NumberFormatUtil.formatCountCapped(likeCount, getString4(R.string.zan_one)));
        // The selected state mirrors isLike, and any positive value counts as liked.
        likeText.setSelected(item.getIsLike() > 0);
        // A new handler is set on every bind and captures that bind's item, so a click updates the
        // item the row currently shows.
        likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the like state locally and adjust the displayed count
                likeText.setSelected(!likeText.isSelected());
                boolean isSelected = likeText.isSelected();
                // The current count is taken from the item; a label that is all digits is read
                // back instead before toggling.
                String text = likeText.getText().toString();
                int likeCount = item.getLikeCount();
                if (TextUtils.isDigitsOnly(text)) {
                    likeCount = Integer.parseInt(text);
                }
                // The toggle runs before this line, so isSelected is already the new state.
                // Example: a label of 12 that becomes selected shows 13 and stores 13; deselecting
                // it again shows 12.
                likeCount = isSelected ? likeCount + 1 : likeCount - 1;
                likeText.setText(NumberFormatUtil.formatCountCapped(likeCount, getString4(R.string.zan_one)));
                // Writing the state back into the item means a later rebind of this row shows the
                // toggled state rather than the old one.
                item.setIsLike(isSelected ? 1 : 0);
                item.setLikeCount(likeCount);

                if (listener != null) {
                    listener.onLikeChanged(item, likeText.isSelected());
                }
            }
        });

        // The avatar and the name both report onItemClick, while a tap elsewhere on the row
        // reports onCommentClick.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(item);
                }
            }
        });
    }

    /**
     * Shows a count label for more than three images, sets up the three-column grid once per
     * inflated layout, then hands the list to the grid's adapter.
     */
    private void bindImages(List<UserDynamicListItem.ImageListBean> images
            , UserDynamicAdapter.UserDynamicListener listener) {
        TextView countText = itemView.findViewById(R.id.text_image_count);
        // The count view can be found only after the stub is inflated. The inflate here covers the
        // case where it is not found yet.
        if (countText == null) {
            imageListStub.inflate();
            countText = itemView.findViewById(R.id.text_image_count);
        }

        // Example: 5 images show the count label with "5" filled into the
        // user_dynamic_item_image_count string, while 3 or fewer hide it.
        if (images.size() > 3) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(itemView.getResources().getString(R.string.user_dynamic_item_image_count,
                    String.valueOf(images.size())));
        } else {
            countText.setVisibility(View.GONE);
        }

        RecyclerView imageContainer = itemView.findViewById(R.id.image_container);
        // If a layout manager is already set, an earlier bind has set up this container. Running
        // the setup again would add a second decoration and double the offsets.
        if (imageContainer.getLayoutManager() == null) {
            imageContainer.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            imageContainer.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Spread the gaps between the three columns evenly
                    final int span = (DensityUtil.dpToPx(4.0F) * 2) / 3;
                    int position = parent.getChildAdapterPosition(view);
                    if ((position %3 == 0)) {
                        outRect.left = 0;
                        outRect.right = span;
                    } else if (((position + 1) %3 == 0)) {
                        outRect.left = span;
                        outRect.right = 0;
                    } else {
                        outRect.left = span / 2;
                        outRect.right = span / 2;
                    }
                }
            });
            // The adapter is created once here and reused; later binds only swap its listener and
            // images.
            imageContainer.setAdapter(new UserDynamicAdapter.ImageListAdapter(3));
        }

        UserDynamicAdapter.ImageListAdapter adapter = (UserDynamicAdapter.ImageListAdapter) imageContainer.getAdapter();
        adapter.setListener(listener);
        // The grid is unfrozen only while the new images are set, then frozen again. A frozen
        // RecyclerView blocks scrolling and holds back layout requests until it is unfrozen.
        imageContainer.setLayoutFrozen(false);
        adapter.setImages(images);
        imageContainer.setLayoutFrozen(true);
    }

    private void bindActivities(List<UserDynamicListItem.ActivityListBean> list
            , UserDynamicAdapter.UserDynamicListener listener) {
        // Only the first activity is shown. bind has already checked that the list is non-empty.
        UserDynamicListItem.ActivityListBean activity = list.get(0);
        ImageView activityImage = itemView.findViewById(R.id.image_dynamic_activity);
        if (activityImage == null) {
            activityStub.inflate();
            activityImage = itemView.findViewById(R.id.image_dynamic_activity);
        }
        // The title belongs to the same inflated activity layout, so it is looked up only after
        // the image lookup has made sure the stub is inflated.
        TextView activityTitle = itemView.findViewById(R.id.text_dynamic_activity_title);
        // The banner always shows the same drawable; only the title comes from the data.
        activityImage.setImageResource(R.drawable.v7_qiqiu_huise);
        activityTitle.setText(activity.getActivityTitle());

    }

    /**
     * Returns an empty string instead of failing when the row or its resources are unavailable.
     */
    private String getString4(int stringId) {
        String result = "";
        if (itemView != null && itemView.getResources() != null) {
            result = itemView.getResources().getString(stringId);
        }
        return result;
    }

}
