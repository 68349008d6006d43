/*
 * Shows a paged microblog feed in a pull-to-refresh list, loading it the first time the page
 * becomes visible and again on pull-to-refresh or load-more. Each load zips two observables: one
 * pages feed rows (and, on a refresh, the banner list) through MicroBlogApi.loadFeedPage, and the
 * other fetches a recommended-user card only on a refresh. The zip combiner merges both into the
 * shared feedItems list, and a main-thread subscriber hands that list, with handpickedItems, to
 * MicroBlogFeedAdapter. Bus events change follow state, praise state or list membership in place
 * and then notify the adapter. initViews must run before any load, because it creates the
 * subscription set and registers with the bus; onDestroyView undoes both.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedHandpickedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedRecomListItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.FragmentHelper;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.MicroBlogRecomActivity;
import com.jaltelio.QDReader.ui.adapter.MicroBlogFeedAdapter;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func2;
import rx.Subscriber;
import rx.Subscription;

/**
 * The fragment is its own refresh, load-more and click listener, so the adapter's clickable views
 * and the refresh layout both call back into this instance.
 */
public class QDFeedListPagerFragment extends BasePagerFragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener
{
    private QDRefreshLayout refreshLayout;
    private MicroBlogFeedAdapter adapter;
    /**
     * Banner entries parsed from the "BannerList" array; only a refresh rebuilds this list, and it
     * is passed to the adapter next to the feed rows.
     */
    private ArrayList<MicroBlogFeedHandpickedItem> handpickedItems;
    /**
     * The one list the adapter shows. The zip combiner clears it on a refresh that returns rows
     * and appends to it on load-more, so the adapter and this fragment share the same instance.
     */
    private ArrayList<MicroBlogFeedItem> feedItems=new ArrayList<MicroBlogFeedItem>();
    /**
     * Created once and reused on every refresh, so the feedItems.contains check in loadFeeds can
     * spot it by identity, and follow events can find its user list.
     */
    private MicroBlogFeedItem recomFeedItem;

    /**
     * Paging cursor: set from the last parsed row of each page and sent with the next request. A
     * refresh resets it to 0 and pageIndex to 1.
     */
    private long lastTimeStamp;
    private int pageIndex;
    /**
     * Guard that lets only one load run at a time; it is set before subscribing and cleared in
     * onCompleted or onError.
     */
    boolean loading=false;
    /**
     * Owns every load subscription so that onDestroyView can cancel any in-flight request in a
     * single call.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private UiHandler uiHandler = new UiHandler(this);

    /**
     * Set when the first-run guide activity is launched, so that onActivityResult shows the
     * night-mode guide only after that launch and only once.
     */
    private boolean guideShown;

