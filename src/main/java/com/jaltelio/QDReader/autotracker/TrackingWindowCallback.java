/*
 * Wraps a window's callback to record clicks and page or column impressions for automatic
 * tracking. Callers register data through the binder methods: tracking data or parameter maps by
 * view id, page parameters by activity, fragment or string key, and column item lists by key. On
 * each up or cancel that moved no more than the threshold, the touch path under the content view
 * is walked from the outside in. The deepest registered view or known list-like container on that
 * path decides what is reported, and a click task is submitted. The track…Impression methods look
 * up stored page or column data and submit impression tasks, and clear() drops the registered
 * data.
 */
package com.jaltelio.QDReader.autotracker;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jaltelio.QDReader.autotracker.bean.BaseConfigItem;
import com.jaltelio.QDReader.autotracker.bean.ImpressionConfigItem;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.click.ClickTracker;
import com.jaltelio.QDReader.autotracker.click.ColumnImpressionTask;
import com.jaltelio.QDReader.autotracker.click.ImpressionTask;
import com.jaltelio.QDReader.autotracker.extractor.AdapterViewExtractor;
import com.jaltelio.QDReader.autotracker.extractor.AutoTrackerViewGroupExtractor;
import com.jaltelio.QDReader.autotracker.extractor.GroupLayoutExtractor;
import com.jaltelio.QDReader.autotracker.extractor.PagerIndicatorExtractor;
import com.jaltelio.QDReader.autotracker.extractor.RadioGroupExtractor;
import com.jaltelio.QDReader.autotracker.extractor.RecyclerViewExtractor;
import com.jaltelio.QDReader.autotracker.extractor.ViewDataExtractor;
import com.jaltelio.QDReader.autotracker.extractor.ViewPagerExtractor;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity埋点Callback
 */
@SuppressWarnings("ALL")
public class TrackingWindowCallback extends WindowCallbackWrapper implements AutoTrackerBinder {

    /**
     * Held weakly so the callback does not keep the window's views alive; trackTouchClick does
     * nothing once the view is gone.
     */
    private WeakReference<View> rootView;
    /**
     * 记录栏目曝光的数据信息
     */
    private Map<String, ArrayList<Object>> columnData;
    /**
     * 记录埋点点击的数据信息
     */
    private SparseArray<Object> elementData;
    /**
     * Parameter maps registered by view id through withIdParams; in findTrackedView they match
     * like elementData, but the map itself is reported.
     */
    private SparseArray<Map<String, Object>> elementParams;
    /**
     * Page-impression parameters keyed by an activity's or fragment's simple class name, or by a
     * caller-given string.
     */
    private Map<String, Map<String, Object>> pageParams;
    /**
     * Hash codes of views excluded from click tracking; matching is by hashCode, not identity, and
     * clear() leaves this set as is.
     */
    private Set<Integer> ignoredViewIds;

    /**
     * Extractors keyed by a view class's simple name and shared by every instance; a container
     * whose own simple name is not listed is not matched, even if it extends a listed class.
     */
    private static Map<String, ViewDataExtractor> viewHandlers = new ArrayMap<>();

    static {
        ViewDataExtractor recyclerViewExtractor = new RecyclerViewExtractor();
        viewHandlers.put("RecyclerView", recyclerViewExtractor);
        viewHandlers.put("QDRecyclerView", recyclerViewExtractor);
        viewHandlers.put("QDCustomHeightRecycleView", recyclerViewExtractor);
        viewHandlers.put("QDHorizontalRecyclerView", recyclerViewExtractor);

        ViewDataExtractor adapterViewExtractor = new AdapterViewExtractor();
        viewHandlers.put("ListView", adapterViewExtractor);
        viewHandlers.put("ListViewCompat", adapterViewExtractor);
        viewHandlers.put("QDListView", adapterViewExtractor);
        viewHandlers.put("GridView", adapterViewExtractor);
        viewHandlers.put("QDGridView", adapterViewExtractor);
        viewHandlers.put("QDNestedGridView", adapterViewExtractor);
        viewHandlers.put("NoScrollGridView", adapterViewExtractor);
        viewHandlers.put("GridViewForScrollView", adapterViewExtractor);

        ViewDataExtractor viewPagerExtractor = new ViewPagerExtractor();
        viewHandlers.put("ViewPager", viewPagerExtractor);
        viewHandlers.put("QDViewPager", viewPagerExtractor);
        viewHandlers.put("BannerPager", viewPagerExtractor);

        viewHandlers.put("QDViewPagerIndicator", new PagerIndicatorExtractor());

        viewHandlers.put("GroupLayout", new GroupLayoutExtractor());
        ViewDataExtractor radioGroupExtractor = new RadioGroupExtractor();
        viewHandlers.put("QDRadioGroup", radioGroupExtractor);
        viewHandlers.put("PredicateRadioGroup", radioGroupExtractor);

        viewHandlers.put("QDFlowLayout", new AutoTrackerViewGroupExtractor());
    }

