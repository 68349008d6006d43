/*
 * Turns a click on a view into a click tracking record. run resolves the view into activity,
 * fragment, layout and id names and joins them into a config key. It then asks TrackConfigManager
 * for the point config plus the value map drawn from the attached data. reportClick copies page
 * names, config data types and known map keys into an AutoTrackerItem and hands it to submit. Each
 * instance handles one click and is built through create, while the static previous and current
 * ids carry click history across all instances. Failures at either stage are caught and logged,
 * not thrown.
 */
package com.jaltelio.QDReader.autotracker.click;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.TrackConfigManager;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.bean.GlobalNameItem;
import com.jaltelio.QDReader.autotracker.bean.PointConfigItem;
import com.jaltelio.QDReader.autotracker.util.ViewNameHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Map;

public class ClickTracker extends TrackTask {
    // The two most recently clicked view ids, shared across all click reports
    private static String previousButtonId;
    private static String currentButtonId;
    private View view;
    private Object data;
    private String globalId;
    private boolean dataIsMap;

    /**
     * This is the only way to build an instance, since the constructor is private; nothing is
     * resolved until run is called.
     */
    public static ClickTracker create(View view,Object data, String globalId, boolean dataIsMap){
        return new ClickTracker(view,data, globalId, dataIsMap);
    }

    private ClickTracker(View view, Object data, String globalId, boolean dataIsMap){
        this.view = view;
        this.data = data;
        this.globalId = globalId;
        this.dataIsMap = dataIsMap;
    }

