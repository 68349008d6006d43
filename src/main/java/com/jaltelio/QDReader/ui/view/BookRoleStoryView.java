/*
 * Shows a role's story timeline section: a title bar with a count, a horizontal list of story
 * items drawn by RoleStoryTimelineAdapter, and an empty-state message. The context is cast to
 * BaseActivity in both constructors, so the view fails to construct in any other context. setData
 * stores bookId, roleId and storyInfo, then either fills the list and count or shows the empty
 * layout. A title tap opens QDRoleStoryDetailActivity with the stored ids and is only enabled when
 * stories exist.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.StoryItem;
import com.jaltelio.QDReader.component.entity.RoleStoryInfo;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDRoleStoryDetailActivity;
import com.jaltelio.QDReader.ui.adapter.RoleStoryTimelineAdapter;

import java.util.List;

/**
 * 剧情线
 */

public class BookRoleStoryView extends LinearLayout {
    private RecyclerView storyList;
    private RelativeLayout emptyLayout;
    private TextView moreText;
    private TextView titleText;
    private TextView emptyText;
    private RoleStoryTimelineAdapter storyAdapter;
    private RelativeLayout titleLayout;
    private BaseActivity activity;
    private long bookId;
    private long roleId;
    private LayoutInflater inflater;
    private RoleStoryInfo storyInfo;

    public BookRoleStoryView(Context context) {
        super(context);
        this.activity = (BaseActivity) context;
        initView();
    }

    public BookRoleStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_book_history_tag, this, true);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        storyList = (RecyclerView) findViewById(R.id.recycler_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        moreText = (TextView) findViewById(R.id.tv_more);
        titleText = (TextView) findViewById(R.id.tv_title);
        emptyText = (TextView) findViewById(R.id.tvEmpty);

        storyAdapter = new RoleStoryTimelineAdapter(activity);
        storyList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        storyList.setAdapter(storyAdapter);

        SpannableString span = new SpannableString(activity.getResources().getString(R.string.nodashiji_kuailaitougao));

        // Colors from character 6 to the end of the string; a string shorter than 6 characters
        // makes setSpan throw.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#5D78C9")), 6, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(span);
        emptyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty text only acts when the host is a BookRoleDetailActivity.
                if (activity instanceof BookRoleDetailActivity) {
                    ((BookRoleDetailActivity) activity).showHeader();
                }
            }
        });

        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read at tap time, so they are the latest ones from setData, or 0
                // before setData is called.
                QDRoleStoryDetailActivity.start(activity, bookId, roleId);
            }
        });
    }

    public void setData(long bookId, long roleId, RoleStoryInfo storyInfo) {
        this.storyInfo = storyInfo;
        this.bookId = bookId;
        this.roleId = roleId;
        // A null storyInfo still overwrites the stored ids but leaves the displayed content
        // unchanged.
        if (storyInfo != null) {
            storyAdapter.setIds(this.bookId, this.roleId);
            titleText.setText(FormatUtils.isBlank(storyInfo.getTitle()) ? "" : storyInfo.getTitle());

            List<StoryItem> storyItems = storyInfo.getStoryItems();
            if (storyItems != null && storyItems.size() > 0) {
                emptyLayout.setVisibility(GONE);
                storyList.setVisibility(VISIBLE);
                StringBuffer sb = new StringBuffer();
                // The count comes from getStoryCount rather than from the list size; 12 gives "12"
                // followed by the R.string.xiang text.
                sb.append(this.storyInfo.getStoryCount()).append(activity.getString(R.string.xiang));
                moreText.setText(sb.toString());
                storyAdapter.setStories(storyItems);
                storyAdapter.notifyDataSetChanged();
                titleLayout.setEnabled(true);
            } else {
                moreText.setText("");
                // Clears every compound drawable on the count text, and the non-empty branch does
                // not put them back.
                moreText.setCompoundDrawables(null, null, null, null);
                titleLayout.setEnabled(false);
                emptyLayout.setVisibility(VISIBLE);
                storyList.setVisibility(GONE);
            }
        }
    }
}