    /**
     * Passed with clicks only while pageTracking is true; otherwise an empty string is passed.
     */
    private String pageKey;
    private boolean pageTracking;
    /**
     * Y of the last ACTION_DOWN, compared on up or cancel to tell a tap from a drag.
     */
    private float lastTouchY;

    public TrackingWindowCallback(View rootView, Window.Callback delegate) {
        super(delegate);
        ignoredViewIds = new HashSet<>(0);
        elementData = new SparseArray<>();
        elementParams = new SparseArray<>();
        pageParams = new ArrayMap<>();
        columnData = new ArrayMap<>();

        this.rootView = new WeakReference<>(rootView);

        pageTracking = false;
        pageKey = "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only vertical travel counts. With down at y=500, an up at y=508 gives 8 and is
                // tracked, while an up at y=520 gives 20 and is treated as a drag.
                float distance = lastTouchY - y;
                boolean isMoving = Math.abs(distance) > 10;
                long time = System.currentTimeMillis();
                // Runs before the event is passed on, so views such as switches have not yet
                // reacted to this touch when the target is resolved.
                trackTouchClick(isMoving);
                Logger.d("AutoTracker", "handleTouchEvent time:" + (System.currentTimeMillis() - time));
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AutoTrackerBinder withParams(Object key, Map<String, Object> params) {
        String item = "";
        // For an activity, configured fixed fields may replace the given map: the caller's map is
        // emptied and the newly built one is stored instead.
        if (key instanceof Activity) {
            item = ((Activity) key).getClass().getSimpleName();
            Map<String, Object> temp = buildImpressionParams(item, key, params);
            if (temp != null && temp != params) {
                params.clear();
                params = temp;
            }
        } else if (key instanceof Fragment) {
            item = ((Fragment) key).getClass().getSimpleName();
        } else if (key instanceof String) {
            item = ((String) key);
        }
        // A key of any other type, or one that yields an empty name, is ignored; otherwise a later
        // call replaces the earlier entry for the same name.
        if (!TextUtils.isEmpty(item)) {
            if (pageParams.containsKey(item)) {
                pageParams.remove(item);
            }
            pageParams.put(item, params);
        }
        return this;
    }

    /**
     * Returns null unless the impression config for the name exists, is marked fix, and params is
     * non-null; on null, withParams stores the given map. With no configured fields, the given map
     * itself comes back. Otherwise a new map holds each configured field name mapped to the value
     * TrackConfigManager extracts from the context.
     */
    private Map<String, Object> buildImpressionParams(String eventValue, Object context, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        ImpressionConfigItem config = TrackConfigManager.getInstance().getImpressionConfig(eventValue);
        Map<String, Object> objectMap = null;
        if (config == null) {
            objectMap = null;
        } else if (!config.isFix()) {
            objectMap = null;
        } else if (params == null) {
            objectMap = null;
        } else {
            List<BaseConfigItem.ParamsBean> bean = config.getParams();
            if (bean == null || bean.size() == 0) {
                objectMap = params;
            } else {
                for (int i = 0; i < bean.size(); i++) {
                    BaseConfigItem.ParamsBean item = bean.get(i);
                    if (item != null) {
                        String key = item.getField();
                        result.put(key, TrackConfigManager.getInstance().extractField(context, key));
                    }
                }
                objectMap = result;
            }
        }
        return objectMap;
    }

    @Override
    public AutoTrackerBinder withIds(int[] ids, Object data) {
        // Each id gets the same data; null is replaced by a new Object so the id still counts as
        // registered in findTrackedView.
        for (int id : ids) {
            if (elementData.indexOfKey(id) > -1) {
                elementData.remove(id);
            }
            elementData.put(id, data != null ? data : new Object());
        }
        return this;
    }

    @Override
    public AutoTrackerBinder withIdParams(int[] ids, Map<String, Object> params) {
        for (int id : ids) {
            if (elementParams.indexOfKey(id) > -1) {
                elementParams.remove(id);
            }
            elementParams.put(id, params);
        }
        return this;
    }

    @Override
    public AutoTrackerBinder withList(String key, ArrayList<Object> list) {
        // A new key stores the given list itself. For a known key, items not already present (by
        // equals) are appended to the stored list. ColumnImpressionTask empties the stored list
        // when created, so items are reported once until they are added again.
        if (!TextUtils.isEmpty(key)) {
            if (columnData.containsKey(key)) {
                List values = columnData.get(key);
                if (values != null) {
                    for (Object item : list) {
                        if (!values.contains(item)) {
                            values.add(item);
                        }
                    }
                }
            } else {
                columnData.put(key, list);
            }
        }
        return this;
    }

    @Override
    public void ignoreAutoPoint(View view) {
        int hashcode = view.hashCode();
        ignoredViewIds.add(hashcode);
    }

    /**
     * Reports only when the wrapped callback is an Activity and parameters were registered under
     * its simple class name.
     */
    public void trackActivityImpression() {
        if (AutoTracker.isEnabled() && wrapped instanceof Activity) {
            String event = ((Activity) wrapped).getClass().getSimpleName();
            if (pageParams.containsKey(event)) {
                AutoTracker.submitTask(ImpressionTask.create(event, pageParams.get(event)));
            }
        }
    }

    public void trackFragmentImpression(Fragment fragment) {
        if (AutoTracker.isEnabled()) {
            String key = fragment.getClass().getSimpleName();
            if (pageParams.containsKey(key)) {
                // An entry registered with a null map is skipped here.
                Map<String, Object> params = pageParams.get(key);
                if (params != null) {
                    AutoTracker.submitTask(ImpressionTask.create(key, params));
                }
            }
        }
    }

    public void trackPageImpression(String key) {
        if (AutoTracker.isEnabled()) {
            if (pageParams.containsKey(key)) {
                AutoTracker.submitTask(ImpressionTask.create(key, pageParams.get(key)));
            }
        }
    }

    /**
     * Matches by substring, so key "Main" selects stored keys such as "Main_top" and "MainList".
     * Each non-empty list found is submitted, and the task's constructor then empties it.
     */
    public void trackColumnImpression(String key) {
        if (AutoTracker.isEnabled()) {
            Set set = columnData.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains(key)) {
                        ArrayList<Object> values = columnData.get(str);
                        if (values != null && values.size() != 0) {
                            AutoTracker.submitTask(ColumnImpressionTask.create(str, values));
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the touched target under android.R.id.content, falling back to the root. The target
     * is dropped if its view is ignored or its data is null. Otherwise a click task is submitted,
     * and its last argument tells whether the data is a parameter map.
     */
    private void trackTouchClick(boolean isMoving) {
        //如果rootView已经被销毁了，则不再处理事件
        if (rootView == null || rootView.get() == null)
            return;
        //先判断是否是拖动事件，如果是，则不处理
        if (!isMoving) {
            View decorView = rootView.get();
            // Cast without a check, so the stored root view must be a ViewGroup.
            ViewGroup rootGroup = (ViewGroup) decorView;
            ViewGroup contentView = rootGroup.findViewById(android.R.id.content);
            Pair<View, Object> result = findTrackedView(contentView != null ? contentView : rootGroup);
            if (result != null) {
                View actionTargetView = result.first;
                int viewId = actionTargetView.hashCode();
                if (ignoredViewIds.contains(viewId)) {
                    Logger.e("AutoTracker", "ignore views");
                    return;
                }
                Object data = result.second;
                if (data == null) {
                    Logger.e("AutoTracker", "targets data is null");
                    return;
                }

                boolean isParam = result.second instanceof Map;
                AutoTracker.submitTask(ClickTracker.create(result.first, result.second, pageTracking ? pageKey : "", isParam));
            } else {
                Logger.e("AutoTracker", "has no action targets!!!");
            }
        }
    }

    /**
     * Walks down one touch target per level, starting at root, and keeps the deepest match. A view
     * whose id is in elementData or elementParams becomes the target and drops any container seen
     * above it. A view whose class is in viewHandlers becomes the container and drops any target
     * above it. The walk stops at a non-ViewGroup, at a TabLayout, or when the helper returns root
     * itself. The returned pair's first is the deepest view reached, not the matched one. Its
     * second is the container's extracted data, the registered data or map, or null.
     */
    private Pair<View, Object> findTrackedView(ViewGroup root) {
        View result = null;
        View keyPointView = null;
        Pair<View, Object> trackTarget = null;
        int viewId = -1;
        boolean isContainerParams = false;
        String name = "";
        ViewDataExtractor item = null;
        // The assignment sits in the loop condition, so a level with no touch target ends the loop
        // with result null.
        while ((result = TouchTargetHelper.findFirstTouchView(root)) != null) {
            int id = result.getId();
            if (elementData.indexOfKey(id) > -1) {
                if (keyPointView != null) {
                    viewId = id;
                    trackTarget = Pair.create(result, null);
                    keyPointView = null;
                    item = null;
                } else {
                    viewId = id;
                    trackTarget = Pair.create(result, null);
                }
            }

            if (elementParams.indexOfKey(id) > -1) {
                if (keyPointView != null) {
                    trackTarget = null;
                    keyPointView = null;
                    item = null;
                }
                isContainerParams = true;
                viewId = id;
                trackTarget = Pair.create(result, null);

            }

            name = result.getClass().getSimpleName();
            if (viewHandlers.containsKey(name)) {
                item = viewHandlers.get(name);
                if (trackTarget != null) {
                    trackTarget = null;
                    keyPointView = result;
                    viewId = -1;
                } else {
                    keyPointView = result;
                }
            }

            // TabLayout is not descended into, so a tap on a tab resolves at the TabLayout itself.
            if (result != root && result instanceof ViewGroup && !(result instanceof TabLayout)) {
                root = (ViewGroup) result;
            } else {
                break;
            }
        }

        // no touch target found at some level
        if (result == null) {
            return null;
        }

        if (keyPointView != null) {
            // The extractor gets the container, such as a RecyclerView, while result, the deepest
            // view under the touch, is reported as the view.
            trackTarget = Pair.create(result, item.extractData(keyPointView));
        } else if (trackTarget != null) {
            if (isContainerParams) {
                Map<String, Object> params = elementParams.get(viewId);
                if (trackTarget.first instanceof SwitchCompat) {
                    // The switch has not toggled yet when this runs, so the negated state is
                    // recorded: a switch that reads checked is recorded as 0. The key is only
                    // updated if the map already holds it.
                    boolean flag = !((SwitchCompat) trackTarget.first).isChecked();
                    if (params.containsKey("isChecked")) {
                        params.put("isChecked", flag ? 1 : 0);
                    }
                }
                trackTarget = Pair.create(result, params);
            } else {
                Object data = elementData.get(viewId);
                if (trackTarget.first instanceof SwitchCompat) {
                    boolean flag = !((SwitchCompat) trackTarget.first).isChecked();
                    if (data instanceof SingleTrackerItem) {
                        ((SingleTrackerItem) data).setIsChecked(flag ? "1" : "0");
                    }
                }
                trackTarget = Pair.create(result, data);
            }
        } else {
            // Nothing is registered on the path, so the deepest view comes back with null data,
            // which trackTouchClick then discards.
            trackTarget = Pair.create(result, null);
        }
        return trackTarget;
    }

    /**
     * Drops all registered element, page and column data; ignored views, pageKey and pageTracking
     * are kept.
     */
    public void clear() {
        elementData.clear();
        elementParams.clear();
        pageParams.clear();
        columnData.clear();
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void setPageTracking(boolean pageTracking) {
        this.pageTracking = pageTracking;
    }
}
