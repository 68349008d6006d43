/*
 * Shows one comment on a recommended book list and handles its long-press menu. bind fills the
 * avatar, name, time, source, content and id, stores the item as the item view's tag, and records
 * the author id and the caller's selfCreated flag. A long press reads that tag back and opens a
 * popup; its delete and reply buttons depend on whether the current user wrote the comment. The
 * popup's buttons go through menuListener to reply via the callback, to a confirmed delete, or to
 * a report request. The delete outcome is reported back through the callback.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.QDRecomBookCommentsItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CommentListAdapter;
import com.jaltelio.QDReader.ui.dialog.CommentDeleteDialog;
import com.jaltelio.QDReader.ui.view.CommentActionView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ActivityLauncher;

import org.json.JSONObject;

public class RecomCommentHolder extends BaseViewHolder {

    /**
     * User id of the comment's author, set on each bind and compared with the current user to
     * decide which menu actions appear.
     */
    private long ownerId;
    /**
     * Flag supplied by the caller; when true, delete is offered even on other users' comments, and
     * the flag is passed back through onCommentDeleted.
     */
    private boolean selfCreated = false;

    private Context context;
    private CommentListAdapter.CommentItemListener callback;

    private ImageView avatarView;

    private TextView nameView;
    private TextView timeView;
    private TextView fromView;
    private MessageTextView contentView;

    private TextView commentIdView;

    private View itemView;

    /**
     * Holds the most recently shown popup so that menuListener can dismiss it on any button click.
     */
    private QDPopupWindow popupWindow;

    public RecomCommentHolder(View itemView, Context context, CommentListAdapter.CommentItemListener callback) {
        super(itemView);

        this.context = context;
        this.callback = callback;

        avatarView = (ImageView) itemView.findViewById(R.id.imgUserHead);
        nameView = (TextView) itemView.findViewById(R.id.txvUserName);
        timeView = (TextView) itemView.findViewById(R.id.txvForumTime);
        fromView = (TextView) itemView.findViewById(R.id.txvFrom);
        contentView = (MessageTextView) itemView.findViewById(R.id.txvForumBody);
        commentIdView = (TextView) itemView.findViewById(R.id.txvCommentId);

        this.itemView = itemView;

        // The long press works only after bind has stored the item under tag_entity; with no tag,
        // showPopupMenu does nothing. Returning true consumes the event.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                QDRecomBookCommentsItem item = (QDRecomBookCommentsItem) v.getTag(R.id.tag_entity);
                showPopupMenu(item);
                return true;
            }
        });

        new CommentDeleteDialog(RecomCommentHolder.this.context).setListener(callback);
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    private void setSelfCreated(boolean selfCreated) {
        this.selfCreated = selfCreated;
    }

    public void bind(final QDRecomBookCommentsItem item, boolean selfCreated) {

        GlideLoaderUtil.loadDefault(avatarView, item.mHeadImageUrl);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive mCorAuthorId selects openBookReader with that id; otherwise
                // openBookDetail receives the comment author's user id.
                if (item.mCorAuthorId > 0) {
                    ActivityLauncher.openBookReader(RecomCommentHolder.this.context, item.mCorAuthorId);
                } else {
                    ActivityLauncher.openBookDetail(RecomCommentHolder.this.context, item.mUserId);
                }
            }
        });

        nameView.setText(item.mNickName);

        timeView.setText(DateFormatUtil2.formatTime(item.mCreateTime));

        fromView.setText(FormatUtils.getSourceName(item.mDeviceType));

        // Concatenating an empty string always passes setContentText a String, never null.
        setContentText(item.mContents + "");

        commentIdView.setText(Long.toString(item.mCommentsId));

        // Stored on the item view so the long-press handler can recover the entity without a
        // field.
        itemView.setTag(R.id.tag_entity, item);

        setOwnerId(item.mUserId);

        setSelfCreated(selfCreated);
    }

    /**
     * Colors the leading reply marker of reply-style comments. Text that starts with the reply
     * prefix string or "@" and contains ":" is rebuilt as the reply prefix, the nickname (any
     * prefix turned into "@") and a space, then the body, with that prefix colored. Such text with
     * no ":" but with a space gets its first word colored in place. Other non-blank text is shown
     * as is, blank text leaves contentView untouched, and any exception is logged, not thrown.
     */
    private void setContentText(String contents) {

        try {
            if (!FormatUtils.isBlank(contents)) {
                String replyPrefix = context.getResources().getString(R.string.huifu);
                if ((contents.startsWith(replyPrefix) || contents.startsWith("@"))) {
                    if (contents.contains(":")) {
                        String pattern = ":";
                        // For example, "@Ann:hi:there" splits into "@Ann", "hi" and "there"; the
                        // display becomes the reply prefix plus "@Ann " in color, followed by
                        // "hi:there".
                        String[] split = contents.split(pattern);
                        // split drops trailing empty strings, so "@Ann:" yields one piece and
                        // falls through to plain text.
                        if (split.length > 0) {
                            String nickName = split[0].replace(replyPrefix, "@");
                            if (split.length > 1) {
                                String commContent = split[1];
                                if (nickName != null) {
                                    String prefix = replyPrefix + nickName + " ";
                                    if (split.length > 2) {
                                        // With more than one colon the body is everything after
                                        // the first colon, so colons inside the message are kept.
                                        commContent = contents.substring(contents.indexOf(":") + 1, contents.length());
                                    }
                                    SpannableString spannableString = new SpannableString(prefix + commContent);
                                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5d78c9)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    contentView.setText(spannableString);
                                    return;
                                }
                            }
                        }
                    } else if (contents.contains(" ")) {
                        // For example, "@Ann hello" colors "@Ann" and leaves " hello" plain.
                        String[] split = contents.split(" ");
                        if (split.length > 1) {
                            String nickName = split[0];
                            if (nickName != null) {
                                SpannableString spannableString = new SpannableString(contents);
                                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_5d78c9)), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                contentView.setText(spannableString);
                                return;
                            }
                        }
                    }
                }
                contentView.setText(contents);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Delete appears when the current user wrote the comment or selfCreated is set; reply appears
     * whenever the current user is not the author. So one's own comment shows delete only, and
     * another user's comment with selfCreated false shows reply only.
     */
    private void showPopupMenu(QDRecomBookCommentsItem bookCommentsItem) {
        if (bookCommentsItem != null) {
            boolean showDelete = false;
            boolean showReply = false;
            if (QDUserManager.getInstance().getUserId() == ownerId || selfCreated) {
                showDelete = true;
            }
            if (QDUserManager.getInstance().getUserId() != ownerId) {
                showReply = true;
            }
            CommentActionView velPopView = new CommentActionView(context, menuListener);
            velPopView.setPermissions(showDelete, showReply);
            velPopView.setCommentId(bookCommentsItem.mCommentsId);
            velPopView.setUserName(bookCommentsItem.mNickName);
            velPopView.setSelfCreated(selfCreated);
            velPopView.setContents(bookCommentsItem);
            velPopView.bindData();

            popupWindow = new QDPopupWindow(velPopView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            // Below API 19 the popup drops beneath the content with a top arrow; from API 19 on it
            // is raised above the content with a bottom arrow.
            if (Build.VERSION.SDK_INT < 19) {
                popupWindow.setArrow(2, R.drawable.v7_ic_arraw_top, R.drawable.v7_ic_arraw_top);
            } else {
                popupWindow.setArrow(3, R.drawable.v7_ic_arraw_bottom, R.drawable.v7_ic_arraw_bottom);
            }
            popupWindow.setArrowOffset(DensityUtil.dip2px(4f), 1);

            if (Build.VERSION.SDK_INT < 19) {
                popupWindow.showAsDropDown(contentView);
            } else {
                // The horizontal offset falls back to 80dp while the popup view reports no
                // measured width. Otherwise the popup is centered over the content and then
                // shifted 14dp left. With 14dp as 28px, content 300px wide and popup 200px wide:
                // (300 - 200) / 2 - 28 = 22.
                int left = DensityUtil.dip2px(80f);
                if (velPopView.getMeasuredWidth() > 0) {
                    left = (contentView.getMeasuredWidth() - velPopView.getMeasuredWidth()) / 2 - DensityUtil.dip2px(14f);
                }
                // The negative y offset, the content height plus 38dp, lifts the popup above the
                // text instead of below it.
                popupWindow.showAsDropDown(contentView, left, -(contentView.getHeight() + DensityUtil.dip2px(38f)), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Handles both popup buttons. It reads its data from tags on the clicked button rather than
     * from this holder, and it dismisses the popup before anything else.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("onClick:", String.valueOf(v.getId()));
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.tvLeftBtn:
                    QDRecomBookCommentsItem bookCommentsItem = (QDRecomBookCommentsItem) v.getTag();
                    // The position tag must hold a Long, since this cast unboxes it.
                    long deletedPosition = (long) v.getTag(R.id.tag_position);
                    if (callback != null) {
                        callback.onReplyClick(deletedPosition, bookCommentsItem);
                    }
                    break;
                case R.id.tvRightBtn:
                    long position = (long) v.getTag(R.id.tag_position);
                    // On the right button, tag_entity holds a Boolean: true leads to the delete
                    // confirmation and false to a report. tag_bg_color holds the nickname shown in
                    // the dialog title.
                    boolean isSelf = (boolean) v.getTag(R.id.tag_entity);
                    String nickName = (String) v.getTag(R.id.tag_bg_color);
                    if (isSelf) {
                        new TipDialog.TipDialogBuilder(context)
                                .setButtonMode(1)
                                .setTitle(context.getString(R.string.shudan_shanchu) + nickName + context.getString(R.string.shudan_shanchu2))
                                .setLeftText(contentView.getResources().getString(R.string.quxiao))
                                .setRightText(contentView.getResources().getString(R.string.shanchu))
                                .setLeftListener(new TipDialog.TipLeftClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setRightListener(new TipDialog.TipRightClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Taps that ClickUtil reports as fast are ignored; the
                                        // dialog stays open and no request is sent.
                                        if (!ClickUtil.isFastClick()) {
                                            dialog.dismiss();
                                            // The long read from tag_position is sent as the
                                            // comment id.
                                            deleteComment(position);
                                        }
                                    }
                                })
                                .setDismissListener(new TipDialog.DialogDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                })
                                .setWidth(DensityUtil.dip2px(290f))
                                .build().show();
                    } else {
                        reportComment(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks connectivity first and, when offline, shows the -10004 result message without calling
     * the server. On failure it toasts the server message and tells the callback through
     * onReplyCancelled. On success it toasts a confirmation and reports onCommentDeleted with the
     * selfCreated flag.
     */
    private void deleteComment(long id) {
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        CommentApi.deleteComment(context, id, new CommentApi.DataCallback() {
            @Override
            public void onFail(String errorMessage) {
                QDToast.show(context, errorMessage, 1);

                if (callback != null) {
                    callback.onReplyCancelled(errorMessage);
                }
            }

            @Override
            public void onSuccess(String url, JSONObject result) {
                QDToast.show(context, context.getString(R.string.shudan_deleted), 1);
                if (callback != null) {
                    callback.onCommentDeleted(selfCreated);
                }
            }
        });
    }

    /**
     * 举报评论
     */
    private void reportComment(long id) {
        // Without a network the report is not sent, and the same offline message as in
        // deleteComment is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        // The report is sent with reason type 2 and a fixed reason string from resources.
        BookActionApi.reportBookReason(context, id, 2, context.getString(R.string.recom_ad), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String url, int code) {
                // A missing Result counts as -1. Only 0 shows a toast, which prefers the server's
                // Message and falls back to a stock success string; any other code shows nothing.
                int code_ = result.optInt("Result", -1);
                String msg = result.optString("Message", "");
                if (code_ == 0) {
                    QDToast.show(context, FormatUtils.isBlank(msg) ? context.getString(R.string.recombooklist_report_success) : msg, 1);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errorMessage) {
                // Blank error text falls back to a stock failure string.
                QDToast.show(context, FormatUtils.isBlank(errorMessage) ? context.getString(R.string.reporthongbaomsgfail) : errorMessage, 1);
            }
        });
    }
}
