/*
 * Shows a filter screen of the user's book counts and returns the entry the user taps to the
 * caller. onCreate reads the current selection from the intent. loadStatistics then fetches a map
 * of statistic lists on a ThreadPool thread and posts message 1 to the UiHandler, and
 * handleMessage runs showHeader. showHeader fills the all-books row and four grids from the map
 * and highlights the entry that matches the selection. A tap on the row or a grid cell goes
 * through selectStatistics, which sets RESULT_OK with the chosen entry under "statistics" and
 * finishes with a slide-out animation.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookStatisticsManager;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.FeedbackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStatisticsActivity extends BaseActivity implements Handler.Callback
{
    private UiHandler handler;
    private View noGroupBookLayout;
    private View allBookLayout;
    private TextView allBookText;
    private TextView allBookCount;
    private TextView noGroupBookText;
    private TextView noGroupBookCount;
    private GridView myGroupGrid;
    private GridView bookTypeGrid;
    private GridView bookStatusGrid;
    private GridView maleCategoryGrid;
    private GridView femaleCategoryGrid;
    private View maleDivider;
    private View femaleDivider;
    private View tellMeView;
    private CircleProgressBar loadingView;

    /**
     * Written by the background task in loadStatistics and read by showHeader, so it stays null
     * until the load finishes. Keys pick the list for each section: 1 feeds the all-books row, 3
     * bookTypeGrid, 4 bookStatusGrid, 5 maleCategoryGrid and 6 femaleCategoryGrid.
     */
    private Map<Integer, List<BookStatistics>> statisticsMap;
    /**
     * Entry passed in by the caller under "selected_statistics" and may be null, in which case
     * nothing is highlighted. showHeader compares it by type for the all-books row, and
     * StatisticsViewHolder.bind compares it with equals.
     */
    private BookStatistics selectedStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.v7_book_statistics_activity_layout);

        if (toolbar != null)
        {
            toolbar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_bg_no_divide_shape));
            toolbar.setNavigationIcon(R.drawable.v7_ic_guanbi_heise);
        }

        setTitle(R.string.shaixuan);

        selectedStatistics = getIntent().getParcelableExtra("selected_statistics");

        // The handler must exist before loadStatistics runs, because the worker thread posts
        // message 1 to it once the map is ready.
        handler = new UiHandler(this);
        initViews();
        loadStatistics();

        withParams(this, new HashMap());
    }

    @Override
    protected void onDestroy()
    {
        if(handler != null)
        {
            // Dropping pending messages keeps a message 1 that is still queued from running
            // showHeader against a destroyed activity's views.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    private void initViews()
    {
        allBookLayout = findViewById(R.id.rlAllBook);
        allBookText = (TextView) findViewById(R.id.tvAllBookText);
        allBookCount = (TextView) findViewById(R.id.tvAllBookCount);
        noGroupBookLayout = findViewById(R.id.rlNoGroupBook);
        noGroupBookText = (TextView) findViewById(R.id.tvNoGroupBookText);
        noGroupBookCount = (TextView) findViewById(R.id.tvNoGroupBookCount);
        loadingView = (CircleProgressBar) findViewById(R.id.loading);
        myGroupGrid = (GridView) findViewById(R.id.gvMyGroup);
        bookTypeGrid = (GridView) findViewById(R.id.gvBookType);
        bookStatusGrid = (GridView) findViewById(R.id.gvBookStatus);
        maleCategoryGrid = (GridView) findViewById(R.id.gvBookCategoryMale);
        femaleCategoryGrid = (GridView) findViewById(R.id.gvBookCategoryFemale);
        maleDivider = findViewById(R.id.viewDividerAboveMale);
        femaleDivider = findViewById(R.id.viewDividerAboveFemale);
        tellMeView = findViewById(R.id.tvTellMe);
        tellMeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FeedbackHelper.showFeedback(BookStatisticsActivity.this);
            }
        });
    }

    private void loadStatistics()
    {
        // The manager call runs off the calling thread. Its result reaches the views only through
        // message 1, so the views are touched on the handler's thread.
        ThreadPool.getInstance(0).submit(new Runnable()
        {
            @Override
            public void run()
            {
                statisticsMap = BookStatisticsManager.getBookStatistics(QDUserManager.getInstance().getUserId());
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void showHeader()
    {
        // The spinner is hidden even when the map is null, and in that case every row and grid
        // keeps its layout defaults.
        loadingView.setVisibility(View.GONE);
        boolean useSystemFont = PreferenceUtil.getBoolean(AppContext.getContext(),"SWITCH_SYSTEM_FONT");
        if(statisticsMap != null)
        {
            // total stays 0 when key 1 is missing or its list is empty, so the count shows "0" and
            // the row gets no click listener.
            int total = 0;
            List<BookStatistics> temp = statisticsMap.get(1);
            if(temp != null && temp.size() > 0)
            {
                // Only the first entry of the key-1 list feeds the all-books row, and its total is
                // the count shown.
                final BookStatistics first = temp.get(0);
                total = (first!=null)?first.total:0;
                allBookLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectStatistics(first);
                    }
                });

                // Here the highlight matches on type, not on equals as in the grid cells, so any
                // selected entry with the same type as the first entry marks this row.
                if(selectedStatistics!=null  && selectedStatistics.type == first.type)
                {
                    allBookText.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
                    // The typeface swap is skipped when the SWITCH_SYSTEM_FONT preference is on.
                    if (!useSystemFont)
                        allBookText.setTypeface(TypefaceManager.getInstance().getTypeface(4));
                    allBookCount.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
                    allBookLayout.setBackgroundResource(R.drawable.item_bg_fff5f5_corner_3);
                }
                else
                {
                    allBookText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    allBookCount.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    allBookLayout.setBackgroundResource(R.drawable.item_bg_f5f7fa_corner_3);
                }
            }

            allBookCount.setText(String.valueOf(total));
            // Each grid section follows the same pattern. Its list from the map becomes a fresh
            // StatisticsAdapter, and a click passes the tapped list element to selectStatistics. A
            // missing key leaves that grid untouched.
            if(statisticsMap.containsKey(4))
            {
                final List<BookStatistics> items = statisticsMap.get(4);
                if(items != null && items.size() > 0)
                {
                    StatisticsAdapter adapter = new StatisticsAdapter(this);
                    adapter.setItems(items);
                    bookStatusGrid.setAdapter(adapter);
                    bookStatusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                        {
                            selectStatistics(items.get(position));
                        }
                    });
                }
            }

            if(statisticsMap.containsKey(3))
            {
                final List<BookStatistics> items = statisticsMap.get(3);
                if(items != null && items.size() > 0)
                {
                    StatisticsAdapter adapter = new StatisticsAdapter(this);
                    adapter.setItems(items);
                    bookTypeGrid.setAdapter(adapter);
                    bookTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                        {
                            selectStatistics(items.get(position));
                        }
                    });
                }
            }

            // Unlike the type and status grids, the male and female grids and their dividers are
            // hidden when the key is present but its list is null or empty. When the key is
            // absent, their visibility stays as laid out.
            if(statisticsMap.containsKey(5))
            {
                final List<BookStatistics> items = statisticsMap.get(5);
                if(items != null && items.size() > 0)
                {
                    maleCategoryGrid.setVisibility(View.VISIBLE);
                    maleDivider.setVisibility(View.VISIBLE);
                    StatisticsAdapter adapter = new StatisticsAdapter(this);
                    adapter.setItems(items);
                    maleCategoryGrid.setAdapter(adapter);
                    maleCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                        {
                            selectStatistics(items.get(position));
                        }
                    });
                }else
                {
                    maleCategoryGrid.setVisibility(View.GONE);
                    maleDivider.setVisibility(View.GONE);
                }
            }

            if(statisticsMap.containsKey(6))
            {
                final List<BookStatistics> items = statisticsMap.get(6);
                if(items != null && items.size() > 0)
                {
                    femaleCategoryGrid.setVisibility(View.VISIBLE);
                    femaleDivider.setVisibility(View.VISIBLE);
                    StatisticsAdapter adapter = new StatisticsAdapter(this);
                    adapter.setItems(items);
                    femaleCategoryGrid.setAdapter(adapter);
                    femaleCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
                        {
                            selectStatistics(items.get(position));
                        }
                    });
                }else{
                    femaleCategoryGrid.setVisibility(View.GONE);
                    femaleDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Only what == 1 is acted on, and every message is reported as handled by returning true.
        switch (msg.what)
        {
            case 1:
                showHeader();
                break;
        }
        return true;
    }

    class StatisticsAdapter extends BaseAdapter
    {
        /**
         * Read once at construction, so a later preference change only shows in adapters built
         * afterwards.
         */
        boolean useSystemFont;
        private Context context;
        private LayoutInflater inflater;
        private List<BookStatistics> items;

        public StatisticsAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            useSystemFont = PreferenceUtil.getBoolean(AppContext.getContext(),"SWITCH_SYSTEM_FONT");
        }

        public void setItems(List<BookStatistics> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        /**
         * Typed accessor used by getView. It returns null when there are no items and otherwise
         * delegates to List.get, so position must be below getCount.
         */
        public BookStatistics getItemAt(int position)
        {
            return items == null?null:items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a holder is built for each newly inflated row and stored as its
            // tag, and later calls reuse it.
            StatisticsViewHolder holder = null;
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.v7_book_statistics_list_item_layout, parent, false);
                holder = new StatisticsViewHolder(convertView);
                convertView.setTag(holder);
            }else
            {
                holder = (StatisticsViewHolder) convertView.getTag();
            }

            holder.bind(getItemAt(position));

            return convertView;
        }

        class StatisticsViewHolder
        {
            public TextView labelView;
            public TextView countView;

            private View itemView;
            public StatisticsViewHolder(View itemView)
            {
                this.itemView = itemView;
                labelView = (TextView)itemView.findViewById(R.id.tvText);
                countView = (TextView)itemView.findViewById(R.id.tvCount);
            }

            public void bind(BookStatistics statistics)
            {
                // A null entry leaves the row's views showing whatever they held before.
                if(statistics != null)
                {
                    labelView.setText(statistics.label);
                    countView.setText(String.valueOf(statistics.total));
                    // Zero-total entries are dimmed to half alpha with the plain background.
                    // selectStatistics also ignores a tap on them unless their type is 1.
                    if(statistics.total == 0)
                    {
                        this.itemView.setAlpha(0.5f);
                        this.itemView.setBackgroundResource(R.drawable.item_bg_f5f7fa_corner_3_normal);
                    }else
                    {
                        // The highlight uses BookStatistics.equals against the entry passed in
                        // through the intent.
                        if(statistics.equals(selectedStatistics))
                        {
                            labelView.setTextColor(ContextCompat.getColor(BookStatisticsActivity.this, R.color.color_ed424b));
                            if (!useSystemFont)
                                labelView.setTypeface(TypefaceManager.getInstance().getTypeface(4));
                            countView.setTextColor(ContextCompat.getColor(BookStatisticsActivity.this, R.color.color_ed424b));
                            this.itemView.setBackgroundResource(R.drawable.item_bg_fff5f5_corner_3);
                        }
                        else{
                            labelView.setTextColor(ContextCompat.getColor(BookStatisticsActivity.this, R.color.color_3b3f47));
                            countView.setTextColor(ContextCompat.getColor(BookStatisticsActivity.this, R.color.color_3b3f47));
                            this.itemView.setBackgroundResource(R.drawable.item_bg_f5f7fa_corner_3);
                        }
                        // Alpha is reset because a recycled row may have been dimmed for an
                        // earlier zero-total entry.
                        this.itemView.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /**
     * Returns the chosen entry under "statistics" with RESULT_OK and closes the screen.
     */
    private void selectStatistics(BookStatistics statistics)
    {
        // Example: an entry with total 0 and type 3 is ignored and the screen stays open. An entry
        // with total 0 and type 1, or with total 12 and any type, is returned.
        if(statistics.total != 0 || statistics.type == 1)
        {
            Intent intent = new Intent();

            intent.putExtra("statistics", statistics);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applies the slide-out-bottom exit animation on every finish call, with no enter
        // animation for the screen underneath.
        overridePendingTransition(0,
                R.anim.slide_out_bottom);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Turns swipe-back off for this screen.
        return false;
    }
}
