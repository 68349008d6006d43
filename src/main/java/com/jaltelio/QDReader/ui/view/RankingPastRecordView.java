/*
 * Shows one ranking's past-period book list with pull-to-refresh and paging, fetching pages of 20
 * books from RankingApi for the rank type, subtype and period given to the constructor. Pull-down
 * calls loadRecords(true) and load-more calls loadRecords(false); nothing is fetched until
 * loadRecords is first called. Each successful response goes through updateBooks, which keeps one
 * growing list and one adapter for the view's lifetime. The page counter only advances on success,
 * so a failed page is asked for again next time.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.RankingApi;
import com.jaltelio.QDReader.component.entity.RankingBookItem;
import com.jaltelio.QDReader.component.entity.RankingListSubItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RankingBookAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 排行榜往期记录Tab
 *
 */
public class RankingPastRecordView extends QDRefreshLayout {
    private Context context;
    private ArrayList<RankingBookItem> books;

    private int rankType;
    private int rankSubType;

    /**
     * The next page to request, counted from 1. It is reset to 1 on a refresh and incremented
     * after every successful response.
     */
    private int page = 1;
    private int periodType;
    private long periodId;


    private RankingBookAdapter adapter;

    public interface RecordListener{
        void onRecordsLoaded(ArrayList<RankingListSubItem> selectionsList);
    }

    public RankingPastRecordView(Context context,int rankType, int subType, int periodType, long periodId) {
        super(context);
        this.context = context;
        this.rankType = rankType;
        this.rankSubType = subType;
        this.periodType = periodType;
        this.periodId = periodId;

        initListeners();
    }

    private void initListeners() {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(true,null);
            }
        });

        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(false,null);
            }
        });

        recyclerView.addItemDecoration(DividerItemDecoration.create(context, R.color.color_e6ebf2, 70, 16));//设置分隔线
    }

    /**
     * A refresh (requestFiltersToo true) starts again at page 1 and turns load-more back on. Only
     * a refresh hands the returned period selections to listener, and pull-to-refresh passes null,
     * so in that case the selections are dropped.
     */
    public void loadRecords(final boolean requestFiltersToo, final RecordListener listener){
        if(requestFiltersToo){
            page = 1;
            setLoadMoreComplete(false);
        }

        RankingApi.getRankingTimeFilter(context, page,20,rankType,rankSubType, periodType, periodId,
                new RankingApi.RankingCallback() {
                    @Override
                    public void onRankingLoaded(ArrayList<RankingListSubItem> selectionsList, ArrayList<RankingBookItem> books) {
                        updateBooks(requestFiltersToo, books);
                        // A short page marks the end of the list. With pages of 20, page 1
                        // returning 20 books leaves load-more on; page 2 returning 7 turns it off,
                        // while page still moves on to 3.
                        if (books.size() < 20) {
                            setLoadMoreComplete(true);
                        }
                        page++;

                        if (requestFiltersToo) {
                            if (listener!=null){
                                listener.onRecordsLoaded(selectionsList);
                            }
                        }
                    }

                    @Override
                    public void onRankingError(int code, String message) {
                        // An error shows a toast and the layout's error state, and page is left
                        // unchanged, so a retry asks for the same page.
                        QDToast.show(context,message, Toast.LENGTH_LONG);
                        setLoadingError(message);
                    }
                });
    }

    /**
     * The first call only creates the list, so there is nothing to clear. Later refreshes clear
     * the list before appending, while load-more calls just append. The adapter is created and
     * attached once; after that it is given the same list again and told to redraw.
     */
    private void updateBooks(boolean isRefresh,ArrayList<RankingBookItem> items){
        if(books == null){
            books = new ArrayList<>();
        }else if(isRefresh){
            books.clear();
        }
        books.addAll(items);
        if(adapter==null){
            adapter = new RankingBookAdapter(context);
            adapter.setData(books,"","",0);
            setAdapter(adapter);
        }else{
            adapter.setData(books,"","",0);
            adapter.notifyDataSetChanged();
        }
    }
}
