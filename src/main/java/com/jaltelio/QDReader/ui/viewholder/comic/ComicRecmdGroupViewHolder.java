/*
 * Binds a comic recommendation column whose first book is shown as a large featured card and whose
 * other books fill a grid. On every bind the featured card is inflated anew into the GroupLayout,
 * while the grid reuses one ComicBookListAdapter2. Both read the inherited item, viewType and
 * pageType. A click on the featured card opens that book's detail, a click on the title row can
 * open the column detail, and grid scrolling reports exposed items to the hosting BaseActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareItemDetailActivity;
import com.jaltelio.QDReader.ui.adapter.ComicBookListAdapter2;

import java.util.ArrayList;

public class ComicRecmdGroupViewHolder extends ComicBaseHolder
{
    private Context context;
    public RecyclerView recyclerView;
    private TextView titleView;
    private TextView moreView;

    private GroupLayout groupLayout;
    private LayoutInflater inflater;
    private int pageType;
    private ComicBookListAdapter2 gridAdapter;
    private View titleLayout;
    /**
     * The featured cover size is computed once in the constructor and applied on every bind.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private RecyclerViewScrollListener scrollListener;

    public ComicRecmdGroupViewHolder(View itemView, int pageType, String source)
    {
        super(itemView, source);
        context = itemView.getContext();
        this.pageType = pageType;
        inflater = LayoutInflater.from(context);

        titleView = (TextView) itemView.findViewById(R.id.group_title);
        groupLayout = (GroupLayout)itemView.findViewById(R.id.layoutContainer);
        moreView = (TextView) itemView.findViewById(R.id.more);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.gridView);
        groupLayout.setVisibility(View.VISIBLE);
        titleLayout = itemView.findViewById(R.id.titleLayout);
        // The adapter reads item when it is called, so it follows whatever column was bound last.
        // It returns null while the list is null, and an index past the list's end throws from
        // ArrayList.get.
        groupLayout.setAdapter(new GroupAdapter()
        {
            public Object getItemAt(int i)
            {
                return getItem(i);
            }

            public ComicBookItem getItem(int i)
            {
                return (item.getComicSqureRecmdItems() == null) ? null : item.getComicSqureRecmdItems().get(i);
            }

        });

        // The cover spans the screen less a 16-unit margin on each side, at a 2:1 ratio. For
        // example, a 1080 px screen with a 48 px margin gives 984 by 492.
        itemWidth = AppConfig.getInstance().getScreenWidth()- context.getResources().getDimensionPixelSize(R.dimen.length_16) * 2;
        itemHeight = itemWidth / 2;
    }

    @Override
    public void bindData()
    {
        ArrayList<ComicBookItem> items = item.getComicSqureRecmdItems();
        titleView.setText(item.getName());
        TextViewUtil.applyRegularFont(titleView);
        if (items != null && items.size() > 0)
        {
            // The more label is hidden and the card disabled only when the list already holds the
            // column's total, e.g. 5 of 5. With 5 of 12 it shows and the card is enabled.
            if (items.size() == item.total)
            {
                moreView.setVisibility(View.INVISIBLE);
                itemView.setEnabled(false);
            }
            else
            {
                moreView.setVisibility(View.VISIBLE);
                itemView.setEnabled(true);
            }
            // Clearing first keeps exactly one featured card in the container, however often the
            // holder is rebound.
            groupLayout.removeAllViews();
            final ComicBookItem bookItem = items.get(0);
            View view = inflater.inflate(R.layout.item_comic_item_21, groupLayout, false);
            ImageView coverImg = (ImageView) view.findViewById(R.id.comicCover);
            TextView nameTv = (TextView) view.findViewById(R.id.comicName);
            TextView introTv = (TextView) view.findViewById(R.id.comicIntro);
            TextView extraTv = (TextView) view.findViewById(R.id.comicExtra);
            nameTv.setText(bookItem.getComicName());
            introTv.setText(bookItem.getIntro());
            groupLayout.addView(view);
            // The size is forced on the inflated cover's params after adding, so the precomputed
            // 2:1 box applies whatever the layout file says.
            coverImg.getLayoutParams().width = itemWidth;
            coverImg.getLayoutParams().height = itemHeight;
            // The section count is formatted and given a suffix, then joined with author, category
            // and extra tag. If the joined text is blank, the extra line is GONE and takes no
            // space.
            String updateText = NumberFormatUtil.formatCount(bookItem.SectionCount) + context.getResources().getString(R.string.hua);
            String extraText = DateFormatUtil.joinNonBlank(bookItem.Author,bookItem.CategoryName,updateText,bookItem.ExtraTag);
            if (FormatUtils.isBlank(extraText))
            {
                extraTv.setVisibility(View.GONE);
            }
            else
            {
                extraTv.setVisibility(View.VISIBLE);
                extraTv.setText(extraText);
            }

            GlideLoaderUtil.loadWithPlaceholder(coverImg, bookItem.getCoverUrl(), R.drawable.v693_comic_square_cover_2_1, R.drawable.v693_comic_square_cover_2_1);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click sends two events with the same name, one carrying the column id and
                    // one carrying the book id. The name depends on pageType, 0 for the square and
                    // any other value for free comics.
                    String cmId = String.valueOf(bookItem.CmId);
                    IdNamePair itemPair = new IdNamePair(20162018,item.getId()+"");
                    IdNamePair cmIdPair = new IdNamePair(20161017,cmId);
                    if (pageType == 0)  //漫画广场
                    {
                        UedasUidLoader.track("qd_C_comicsquare_column_click",false,itemPair);
                        UedasUidLoader.track("qd_C_comicsquare_column_click",false,cmIdPair);
                    }
                    else //免费漫画
                    {
                        UedasUidLoader.track("qd_P_freecomic_column_bclick",false, itemPair);
                        UedasUidLoader.track("qd_P_freecomic_column_bclick",false,cmIdPair);
                    }
                    DalsaTorDetailActivity.start(context, String.valueOf(bookItem.CmId));
                }
            });

            // The grid gets every book except index 0, so the featured book is not repeated. With
            // a single book the grid adapter gets an empty list.
            ArrayList<ComicBookItem> items2 = item.getComicSqureRecmdItems();
            ArrayList<ComicBookItem> recmds = new ArrayList<ComicBookItem>();
            for (int i = 0, size = items2.size(); i < size; i++)
            {
                if (i != 0)
                {
                    recmds.add(items2.get(i));
                }
            }
            if (items2.isEmpty())
            {
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                // viewType is the grid's column count and must be at least 1. A fresh layout
                // manager is set on each bind, and the adapter is then refed or created once.
                recyclerView.setLayoutManager(new GridLayoutManager(context, viewType));
                if (gridAdapter == null)
                {
                    gridAdapter = new ComicBookListAdapter2(context, recmds, viewType, pageType, item.getId());
                }
                else
                {
                    gridAdapter.setData(recmds, viewType, pageType, item.getId());
                }
                recyclerView.setAdapter(gridAdapter);

                // The title click is wired only in this branch. View types 4 and 1 open the column
                // detail after tracking, and any other view type only tracks.
                titleLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (item != null)
                        {
                            IdNamePair pair = new IdNamePair(20162018,item.getId()+"");
                            if (pageType == 0)  //漫画广场
                            {
                                UedasUidLoader.track("qd_C_comicsquare_column_more",false, pair);
                            }
                            else //免费漫画
                            {
                                UedasUidLoader.track("qd_P_freecomic_column_more",false, pair);
                            }
                            if (item.getViewType() == 4)
                            {
                                DalsaTorSquareItemDetailActivity.start(context, item.getId(), item.getName());
                            }
                            else if (item.getViewType() == 1)
                            {
                                DalsaTorSquareItemDetailActivity.start(context, item.getId(), item.getName());
                            }
                        }
                    }
                });
                // The previous scroll listener is removed before a new one is added on every bind,
                // so a holder that is rebound many times keeps only one listener.
                if (scrollListener != null)
                {
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                // Exposed grid items are reported under this holder's source to the hosting
                // activity.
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
}
