/*
 * Builds a two-button action row for a comment, where the left button replies and the right button
 * deletes or reports depending on the flags. Callers set the permissions, id and user name through
 * the setters, then call bindData, which copies them onto the buttons as view tags and picks the
 * labels. The single click listener passed in serves both buttons and reads those tags from the
 * clicked view.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBookCommentsItem;
import com.jaltelio.QDReader.traditional.R;

public class CommentActionView extends LinearLayout {
    protected Context context;
    protected boolean allowReply;//是否允许回复，false时只显示删除按钮

    /**
     * One listener handles both buttons; it receives the clicked view, whose tags carry the
     * comment data.
     */
    private View.OnClickListener clickListener;

    private TextView rightButton;
    private TextView leftButton;
    private String userName;//操作的对象的用户名
    private long commentId;
    protected boolean allowDelete;
    private boolean selfCreated;
    private QDRecomBookCommentsItem commentItem;

    public CommentActionView(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflated with a null parent and then added, so layout params on the item's root element
        // are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_window_horizontal_item, null);
        this.addView(layout);
        bindViews(layout);
    }

    private void bindViews(View layout) {
        leftButton = (TextView) layout.findViewById(R.id.tvLeftBtn);
        rightButton = (TextView) layout.findViewById(R.id.tvRightBtn);
        rightButton.setOnClickListener(clickListener);
        leftButton .setOnClickListener(clickListener);
    }

    /**
     * Reads the fields at call time, so it must run after the setters. With reply allowed, the
     * right label is shanchu for the user's own reply and report otherwise. Without reply, only
     * the right button shows, labelled shanchu.
     */
    public void bindData(){
        leftButton.setTag(R.id.tag_entity, userName);
        leftButton.setTag(R.id.tag_position, commentId);
        rightButton.setTag(R.id.tag_position, commentId);
        // tag_entity differs per button: the user name on the left, the allowDelete flag on the
        // right.
        rightButton.setTag(R.id.tag_entity,allowDelete);
        rightButton.setTag(R.id.tag_bg_color, userName);
        if(allowReply){
            leftButton.setText(context.getString(R.string.huifu));
            if(selfCreated){
                rightButton.setText(context.getString(R.string.shanchu));
            }else {
                rightButton.setText(context.getString(R.string.report));
            }
            rightButton.setVisibility(VISIBLE);
            leftButton.setVisibility(VISIBLE);

        }else {
            rightButton.setText(context.getString(R.string.shanchu));
            leftButton.setVisibility(GONE);
            rightButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置操作权限
     * @param allowDelete 是否允许删除，作为右侧按钮的标记
     * @param allowReply 是否允许回复
     */
    public void setPermissions(boolean allowDelete,boolean allowReply) {
        this.allowDelete = allowDelete;
        this.allowReply = allowReply;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
        if(rightButton!=null){
            // Only the right button is updated at once; the left button gets the new id on the
            // next bindData.
            rightButton.setTag(R.id.tag_position, this.commentId);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if(rightButton!=null){
            rightButton.setTag(R.id.tag_bg_color, this.userName);
        }
    }

    public void setContents(QDRecomBookCommentsItem comments) {
        this.commentItem = comments;
        if(rightButton!=null){
            // Stored in the unkeyed tag slot of both buttons, separate from the keyed tags set in
            // bindData.
            rightButton.setTag(this.commentItem);
        }
        if(leftButton!=null){
            leftButton.setTag(this.commentItem);
        }

    }

    /**
     * 是否为自己主动创建的回复
     * @param selfCreated
     */
    public void setSelfCreated(boolean selfCreated) {
        this.selfCreated = selfCreated;
    }
}
