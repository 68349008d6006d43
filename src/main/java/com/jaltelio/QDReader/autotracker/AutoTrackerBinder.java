package com.jaltelio.QDReader.autotracker;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implemented by the tracking callback that the AutoTracker.hook* methods return. The with*
 * methods return the same binder so calls can be chained.
 */
public interface AutoTrackerBinder {

    /**
     * 给当前的页面设置基本信息
     * @param pageName 页面名称
     * @param params 页面参数列表
     * @return 返回此Binder，方便下一次链式调用
     */
    AutoTrackerBinder withParams(Object pageName, Map<String, Object> params);

    /**
     * 给当前的列表设定名称和数据
     * @param listKey 列表的名称
     * @param listData 列表的数据
     * @return 返回此Binder，方便下一次链式调用
     */
    AutoTrackerBinder withList(String listKey, ArrayList<Object> listData);

    /**
     * 设置View和参数
     * @param viewIdArray View的id
     * @param params view携带的参数
     * @return 返回此Binder，方便下一次链式调用
     */
    AutoTrackerBinder withIds(int[] viewIdArray, Object params);

    /**
     * 设置View信息
     * @param viewIdArray View的Id
     * @param params View的参数
     * @return 返回此Binder，方便下一次链式调用
     */
    AutoTrackerBinder withIdParams(int[] viewIdArray, Map<String, Object> params);

    /**
     * 忽略当前View的上报
     * @param view 不上报的View
     */
    void ignoreAutoPoint(View view);
}
