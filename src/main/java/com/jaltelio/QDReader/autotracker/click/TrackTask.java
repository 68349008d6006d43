/*
 * Base for tracking tasks run as Runnables: subclasses build AutoTrackerItems, convert values to
 * strings, and queue the items on the shared AutoTrackerDispatcher. After queueing, onItemReady is
 * called for the item given to submit, or for each non-null item given to submitAll.
 */
package com.jaltelio.QDReader.autotracker.click;

import com.jaltelio.QDReader.autotracker.AutoTrackerDispatcher;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;

import java.util.List;

/**
 * 基础任务类
 */
public abstract class TrackTask implements Runnable {

    /**
     * Null becomes "0" here, for id-like fields; stringOrEmpty below gives "" instead.
     */
    protected String stringOrZero(Object value) {
        return value == null ? "0" : value.toString();
    }

    protected String stringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    protected void submit(AutoTrackerItem item) {
        AutoTrackerDispatcher.getInstance().add(item);
        onItemReady(item);
    }

    protected void submitAll(List<AutoTrackerItem> list) {
        AutoTrackerDispatcher.getInstance().addAll(list);
        onItemsReady(list);
    }

    /**
     * Empty by default; a subclass overrides it to react after an item is queued.
     */
    protected void onItemReady(AutoTrackerItem item) {
    }

    protected void onItemsReady(List<AutoTrackerItem> list) {
        for (int i = 0; i < list.size(); i++) {
            AutoTrackerItem item = list.get(i);
            if(item != null) {
                onItemReady(item);
            }
        }
    }
}
