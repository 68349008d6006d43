/*
 * Renders a role's tag section: a title, a count label and a flow of tag chips, or an empty-state
 * prompt when there are no tags. The constructors cast the context to BaseActivity and inflate the
 * layout once. bindRoleTags then rebuilds the chips on every call, clearing the flow layout first
 * so that rebinding never stacks duplicates. Clicks on the empty prompt, the title, the add button
 * and each chip go to the host and do nothing unless it is a BookRoleDetailActivity. The optional
 * leading user chip instead launches RoleTagCreateActivity.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookRoleTag;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.activity.RoleTagCreateActivity;
import com.jaltelio.QDReader.ui.widget.QDFlowLayout;

import java.util.ArrayList;

/**
 *　标签view
 */
public class BookRoleTagView extends LinearLayout {


    private LayoutInflater inflater;
    private BookRoleTag roleTag;
    private BaseActivity activity;
    private RelativeLayout titleLayout;
    private QDFlowLayout flowLayout;
    private RelativeLayout addTagLayout;
    private RelativeLayout emptyLayout;
    private TextView moreText;
    private TextView titleText;
    private TextView emptyText;
    private long roleId;
    private long bookId;

    public BookRoleTagView(Context context) {
        super(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException. The string and
        // colour lookups and all click forwarding below depend on this reference.
        activity = (BaseActivity)context;
        initView();
    }

    public BookRoleTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity)context;
        initView();
    }

    /**
     * Inflates with this view as the attached root, so the findViewById calls below search the
     * inflated children. The dp spacing is converted to pixels: 12dp between rows and 8dp between
     * chips.
     */
    private void initView() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_book_role_tag, this, true);
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
        flowLayout = (QDFlowLayout)findViewById(R.id.flow_layout);
        addTagLayout = (RelativeLayout)findViewById(R.id.add_tag_layout);
        emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
        moreText = (TextView)findViewById(R.id.tv_more);
        titleText = (TextView)findViewById(R.id.tv_title);
        emptyText = (TextView)findViewById(R.id.tvEmpty);
        flowLayout.setRowSpacing(DensityUtil.dip2px(12F));
        flowLayout.setChildSpacing(DensityUtil.dip2px(8F));

        SpannableString spannableString = new SpannableString(activity.getResources().getString(R.string.notag_kuailaitianjia));
        // Only the characters from index 5 to the end take the parsed colour, so the first five
        // characters of the prompt keep the default colour. The string resource must be at least
        // five characters long for setSpan to accept the range.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5D78C9")), 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(spannableString);

        emptyText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (activity != null && activity instanceof BookRoleDetailActivity) {
                    ((BookRoleDetailActivity)activity).showLoadingMore();
                }
            }
        });

        titleLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (activity != null && activity instanceof BookRoleDetailActivity) {
                    ((BookRoleDetailActivity)activity).showFooter();
                }
            }
        });

    }

    /**
     * tagView 绑定数据
     * @param bid
     * @param roleId
     * @param tag
     */
    public void bindRoleTags(long bid, long roleId, BookRoleTag tag) {
        // The ids are stored before the null check, so later clicks (such as the user chip) see
        // the latest role id. A null tag returns early and leaves whatever was shown before
        // untouched.
        this.roleTag = tag;
        this.roleId = roleId;
        this.bookId = bid;
        if (this.roleTag == null) return;

        titleText.setText(FormatUtils.isBlank(this.roleTag.Title)?"":this.roleTag.Title);
        final ArrayList<RoleTagItem> tagItems = this.roleTag.Items;
        if (tagItems != null && tagItems.size() > 0) {
            emptyLayout.setVisibility(GONE);
            flowLayout.setVisibility(VISIBLE);
            addTagLayout.setVisibility(VISIBLE);
            StringBuffer sb = new StringBuffer();
            // The label is TotalCount followed by a unit string, for example 12 plus that suffix.
            // It comes from TotalCount, not from the size of Items, so it can differ from the
            // number of chips drawn.
            sb.append(String.valueOf(this.roleTag.TotalCount)).append(this.activity.getString (R.string.ge));
            moreText.setText(sb.toString());
            // Clearing here is what keeps repeated binds from appending a second set of chips.
            flowLayout.removeAllViews();

            // A positive UserCount adds one extra chip ahead of the tag chips. Its click reads
            // BookRoleTagView.this.roleId at click time, so it uses the role id from the most
            // recent bind.
            if (this.roleTag.UserCount > 0) {
                final View contentView = inflater.inflate(R.layout.item_user_role_tag_for_detail, null);
                contentView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        RoleTagCreateActivity.launch(activity,BookRoleTagView.this.roleId);
                    }
                });
                flowLayout.addView(contentView);
            }
            for(final RoleTagItem tagItem : tagItems) {
                final View contentView = inflater.inflate(R.layout.item_role_tag_for_detail, null);
                final TextView tagNameTxv = (TextView) contentView.findViewById(R.id.tv_tag_name);
                final TextView zanTxv = (TextView) contentView.findViewById(R.id.tv_zan_count);
                ImageView zanImv = (ImageView) contentView.findViewById(R.id.iv_zan);
                tagNameTxv.setText(FormatUtils.isBlank(tagItem.getTagName()) ? "" : tagItem.getTagName());
                zanTxv.setText(String.valueOf(tagItem.getLikes()));
                // Only a like status of exactly 1 selects the highlighted colour and icon; any
                // other value falls back to the grey variants. The same test is repeated for the
                // name, the count and the icon so the three stay consistent.
                tagNameTxv.setTextColor(tagItem.getLikeStatus()== 1 ? this.activity.getColorById(R.color.color_ed424b) : this.activity.getColorById(R.color.color_838a96));
                zanTxv.setTextColor(tagItem.getLikeStatus()== 1 ? this.activity.getColorById(R.color.color_ed424b) : this.activity.getColorById(R.color.color_838a96));
                zanImv.setImageResource(tagItem.getLikeStatus()== 1 ? R.drawable.v7_ic_zan2_hongse : R.drawable.v7_ic_zan2_huise);
                flowLayout.addView(contentView);
                // Each listener captures its own chip's tagItem and passes the clicked view and
                // that item to the activity.
                contentView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (activity != null && activity instanceof BookRoleDetailActivity) {
                            ((BookRoleDetailActivity)activity).likeTag(v, tagItem);
                        }
                    }
                });
            }

            addTagLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (activity != null && activity instanceof BookRoleDetailActivity) {
                        ((BookRoleDetailActivity)activity).showLoadingMore();
                    }
                }
            });

        }else {
            // Null or empty Items switches to the empty state: the count's compound drawables and
            // text are cleared and only the empty layout stays visible. The old chips remain
            // inside the hidden flow layout.
            moreText.setCompoundDrawables(null, null, null, null);
            moreText.setText("");
            emptyLayout.setVisibility(VISIBLE);
            flowLayout.setVisibility(GONE);
            addTagLayout.setVisibility(GONE);
        }
    }
}
