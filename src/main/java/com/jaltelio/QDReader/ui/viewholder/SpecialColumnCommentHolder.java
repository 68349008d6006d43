/*
 * Shows one comment in a list: the avatar, nickname, relative time, content with a highlighted
 * reply target, and a like button. The like state lives in likeLayout's tag, 1 for liked and 0 for
 * not. bind fills the views and installs a click listener that calls sendLike with the current
 * tag. On a successful response, the callback flips the tag, icon, color and count, and writes the
 * new state into the bound item so a later rebind shows it. Tapping the avatar opens a page chosen
 * from the item's corAuthorId or userId.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnCommentsActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;

import org.json.JSONObject;

public class SpecialColumnCommentHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Taken from the item view. It is used for resources and toasts, and sendLike checks its type
     * to pick a tracking id.
     */
    Context context;
    public QDCircleImageView headImage;
    public TextView nameText;
    public TextView timeText;
    public MessageTextView contentText;
    public View likeLayout;
    public ImageView likeIcon;
    public TextView likeCountText;
    LinearLayout titleLayout;
    int position;
    int sourceType = 0;
    SpecialColumnCommentsItem commentItem;

    public SpecialColumnCommentHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        headImage = (QDCircleImageView) itemView.findViewById(R.id.imgUserHead);
        nameText = (TextView) itemView.findViewById(R.id.txvUserName);
        timeText = (TextView) itemView.findViewById(R.id.txvForumTime);
        contentText = (MessageTextView) itemView.findViewById(R.id.txvForumBody);
        likeLayout = itemView.findViewById(R.id.llLike);
        likeIcon = (ImageView) itemView.findViewById(R.id.ivLike);
        likeCountText = (TextView) itemView.findViewById(R.id.tvLike);
        titleLayout = (LinearLayout) itemView.findViewById(R.id.rltTitle);
        headImage.setBorderWidth(1);
        headImage.setBorderColor(ContextCompat.getColor(context, R.color.color_19000000));
        headImage.setOnClickListener(this);
    }

    /**
     * Has no effect until bind has stored a non-null item; after that it only shows or hides
     * titleLayout.
     */
    public void setTitleVisibility(boolean visible, boolean isTop) {
        if (this.commentItem != null) {
            if (visible) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    public void bind(final SpecialColumnCommentsItem item, int position, int sourceType) {
        this.position = position;
        this.commentItem = item;
        this.sourceType = sourceType;
        // With a null item, the fields are still updated but the views keep their previous
        // content.
        if (item != null) {
            GlideLoaderUtil.loadDefault(headImage, item.headImageUrl);
            nameText.setText(item.nickName);
            timeText.setText(DateFormatUtil.formatTimeAgo(item.createTime));
            String content = item.content;
            // Null or empty content leaves contentText showing its previous text.
            if (content != null && content.length() > 0) {
                // Looks for the R.string.huifu label followed by "@" anywhere in the content.
                int index = content.indexOf(context.getResources().getString(R.string.huifu) + "@");
                /* 高亮显示回复对象 */
                if (index != -1) {
                    String lightContent = null;
                    // The highlight covers the first space-separated token, starting at index 0.
                    // For example, content made of the label, @Bob, a space and then hello gets
                    // the label and @Bob colored. Content with no space gets no highlight.
                    String[] users = content.split(" ");
                    if (users.length > 1) {
                        lightContent = users[0];
                    }

                    if (lightContent != null) {
                        SpannableString sp = new SpannableString(content);
                        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5d78c9)), 0,
                                lightContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(sp);
                    } else {
                        contentText.setText(item.content);
                    }
                } else {
                    contentText.setText(item.content);
                }
            }
            // Only isFavor 1 counts as liked. The tag set here is the state the click listener
            // reads.
            if (item.isFavor == 1) {
                likeIcon.setBackgroundResource(R.drawable.v695_icon_comment_like_click);
                likeLayout.setTag(1);
                likeCountText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
            } else {
                likeIcon.setBackgroundResource(R.drawable.v7_icon_comment_like_normal);
                likeLayout.setTag(0);
                likeCountText.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
            }
            likeCountText.setText(String.valueOf(item.likeCount));
            // Each bind replaces the previous listener, which captures this item, so the request
            // uses the latest bound commentId.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = 0;
                    if (likeLayout.getTag() != null) {
                        // The tag is parsed from its string form, and a missing tag counts as 0.
                        tag = Integer.parseInt(likeLayout.getTag().toString());
                    }
                    sendLike(tag, item.commentId);
                }
            });
        }
    }

    /**
     * 喜欢或取消喜欢评论
     */
    private void sendLike(final int like, final long commentId) {
        // The tracking id depends on whether the context is a SpecialColumnCommentsActivity.
        if (context instanceof SpecialColumnCommentsActivity) {
            UedasUidLoader.track("qd_C228", false);
        } else {
            UedasUidLoader.track("qd_C224", false);
        }
        // Requests the opposite of the current state: a current like of 1 sends 0, and any other
        // value sends 1.
        CommunityApi.likeComment(context, commentId, like == 1 ? 0 : 1, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                if (context != null) {
                    JSONObject jsonObject = qdHttpResp.toJson();
                    // A Result of 0 means success; any other value, or a missing Result, shows the
                    // server's Message as a toast.
                    if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                        int tag = 0;

                        // The tag is read again when the response arrives, so the flip follows the
                        // view's state at that moment rather than the like argument.
                        if (likeLayout.getTag() != null) {
                            tag = Integer.parseInt(likeLayout.getTag().toString());
                        }
                        // The count comes from the displayed text, and empty text counts as 0. For
                        // example, 12 becomes 13 on a like.
                        String Label = likeCountText.getText().toString();
                        int LikeCount = 0;
                        if (Label.length() > 0) {
                            LikeCount = Integer.parseInt(Label);
                        }
                        if (tag == 0) {
                            likeIcon.setBackgroundResource(R.drawable.v695_icon_comment_like_click);
                            likeLayout.setTag(1);
                            likeCountText.setText("" + (LikeCount + 1));
                            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
                            // The new state is written into the item bound at the moment of the
                            // response, so a rebind shows it.
                            if (commentItem != null) {
                                commentItem.isFavor = 1;
                                commentItem.likeCount = LikeCount + 1;
                            }
                        } else {
                            likeIcon.setBackgroundResource(R.drawable.v7_icon_comment_like_normal);
                            likeCountText.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                            likeLayout.setTag(0);
                            // An unlike never goes below zero, so a count of 0 stays at 0.
                            int count = (LikeCount - 1 < 0 ? 0 : LikeCount - 1);
                            likeCountText.setText(count + "");
                            if (commentItem != null) {
                                commentItem.isFavor = 0;
                                commentItem.likeCount = count;
                            }
                        }
                    } else {
                        // When the body is not JSON, the generic failure string is shown instead.
                        QDToast.show(context, jsonObject != null ? jsonObject.optString("Message")
                                : context.getString(R.string.failure), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // On a network failure only a toast appears; the like views stay unchanged.
                QDToast.show(context, context.getString(R.string.failure), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUserHead:
                // A corAuthorId above 0 opens the reader with that id; otherwise the detail page
                // opens with the userId.
                if (commentItem.corAuthorId > 0) {
                    ActivityLauncher.openBookReader(context, commentItem.corAuthorId);
                } else {
                    ActivityLauncher.openBookDetail(context, commentItem.userId);
                }
                break;
        }
    }
}