    @Override
    public int getLayoutId()
    {
        return R.layout.qd_no_toolbar_layout;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // The refresh layout wraps the RecyclerView and drives the empty, loading and load-more
        // states that the loading code toggles later.
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
        refreshLayout.setEmptyViewInfo(getResources().getString(R.string.zanwudongtai), R.drawable.v7_ic_empty_msg_or_notice,false);
        // Starts as not empty so the empty view does not flash before the first load; loadFeeds
        // turns empty checking on again only when results arrive.
        refreshLayout.setIsEmpty(false);
        adapter=new MicroBlogFeedAdapter(activity,this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Pauses image requests during fast scrolls so that flinging does not start decodes for
        // rows that go off screen at once.
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // A move of more than 30 pixels in one callback counts as fast, for example dy =
                // 45 pauses requests while dy = 12 resumes them; the sign is ignored, so flinging
                // up behaves the same as flinging down.
                if (Math.abs(dy) > 30)
                    ImageLoader.pauseRequests(activity);
                else
                    updateImageLoading();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // The idle state catches the end of a fling whose last onScrolled step was still
                // larger than 30, which would otherwise leave requests paused.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    updateImageLoading();
            }
        });

        // A new set for each view creation, because the previous one was unsubscribed in
        // onDestroyView and an unsubscribed CompositeSubscription cancels anything added to it.
        subscriptions=new rx.subscriptions.CompositeSubscription();
        // Registers handleEvent with the bus; it must stay paired with the unregister call in
        // onDestroyView.
        EventBus.getInstance().register(this);
    }

    private void updateImageLoading()
    {
        // Resuming is skipped once the fragment is detached, since the scroll listener can still
        // fire while the view is being torn down.
        if(FragmentHelper.isFragmentAlive(this))
            ImageLoader.resumeRequests(activity);
    }

    /**
     * 可见性变化时的处理
     */
    @Override
    public void onFragmentVisibilityChanged(boolean visibility, boolean fromViewPager)
    {
        // Visibility is tracked before any of the early returns below, so it is reported even when
        // the rest of this method returns early.
        if (visibility)
            trackData(this, new HashMap());

        // A visible callback while the fragment is not actually on screen is ignored completely,
        // without reaching the base class.
        if (visibility && !this.isCurrentlyVisible())
            return;
        FragmentActivity activity = getActivity();
        if(activity!=null && activity instanceof MainGroupActivity)
        {//判断是否是本Fragment
            // Inside MainGroupActivity, a change that did not come from the ViewPager counts only
            // when this fragment's parent is the current tab.
            if (!((MainGroupActivity) activity).isFragmentCurrent(this.getParentFragment()) && !fromViewPager)
                return;
        }

        super.onFragmentVisibilityChanged(visibility, fromViewPager);

        // firstShown makes the initial load happen only on the first visible call that gets this
        // far. loading is cleared so the load cannot be blocked by a stale flag, and a broadcast
        // reports no new data.
        if (visibility && !firstShown)
        {
            firstShown = true;
            refreshLayout.showLoadingView();
            loading=false;
            loadFeeds(true, false);
            sendFeedUpdateBroadcast(false);
        }

        // The setting defaults to "1", so the guide opens the first time the page is shown; it is
        // then saved as "0" so later visits skip it.
        if(visibility && QDConfig.getInstance().GetSetting("SettingMicroBlogShowGuide", "1").equals("1"))
        {
            if(activity!=null)
            {
                Intent intent=new Intent(activity, MicroBlogRecomActivity.class);
                intent.putExtra("FirstGuide", true);
                // Request code 7002 ties the result back to this guide in onActivityResult.
                activity.startActivityForResult(intent, 7002);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
                QDConfig.getInstance().SetSetting("SettingMicroBlogShowGuide", "0");
                guideShown = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When the guide returns, the night-mode guide is shown once (only if this fragment
        // launched it), and the feed reloads only when the result is RESULT_OK.
        if(requestCode==7002)
        {
            if (guideShown)
            {
                showNightModeGuide();
                guideShown = false;
            }

            if(resultCode==Activity.RESULT_OK)
                refreshAfterResult();
        }
        else if(requestCode==7004)
        {
            // For request 7004 only a RESULT_OK reloads the feed; any other result code is
            // ignored.
            if(resultCode==Activity.RESULT_OK)
                refreshAfterResult();
        }
    }

    private void refreshAfterResult()
    {
        try
        {
            // The list scrolls to the top first, and the reload is posted 100 ms later so it
            // starts after the scroll has been handled; loadFeeds still returns at once if a load
            // is already running.
            scrollTo(0);//先滚动到头部
            if(uiHandler!=null)
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadFeeds(true, false);
                    }
                }, 100);
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    /**
     * 响应各种事件
     */
    @Subscribe
    public void handleEvent(BaseEvent evt)
    {
        if (evt == null)
            return;
        try
        {
            Object[] args = evt.getArgs();
            // When args is missing or empty, the id stays -1. Every handler treats a negative id
            // as no match, so nothing changes.
            long id = -1;

            switch (evt.getType())
            {
                case 801:
                {
                    // The cast expects a Long; any other type throws, and the catch below logs it
                    // instead of letting it reach the bus.
                    if (args != null && args.length >= 1)
                        id = (Long) args[0];
                    setChasedState(id, true);
                    break;
                }
                case 802:
                {
                    if (args != null && args.length >= 1)
                        id = (Long) args[0];
                    setChasedState(id, false);
                    break;
                }
                case 803:
                {
                    if (args != null && args.length >= 1)
                        id = (Long) args[0];
                    setPraisedState(id, true);
                    break;
                }
                case 804:
                {
                    if (args != null && args.length >= 1)
                        id = (Long) args[0];
                    setPraisedState(id, false);
                    break;
                }
                case 805:
                {
                    if (args != null && args.length >= 1)
                        id = (Long) args[0];

                    removeFeedItem(id);
                    break;
                }

            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    /**
     * Required by Handler.Callback for the UiHandler; returning false leaves every message to
     * default handling.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        return false;//不处理消息
    }

    //根据id设置关注状态
    private void setChasedState(long userId, boolean chased)
    {
        // Looks only in the recommended-user card, not in the feed rows; either the card or its
        // user list can be null before the first refresh succeeds.
        if (userId >= 0)
        {
            MicroBlogFeedRecomListItem recomListItem=recomFeedItem==null?null:recomFeedItem.getRecomListItem();
            ArrayList<MicroBlogBaseUser> userList=recomListItem==null?null:recomListItem.getUserList();
            for(int i = 0; i < (userList == null ? 0 : userList.size()); i++)
            {
                // The adapter is notified on the first user whose id matches, and the loop then
                // ends.
                if(userList.get(i).getUserId()==userId)
                {
                    userList.get(i).setChased(chased);
                    if(adapter!=null)
                    {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    //根据id设置点赞状态
    private void setPraisedState(long feedId, boolean praiseState)
    {
        // The lookup only covers rows that are on screen, so a praise change on a row that has
        // scrolled off is not applied here.
        MicroBlogFeedItem item = findFeedItem(feedId);
        if(item != null)
        {
            item.setPraised(praiseState);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    //根据id删除微博
    private void removeFeedItem(long feedId)
    {
        MicroBlogFeedItem item = findFeedItem(feedId);
        // Removes by identity the object found in feedItems, so the adapter list, which is the
        // same instance, loses the row as well.
        if (item != null && feedItems != null && adapter != null)
        {
            feedItems.remove(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 在可见范围内根据id找feed条目
     */
    private MicroBlogFeedItem findFeedItem(long feedId)
    {
        // Scans from the first to the last visible adapter position. Positions are bounds-checked
        // against feedItems, and item is reset to null after each miss, so it is null unless an id
        // matched.
        MicroBlogFeedItem item = null;
        try
        {
            if(refreshLayout!=null && feedId >= 0)
            {
                // The positions are used directly as indexes into feedItems. For example, if
                // positions 2 to 5 are visible, only feedItems.get(2) through get(5) are compared
                // with feedId.
                for(int i = refreshLayout.getFirstVisiblePosition(); i <= refreshLayout.getLastVisiblePosition(); i++)
                {
                    if(i>-1&&i<(feedItems==null?0:feedItems.size()))
                    {
                        item = feedItems.get(i);
                        if (item != null && item.getId() == feedId)
                            break;
                        item = null;
                    }
                }
            }
        }
        catch (Exception e)
        {
            item = null;
            Logger.exception(e);
        }
        return item;
    }


    /**
     * 刷新或者加载更多
     * refresh是否是刷新
     * loadMore为true时出错不弹提示
     */
    public void loadFeeds(boolean refresh, boolean loadMore)
    {
        // A second call while a request is in flight is dropped rather than queued, so a
        // pull-to-refresh during load-more does nothing.
        if(loading)
            return;

        if(refresh)
        {
            // A refresh clears the empty and end-of-list flags so that load-more works again after
            // a previous page came back empty.
            refreshLayout.setIsEmpty(false);
            refreshLayout.setLoadMoreComplete(false);
        }

        loading=true;

        // zip emits once, after both sources have each produced a value. The recommendation source
        // emits null at once when not refreshing, so load-more waits only for the feed request.
        Subscription subscription = Observable.zip(createFeedObservable(refresh, loadMore), createRecomObservable(refresh, loadMore), new Func2<ArrayList<MicroBlogFeedItem>, MicroBlogFeedItem, ArrayList<MicroBlogFeedItem>>()
        {
            @Override
            public ArrayList<MicroBlogFeedItem> call(ArrayList<MicroBlogFeedItem> data, MicroBlogFeedItem recomItem)
            {
                // Rows are merged only when the page has data. An empty or failed page (null)
                // marks load-more complete and keeps the current rows, even on a refresh.
                if(data != null && data.size() > 0)
                {
                    if(refresh)
                    {
                        if (feedItems == null)
                            feedItems = new ArrayList<MicroBlogFeedItem>();
                        else
                            feedItems.clear();
                    }
                    feedItems.addAll(data);
                } else
                {
                    refreshLayout.setLoadMoreComplete(true);
                }

                // The card is placed at index min(3, size): with 20 rows it becomes the fourth
                // row, with 2 rows it is appended at index 2. It is never added to an empty list
                // or added twice.
                if(recomItem != null && (feedItems.size() > 0 && !feedItems.contains(recomItem)))
                    feedItems.add(Math.min(3, feedItems.size()), recomItem);

                return feedItems;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<MicroBlogFeedItem>>()
        {
            @Override
            public void onCompleted()
            {
                loading=false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e)
            {
                loading=false;
            }

            @Override
            public void onNext(ArrayList<MicroBlogFeedItem> microBlogFeedItems)
            {
                // Empty checking is enabled only after real results arrive, so the empty view can
                // now show if the list is empty.
                refreshLayout.setCheckEmpty(true);
                adapter.setData(handpickedItems,microBlogFeedItems);
                adapter.notifyDataSetChanged();
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * 点赞
     * @param item
     */
    private void togglePraise(final MicroBlogFeedItem item)
    {
        if(!activity.isRefreshing())
        {
            activity.showRewardDialog();
            return;
        }

        // The state is captured before the request so that the success handler inverts the value
        // that was actually sent, even if the item changes in the meantime.
        final boolean praised = item.isPraised();
        MicroBlogApi.loadCommentPage(activity, item.getId(), item.getType(), praised, new TypedJsonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result, String msg, int what)
            {
                showToast(msg);
                item.setPraised(!praised);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onServerError(int statusCode, String msg)
            {
                showToast(msg);
            }

            // When login is needed, the dialog is shown here and false is returned from the
            // callback.
            @Override
            public boolean shouldHandleLogin()
            {
                activity.showRewardDialog();
                return false;
            }
        });
    }

    private void showToast(String info)
    {
        // Blank server messages are dropped, so a success without a message shows no toast.
        if(!FormatUtils.isBlank(info))
            QDToast.show(activity, info, 1);
    }

    /**
     * 获取数据Observable
     * @param refresh
     * @param loadMore
     * @return
     */
    private Observable<ArrayList<MicroBlogFeedItem>> createFeedObservable(final boolean refresh, final boolean loadMore)
    {
        if(refresh)
        {
            // A refresh restarts paging at page 1 with timestamp 0. These fields are reset now,
            // when the observable is built, rather than later when it is subscribed.
            pageIndex = 1;
            lastTimeStamp = 0;
            refreshLayout.setLoadMoreComplete(false);
        }
        Observable<ArrayList<MicroBlogFeedItem>> feedsObservable = Observable.create(new Observable.OnSubscribe<ArrayList<MicroBlogFeedItem>>()
        {
            @Override
            public void call(final Subscriber<? super ArrayList<MicroBlogFeedItem>> feedSubscriber)
            {
                // Pages are requested 20 rows at a time, using the cursor fields as they are when
                // the subscription runs.
                MicroBlogApi.loadFeedPage(activity,lastTimeStamp,pageIndex,20,new TypedJsonCallback<JSONObject>()
                {
                    @Override
                    public void onServerError(int statusCode, String msg)
                    {
                        // An error emits null instead of calling onError, so zip still completes,
                        // the combiner treats it as an empty page, and the loading flag is cleared
                        // in onCompleted.
                        feedSubscriber.onNext(null);
                        feedSubscriber.onCompleted();
                        // Load-more and reset loads suppress the toast, but the layout still
                        // records the error message.
                        if(!loadMore)
                            showToast(msg);
                        refreshLayout.setLoadingError(msg);
                    }

                    @Override
                    public void onSuccess(JSONObject result,String msg,int what)
                    {
                        // Banners are rebuilt only on a refresh. A parse failure is logged and
                        // leaves the list empty, not stale.
                        if(refresh)
                        {//处理精选信息
                            if(handpickedItems==null)
                                handpickedItems=new ArrayList<MicroBlogFeedHandpickedItem>();
                            else
                                handpickedItems.clear();
                            JSONArray array=result==null?null:result.optJSONArray("BannerList");
                            if(array!=null)
                            {
                                try
                                {
                                    Gson gson = new Gson();
                                    ArrayList<MicroBlogFeedHandpickedItem> handpickedItemList = gson.fromJson(array.toString(), new TypeToken<ArrayList<MicroBlogFeedHandpickedItem>>()
                                    {
                                    }.getType());
                                    if(handpickedItemList != null && handpickedItemList.size() > 0)
                                        handpickedItems.addAll(handpickedItemList);
                                }
                                catch (Exception e)
                                {
                                    Logger.exception(e);
                                }
                            }
                        }

                        ArrayList<MicroBlogFeedItem> feedItemList = new ArrayList<MicroBlogFeedItem>();
                        if(result != null)
                        {
                            JSONArray array=result.optJSONArray("FeedList");
                            for(int i=0;i<(array==null?0:array.length());i++)
                            {
                                JSONObject object=array.optJSONObject(i);
                                if(object!=null)
                                {
                                    MicroBlogFeedItem item=null;
                                    // Missing fields default to 1. The pair picks the adapter view
                                    // type: for example Type 1 SubType 2 becomes 3, Type 2 SubType
                                    // 5 becomes 8 and Type 3 SubType 6 becomes 10. Any pair not
                                    // listed produces no item, and that row is skipped.
                                    int type=object.optInt("Type", 1);
                                    int subType=object.optInt("SubType",1);
                                    //由Type和SubType确定条目的显示类型
                                    if(type==1)
                                    {
                                        if (subType==111)
                                            item=new MicroBlogFeedItem(object, 11);
                                        else if(subType==2)
                                            item=new MicroBlogFeedItem(object, 3);
                                        else if(subType==3)
                                            item=new MicroBlogFeedItem(object, 0);
                                        else if(subType==4)
                                            item=new MicroBlogFeedItem(object, 1);
                                    }
                                    else if(type==2)
                                    {
                                        if(subType==1)
                                            item=new MicroBlogFeedItem(object,5);
                                        else if(subType==2)
                                            item=new MicroBlogFeedItem(object,6);
                                        else if(subType==4)
                                            item=new MicroBlogFeedItem(object,7);
                                        else if(subType==5)
                                            item=new MicroBlogFeedItem(object,8);
                                    }
                                    else if(type==3)
                                    {
                                        if (subType==6)
                                            item=new MicroBlogFeedItem(object, 10);
                                    }
                                    if(item!=null)
                                    {
                                        feedItemList.add(item);
                                        // The cursor moves only when the last array element itself
                                        // produced an item. If that row was skipped, lastTimeStamp
                                        // keeps its earlier value.
                                        if(i==array.length()-1)//记录最后的时间戳
                                            lastTimeStamp=item.getTimeStamp();
                                        // The first row of a refresh saves its timestamp as the
                                        // last update time, and this happens only when that row is
                                        // of a known type.
                                        if(refresh && i==0)//记录首部的时间戳
                                        {
                                            QDConfig.getInstance().SetSetting("SettingMicroBlogLastUpdateTime", String.valueOf(item.getTimeStamp()));
                                        }
                                    }
                                }
                            }
                        }

                        // The page number goes up after every successful response, including an
                        // empty one.
                        pageIndex++;
                        feedSubscriber.onNext(feedItemList);
                        feedSubscriber.onCompleted();
                    }


                });
            }
        });
        return feedsObservable;
    }

    /**
     * 获取推荐用户列表的Observable
     */
    private Observable<MicroBlogFeedItem> createRecomObservable(final boolean refresh, boolean loadMore)
    {
        return Observable.create(new Observable.OnSubscribe<MicroBlogFeedItem>()
        {
            @Override
            public void call(final Subscriber<? super MicroBlogFeedItem> recomSubscriber)
            {
                if(refresh)
                {
                    // Asks for 4 users on page 1. On success the shared recomFeedItem, with view
                    // type 9, gets a new user list, so the same object is emitted on every
                    // refresh.
                    MicroBlogApi.getFavorList(activity, 4, 1, new MicroBlogApi.FavorUserCallback()
                    {
                        @Override
                        public void onSuccess(ArrayList<MicroBlogBaseUser> userList)
                        {
                            if(recomFeedItem == null)
                                recomFeedItem = new MicroBlogFeedItem(null,9);
                            MicroBlogFeedRecomListItem item=new MicroBlogFeedRecomListItem(userList);
                            recomFeedItem.setRecomListItem(item);
                            recomSubscriber.onNext(recomFeedItem);
                            recomSubscriber.onCompleted();
                        }

                        @Override
                        public void onError(int statusCode, String message)
                        {
                            recomSubscriber.onNext(null);
                            recomSubscriber.onCompleted();
                        }
                    });
                }
                else
                {
                    recomSubscriber.onNext(null);
                    recomSubscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void onRefresh()
    {
        loadFeeds(true, false);
    }

    @Override
    public void onLoadMore()
    {
        // Passing loadMore as false means a load-more that fails still shows a toast.
        loadFeeds(false,false);
    }

    /**
     * 列表滚动到指定位置
     */
    private void scrollTo(int index)
    {
        if(refreshLayout!=null)
            refreshLayout.scrollToPosition(index);
    }


    /**
     * Clears all three data sources and reloads with loadMore true, so failures show no toast. If
     * a load is already running, loadFeeds returns early and the cleared list stays empty until
     * that load finishes.
     */
    public void resetAndReload()
    {
        if(refreshLayout!=null)
        {
            refreshLayout.scrollToPosition(0);
            refreshLayout.showLoadingView();
            if(handpickedItems!=null)
                handpickedItems.clear();
            if(feedItems!=null)
                feedItems.clear();
            if(recomFeedItem!=null)
                recomFeedItem.setRecomListItem(null);
            loadFeeds(true,true);
        }
    }

    public void onEmptyClick(View view)
    {

    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(uiHandler!=null)
            uiHandler.removeCallbacksAndMessages(null);
        // Cancels any in-flight zip so that no callbacks reach a destroyed view; pending delayed
        // reloads are dropped just before this.
        if(subscriptions!=null && !subscriptions.isUnsubscribed())
            subscriptions.unsubscribe();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeat taps are ignored. The praise button carries its feed item as a view tag,
        // and clicks without such a tag do nothing.
        if (ClickUtil.isFastClick())
            return ;
        switch (v.getId())
        {
            case R.id.tvFavored:
            {
                if(v.getTag()!=null&&v.getTag() instanceof MicroBlogFeedItem)
                    togglePraise((MicroBlogFeedItem)v.getTag());
                break;
            }
        }
    }

    private void sendFeedUpdateBroadcast(boolean hasNewData)
    {
        // An app-wide broadcast that tells listeners whether new feed data exists; the first load
        // sends false.
        Intent intent = new Intent("android.intent.action.MICROBLOG_FEED_UPDATE");
        intent.putExtra("hasNewData", hasNewData);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * 显示夜间模式的引导图
     */
    private void showNightModeGuide()
    {
        // Any earlier guide overlay is removed first, so repeated calls never stack two overlays
        // on the content view.
        ViewGroup parentView = (ViewGroup) this.activity.getWindow().findViewById(android.R.id.content);
        View v = parentView.findViewById(R.id.id_night_mode_guide_root);
        if (v != null)
            parentView.removeView(v);

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        v = layoutInflater.inflate(R.layout.v7_night_mode_guide_layout, null);
        v.setId(R.id.id_night_mode_guide_root);
        // Tapping anywhere on the overlay dismisses it.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissNightModeGuide();
            }
        });
        TextView tv = (TextView) v.findViewById(R.id.tvGuideMessage);
        tv.setText(getStringSafe(R.string.shudan_zhuanlan_yindao));
        TextViewUtil.applyRegularFont(tv, 1);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this.activity);

        // The message box is pushed below the status bar plus a title bar whose height comes from
        // a dimension resource, and it is pinned to the bottom of the full-screen overlay.
        int titleBarHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.length_44);
        int topMargin = statusBarHeight + titleBarHeight;

        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.layoutContent);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = topMargin ;
        params.gravity = Gravity.BOTTOM;
        container.setLayoutParams(params);

        parentView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 移除引导图
     */
    private void dismissNightModeGuide()
    {
        // Finds the overlay by the id assigned when it was shown; nothing happens if it is already
        // gone.
        ViewGroup parentView = (ViewGroup) this.activity.getWindow().findViewById(android.R.id.content);
        View v = parentView.findViewById(R.id.id_night_mode_guide_root);
        if (v != null)
            parentView.removeView(v);
    }

}
