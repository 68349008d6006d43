/*
 * Shows a role's recommended topics as a flow of text links under a title. bindTopics stamps each
 * non-null topic with the book id and a fixed column name and builds one TextView per topic. It
 * also attaches a ViewGroupAdapter that exposes the same list by index for the tracking module.
 * Tapping a topic hands its action URL to DeepLinkRouter through openUrl, and one impression event
 * is reported per bind that has topics. The host must be a BaseActivity, and the title click only
 * acts inside BookRoleDetailActivity.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.widget.viewgroup.ViewGroupAdapter;
import com.jaltelio.QDReader.component.entity.TopicRecommend;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.widget.QDFlowLayout;

import java.util.List;

/**
 *　主题类型
 */
public class BookRoleTopicView extends LinearLayout {

    private LayoutInflater inflater;
    private BaseActivity activity;
    private TopicRecommend topicRecommend;
    private RelativeLayout titleLayout;
    private QDFlowLayout flowLayout;
    private TextView titleText;

    public BookRoleTopicView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        initView();
    }

    public BookRoleTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_book_role_topic, this, true);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        flowLayout = (QDFlowLayout) findViewById(R.id.flow_layout);
        // Both the row spacing and the child spacing are 16dp, converted to pixels.
        flowLayout.setRowSpacing(DensityUtil.dip2px(16F));
        flowLayout.setChildSpacing(DensityUtil.dip2px(16F));

        titleLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (activity != null && activity instanceof BookRoleDetailActivity) {
                    ((BookRoleDetailActivity) activity).showFooter();
                }
            }
        });
    }

    public void bindTopics(long roleId, long bookId, TopicRecommend topicRecommend) {
        this.topicRecommend = topicRecommend;

        if (this.topicRecommend != null) {
            titleText.setText(FormatUtils.isBlank(this.topicRecommend.getTitle()) ? "" : this.topicRecommend.getTitle());
            final List<TopicRecommend.TopicItem> topicList = this.topicRecommend.getTopicList();
            if (topicList != null && topicList.size() > 0) {
                // The adapter reads straight from the captured topicList, so getItem(i) returns
                // the i-th entry, including null entries that were given no view.
                ViewGroupAdapter adapter = new ViewGroupAdapter() {
                    @Override
                    public Object getItem(int index) {
                        return topicItemAt(index);
                    }

                    public TopicRecommend.TopicItem topicItemAt(int position) {
                        return topicList == null ? null : topicList.get(position);
                    }
                };//代码上报模块需要 ，绑定adapter ，此adapter 不必另行赋值
                flowLayout.setAdapter(adapter);
                flowLayout.setVisibility(VISIBLE);
                // Old topic views are removed before the new set is added, so rebinding replaces
                // rather than appends.
                flowLayout.removeAllViews();
                for (final TopicRecommend.TopicItem item : topicList) {
                    // Null entries are skipped and get no view. Each remaining item is stamped
                    // with the book id and the "roletopic" column before its view is created,
                    // matching the column passed to the impression call below.
                    if (item == null) {
                        continue;
                    } else {
                        item.setQDBookId(bookId);
                        item.setCol("roletopic");
                    }
                    final TextView txv = new TextView(activity);
                    // Every topic TextView gets this same id, so looking one up by id inside the
                    // flow layout finds only the first match.
                    txv.setId(R.id.txvTopic);
                    txv.setText(item != null && !FormatUtils.isBlank(item.getTopicName()) ? item.getTopicName() : "");
                    txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                    txv.setTextColor(activity.getColorById(R.color.color_5d78c9));
                    txv.setGravity(Gravity.CENTER);
                    flowLayout.addView(txv);

                    txv.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (item != null) {
                                openUrl(item.getActionUrl());
                            }
                        }
                    });
                }
                // Reported once per bind, after all views are added, with the role id as a string
                // and the same column name as the items.
                AutoTracker.trackImpression(activity.getClass().getSimpleName(), String.valueOf(roleId), "18", null, null, "roletopic", null);
            }
        }
    }

    /**
     * Any exception from parsing or routing the URL is logged and swallowed, so a bad action URL
     * leaves the screen unchanged instead of crashing the click.
     */
    protected void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            DeepLinkRouter.updateConfig(activity, uri);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }


}
