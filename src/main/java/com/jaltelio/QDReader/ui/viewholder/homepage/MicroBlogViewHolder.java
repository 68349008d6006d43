/*
 * Shows the first entry of a user's micro-blog list as a single ellipsized line with its time,
 * plus an image icon when the entry has pictures. bind stores that entry's talkId, which onClick
 * later uses to open it. A click on the header opens ActivityLauncher.openBookDetail with
 * homePageItem's user id.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.HomePageMicroBlogBean;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ContentTextUtil;

import java.util.List;

public class MicroBlogViewHolder extends BaseHomePageViewHolder<HomePageMicroBlogBean> implements View.OnClickListener {
    private MessageTextView contentView;
    private TextView timeView;
    /**
     * Stays 0 until a bind finds a talk. A later bind with an empty list does not clear it, so it
     * keeps the previous value. onClick ignores values of 0 or less.
     */
    private long talkId;

    public MicroBlogViewHolder(View itemView) {
        super(itemView);
        // rootView comes from the base class; both inner layouts route to this holder's onClick.
        rootView.findViewById(R.id.layoutHead).setOnClickListener(this);
        rootView.findViewById(R.id.layoutContent).setOnClickListener(this);
        contentView = (MessageTextView) itemView.findViewById(R.id.tvContent);
        contentView.setMaxLines(1);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
    }

    public void bind() {
        // Authors get a light grey background and everyone else white, including when homePageItem
        // is null.
        if (homePageItem != null && homePageItem.isAuthor()) {
            rootView.setBackgroundResource(R.color.color_f2f5f8);
        } else {
            rootView.setBackgroundResource(R.color.white);
        }
        if (data != null) {
            List<HomePageMicroBlogBean.AuthorTalkListBean> authorTalkList = data.getAuthorTalkList();
            if (authorTalkList != null && authorTalkList.size() > 0) {
                // Only index 0 is used, so just one talk is ever shown.
                HomePageMicroBlogBean.AuthorTalkListBean authorTalk = authorTalkList.get(0);
                // A null content leaves whatever text the view already had.
                if (authorTalk.getContent() != null) {
                    contentView.setText(ContentTextUtil.format(authorTalk.getContent()));
                }
                // Ellipsizes the text at the first line, which matches the single-line limit set
                // in the constructor.
                contentView.ellipsizeAtLine(1);
                timeView.setText(DateFormatUtil2.formatTime(authorTalk.getCreateTime()));
                // Talks with at least one image get a 14dp image icon on the left. Otherwise all
                // four drawables are cleared, so a reused view loses an earlier icon.
                if (authorTalk.getImageList() != null && authorTalk.getImageList().size() > 0) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_image_heise_14dp, 0, 0, 0);
                } else {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                talkId = authorTalk.getTalkId();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutHead:
                // The user id must be positive before openBookDetail is called.
                if (homePageItem != null && homePageItem.getUserId() > 0) {
                    ActivityLauncher.openBookDetail(rootView.getContext(), homePageItem.getUserId());
                }
                break;
            case R.id.layoutContent:
                // A click on the content does nothing until a talk with a positive id has been
                // bound.
                if (talkId > 0) {
                    ActivityLauncher.openMicroBlogTrend(rootView.getContext(), talkId);
                }
                break;
            default:
        }
    }
}
