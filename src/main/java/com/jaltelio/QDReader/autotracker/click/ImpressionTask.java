/*
 * Turns one page's impression parameters into a single impression record. run passes the name and
 * raw parameters to TrackConfigManager. When a config comes back, report copies the known keys
 * into an AutoTrackerItem and submits it.
 */
package com.jaltelio.QDReader.autotracker.click;

import android.text.TextUtils;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.TrackConfigManager;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.bean.ImpressionConfigItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Map;

/**
 * 页面手动曝光任务
 *
 */
public class ImpressionTask extends TrackTask {
    private String name;
    private Map<String, Object> params;

    public static ImpressionTask create(String name, Map<String, Object> params){
        ImpressionTask task = new ImpressionTask(name, params);
        return task;
    }

    /**
     * The map is kept by reference, so changes made to it before run are seen.
     */
    private ImpressionTask(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public void run() {
        if(!TextUtils.isEmpty(name)) {
            Logger.d("AutoTracker", "impression -> " + name);
            Pair<ImpressionConfigItem, Map<String, Object>> pair = TrackConfigManager.getInstance().getImpressionParams(name, params);
            // Nothing is reported when no config exists for the name.
            if (pair != null && pair.first != null) {
                report(pair.first, name, pair.second);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void report(ImpressionConfigItem config, String name, Map<String, Object> params) {
        if (params != null) {
            try {
                AutoTrackerItem item = new AutoTrackerItem();
                item.setEvent("impression");
                // Event type 1 marks a page impression, against 2 for column impressions.
                item.setEventType(1);
                if (!TextUtils.isEmpty(name)) {
                    // The page name is the text before the first underscore, e.g. "Shelf_top"
                    // gives "Shelf".
                    String[] sub = name.split("_");
                    if (sub.length > 1) {
                        item.setPn(sub[0]);
                    } else {
                        item.setPn(name);
                    }
                }
                item.setPdt(config.getPageDataType() == 0 ? "" : String.valueOf(config.getPageDataType()));
                // A present key with a null value is sent as "0", while an absent key leaves the
                // field unset; col instead uses an empty string for null.
                if (params.containsKey("pdid")) {
                    Object pdid = params.get("pdid");
                    item.setPdid(stringOrZero(pdid));
                }
                if (params.containsKey("did")) {
                    Object did = params.get("did");
                    item.setDid(stringOrZero(did));
                }
                item.setDt(config.getDataType() == 0 ? "" : String.valueOf(config.getDataType()));
                if (params.containsKey("chapid")) {
                    Object chapid = params.get("chapid");
                    item.setChapid(stringOrZero(chapid));
                }
                if (params.containsKey("spdid")) {
                    Object spdid = params.get("spdid");
                    item.setSpdid(stringOrZero(spdid));
                }
                item.setSpdt(config.getSpDataType() == 0 ? "" : String.valueOf(config.getSpDataType()));
                if (params.containsKey("col")) {
                    Object col = params.get("col");
                    item.setCol(stringOrEmpty(col));
                }

                submit(item);

                Logger.d("AutoTracker", "自动埋点 -> event:" + name + ", value:" + params);
                Logger.d("AutoTracker", "页面曝光 -> " + item.toPostString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
