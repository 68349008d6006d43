/*
 * Shows the search start page of history words, hot words and ad keys in a refresh layout, and
 * forwards the user's picks to the host through a UiHandler message. refreshData loads the history
 * directly from SearchHistoryManager and asks a SearchHotWordPresenter for hot words and ad keys.
 * The presenter hands data back through showKeywords, showHotKeys and showHistory. Clicks become
 * Messages whose what value tells the handler the source. Add-book and hongbao pages get no hot
 * keys.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;
import com.jaltelio.QDReader.component.setting.SearchHistoryManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchKeyAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.contract.SearchKeyContract;
import com.jaltelio.QDReader.ui.presenter.SearchHotWordPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchKeyView extends QDRefreshLayout implements View.OnClickListener , SearchKeyContract.SearchKeyView2{
    private SearchKeyAdapter adapter;

    private ArrayList<String> historyWords = new ArrayList<>();
    /**
     * Selects which stored history and which hot words are loaded. Setting it through
     * setSearchContentType also restyles the adapter.
     */
    public int searchContentType = 0;
    private String keyWord = "";
    private Context context;
    private UiHandler messageHandler;
    private SearchHotWordPresenter presenter;

    boolean isFromBookListAddBook = false;//是否是从添加作品页进入,屏蔽热词展示

    public SearchKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Here keyWord holds the calling page's name, which initView checks. messageHandler receives
     * every click message. With the XML constructor it is null, and clicks send nothing.
     */
    public SearchKeyView(Context context, String keyWord, UiHandler messageHandler) {
        super(context);
        this.context = context;
        this.messageHandler = messageHandler;
        this.keyWord = keyWord;
        initView();
    }

    private void initView(){
        // Also true for the hongbao page, not only for the add-book pages.
        isFromBookListAddBook = "QDRecomBookListAddBookActivity".equals(keyWord) || "QDBookListAddBookActivity".equals(keyWord) || SendHourHongBaoActivity.class.getSimpleName().equals(keyWord);

        new SearchHotWordPresenter(context , this);
        setRefreshEnable(false);
        setCheckEmpty(false);
        setEmptyLayoutPadingTop(0);
        // Empty checks are off, and the empty view has no text or image.
        setEmptyViewInfo("", 0, false);
        setBackgroundColor(ContextCompat.getColor(context , R.color.white));
        adapter = new SearchKeyAdapter(context);
        setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);
        adapter.setClearClickListener(this);
        UedasUidLoader.track("qd_G41" , false);//获取热词接口埋点
        showLoadingView();

        getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> exposedItems) {
                // Casts to BaseActivity and tags the exposures with its class name plus "_AD".
                if (context != null){
                    ((BaseActivity)context).withList(((BaseActivity)context).getClass().getSimpleName() + "_AD", exposedItems);
                }
            }
        }));
    }

    public void setSearchContentType(int searchType)
    {
        searchContentType = searchType;
        if (adapter != null){
            adapter.setItemStyle(searchType);
        }
    }

    /**
     * A request for status 1 with no history words falls back to mode 0. For example, setStatus(1)
     * on an empty history sets mode 0. Run refreshData first so historyWords is current.
     */
    public void setStatus(int status){
        int mode = status;
        if(status==1&& historyWords.size()==0){
            mode =0;
        }
        adapter.setMode(mode);
    }

    public int getStatus(){
        return adapter!=null?adapter.getMode():0;
    }

    public void notifyAdapterChanged(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setPresenter to have run, and searchContentType to be set first, since all three loads
     * read it.
     */
    public void refreshData()
    {
        loadHistory();
        loadHotWords();
        loadRecommendWords();

    }

    /*******************************  加载内容 ********************************/

    private void loadHistory() {
        // A null array gives an empty list, and empty entries are skipped.
        String[] records = SearchHistoryManager.getInstance().getHistory(searchContentType);
        historyWords.clear();
        if(records!=null){
            for(String record:records){
                if(!TextUtils.isEmpty(record))
                historyWords.add(record);
            }
        }

        adapter.setHistoryItems(historyWords);
    }

    private void loadHotWords() {
        presenter.loadHotWords(searchContentType);
        }

    private void loadRecommendWords() {
        presenter.loadAdKeys();
        }
    private void clearHistory(){
        // Reloads after clearing, so the adapter receives the now empty list.
        SearchHistoryManager.getInstance().clearHistory(searchContentType);
        loadHistory();
    }
    /***********************点击事件ClickLister*************************/
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            // Each item's tag must be an Integer, or the cast throws. Tags 999 and 1000 are passed
            // on as the message's what value, and every other tag becomes 0.
            int tag = (((Integer) v.getTag()).intValue());
            if (tag == 999) {
                msg.what = 999;
            } else if (tag == 1000) {
                msg.what = 1000;
            } else {
                msg.what = 0;
            }
            // msg.obj is set only for TextViews. Tag 1 is also tracked as a hot-word click.
            if (v instanceof TextView) {
                String keyWord = ((TextView) v).getText().toString().trim();
                msg.obj = keyWord;
                if(tag == 1){
                    AutoTracker.trackClick(((BaseActivity)context).getClass().getSimpleName(), null,"btnHotWord", null, null, null, null,"hotword",keyWord);
                }
            }

            if (messageHandler != null)
            {
                messageHandler.sendMessage(msg);
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_history_key_layout:
                // The row's tag holds the history keyword, which is sent with what set to 1.
                String keyword = (String)v.getTag();
                if(messageHandler!=null){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = keyword;
                    messageHandler.sendMessage(msg);
                }
                break;
            case R.id.layoutRecommendRoot:
                String deepLink = (String)v.getTag(R.id.tag_entity);
                String position = (String)v.getTag(R.id.tag_position);
                // The deep link updates the router config. Positions search_home_1 to
                // search_home_5 each send their own event, and any other position sends none.
                if(deepLink!=null){
                    DeepLinkRouter.updateConfig(context, Uri.parse(deepLink));
                    IdNamePair idNamePair = new IdNamePair(20161022,deepLink);
                    if("search_home_1".equals(position)){
                        UedasUidLoader.track("qd_G36", false, idNamePair);//广告1
                    }else if("search_home_2".equals(position)){
                        UedasUidLoader.track("qd_G60" , false , idNamePair);
                    }else if("search_home_3".equals(position)){
                        UedasUidLoader.track("qd_G61" , false , idNamePair); //广告3
                    }else if("search_home_4".equals(position)){
                        UedasUidLoader.track("qd_G62" , false , idNamePair);//广告4
                    }else if("search_home_5".equals(position)){
                        UedasUidLoader.track("qd_G63" , false , idNamePair);//广告5
                    }
                }
                break;
            case R.id.txvClearHistory:
                clearHistory();
                UedasUidLoader.track("qd_G43" , false);//清除历史搜索记录埋点
                break;
        }
    }

    @Override
    public void setPresenter(SearchKeyContract.SearchKeyPresenter presenter) {
        this.presenter = (SearchHotWordPresenter) presenter;
    }

    @Override
    public void showKeywords(JSONObject json) {
        // Returns the raw JSON to the presenter, which parses it for the current content type.
        presenter.parseHotWords(json, searchContentType);
    }

    @Override
    public void showError(String msg) {
        setRefreshing(false);
        QDToast.show(context, msg, false);
    }

    @Override
    public void showHistory(ArrayList<String> historyItems) {
        setRefreshing(false);
        if (adapter != null)
        {
            // Puts these items in the adapter's content list, which is separate from the list that
            // loadHistory sets.
            adapter.setContentItems(historyItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示推荐
     * @param keyItems
     */
    @Override
    public void showHotKeys(ArrayList<SearchKeyItem> keyItems)
    {
        // On add-book and hongbao pages the adapter gets null instead of the received items.
        if (isFromBookListAddBook){
            adapter.setKeyItems((ArrayList)null);
        }else{
            adapter.setKeyItems(keyItems);
        }
    }
}
