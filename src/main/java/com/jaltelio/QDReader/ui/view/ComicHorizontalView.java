/*
 * Shows up to three comic recommendations in a three-column grid under a title. The section stays
 * hidden until bindData receives a non-empty list. bindData copies the items into recommendItems
 * and installs a fresh adapter that reads that list directly. While binding, the adapter writes
 * the column, position and parent comic id onto each item. Tapping an item opens its detail page,
 * and tapping the rest of the section opens the recommendation list for the bound comicId. The
 * context must be a BaseActivity, because each constructor casts it.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.ComicRecommend;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorReadRecommendActivity;

import java.util.ArrayList;
import java.util.List;

public class ComicHorizontalView extends LinearLayout implements View.OnClickListener {

    TextView titleView;
    TextView moreView;
    View bottomLine;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    BaseActivity activity;
    ComicRecommendAdapter adapter;
    LayoutInflater inflater;
    String column;
    String moreUrl;
    private int itemWidth;
    private int itemHeight;
    private List<ComicRecommend> recommendItems = new ArrayList<>();
    private String comicId;

    /**
     * Writes layout params only when the height actually differs, because setLayoutParams triggers
     * a new layout pass.
     */
    public void setReallyHeight(int reallyHeight) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if(reallyHeight != layoutParams.height){
            layoutParams.height = reallyHeight;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives the column argument of bindData, while the outer view's column field is assigned
     * the title.
     */
    private class ComicRecommendAdapter extends BaseRecyclerAdapter {
        private String column;

        public ComicRecommendAdapter(Context ctx, String column) {
            super(ctx);
            this.column = column;
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        protected int getContentItemCount() {
            // Caps the grid at three cells: 5 items show 3, and 2 items show 2.
            return recommendItems != null ? (recommendItems.size() > 3 ? 3 : recommendItems.size() ) : 0;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_show_comic_horizontal_view,parent,false);
            return new ComicItemViewHolder(view);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if(recommendItems == null || recommendItems.size() <= 0){return;}
            final ComicRecommend item = recommendItems.get(position);
            if(item == null){
                return;
            }
            // These values are written onto the shared item objects, so the same entries in
            // recommendItems carry them from then on.
            item.col = column;
            item.pos = position;
            item.parentComicId = comicId;
            ComicItemViewHolder holder = (ComicItemViewHolder) viewHolder;
            holder.setItem(item);
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进漫画详情
                    DalsaTorDetailActivity.start(activity, item.comicId);
                }
            });
            holder.bindView();
        }

        public ComicRecommend getItemAt(int position)
        {
            return recommendItems == null ? null : recommendItems.get(position);
        }
    }

    private class ComicItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView coverView;
        TextView nameView;
        TextView descView;
        ComicRecommend item;

        public ComicItemViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
            coverView = (ImageView) itemView.findViewById(R.id.horizontal_view_item_cover);

            nameView = (TextView) itemView.findViewById(R.id.horizontal_view_item_name);
            descView = (TextView) itemView.findViewById(R.id.horizontal_view_item_desc);
            // 初始化封面尺寸
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
        }

        public void setItem(ComicRecommend item) {
            this.item = item;
        }

        public void bindView(){
            if(item == null){
                return;
            }
            int defaultCover = R.drawable.defaultcover;
            int radius = 2;//圆角
            // 加载封面
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.COMIC, Long.valueOf(item.comicId),
                    coverView, defaultCover, defaultCover, radius);
            coverView.setTag(item);
            nameView.setText(item.comicName);
            // The total read count is shortened by formatLargeCount and inserted into the
            // ren_kanguo format string.
            descView.setText( String.format(activity.getString(R.string.ren_kanguo), DateFormatUtil.formatLargeCount(item.readAll)));
        }
    }

    public ComicHorizontalView(Context context) {
        super(context);
        // The cast throws ClassCastException for any context that is not a BaseActivity.
        activity = (BaseActivity) context;
        initView();
    }

    public ComicHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_show_audio_horizontal, this, true);
        titleView = (TextView) findViewById(R.id.horizontal_title_text);
        moreView = (TextView) findViewById(R.id.horizontal_more_textview);
        recyclerView = (RecyclerView) findViewById(R.id.horizontal_book_list);
        recyclerView.setNestedScrollingEnabled(false);
        bottomLine = findViewById(R.id.bottom_line);
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        setOnClickListener(this);
        // Starts hidden. Only a non-empty bindData makes the section visible.
        setVisibility(GONE);
        // Screen width minus four length_16 gaps, split into three columns, with covers at a 3:4
        // ratio. For example, a 1080 px screen with a 48 px gap gives (1080 - 192) / 3 = 296 px
        // wide and 296 * 4 / 3 = 394 px high.
        itemWidth = (ScreenUtil.getScreenWidth()-activity.getResources().getDimensionPixelSize(R.dimen.length_16)*4)/3;
        itemHeight = itemWidth*4/3;
    }

    public void bindData(String title, String column, String more, List<ComicRecommend> items, String comicId){
        titleView.setText(title);
        this.moreUrl = more;
        this.column = title;
        this.comicId = comicId;
        // A null or empty list hides the whole section and leaves the previous recommendItems as
        // they were.
        if(items != null && items.size() != 0) {
            recommendItems.clear();
            recommendItems.addAll(items);

            setVisibility(VISIBLE);
            moreView.setVisibility(VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            adapter = new ComicRecommendAdapter(getContext(), column);
            recyclerView.setAdapter(adapter);

            // Items exposed while scrolling are forwarded to the activity along with its simple
            // class name. Each non-empty bind adds another scroll listener.
            recyclerView.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> list) {
                    activity.withList(activity.getClass().getSimpleName(), list);
                }
            }));
        }else{
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the comicId from the last bindData, which is null before any bind.
        Intent intent = new Intent(activity, DalsaTorReadRecommendActivity.class);
        intent.putExtra("ComicId", comicId);
        activity.startActivity(intent);
    }
    /**
     * Returns the live backing list, which the adapter reads directly.
     */
    public List<ComicRecommend> getRecommendItems()
    {
        return recommendItems;
    }
}
