/*
 * Base for pager pages: it inflates the layout id each subclass returns, calls the initViews hook,
 * and reports page show and hide to the host BaseActivity's auto tracker. Visibility is reported
 * from two paths. onResume and onPause report only while the user-visible hint is set, and
 * setUserVisibleHint reports only while the fragment is resumed, so one path does not repeat the
 * other's report. onAttach casts the host context to BaseActivity, which trackData, the tracker
 * calls and subclasses then use. It also offers event recording that can be limited to once per
 * name, a resource-string read guarded by isAdded, and first-show and view-destroyed flags for
 * subclasses.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.QDApplication;
import com.jaltelio.QDReader.autotracker.TrackingWindowCallback;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Map;

public abstract class BasePagerFragment extends Fragment {
    /**
     * Set in onAttach and null before it; trackData and onFragmentVisibilityChanged check for
     * that.
     */
    public BaseActivity activity;
    protected View contentView;

    /**
     * Used as the tracker page key and in log lines; it is the runtime subclass's simple name, not
     * this base class's.
     */
    protected String fragmentName = getClass().getSimpleName();

    /**
     * Names already recorded with isAccumulate set; recordEvent skips any name found here.
     */
    protected ArrayList<String> pageNames = new ArrayList<String>();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onResume() {
        // Page entry is tracked on resume only when getUserVisibleHint() holds, so a page that is not current when
        // loaded does not report an entry.
        super.onResume();

        // 假如加载时不是当前页面，不会统计页面进入
        if (getUserVisibleHint()) {
            onFragmentVisibilityChanged(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: a page without the visible hint never reported an entry, so it reports
        // no exit either.
        if (getUserVisibleHint()) {
            onFragmentVisibilityChanged(false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return contentView;

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(this.getActivity() != null){
            // After destroy, the fragment is handed to LeakCanary's RefWatcher when the
            // application supplies one, so a reference that keeps it alive gets reported.
            RefWatcher refWatcher = QDApplication.getRefWatcher(this.getActivity());
            if(refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    public void trackData( Object super_property, Map<String, Object> properties)
    {
        if ( activity != null )
        {
            activity.withParams(super_property,properties);
        } 
        else 
        {
            Logger.d("AutoTracker", "configActivityData activity is null");
        }
    }

    protected void initViews() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before resume the change is left for onResume to report; true as the second argument
        // marks the call as coming from here.
        if (isResumed()) {
            onFragmentVisibilityChanged(isVisibleToUser, true);
        }
    }

    /**
     * 是否当前可见
     */
    public boolean isCurrentlyVisible() {
    	Fragment parent = getParentFragment();
    	// A nested page is only as visible as its parent: the check walks up through
    	// BasePagerFragment parents, and the outermost one's hint decides.
    	if(parent != null && parent instanceof BasePagerFragment) {
    		return ((BasePagerFragment)parent).isCurrentlyVisible();
    	} else {
    		return this.getUserVisibleHint();
    	}
    }

    /**
     * 页面显示或隐藏时通知自动埋点
     * @param visible true代表显示，false代表隐藏
     * @param fromSetUserVisibleHit 是否由setUserVisibleHint触发
     */
    public void onFragmentVisibilityChanged(boolean visible, boolean fromSetUserVisibleHit) {
        // Any exception from the tracker is logged and swallowed so it does not propagate out of
        // the lifecycle callback that triggered the report.
        try {
            if(activity != null) {
                TrackingWindowCallback autoTracker = (TrackingWindowCallback)activity.getAutoTracker();
                if (visible) {
                    Logger.d("AutoTracker", "onFragmentShow " + fragmentName);
                    if(autoTracker != null) {
                        // Showing sets this page as the tracker's current page before turning page
                        // tracking on and recording the fragment impression; hiding only records a
                        // column impression under the same name.
                        autoTracker.setPageKey(fragmentName);
                        autoTracker.setPageTracking(true);
                        autoTracker.trackFragmentImpression(this);
                    }
                } else {
                    Logger.d("AutoTracker", "onFragmentHide " + fragmentName);
                    if(autoTracker != null) {
                        autoTracker.trackColumnImpression(fragmentName);
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting firstShown lets subclasses run their first-show work again once a new view is
        // created; the image loader's memory cache is cleared along with the view.
        viewDestroyed = true;
        firstShown = false;
        ImageLoader.clearMemory(getContext());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getView() != null) {
            // GONE is set when hidden is true and VISIBLE when it is false.
            getView().setVisibility(
                    hidden ? View.GONE : View.VISIBLE);
        }
    }
    
    public void recordEvent(String eventName, boolean isAccumulate) {
    	recordEvent(eventName, isAccumulate, false, new IdNamePair[0]);
    }

    public void recordEvent(String eventName, boolean isAccumulate, boolean isSend, IdNamePair... pairs) {
        // With isAccumulate a name is tracked once per fragment instance; for example
        // recordEvent("x", true) twice tracks once, while recordEvent("x", false) tracks every
        // time and never adds to the list.
        if (isAccumulate) {
            if (pageNames.contains(eventName)) {
                return;
            }
            pageNames.add(eventName);
        }

        UedasUidLoader.track(eventName, isSend, pairs);
    }

    protected String getStringSafe(int stringResId){
        // Returns an empty string when isAdded() is false instead of reading from the activity.
        return isAdded() ? getActivity().getString(stringResId) : "";
    }

    protected boolean firstShown = false;

    protected boolean isViewCreated() {
        return getView() != null;
    }

    /**
     * fragment 页面是否已经销毁
     */
    protected boolean viewDestroyed = false;
}
