/*
 * Reuses the recommended-user row but replaces its text lines after the parent binds: the second
 * line is cleared, authors show their book names, and other users show their introduction.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.os.Build;
import android.view.View;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogAuthorUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;

/**
 *  包含作者和推荐用户的ViewHolder
 */

public class UserIntroViewHolder extends MicroBlogRecomViewHolder{
    public UserIntroViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
    }

    @Override
    public void bindData(int position, Object dataItem){
        super.bindData(position, dataItem);
        if(dataItem != null) {
            MicroBlogBaseUser baseUser = (MicroBlogBaseUser) dataItem;
            subInfoText.setText("");
            if(baseUser.getType() == MicroBlogBaseUser.DATA_TYPE_AUTHOR){
                infoText.setText(((MicroBlogAuthorUser)baseUser).getBookNameStr());
            } else {
                // setTextDirection exists from API 17, so older devices keep the default direction
                // for the introduction.
                if (Build.VERSION.SDK_INT >= 17) {
                    infoText.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                infoText.setText(baseUser.getIntroduction());
            }
        }
    }
}
