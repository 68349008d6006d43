/*
 * Shows the comments on one special column and offers a long-press popup to delete, report or
 * reply. Binding wires taps on the avatar and the name to open a screen for the commenter, and
 * long presses on the text or the row to showPopupMenu. The popup options depend on whether the
 * current user wrote the comment or is the column author given as authorId. Delete and report go
 * back through actionListener with the row position, while reply opens
 * SpecialColumnCommentReplyActivity directly. One popup content view is inflated once and reused,
 * and a new popup window is built on each long press.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnCommentReplyActivity;
import com.jaltelio.QDReader.ui.viewholder.SpecialColumnCommentHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.List;

public class SpecialColumnCommentAdapter extends BaseRecyclerAdapter {
    private List<SpecialColumnCommentsItem> comments;
    /**
     * Holds the most recently shown window so the option taps can dismiss it.
     */
    AutoTrackerPopupWindow popupWindow;
    /**
     * Inflated lazily and reused across long presses. Its tag, "0" or "1", records which action
     * tvOprate performs.
     */
    View popupAnchorView;
    private OnViewPositionListener actionListener;
    /**
     * Compared with the logged-in user's id to decide whether that user may delete any comment.
     */
    private long authorId;

    public SpecialColumnCommentAdapter(Context context, long authorId) {
        super(context);
        this.authorId = authorId;
    }

    public void setActionListener(OnViewPositionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected int getContentItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public void setComments(List<SpecialColumnCommentsItem> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public SpecialColumnCommentsItem getComment(int position) {
        // Returns null for a null or empty list; an out-of-range index on a non-empty list throws.
        return comments != null && comments.size() > 0 ? comments.get(position) : null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_special_list_comment, parent, false);
        return new SpecialColumnCommentHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SpecialColumnCommentsItem item = getComment(position);
        if (item != null) {
            SpecialColumnCommentHolder newHolder = (SpecialColumnCommentHolder) holder;
            // Listeners are set again on every bind so that a recycled holder drops the previous
            // row's item. If corAuthorId is above 0 it opens openBookReader with that id, and
            // otherwise openBookDetail with userId. The name tap below does the same.
            newHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.corAuthorId > 0) {
                        ActivityLauncher.openBookReader(context, item.corAuthorId);
                    } else {
                        ActivityLauncher.openBookDetail(context, item.userId);
                    }
                }
            });
            newHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.corAuthorId > 0) {
                        ActivityLauncher.openBookReader(context, item.corAuthorId);
                    } else {
                        ActivityLauncher.openBookDetail(context, item.userId);
                    }
                }
            });
            newHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so no click follows it.
                    showPopupMenu(v, position);
                    return true;
                }
            });
            newHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, position);
                    return true;
                }
            });
            newHolder.bind(item, position, 0);
        }

    }

    public void showPopupMenu(final View anchorView, final int position) {
        if (popupAnchorView == null) {
            popupAnchorView = inflater.inflate(R.layout.view_comment_popwindow_down, null);
        }
        final TextView tvOprate = (TextView) popupAnchorView.findViewById(R.id.tvOprate);
        final TextView tvReComment = (TextView) popupAnchorView.findViewById(R.id.tvRecomment);
        // Uses the position captured when the row was bound, and needs a comment at that index.
        long userId = getComment(position).userId;
        boolean isMe = false;
        boolean author = false;
        if (QDUserManager.getInstance().getUserId() == userId) {
            isMe = true;
        }
        if (QDUserManager.getInstance().getUserId() == authorId) {
            author = true;
        }
        // Example: a viewer who is neither the commenter nor the author gets report with tag "1"
        // and reply shown. The commenter gets delete with tag "0" and reply hidden. The column
        // author on someone else's comment gets delete with tag "0" and reply shown.
        if (!isMe && !author) {
            tvOprate.setText(context.getString(R.string.report));
            tvReComment.setVisibility(View.VISIBLE);
            popupAnchorView.setTag("1");
        } else {
            tvOprate.setText(context.getString(R.string.shanchu));
            popupAnchorView.setTag("0");
        }
        if (isMe) {
            // This check runs last, so reply visibility depends only on isMe, whatever the branch
            // above set.
            tvReComment.setVisibility(View.GONE);
        } else {
            tvReComment.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on each call because the content view is shared, so they always
        // use the current position.
        tvOprate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = popupAnchorView.getTag();
                if (tag != null) {
                    // actionListener is used without a null check, so setActionListener must have
                    // been called before delete or report is tapped.
                    int type = Integer.parseInt(tag.toString());
                    if (type == 0) {     //删除
                        actionListener.onPositionChanged(v, 0, 0, position);
                    } else if (type == 1) {   //举报
                        actionListener.onPositionChanged(v, 1, 0, position);
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tvReComment.setOnClickListener(new View.OnClickListener() {  //回复评论
            @Override
            public void onClick(View v) {
                String hint = context.getResources().getString(R.string.huifu) + "@";
                // The hint is the reply string and "@", then the trimmed nickname and a space. The
                // activity also gets the column id, the quoted "nickname:content" text and the
                // comment id, and the context is cast to Activity.
                String content = getComment(position).nickName.trim().replace("[\\n\\r]*", "") + " ";
                hint = hint + content;
                SpecialColumnCommentReplyActivity.start((Activity) context, getComment(position).columnId
                        , true, getComment(position).nickName + ":" + getComment(position).content, hint, getComment(position).commentId);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];
        int offsetX, offsetY;
        // Measuring with zero specs, which are UNSPECIFIED, gives the popup's natural size so it
        // can be centered before it is shown.
        popupAnchorView.measure(0, 0);

        int width = popupAnchorView.getMeasuredWidth();
        int height = popupAnchorView.getMeasuredHeight();

        // A new window is built on each call, and the field keeps only the latest one.
        popupWindow = new AutoTrackerPopupWindow(popupAnchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside touches lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setArrow(3, R.drawable.v7_ic_arraw_bottom, R.drawable.v7_ic_arraw_bottom);
        popupWindow.setArrowMargin(DensityUtil.dp2px(4f), 1);
        // center the popup over the anchor view
        offsetX = screenX + anchorView.getWidth() / 2 - width / 2;
        // Example: an anchor at screen (100, 500) sized 300x80 with a popup of 200x60 gives
        // offsetX 100 + 150 - 100 = 150 and offsetY 500 + 40 - 30 = 510.
        offsetY = screenY + anchorView.getHeight() / 2 - height / 2;
        // With NO_GRAVITY the offsets are absolute screen coordinates.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    @Override
    public Object getItem(int position) {
        // Same lookup as getComment, so null comes back for a missing or empty list.
        return getComment(position);
    }
}