    @Override
    public void run() {
        // A null name item or an empty id name ends the run with nothing logged or reported.
        GlobalNameItem globalNameItem = ViewNameHelper.buildNameItem(view, globalId);
        if (globalNameItem != null) {
            String activityName = globalNameItem.getActivityName();
            String fragmentName = globalNameItem.getFragmentName();
            String viewName = globalNameItem.getLayoutName();
            String viewId = globalNameItem.getIdName();
            if (!TextUtils.isEmpty(viewId)) {
                // The fragment name wins over the activity name when present. Example: no
                // fragment, activity HomeActivity, layout home and id btn_more give the key
                // HomeActivity_home_btn_more.
                String pageName = !TextUtils.isEmpty(fragmentName) ? fragmentName : activityName;
                String configId = String.format("%s_%s_%s", pageName, viewName, viewId);
                Logger.d("AutoTracker", "自动埋点 globalId -> " + configId);

                try {
                    Pair<PointConfigItem, Map<String, Object>> pair;
                    if (dataIsMap) {
                        // The data is cast to a raw Map here, so data that is not a Map throws a
                        // ClassCastException, which the catch below logs.
                        pair = TrackConfigManager.getInstance().getPointParams(configId, (Map) data);
                    } else {
                        pair = TrackConfigManager.getInstance().getPointData(configId, data);
                    }
                    if (pair != null) {
                        PointConfigItem configItem = pair.first;
                        if (configItem != null) {
                            String buttonId = configItem.getButtonId();
                            // A config without a button id is skipped. The button id only appears
                            // in the log line; the item itself records the view id.
                            if (!TextUtils.isEmpty(buttonId)) {
                                Map valueMap = pair.second;
                                reportClick(configItem, globalNameItem, buttonId, valueMap, viewId);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }
    }

    private void reportClick(PointConfigItem configItem,GlobalNameItem globalNameItem, String buttonId, Map<String, Object> valueMap, String viewId) {
        // A null value map means no report and no change to the click history.
        if (valueMap != null) {
            try {

                // The history shifts before the item is built, so it advances even if a later step
                // throws. Example: clicks on a then b leave previous a and current b; the very
                // first click leaves previous null.
                if (TextUtils.isEmpty(currentButtonId)) {
                    currentButtonId = viewId;
                } else {
                    previousButtonId = currentButtonId;
                    currentButtonId = viewId;
                }

                AutoTrackerItem trackerItem = new AutoTrackerItem();
                trackerItem.setEvent("click");
                trackerItem.setEventType(3);

                String pn = TextUtils.isEmpty(globalNameItem.getFragmentName())?globalNameItem.getActivityName():globalNameItem.getFragmentName();
                trackerItem.setPn(pn);
                // A page data type of 0 becomes an empty string and any other value its decimal
                // text, so 12 gives "12".
                String pdt = configItem.getPageDataType() == 0 ? "" : String.valueOf(configItem.getPageDataType());
                trackerItem.setPdt(pdt);

                if (valueMap.containsKey("pdid")) {
                    String pdid = stringOrZero(valueMap.get("pdid"));
                    trackerItem.setPdid(pdid);
                }
                trackerItem.setButton(viewId);

                if (valueMap.containsKey("col")) {
                    // Unlike most keys, col, algid and keyword call toString directly, so a null
                    // value stored under one of them throws and the catch below drops the whole
                    // report.
                    String col = valueMap.get("col").toString();
                    trackerItem.setCol(col);
                }

                if (valueMap.containsKey("did")) {
                    String did = stringOrZero(valueMap.get("did"));
                    trackerItem.setDid(did);
                }

                // A dt key in the map wins over the config data type whatever its value. Without
                // that key the config type is used, with the same rule as pdt that 0 becomes
                // empty.
                if (valueMap.containsKey("dt")) {
                    String dt = stringOrEmpty(valueMap.get("dt"));
                    trackerItem.setDt(dt);
                } else {
                    String dt = configItem.getDataType() == 0 ? "" : String.valueOf(configItem.getDataType());
                    trackerItem.setDt(dt);
                }

                if (valueMap.containsKey("pos")) {
                    String pos = stringOrEmpty(valueMap.get("pos"));
                    trackerItem.setPos(pos);
                }

                if (valueMap.containsKey("chapid")) {
                    String chapid = stringOrZero(valueMap.get("chapid"));
                    trackerItem.setChapid(chapid);
                }

                if (valueMap.containsKey("algid")) {
                    String algid = valueMap.get("algid").toString();
                    trackerItem.setAlgid(algid);
                }

                if (valueMap.containsKey("keyword")) {
                    String keyword = valueMap.get("keyword").toString();
                    trackerItem.setKeyword(keyword);
                }

                if (valueMap.containsKey("spdid")) {
                    String spdid = stringOrZero(valueMap.get("spdid"));
                    trackerItem.setSpdid(spdid);
                }

                // Same override rule as dt, with the config's sp data type as the fallback.
                if (valueMap.containsKey("spdt")) {
                    String spdt = stringOrEmpty(valueMap.get("spdt"));
                    trackerItem.setSpdt(spdt);
                } else {
                    String spdt = configItem.getSpDataType() == 0 ? "" : String.valueOf(configItem.getSpDataType());
                    trackerItem.setSpdt(spdt);
                }

                if (valueMap.containsKey("ex1")) {
                    String Ex1 = stringOrEmpty(valueMap.get("ex1"));
                    trackerItem.setEx1(Ex1);
                }

                if (valueMap.containsKey("ex2")) {
                    String Ex2 = stringOrEmpty(valueMap.get("ex2"));
                    trackerItem.setEx2(Ex2);
                }


                // Both history ids go out with every click, so f_one stays null until a second
                // click has been reported.
                trackerItem.setF_one(previousButtonId);
                trackerItem.setF_two(currentButtonId);

                submit(trackerItem);

                Logger.d("AutoTracker","自动埋点 -> event:" + buttonId + ", value:" + valueMap);
                Logger.d("AutoTracker","页面点击 -> " + trackerItem.toPostString());
            } catch (Exception exception) {
                // Errors here are printed and swallowed, so the catch in run never sees them.
                ThrowableExtension.printStackTrace(exception);
            }
        }
    }

}
