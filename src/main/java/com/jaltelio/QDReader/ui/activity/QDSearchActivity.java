/*
 * Runs the search screen as a pager of three views: keywords (0), suggestions (1) and results (2).
 * Typing drives the page: clearing the text returns to the keyword page, and any non-blank text
 * starts a suggestion lookup on page 1. A search from the button, the IME, an incoming KeyWord
 * extra or a handler message goes to the result page. The exception is a keyword that matches a
 * fetched ad keyword, which opens that ad's link instead. currentPage, changed only through
 * setPage, drives back-key handling. Ranking config and ad keywords load on their own in the
 * background, and the event bus is registered in handleIntent and unregistered in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.api.SearchApi;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.setting.SearchHistoryManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDNoScrollViewPager;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.search.SearchAssociateView;
import com.jaltelio.QDReader.ui.view.search.SearchKeyView;
import com.jaltelio.QDReader.ui.view.search.SearchResultView;
import com.jaltelio.QDReader.util.KeyboardUtil;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class QDSearchActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    /**
     * Views in pager order: keyView is page 0, associateView page 1, resultView page 2, as added
     * in initPages.
     */
    protected SearchKeyView keyView;
    protected SearchAssociateView associateView;
    protected SearchResultView resultView;

    private EditText searchEdit;
    private ImageView searchButton, cancelImage;
    private TextView cancelText;
    private QDNoScrollViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * keyView receives this handler; messages reaching handleMessage are told apart by what: 0, 1,
     * 999 and 1000. onDestroy drops any still pending.
     */
    private UiHandler handler;

    /**
     * Set by requestConfig only when it succeeds; openSearchList does nothing while it is null.
     */
    private JSONObject configData;

    public int labelId;
    public int searchContentType = 1;
    /**
     * Changed only by setPage, not by the pager's listener, so back handling sees only page
     * switches made in code.
     */
    private int currentPage = 0;//0关键字 1联想词 2搜索结果
    /**
     * Follows the edit text after every change, and holds the last searched word.
     */
    public String keyword = "";
    public String clickFrom = "";
    public long recomBookListId;

    /**
     * Filled by requestAdKeywords; search compares each submitted keyword with these items'
     * descriptions.
     */
    private ArrayList<QDADItem> adItems = new ArrayList<>();
    /**
     * Each entry is one ad position; requestAdKeywords joins them with commas into a single
     * request.
     */
    private String[] adKeywords = new String[]{
            "android_search_keyword1",
            "android_search_keyword2",
            "android_search_keyword3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_search_activity);
        StatusBarUtil.setLightStatusBar(this, true);
        // Order matters: the extras must be read before initPages, which passes clickFrom and
        // searchContentType to the views. initViews must run before initHandler, which sets
        // listeners on those views. handleIntent needs the pages, because its search uses
        // resultView.
        readIntentExtras();
        initViews();
        initHandler();
        initPages();
        bindListeners();
        handleIntent();
        requestConfig();
        requestAdKeywords();
        trackEvent("qd_P_Search", false);
        withParams(this, new HashMap<>());
    }

    /**
     * 读取传递到此界面的数据
     */
    private void readIntentExtras()
    {
        Intent intent = getIntent();
        // Each extra is read only when present, so the defaults remain: empty clickFrom, content
        // type 1, and zero ids.
        if (intent.hasExtra("ClickFrom"))
        {
            clickFrom = intent.getStringExtra("ClickFrom");
        }
        if (intent.hasExtra("RecomBookListId"))
        {
            recomBookListId = intent.getLongExtra("RecomBookListId", 0);
        }
        if (intent.hasExtra("labelId"))
        {
            labelId = intent.getIntExtra("labelId", 0);
        }
        if (intent.hasExtra("SearchContentType"))
        {
            searchContentType = intent.getIntExtra("SearchContentType", 1);
        }
    }

    private void initViews()
    {
        searchButton = (ImageView) findViewById(R.id.booksview_search_btn);
        searchEdit = (EditText) findViewById(R.id.booksview_activity_search_edittext);
        cancelImage = (ImageView) findViewById(R.id.mCancelImageView);
        cancelText = (TextView) findViewById(R.id.mCancelTextView);
        viewPager = (QDNoScrollViewPager) findViewById(R.id.mViewPager);
    }

    private void initHandler()
    {
        // The activity itself implements Handler.Callback, and handleMessage below handles what
        // the handler delivers.
        handler = new UiHandler(this);
        // 放弃
        cancelImage.setOnClickListener(this);
        // 搜索
        searchButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners()
    {
        searchEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touch up shows the cursor, and shows the clear icon if there is text. Touch down
                // switches keyView to status 1, which a back press on page 0 reverts to 0.
                // Returning false lets the EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    searchEdit.setFocusable(true);
                    searchEdit.setCursorVisible(true);
                    if (searchEdit.getText().toString().length() > 0)
                    {
                        cancelImage.setVisibility(View.VISIBLE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    searchEdit.setFocusable(true);
                    searchEdit.setCursorVisible(true);
                    keyView.setStatus(1);
                    keyView.notifyAdapterChanged();
                }
                return false;
            }
        });
        // 输入改变
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Emptying the field returns to the keyword page; afterTextChanged then skips page
                // 1 because the keyword is blank.
                if (s.length() == 0)
                {
                    setPage(0);// 如果字符是空的，那么显示关键字界面
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every change, including setText from code, resets both the suggestion and the
                // result views. So callers that set text and then search still end on page 2,
                // because search runs after this watcher has moved to page 1.
                updateCancelButton();
                keyword = s.toString();
                if (associateView != null)
                {
                    associateView.reset();
                }
                if (resultView != null)
                {
                    resultView.resetChildViews();
                }
                if (associateView != null)
                {
                    if (!FormatUtils.isBlank(keyword))
                    {
                        associateView.setKeyWord(keyword);
                        associateView.setKeyWordAndSearch(keyword);
                        setPage(1);// 设为联想词界面
                    }
                }
            }
        });
        // 输入法里的搜索钮
        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        // IME_NULL also covers an Enter key press; returning true consumes the
                        // action so the field does not handle it again.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_NULL)
                        {
                            UedasUidLoader.track("qd_G46", false, new IdNamePair(20161025, searchEdit.getText().toString()));
                            searchInputText();// 采用下面写的搜索方法
                            return true;
                        }
                        return false;
                    }
                });
    }

    private void initPages()
    {
        pageViews = new ArrayList<>();
        keyView = new SearchKeyView(this, clickFrom, handler);
        keyView.setTag(R.id.id_namespace_tag, "SearchKeyView");
        keyView.setSearchContentType(searchContentType);
        // The keyword page starts in status 0; the touch listener and the back key switch it
        // between 0 and 1.
        keyView.setStatus(0);
        keyView.refreshData();
        pageViews.add(keyView);

        associateView = new SearchAssociateView(this, clickFrom);
        associateView.setSearchContentType(searchContentType);
        associateView.setKeyWord(keyword);
        pageViews.add(associateView);

        resultView = new SearchResultView(this, clickFrom);
        resultView.setSearchContentType(searchContentType);
        resultView.setKeyWord(keyword);
        resultView.initPages();
        pageViews.add(resultView);

        // 实例化一个PagerAdapter
        ListPagerAdapter<View> pagerAdapter = new ListPagerAdapter<>(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps all three views attached while pages change.
        viewPager.setOffscreenPageLimit(3);
        // 设置ViewPager的滑动监听，切回关键字页时刷新数据
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only the keyword page reloads its data when selected; this listener does not
                // touch currentPage.
                View view = pageViews.get(position);
                if (position == 0)
                {
                    ((SearchKeyView) view).refreshData();
                }
            }
        });
    }

    /**
     * 滑动到某一页
     */
    public void setPage(int index)
    {
        // Every page switch in code goes through here, so currentPage stays in step with the
        // pager.
        currentPage = index;
        viewPager.setCurrentItem(index, true);
    }

    private void handleIntent()
    {
        // 第一次加载
        Intent intent = getIntent();
        // The desktop-shortcut event is tracked only for content type 1.
        if (searchContentType == 1 && "Filter".equals(intent.getStringExtra("ShortCuts")))
        {
            UedasUidLoader.track("qd_O_desktop_search",false);
        }
        // A keyword passed in is first put in the field, whose watcher moves to page 1, and then
        // searched, which ends on page 2.
        if (intent.hasExtra("KeyWord"))
        {// 如果从别的页面穿过来的数据过来
            KeyboardUtil.hideKeyboard(this, searchEdit);
            keyword = intent.getStringExtra("KeyWord");
            searchEdit.setText(keyword);
            search(keyword);
        }
        // Paired with unregister in onDestroy; handleEvent receives TimedItem events while the
        // activity is registered.
        BusProvider.getInstance().register(this);
        updateCancelButton();
    }

    public void search(String keyword)
    {
        this.keyword = keyword;
        // An empty keyword only shows a tip, except when clickFrom is BookStoreFilter, where an
        // empty search goes through to the results.
        if (keyword.length() == 0 && !"BookStoreFilter".equals(clickFrom))
        {
            QDToast.show(this,
                    getResources()
                            .getString(R.string.bookstore_sousuo_nokey_tip),
                    Toast.LENGTH_SHORT, ToastUtil.getToastOffset(this));
        } else
        {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            clearEditFocus();
            // The ad-keyword shortcut is skipped for these three callers, so they always get
            // ordinary results.
            if (!"QDRecomBookListAddBookActivity".equals(clickFrom)
                    && !"QDBookListAddBookActivity".equals(clickFrom)
                    && !SendHourHongBaoActivity.class.getSimpleName().equals(clickFrom))
            {
                if (adItems != null && adItems.size() > 0)
                {
                    for (int i = 0; i < adItems.size(); i++)
                    {
                        QDADItem item = adItems.get(i);
                        // An exact match with an ad's description routes to that ad's ActionUrl
                        // and returns early; history and tracking still run, but the page does not
                        // change to results.
                        if (item != null && item.description.equals(keyword))
                        {
                            DeepLinkRouter.updateConfig(this, Uri.parse(item.ActionUrl));

                            if (keyword.length() > 0)
                            {
                                SearchHistoryManager.getInstance().addHistory(keyword, searchContentType);
                            }
                            AutoTracker.trackView(searchButton, new SingleTrackerItem(this.keyword));
                            return;
                        }
                    }
                }
            }
            // No ad matched, so show the result page and start the search there.
            setPage(2);
            if (resultView != null)
            {
                resultView.setKeyWord(this.keyword);
                resultView.search(this.keyword);
            }
            // Only non-empty keywords go into history, so an empty BookStoreFilter search is not
            // recorded.
            if (keyword.length() > 0)
            {
                SearchHistoryManager.getInstance().addHistory(keyword, searchContentType);
            }
            AutoTracker.trackView(searchButton, new SingleTrackerItem(keyword));
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.mCancelTextView)
        {
            finish();
        } else if (v.getId() == R.id.backBtn)
        {
            // From the suggestion page this steps back to keywords and clears the field; from any
            // other page it closes the activity.
            if (currentPage == 1)
            {
                setPage(0);
                if (searchEdit.getText().toString().length() > 0)
                {
                    searchEdit.setText("");
                }
            } else
            {
                finish();
            }
        } else if (v.getId() == R.id.booksview_search_btn)// 搜索按钮
        {
            searchInputText();// 执行到下面写的搜索方法
        } else if (v.getId() == R.id.mCancelImageView)
        {
            // Clearing the text lets the watcher return to page 0. On the result page this also
            // switches explicitly and resets the result views.
            searchEdit.setText("");
            if (currentPage == 2)
            {
                setPage(0);
                if (resultView != null)
                {
                    resultView.resetChildViews();
                }
            }
        }
    }

    public void searchInputText()
    {
        search(searchEdit.getText().toString());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // 点击如果不在input框内，则收起键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && KeyboardUtil.isTouchOutsideEditText(getCurrentFocus(), ev)) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed here; other keys fall through to super.
        boolean rev = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back steps out one level at a time. On page 0, an expanded keyword view (status
                // 1) collapses first, and only a second press finishes. On page 1 it returns to
                // the keyword page and clears the field. On page 2 a ready result child is reset
                // first, and the next press returns to the keyword page.
                if (currentPage == 0)
                {
                    if (keyView != null && keyView.getStatus() == 1)
                    {
                        keyView.setStatus(0);
                        keyView.notifyAdapterChanged();
                    } else
                    {
                        finish();
                    }
                } else if (currentPage == 1)
                {
                    setPage(0);
                    if (searchEdit.getText().toString().length() > 0)
                    {
                        searchEdit.setText("");
                    }
                } else if (currentPage == 2)
                {
                    if (resultView.isCurrentChildReady())
                    {
                        resultView.resetCurrentChild();
                    } else
                    {
                        setPage(0);
                        if (searchEdit.getText().toString().length() > 0)
                        {
                            searchEdit.setText("");
                        }
                    }
                }
                break;
            default:
                rev = super.onKeyDown(keyCode, event);
                break;
        }
        return rev;
    }

    public void updateCancelButton()
    {
        if (cancelImage != null && searchEdit != null)
        {
            if (searchEdit.getText().toString().length() > 0)
            {
                cancelImage.setVisibility(View.VISIBLE);
            } else
            {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // as text comes and goes.
                cancelImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void clearEditFocus()
    {
        if (searchEdit != null)
        {
            searchEdit.clearFocus();
            searchEdit.setCursorVisible(false);
        }
    }

    @Subscribe
    public void handleEvent(TimedItem event)
    {
        try
        {
            // Only events of type 501 matter, and only while the result page is shown; any
            // exception is logged and not thrown back to the bus.
            if (event.getType() == 501)
            {
                if (currentPage == 2 && resultView != null)
                {
                    resultView.refreshCurrentChild();
                }
            }
        } catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Passing null removes every pending callback and message, so handleMessage is not
            // called after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // History (0) and tag (1) clicks both fill the field and then search. The tracking
            // call reads keyword, which search has just set to the clicked word.
            case 0:
                String historyKeyword = (String) msg.obj;
                searchEdit.setText(historyKeyword);
                clearEditFocus();
                search(historyKeyword);
                KeyboardUtil.hideKeyboard(this, searchEdit);
                UedasUidLoader.track("qd_G02", false, new IdNamePair(20161025, keyword));
                break;
            case 1:
                String tagKeyword = (String) msg.obj;
                searchEdit.setText(tagKeyword);
                search(tagKeyword);
                UedasUidLoader.track("qd_G42", false, new IdNamePair(20161025, keyword));
                break;
            case 1000:
                openLastWeekBookList();
                break;
            case 999:
                openSearchList();
                break;
        }
        return false;
    }

    public int getLabelId()
    {
        return labelId;
    }

    public long getRecomBookListId()
    {
        return recomBookListId;
    }

    public String getClickFrom()
    {
        return clickFrom;
    }

    private void requestConfig()
    {
        // Keeps Data only when Result is 0; a failure only logs, so configData stays null and
        // openSearchList does nothing.
        SearchApi.fetchSearchRanking(this, 1, new ResponseListener()
        {
            @Override
            public void onSuccess(QDHttpResp response)
            {
                JSONObject jsonObject = response.toJson();
                if (jsonObject != null && 0 == jsonObject.optInt("Result"))
                {
                    configData = jsonObject.optJSONObject("Data");
                }
            }

            @Override
            public void onFailure(QDHttpResp response)
            {
                Logger.d("QDSearchActivity", "requestConfigData error");
            }
        });
    }

    private void requestAdKeywords()
    {
        // Example: the three positions become
        // "android_search_keyword1,android_search_keyword2,android_search_keyword3", with a comma
        // only between entries.
        StringBuilder positions = new StringBuilder();
        for (int i = 0; i < adKeywords.length; i++)
        {
            positions.append(adKeywords[i]);
            if (i < adKeywords.length - 1)
            {
                positions.append(",");
            }
        }

        AdApi.getAdByPositions(this, positions.toString(), new ResponseListener()
        {
            @Override
            public void onSuccess(QDHttpResp response)
            {
                try
                {
                    // Cleared first, so a rejected response leaves no ads from an earlier load.
                    adItems.clear();
                    JSONObject result = response.toJson();
                    if (result != null && result.optInt("Result") == 0)
                    {
                        JSONObject data = result.optJSONObject("Data");
                        for (String keyword : adKeywords)
                        {
                            // Only the first ad of each position is read. ActionUrl and KeyWord
                            // each fall back to a lower-case-first key name, and an item is kept
                            // only when both are non-blank.
                            JSONArray array = data.optJSONArray(keyword);
                            if (array != null)
                            {
                                JSONObject json = array.optJSONObject(0);
                                if (json != null)
                                {
                                    QDADItem item = new QDADItem();
                                    JSONObject extra = json.optJSONObject("Extra");
                                    if (extra != null)
                                    {
                                        item.ActionUrl = extra.optString("ActionUrl");
                                        if (FormatUtils.isBlank(item.ActionUrl))
                                        {
                                            item.ActionUrl = extra.optString("actionUrl");
                                        }
                                        item.description = extra.optString("KeyWord");
                                        if (FormatUtils.isBlank(item.description))
                                        {
                                            item.description = extra.optString("keyword");
                                        }
                                    }
                                    if (!FormatUtils.isBlank(item.ActionUrl) && !FormatUtils.isBlank(item.description))
                                    {
                                        adItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(QDHttpResp response)
            {

            }
        });
    }

    public void openSearchList()
    {
        // The ranking config is passed to the list screen as a JSON string; nothing opens until
        // requestConfig has succeeded.
        if(configData!=null){
            Intent intent =new Intent();
            intent.setClass(this,QDSearchListActivity.class);
            intent.putExtra("config", configData.toString());
            startActivity(intent);
            UedasUidLoader.track("qd_G35",false);
        }
    }

    public void openLastWeekBookList(){
        Intent intent = new Intent();
        intent.setClass(this, QDBookListLastWeekDetailActivity.class);
        startActivity(intent);
    }
}
