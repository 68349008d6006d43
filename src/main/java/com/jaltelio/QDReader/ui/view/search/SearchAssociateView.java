/*
 * Shows the suggestion list while the user types a search keyword, by combining local and online
 * results into one RecyclerView. setKeyWordAndSearch starts a chain of calls. The presenter
 * searches local books and hands them back through showResults, and that always starts an online
 * search. The online results come back through showRawResult, showTopResults and appendResults.
 * showEmpty or hideEmpty then rebuild displayList from the three result lists and refresh the
 * adapter. The calling page, given as fromPage, decides which items are kept. Book-list pages and
 * the hongbao page filter results, and every other page keeps all of them.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchResultAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.contract.SearchResultContract;
import com.jaltelio.QDReader.ui.presenter.SearchPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchAssociateView extends RelativeLayout implements SearchResultAdapter.OnMoreClickListener, SearchResultContract.SearchResultView2 {

    private SearchResultAdapter adapter;
    private List<SearchItem> displayList = new ArrayList<>();//联想+结果搜索+作品搜索结果集合
    private List<SearchItem> associateList = new ArrayList<>();//联想词搜索结果
    private List<SearchItem> bookList = new ArrayList<>();//作品搜索结果
    /**
     * Extra results from appendResults. Only the first entry is shown, placed between the
     * associate words and the book results.
     */
    private List<SearchItem> searchItemList = new ArrayList<>();

    /**
     * The calling page's class name. It stays empty with the XML constructor, so both page flags
     * are false there.
     */
    private String fromPage = "";
    private String keyWord = "";
    private int searchContentType;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Assigned only in setPresenter. requestSearch, showResults and showRawResult use it directly.
     */
    private SearchPresenter presenter;

    private QDRefreshLayout refreshLayout;
    private boolean isBookListAddBook = false, isHongBaoPage = false;


    public SearchAssociateView(Context context, String fromPage) {
        super(context);
        this.context = context;
        this.fromPage = fromPage;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public SearchAssociateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView(){

        setBackgroundColor(Color.WHITE);
        // The instance is not kept here. The presenter field is filled only when setPresenter is
        // called.
        new SearchPresenter(context, this);

        // Depends on fromPage already being assigned, which the two-argument constructor does
        // before calling initView.
        isBookListAddBook = "QDRecomBookListAddBookActivity".equals(fromPage) || "QDBookListAddBookActivity".equals(fromPage);
        isHongBaoPage = SendHourHongBaoActivity.class.getSimpleName().equals(fromPage);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        View view = inflater.inflate(R.layout.search_associate_view, this, true);
        refreshLayout = (QDRefreshLayout) view.findViewById(R.id.recycler_view);
        refreshLayout.setProgressPosition(DensityUtil.dp2px(20f));
        // Refresh and load-more are off, so each keyword shows a single batch of rows.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);

        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> exposedItems) {
                // Exposures are reported only for Activity contexts, with the context then cast to
                // BaseActivity. They are tagged with the activity's simple class name plus
                // "_Associate".
                if (SearchAssociateView.this.context instanceof Activity){
                    ((BaseActivity)SearchAssociateView.this.context).withList(((BaseActivity)SearchAssociateView.this.context).getSimpleClassName() + "_Associate", exposedItems);
                }
            }
        }));

    }

    /**
     * Stores the keyword first, because the later callbacks, tracking and the adapter all read the
     * keyWord field.
     */
    public void setKeyWordAndSearch(String key) {
        keyWord = key;
        requestSearch(key);
    }

    public void reset() {
    }

    public void setSearchContentType(int type) {
        searchContentType = type;

    }

    public void setKeyWord(String str) {
        keyWord = str;
    }
    @Override
    public void setPresenter(SearchResultContract.SearchResultPresenter presenter) {
        this.presenter = (SearchPresenter) presenter;
    }

    private void requestSearch(final String key) {
        // Sets the no-data text and image before every search, so an empty result shows them.
        refreshLayout.setEmptyViewInfo(context.getString(R.string.search_no_data_txt1), R.drawable.v7_recombooklist, false);
        presenter.searchLocalBooks(key);
    }

    @Override
    public void showResults(List<SearchItem> itemList) {
        // Cleared even when itemList is empty, so associate words from an earlier keyword never
        // remain.
        associateList.clear();
        if (itemList.size() > 0) {
            for (int i = 0, size = itemList.size(); i < size; i++ )
            {
                SearchItem searchItem = itemList.get(i);
                //截取书单online带来的type
                if (isBookListAddBook)
                {
                    if ("qd".equals(searchItem.BookType))
                    {
                        associateList.add(searchItem);
                    }
                }
                else if (isHongBaoPage)
                {
                    associateList.add(searchItem);
                }
                else
                {
                    associateList.add(searchItem);
                }
            }
        }
        // The online search runs after every local result, even an empty one. It uses the stored
        // keyWord and searchContentType.
        presenter.searchOnline(keyWord, searchContentType);
    }

    @Override
    public void showRawResult(final JSONObject json) {
        // Sends the raw JSON back to the presenter to parse, along with the current keyword and
        // content type.
        presenter.handleSearchResponse(json, keyWord , searchContentType);
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showTopResults(List<SearchItem> searchItemList) {
        if (bookList != null && bookList.size() > 0) {
            bookList.clear();
        }

        if (bookList != null && searchItemList != null) {

            if (searchItemList.size() > 0)
            {
                SearchItem searchItem;
                for (int i = 0, length = searchItemList.size(); i < length; i++)
                {
                    searchItem = searchItemList.get(i);
                    if (isBookListAddBook)
                    {
                        if (searchItem.Type == 1)
                        {
                            bookList.add(searchItem);
                        }
                    }
                    else if (isHongBaoPage)
                    {//HARD CODE
                        if (searchItem.Type == 1 || searchItem.Type == 18 || searchItem.Type == 19)
                        {
                            bookList.add(searchItem);
                        }
                    }
                    else
                    {
                        bookList.add(searchItem);
                    }
                }
                //推荐穿透的处理
                trackAlgInfo(bookList);
            }
            if (searchItemList.size() > 0)
            {
                // Tracked once for each non-empty response, even when the page filter removed
                // every item.
                UedasUidLoader.track("qd_P_Searchassociate_inresult" , false , new IdNamePair(20161025, keyWord));
            }
        }
    }

    @Override
    public void appendResults(List<SearchItem> itemList) {
        // Replaced on each call. On the hongbao and book-list pages it stays empty, so
        // buildDisplayList adds no row from it.
        if (searchItemList != null && searchItemList.size() > 0) {
            searchItemList.clear();
        }

        if (searchItemList != null && itemList != null && !isHongBaoPage && !isBookListAddBook) {
            searchItemList.addAll(itemList);
        }

    }

    @Override
    public void showEmpty() {
        // Clears the rows but still tracks the associate impression, then refreshes so the list
        // shows its empty state.
        if (displayList != null){
            displayList.clear();
        }
        trackAssociate();
        refreshList();
    }

    @Override
    public void hideEmpty() {
        if (displayList.size() > 0) {
            displayList.clear();
        }

        // Uses the collapsed form: one associate word plus a Type 5 row that carries the count.
        displayList.addAll(buildDisplayList(associateList , bookList , searchItemList, false));

        trackAssociate();
        refreshList();

    }

    public void refreshList() {
        try{
            refreshLayout.setEmptyData(false);
            // The impression is sent with "3" when the list is empty and "2" when it has rows,
            // each with the current keyword.
            if (displayList == null || displayList.size() == 0) {
                refreshLayout.setIsEmpty(true);
                AutoTracker.trackImpression(QDSearchActivity.class.getSimpleName(), "3", "17", null, null, null, keyWord, null);
            } else {
                refreshLayout.setIsEmpty(false);
                AutoTracker.trackImpression(QDSearchActivity.class.getSimpleName(), "2", "17", null, null, null, keyWord, null);
            }
            // The adapter is created on the first refresh, registers this view for more-clicks and
            // is given the same displayList object on every call. Any exception here is logged and
            // not rethrown.
            if (adapter == null) {
                adapter = new SearchResultAdapter(context);
                adapter.setOnMoreClickListener(this);
                adapter.setSearchItems(displayList);
                adapter.setKeyword(keyWord);
                refreshLayout.setAdapter(adapter);
            } else {
                adapter.setSearchItems(displayList);
                adapter.setKeyword(keyWord);
            }

            adapter.notifyDataSetChanged();

        }catch (Exception e){
            Logger.exception(e);
        }
    }

    /***
     * 书籍搜索结果中的推荐穿透的处理
     * @param searchItemList
     */
    private void trackAlgInfo(List<SearchItem> searchItemList)
    {
        // Joins "AlgInfo|BookId" for each item that has AlgInfo, using "-". For example, items (a,
        // 1), (empty, 2) and (b, 3) give "a|1-b|3-", which is then trimmed to "a|1-b|3".
        if (searchItemList != null && searchItemList.size() != 0)
        {
            StringBuilder algInfoBuilder = new StringBuilder();
            for (SearchItem searchItem : searchItemList)
            {
                if (!TextUtils.isEmpty(searchItem.AlgInfo))
                {
                    algInfoBuilder.append(searchItem.AlgInfo + "|" + searchItem.BookId);
                    algInfoBuilder.append("-");
                }
            }
            String algInfoStr = algInfoBuilder.toString();
            if (!TextUtils.isEmpty(algInfoStr))
            {
                algInfoStr = algInfoStr.substring(0, algInfoStr.length() - 1);
                UedasUidLoader.track("qd_T_04" , false ,  new IdNamePair(20161024 , algInfoStr), new IdNamePair(20162009, "search"));
            }
        }
    }

    /**
     * Row order is: associate words, then the first appended result, then all book results, then a
     * closing Type 9 row. For example, 3 associate words, 2 appended items and 4 books with isMore
     * false give 1 + 1 + 1 + 4 + 1 = 8 rows.
     */
    private List<SearchItem> buildDisplayList(List<SearchItem> associateList , List<SearchItem> bookList, List<SearchItem> searchItemList, boolean isMore) {
        List<SearchItem> temp = new ArrayList<>();
        if (associateList != null) {
            // With one associate word or none, the list is copied as it is and no Type 5 row is
            // added.
            if (associateList.size() > 1) {
                if (isMore) {
                    //展开
                    temp.addAll(associateList);
                } else {
                    temp.add(associateList.get(0));
                    SearchItem item = new SearchItem();
                    item.Type = 5;
                    // The count placed into the text is the full number of associate words, for
                    // example "3" when there are three.
                    item.mMoreTxt = String.format(context.getString(R.string.search_more_text), String.valueOf(associateList.size()));
                    temp.add(item);
                }
            } else {
                temp.addAll(associateList);
            }
        }

        if (searchItemList != null && searchItemList.size() > 0) {
            temp.add(searchItemList.get(0));
        }

        // The bookList field is never reassigned, so it is non-null here.
        temp.addAll(bookList);

        // The closing row is added only when there is at least one row, so an empty result stays
        // empty and refreshList shows the empty state.
        if (temp.size() > 0){
            SearchItem item = new SearchItem();
            item.Type = 9;
            item.mMoreTxt = context.getString(R.string.search_more_searchresult);
            temp.add(item);
        }

        return temp;
    }

    /**
     * Rebuilds with isMore set to true to show every associate word. It needs refreshList to have
     * created the adapter first. That is the case when the call comes from onMoreBooksClick,
     * because only that adapter registers this view.
     */
    public void expandAssociateList() {
        if (displayList != null && displayList.size() > 0) {
            displayList.clear();
        }
        if (displayList != null) {
            displayList.addAll(buildDisplayList(associateList , bookList , searchItemList , true));
        }
        adapter.setSearchItems(displayList);
        adapter.notifyDataSetChanged();
    }

    private void trackAssociate() {
        //埋点
        IdNamePair idNamePair = new IdNamePair(20161025, keyWord);
        // Only content types 1 and 2 send an associate event. Any other type sends nothing.
        if (searchContentType == 1)//作品搜索
        {
            UedasUidLoader.track("qd_P_Searchassociate" , false , idNamePair);
        }
        else if (searchContentType == 2) //漫画搜索
        {
            UedasUidLoader.track("qd_P_Searchassociate__comic" , false , idNamePair);
        }
    }

    @Override
    public void onMoreBooksClick() {
        expandAssociateList();
    }

    @Override
    public void onMoreListsClick() {
        // Works only when the view is hosted by QDSearchActivity. Otherwise the tap is ignored.
        if (context instanceof QDSearchActivity){
            ((QDSearchActivity)context).openSearchList();
        }
    }
}
