/*
 * A vertical section that shows a titled list of book lists in a RecyclerView, with a header count
 * that leads to the full list. Callers set it up with setTitle, setBookInfo and setBelongTo, then
 * call setData. setData hides the section when it is empty, or otherwise fills the header and
 * builds a fresh adapter. Tapping anywhere on the section opens the more-data screen when the more
 * button is allowed, and onClick handles taps on rows tagged with a list id. The paramId and type
 * from setBookInfo decide which tracking event is sent and are passed to the opened screens.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDCustomHeightRecycleView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter4;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListMoreDataActivity;
import com.jaltelio.QDReader.util.VoteTextUtil;

import java.util.ArrayList;
import java.util.List;

public class RecomBookListRelativeView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ArrayList<RecomBookListSimpleItem> items;
    private QDCustomHeightRecycleView recyclerView;
    private RelativeLayout sectionLayout;
    private TextView titleView;
    private TextView moreView;
    private String title;
    private long paramId;
    private int type;
    /**
     * Total number of lists; above 3, the header shows it as the more label.
     */
    private int count;
    private boolean showTopDivider = false;
    private boolean showBottomDivider = true;
    private boolean showCreatedInfo = true;
    private boolean showMoreBtn = true;
    private String belongTo;

    public RecomBookListRelativeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecomBookListRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.v7_common_relative_vertical_list_view_layout,this);
        findViews();
        // The whole section is clickable and leads to the more list; onMoreClick itself checks
        // showMoreBtn.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick();
            }
        });
    }

    private void findViews() {
        sectionLayout = (RelativeLayout) findViewById(R.id.rlSection);
        titleView = (TextView) findViewById(R.id.tvHeaderTitle);
        moreView = (TextView) findViewById(R.id.tvHeaderMore);
        recyclerView = (QDCustomHeightRecycleView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Focus and nested scrolling are turned off so the list moves with its outer container and
        // does not take focus when it is filled.
        recyclerView.clearFocus();
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setNestedScrollingEnabled(false);
        ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.length_8);
    }

    /**
     * Only stores the title; it appears on the next setData.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws. Call
     * setTitle and setBookInfo first, because updateView reads both.
     */
    public void setData(List<RecomBookListSimpleItem> items) {
        this.items = (ArrayList<RecomBookListSimpleItem>) items;
        updateView();
    }

    private void updateView() {
        // A null or empty list hides the whole section and returns before the adapter is touched.
        if (items == null || items.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        if (titleView != null)
            titleView.setText(title);

        // With count 5, the label shows the formatted 5 plus a suffix string and is visible. With
        // count 3 or less it becomes INVISIBLE, which keeps its space in the header.
        boolean isShowMore = count > 3;
        if (showMoreBtn) {
            moreView.setText(VoteTextUtil.formatInteractionCount(count, getContext())
                    + getContext().getString(R.string.ge));
            moreView.setVisibility(isShowMore ? VISIBLE : INVISIBLE);
        } else {
            moreView.setVisibility(INVISIBLE);
        }

        StringBuilder detectItemMessage = new StringBuilder();
        // A new adapter is made on every update, so the rows reflect the latest items.
        RecomBookListAdapter4 adapter = new RecomBookListAdapter4(getContext(), detectItemMessage.toString());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Row taps need a Long list id in the tag. The detail screen opens first, then one of two
     * events is tracked depending on belongTo; any other belongTo value sends no event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutRoot:
                if (v.getTag() instanceof Long) {
                    openDetail((Long) v.getTag());
                    IdNamePair idExtraPair = new IdNamePair(20161017, String.valueOf(paramId));
                    IdNamePair idExtraPair2 = new IdNamePair(20161023, String.valueOf(v.getTag()));
                    if (QDBookDetailActivity.TAG.equals(belongTo)) {
                        UedasUidLoader.track("qd_E51", false, idExtraPair, idExtraPair2);
                    } else if ("BookLastPageActivity".equals(belongTo)) {
                        UedasUidLoader.track("qd_F95", false, idExtraPair, idExtraPair2);
                    }
                }
                break;
        }
    }

    /**
     * 打开清单详情页面
     */
    private void openDetail(long id) {
        // Types 3 and 6 send the same event with the same extra keys. Type 4 uses a different
        // event and key, and any other type sends nothing before the detail screen opens.
        if (type == 4) {
            UedasUidLoader.track("qd_E54", false, new IdNamePair(20161023, String.valueOf(id)),
                    new IdNamePair(20162014, String.valueOf(paramId)));
        } else if (type == 3) {
            UedasUidLoader.track("qd_E82", false, new IdNamePair(20161023, String.valueOf(id)),
                    new IdNamePair(20162017, String.valueOf(paramId)));
        } else if (type == 6) {
            UedasUidLoader.track("qd_E82", false, new IdNamePair(20161023, String.valueOf(id)),
                    new IdNamePair(20162017, String.valueOf(paramId)));
        }

        Intent intent = new Intent(context, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", id);
        context.startActivity(intent);
    }

    /**
     * 打开对应的列表
     */
    private void onMoreClick() {
        // Does nothing when showMoreBtn is false. Otherwise it tracks an event for type 1, 2, 3, 4
        // or 6 and opens the more-data screen with paramId, type and count as extras.
        if (showMoreBtn) {
            if (type == 1) {
                UedasUidLoader.track("qd_E52", false, new IdNamePair(20161017, String.valueOf(paramId)));

            } else if (type == 4) {
                UedasUidLoader.track("qd_E53", false, new IdNamePair(20162014, String.valueOf(paramId)));

            } else if (type == 2) {
                UedasUidLoader.track("qd_F96", false, new IdNamePair(20161017, String.valueOf(paramId)));

            } else if (type == 6) {
                UedasUidLoader.track("qd_E83", false, new IdNamePair(20162017, String.valueOf(paramId)));

            } else if (type == 3) {
                UedasUidLoader.track("qd_F83", false, new IdNamePair(20162017, String.valueOf(paramId)));

            }

            Intent intent = new Intent(context, RecomBookListMoreDataActivity.class);
            intent.putExtra("Parameter", paramId);
            intent.putExtra("Type", type);
            intent.putExtra("Count", count);
            context.startActivity(intent);
        }
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    /**
     * Must run before setData, because updateView reads count and the click handlers read paramId
     * and type.
     */
    public void setBookInfo(long paramId, int type, int count) {
        this.paramId = paramId;
        this.type = type;
        this.count = count;
    }

    public void setShowCreatedInfo(boolean showCreatedInfo) {
        this.showCreatedInfo = showCreatedInfo;
    }

    public void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    public void setShowMoreBtn(boolean showMoreBtn) {
        this.showMoreBtn = showMoreBtn;
    }

}
