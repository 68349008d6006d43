/*
 * Shows a titled block of up to three related audio items in a three-column grid, and stays hidden
 * until bind receives a non-empty list. bind copies the items into the view's own list, which the
 * inner adapter reads for its count, binding and lookups. bind also records the parent audio id
 * that both click paths use. Tapping the block opens the related-audio list for that id, and
 * tapping a cell opens that audio's detail page. The cover size is computed once in init from the
 * screen width and applied to every cell.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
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
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.AudioRecommendItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioListActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioHorizontalView extends LinearLayout implements View.OnClickListener
{

    /**
     * The context must be a BaseActivity, since it is cast here and used later to start activities
     * and report exposure.
     */
    public AudioHorizontalView(Context context) {
        super(context);
        activity = (BaseActivity)context;
        init();
    }


    public AudioHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        init();
    }

    BaseActivity activity;
    TextView titleText;
    TextView moreText;
    RecyclerView recyclerView;
    LayoutInflater inflater;
    GridLayoutManager layoutManager;
    AudioHorizontalAdapter adapter;
    String location;
    String title;
    /**
     * Owned copy of the last non-empty list passed to bind, which the adapter reads directly.
     */
    private List<AudioRecommendItem> items = new ArrayList<AudioRecommendItem>();
    private int coverSize;
    /**
     * Set by bind, written into each bound item, and used to build the related-audio url on click.
     */
    private long parentAudioId;
    View bottomLine;


    /**
     * Inflates the layout into this view and sets a three-column grid with nested scrolling turned
     * off. Example for coverSize: a 1080px screen with length_16 at 48px gives (1080 - 192) / 3 =
     * 296px per cover.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_show_audio_horizontal, this, true);
        titleText = (TextView) findViewById(R.id.horizontal_title_text);
        moreText = (TextView) findViewById(R.id.horizontal_more_textview);
        recyclerView = (RecyclerView) findViewById(R.id.horizontal_book_list);
        recyclerView.setNestedScrollingEnabled(false);
        bottomLine = findViewById(R.id.bottom_line);
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        setOnClickListener(this);
        this.setVisibility(GONE);
        // Three square covers per row with four horizontal margins
        coverSize = (ScreenUtil.getScreenWidth() - activity.getResources().getDimensionPixelSize(R.dimen.length_16) * 4) / 3;
    }


    /**
     * Changes the list height only when it differs, so repeated calls with the same value do not
     * trigger a relayout.
     */
    public void setReallyHeight(int height){
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if(height != layoutParams.height){
            layoutParams.height = height;
            recyclerView.setLayoutParams(layoutParams);
        }
    }


    /**
     * A null or empty list only hides the block; the title and ids are still updated, but the
     * previous items stay in the list. A non-empty list replaces the items and gets a new adapter
     * built with col, which the adapter writes into each item.
     */
    public void bind(String title, String col, String location, List<AudioRecommendItem> items , long id ) {
        titleText.setText(title);
        this.location = location;
        this.title = title;
        this.parentAudioId = id;

        if (null == items || items.size() == 0) {
            this.setVisibility(GONE);
        } else {
            this.items.clear();
            this.items .addAll(items);
            this.setVisibility(VISIBLE);
            moreText.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);

            adapter = new AudioHorizontalAdapter(getContext(), col);
            recyclerView.setAdapter(adapter);

            // Each batch of exposed items goes to the activity's withList together with the
            // activity's simple class name.
            recyclerView.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> books) {
                    activity.withList(activity.getClass().getSimpleName(), books);
                }
            }));
        }

    }

    @Override
    public void onClick(View v) {
        // Uses the id and title from the last bind; before any bind, the id is 0.
        AudioListActivity.startWithListUrl(activity,parentAudioId,title,Urls.getRelateAudioUrl(parentAudioId));
    }

    /**
     * Returns the internal list itself rather than a copy, so callers see later changes from bind.
     */
    public List<AudioRecommendItem> getRecommendItems() {
        return items;
    }


    /**
     * Reads the enclosing view's items, inflater, parentAudioId and activity directly instead of
     * keeping its own data.
     */
    private class AudioHorizontalAdapter extends BaseRecyclerAdapter {

        private String column;

        @Override
        public Object getItem(int position) {
            return getAudioItem(position);
        }

        public AudioHorizontalAdapter(Context context, String column) {
            super(context);
            this.column = column;
        }

        @Override
        protected int getContentItemCount() {
            // Caps the grid at three cells: 5 items give 3, 2 items give 2, and a null list gives
            // 0.
            return items != null ? items.size() >3?3:items.size() : 0;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_show_audio_horizontal_view, parent, false);
            return new AudioItemViewHolder(view);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (items == null || items.size() <= 0)
                return;
            final AudioRecommendItem item = items.get(position);
            if (null == item) {
                return;
            }
            // Stamps the shared item object with its cell position, column and parent id before
            // the holder binds it.
            item.setPos(position);
            item.setCol(column);
            item.setParentAudioId(parentAudioId);
            ((AudioItemViewHolder) holder).bindItem(item);
            ((AudioItemViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail page for this cell's audio id.
                    QDAudioDetailActivity.start(activity,item.getAdid());
                }
            });
            ((AudioItemViewHolder) holder).bindData();
        }


        /**
         * Returns null only when there is no list; an index past the end throws, as List.get does.
         */
        public AudioRecommendItem getAudioItem(int position) {
            return items == null ? null : items.get(position);
        }

    }


    private class AudioItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, descText, playCountText;
        ImageView cover;
        RelativeLayout rootLayout;
        RelativeLayout playCountLayout;
        AudioRecommendItem item;

        /**
         * Sizes the cover to coverSize in both directions so it is square, and gives the
         * play-count strip the same width.
         */
        public AudioItemViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
            cover = itemView.findViewById(R.id.horizontal_view_item_cover);
            nameText = itemView.findViewById(R.id.horizontal_view_item_name);
            descText = itemView.findViewById(R.id.horizontal_view_item_desc);
            playCountLayout = itemView.findViewById(R.id.playCountLayout);
            playCountText = itemView.findViewById(R.id.tvPlayCount);

            cover.getLayoutParams().width = coverSize;
            cover.getLayoutParams().height = coverSize;

            playCountLayout.getLayoutParams().width = coverSize;
        }


        /**
         * Only stores the item; bindData must run after it to fill the views.
         */
        public void bindItem(AudioRecommendItem item) {
            this.item = item;
        }


        /**
         * Does nothing until bindItem has set an item. The cover is loaded by audio id, and the
         * cover view is tagged with its item.
         */
        public void bindData() {
            if (item != null) {
                TextViewUtil.applyRegularFont(playCountText);
                GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.AUDIO_SQUARE, item.getAdid(), cover, R.drawable.defaultcover, R.drawable.defaultcover, 2);
                cover.setTag(item);
                nameText.setText(item.getAudioName());
                descText.setText(item.getAuthorName());
                playCountText.setText(NumberFormatUtil.formatCount(item.getReadAll()));

            }
        }
    }
}
