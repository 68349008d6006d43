/*
 * Base holder for microblog feed rows. It finds the shared header, content and footer views, lets
 * subclasses fill a ViewStub through inflateExtra, and binds a feed item into them. bindData
 * stores navigation data in view tags: user ids, action URLs and the item itself. onClick reads
 * those tags back and either opens a user screen or routes a URL through DeepLinkRouter. Only the
 * praise view goes to the listener passed in, which gets the item from its tag.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ContentUtil;

public class FeedViewHolder extends AbstractBindViewHolder<MicroBlogFeedItem> {
    protected View headLayout;
    protected ImageView headIcon;
    protected TextView userName;
    protected TextView actionText;
    protected TextView timeText;
    protected TextView replyText;
    protected TextView favorText;
    protected MessageTextView contentText;
    protected ViewStub contentStub;
    protected View bottomLayout;
    protected View extraView;
    /**
     * When true, content goes through ContentUtil.trimContent before it is shown.
     */
    protected boolean trimContent = true;
    protected int maxLines = 5;

    public FeedViewHolder(View v) {
        super(v);
        bindClicks(this);
    }

    public FeedViewHolder(View v, View.OnClickListener listener) {
        super(v);
        bindClicks(listener);
    }

    @Override
    protected void initViews() {
        headLayout = itemView.findViewById(R.id.layoutHeadImg);
        headIcon = itemView.findViewById(R.id.ivHeadImg);
        userName = itemView.findViewById(R.id.tvUserName);
        actionText = itemView.findViewById(R.id.tvAction);
        contentText = itemView.findViewById(R.id.mtvContent);
        contentText.setLineSpacing(0, 1.2f);
        bottomLayout = itemView.findViewById(R.id.layoutBottom);
        timeText = itemView.findViewById(R.id.tvTime);
        replyText = itemView.findViewById(R.id.tvReply);
        favorText = itemView.findViewById(R.id.tvFavored);
        contentStub = itemView.findViewById(R.id.viewStub);

        // Called last so subclasses can inflate into contentStub once it has been found. extraView
        // has to be set here for bindClicks to wire it.
        inflateExtra();
    }

    /**
     * The default does nothing and leaves extraView null. Subclasses set the stub layout, inflate
     * it and assign extraView.
     */
    protected void inflateExtra() {
        return;
    }

    /**
     * Every view except the praise one goes to this holder. The praise view goes to listener,
     * which is this holder itself when the one-argument constructor is used.
     */
    protected void bindClicks(View.OnClickListener listener) {
        if (extraView != null) {
            extraView.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        userName.setOnClickListener(this);
        replyText.setOnClickListener(this);
        favorText.setOnClickListener(listener);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        // A null user skips the avatar and name, and the user id tags below are cleared.
        MicroBlogBaseUser user = item.getUserItem();
        if (user != null) {
            GlideLoaderUtil.loadCircle(headIcon,
                    user.getUserIcon(),
                    R.drawable.user_default,
                    R.drawable.user_default);
            userName.setText(user.getUserName());
        }
        actionText.setText(item.getActionDesc());

        String content = trimContent
                ? ContentUtil.trimContent(item.getContentTxt())
                : item.getContentTxt();
        // Empty content hides the text view, so a feed with only a block shows no blank text line.
        contentText.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        contentText.setMaxLines(maxLines);
        contentText.setText(content);
        contentText.ellipsizeAtLine(maxLines);

        timeText.setText(item.getTimeStr());
        // Each count is formatted by NumberFormatUtil.formatCountCapped with a label string as its
        // second argument. The praise and reply views are hidden when the item forbids praising or
        // commenting.
        favorText.setText(NumberFormatUtil.formatCountCapped(item.getPraisedCount(), getString(R.string.zan_one)));
        favorText.setVisibility(item.isCanBePraised() ? View.VISIBLE : View.GONE);
        if (item.isPraised()) {
            favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zan2_hongse, 0, 0, 0);
            favorText.setTextColor(getColor(R.color.color_ed424b));
        } else {
            favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zan2_huise, 0, 0, 0);
            favorText.setTextColor(getColor(R.color.color_838a96));
        }
        replyText.setText(NumberFormatUtil.formatCountCapped(item.getCommentCount(), getString(R.string.huifu)));
        replyText.setVisibility(item.isCanBeCommented() ? View.VISIBLE : View.GONE);

        // The id is stored under R.id.tag_user_id so it does not clash with the plain URL tags; a
        // missing user stores null.
        headLayout.setTag(R.id.tag_user_id, user != null ? user.getUserId() : null);
        userName.setTag(R.id.tag_user_id, user != null ? user.getUserId() : null);
        replyText.setTag(item.getReplyActionUrl());
        favorText.setTag(item);
        if (extraView != null) {
            extraView.setTag(item.getMiddleAreaActionUrl());
        }
        itemView.setTag(item.getRootAreaActionUrl());
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) return;
        // The fast-click check drops repeated taps before any routing. extraView sits inside
        // itemView and is matched before it.
        if (extraView != null && view == extraView) {
            openUrl(view);
        } else if (view == itemView) {
            openUrl(view);
        } else if (view == replyText) {
            openUrl(view);
        } else if (view == headLayout || view == userName) {
            // A null tag becomes -1, so rows without a user, or with a non-positive id, open
            // nothing.
            long userId = view.getTag(R.id.tag_user_id) == null ? -1 : (long)view.getTag(R.id.tag_user_id);
            if (userId > 0) {
                ActivityLauncher.openBookDetail(getContext(), userId);
            }
        }
    }

    protected void openUrl(View view) {
        // A null or blank tag is ignored, so tapping an item without a URL does nothing.
        String url = view.getTag() == null ? "" : view.getTag().toString();
        if (!FormatUtils.isBlank(url)) {
            DeepLinkRouter.updateConfig(getContext(), Uri.parse(url));
        }
    }

}
