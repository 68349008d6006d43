/*
 * A vertical section that parses up to three book-list entries from a JSON array and shows them
 * under a title row, in a RecyclerView fed by an inner adapter. setBookInfo supplies paramId, type
 * and count. setTitle uses count to decide whether a more label and a title click appear, so it
 * should follow setBookInfo. setData parses and redraws, hiding the section when nothing was
 * parsed. Tapping the title opens the related-lists screen with the same paramId, type and count.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDCustomHeightRecycleView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListRelationActivity;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListViewHolder;
import com.jaltelio.QDReader.util.VoteTextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecomWordsView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView moreText;
    private QDCustomHeightRecycleView recyclerView;
    private String title;
    private long paramId;
    private int type;
    private int count;
    private boolean showTopDivider = false;
    private boolean showBottomDivider = true;
    private String belongTo;
    /**
     * Upper bound on entries; parseItems and the adapter's item count both respect it.
     */
    private int maxCount = 3;
    private ArrayList<RecomBookListSimpleItem> items;

    public RecomWordsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecomWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.recom_words_list_layout,this);
        inflater = LayoutInflater.from(context);
        findViews();
    }

    private void findViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        titleText = (TextView) findViewById(R.id.tvTitle);
        moreText = (TextView) findViewById(R.id.ivMoreBtn);
        recyclerView = (QDCustomHeightRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * With count 8, the more label shows the formatted 8 inside a format string and the title row
     * becomes clickable. With count 3 or less the label is INVISIBLE and no listener is added
     * here.
     */
    public void setTitle(String title) {
        this.title = title;
        boolean isShowMore = count > 3;
        titleText.setText(this.title);
        moreText.setVisibility(isShowMore ? VISIBLE : INVISIBLE);
        if (isShowMore) {
            moreText.setText(getContext().getString(R.string.xx_tiao,
                    VoteTextUtil.formatInteractionCount(count, getContext())));
            titleLayout.setOnClickListener(this);
        }
        titleLayout.setVisibility(VISIBLE);
    }

    public void setData(JSONArray array) {
        parseItems(array);
        updateView();
    }

    /**
     * Only the first maxCount indices are examined. Null or empty objects among them are skipped
     * rather than replaced, so an array of five with index 1 empty yields two items. A null or
     * empty array leaves any earlier items unchanged.
     */
    private void parseItems(JSONArray array) {
        JSONObject object;
        RecomBookListSimpleItem item;
        if (null != array && array.length() != 0) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                if (i < maxCount) {
                    object = array.optJSONObject(i);
                    if (object == null || !(object.length() > 0)) {
                        continue;
                    }
                    item = new RecomBookListSimpleItem(object);
                    items.add(item);
                } else {
                    break;
                }
            }
        }
    }


    /**
     * Sets a new layout manager and adapter on each call, so the list binds the current items.
     */
    private void updateView() {
        if (items == null || items.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RecomWordsAdapter adapter = new RecomWordsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTitle:
                onTitleClick();
                break;
        }
    }

    /**
     * 点击标题打开对应的列表
     */
    private void onTitleClick() {
        // Sends the same tracking event whatever the type, then opens the screen.
        UedasUidLoader.track("qd_E52", false, new IdNamePair(20161017, String.valueOf(paramId)));
        Intent intent = new Intent(context, QDRecomBookListRelationActivity.class);
        intent.putExtra("Parameter", paramId);
        intent.putExtra("Type", type);
        intent.putExtra("Count", count);
        context.startActivity(intent);
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    /**
     * Call this before setTitle, which reads count to decide on the more label.
     */
    public void setBookInfo(long paramId, int type, int count) {
        this.paramId = paramId;
        this.type = type;
        this.count = count;
    }

    public void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    /**
     * Reads the outer items, paramId and inflater directly, so it shows whatever parseItems left
     * in items.
     */
    class RecomWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecomBookListViewHolder) holder, position);
        }

        /**
         * Caps the row count at maxCount.
         */
        @Override
        public int getItemCount() {
            if (items == null || items.size() <= 0)
                return 0;
            else
                return items.size() > maxCount ? maxCount : items.size();
        }

        public void bindItem(RecomBookListViewHolder holder, int position) {
            if (items == null || items.size() <= 0) {
                return;
            }
            holder.setSourceId(paramId);
            // Every row except the last shows a divider; with three items, rows 0 and 1 get one.
            holder.setShowDivider(position == (getItemCount() - 1) ? false : true);
            holder.bind(items.get(position));
        }

        public RecomBookListViewHolder createItem(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout_ attributes from XML are not
            // applied.
            View view = inflater.inflate(R.layout.recom_words_item_view, null);
            return new RecomBookListViewHolder(context, 100, view);
        }
    }
}
