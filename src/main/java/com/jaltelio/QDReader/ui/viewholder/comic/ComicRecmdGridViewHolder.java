/*
 * Binds one comic recommendation column into a card that has a title row and a nested
 * RecyclerView. The inherited item, viewType and source must be set before bindData runs. bindData
 * fills the list through one reused ComicBookListAdapter2 and wires the title row to open either
 * the comic ranking or the column detail screen. It also attaches a scroll listener that reports
 * exposed items to the hosting BaseActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareItemDetailActivity;
import com.jaltelio.QDReader.ui.activity.RankingActivity;
import com.jaltelio.QDReader.ui.adapter.ComicBookListAdapter2;

import java.util.ArrayList;

public class ComicRecmdGridViewHolder extends ComicBaseHolder
{
    private Context context;
    public RecyclerView recyclerView;
    private ComicBookListAdapter2 adapter;
    private TextView titleView;
    private TextView moreView;
    private int pageType;
    private View titleLayout;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Views are looked up once here so every later bind reuses them. The passed context, not
     * itemView's, is kept for adapters, resources and screen starts.
     */
    public ComicRecmdGridViewHolder(Context context, View itemView, int pageType, String source)
    {
        super(itemView, source);

        this.context = context;
        this.pageType = pageType;
        titleView = (TextView) itemView.findViewById(R.id.group_title);
        moreView = (TextView) itemView.findViewById(R.id.more);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.gridView);
        titleLayout = itemView.findViewById(R.id.titleLayout);
    }

    @Override
    public void bindData()
    {
        // When the list is null or empty only the title is set, and the card keeps whatever
        // more-label, enabled state, adapter and listeners an earlier bind left.
        ArrayList<ComicBookItem> items = item.getComicSqureRecmdItems();
        titleView.setText(item.getName());
        TextViewUtil.applyRegularFont(titleView);
        if (items != null && items.size() > 0)
        {
            // A column whose list already holds its total has nothing more to open. For example, 6
            // items of total 6 hides the label (INVISIBLE keeps its space) and disables the row
            // and the card, while 6 of 20 shows it and enables both.
            if (items.size() == item.total)
            {
                moreView.setVisibility(View.INVISIBLE);
                titleLayout.setEnabled(false);
                itemView.setEnabled(false);
            }
            else
            {
                moreView.setVisibility(View.VISIBLE);
                itemView.setEnabled(true);
                titleLayout.setEnabled(true);
            }
            // viewType 1 gives a single vertical list with no gap under the title. Any other value
            // is the grid's column count, so 3 gives three columns, and GridLayoutManager needs it
            // to be at least 1.
            if (viewType == 1)
            {
                ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).bottomMargin = 0;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
            else
            {
                recyclerView.setLayoutManager(new GridLayoutManager(context, viewType));
            }
            // The adapter is created on the first bind and refed on later binds, so a recycled
            // holder keeps one adapter. It is still set on the RecyclerView each time, since the
            // layout manager was just replaced.
            if (adapter == null)
            {
                adapter = new ComicBookListAdapter2(context, items, viewType, pageType, item.getId());
            }
            else
            {
                adapter.setData(items, viewType, pageType, item.getId());
            }
            recyclerView.setAdapter(adapter);

            // Each bind replaces the previous click listener. It reads item when clicked, so it
            // always acts on the column bound last.
            titleLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (item != null)
                    {
                        if (viewType == 1)  //更多漫画
                        {
                            // Type 1 opens the comic ranking with fixed arguments and always logs
                            // the square event. Other types open this column's detail, logging the
                            // square event when pageType is 0 and the free-comic event for any
                            // other value.
                            UedasUidLoader.track("qd_C_comicsquare_column_more",false, new IdNamePair(20162018, item.getId()+""));
                            RankingActivity.start(context, context.getResources().getString(R.string.rank_comic_title), QDBookType.COMIC.getValue(), 0, -1L);
                        }
                        else
                        {
                            IdNamePair pair = new IdNamePair(20162018, item.getId()+"");
                            if (pageType == 0)  //漫画广场
                            {
                                UedasUidLoader.track("qd_C_comicsquare_column_more",false, pair);
                            }
                            else //免费漫画
                            {
                                UedasUidLoader.track("qd_P_freecomic_column_more",false, pair);
                            }
                            DalsaTorSquareItemDetailActivity.start(context, item.getId(), item.getName());
                        }
                    }
                }
            });
            // The scroll listener of the previous bind is removed before a new one is added, so a
            // holder that is rebound many times keeps a single listener. Items shown by scrolling
            // are reported only when the context is a BaseActivity.
            if (scrollListener != null)
            {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            // Exposed items are reported under this holder's source.
            scrollListener = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> list) {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).withList(source, list);
                }
            });
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
}
