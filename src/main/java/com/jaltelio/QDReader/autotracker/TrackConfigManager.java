/*
 * Loads tracking rules from a bundled config and an optional newer patch file into three in-memory
 * maps, then answers lookups that turn a source object or map into the key/value parameters to
 * report for a click, a page impression or a list column. load() reads the base file and fills the
 * impression, column and click maps in that order, and only then applies the patch, so patched
 * entries overwrite base ones and are marked with setFix(true). Click entries are keyed
 * "activity_layout_button", impression entries by page name and column entries by column id, and
 * comma-separated ids in the config fan out into one entry per id. The config lookups read only
 * these maps, so they find nothing until load() has run with tracking enabled, and when reporting
 * is disabled several of them skip the config and pass source data through. extractField resolves
 * underscore-separated paths into nested JSONObjects or other objects, and buildParams and
 * buildColumnParams use it to map config fields onto report keys.
 */
package com.jaltelio.QDReader.autotracker;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltelio.QDReader.autotracker.bean.BaseConfigItem;
import com.jaltelio.QDReader.autotracker.bean.BaseConfigItem.ParamsBean;
import com.jaltelio.QDReader.autotracker.bean.ImpressionConfigItem;
import com.jaltelio.QDReader.autotracker.bean.PointConfigItem;
import com.jaltelio.QDReader.autotracker.util.JsonHelper;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The maps are concurrent so lookups can run while loading, though a lookup during a merge may
 * briefly miss a key that is removed and then written again.
 */
public class TrackConfigManager {
    /**
     * Version of the base config; a patch is applied only when its own version is higher than
     * this.
     */
    private int version;
    /**
     * Version read from the patch file, stored even when the patch is not applied; stays 0 until a
     * patch file with a version is read.
     */
    private int patchVersion;
    /**
     * Click rules keyed with String.format("%s_%s_%s", activity, layout, button), so a null part
     * appears in the key as the text "null".
     */
    private Map<String, PointConfigItem> pointConfigs = new ConcurrentHashMap();
    /**
     * Impression rules keyed by activity name; besides configured pages it holds a bare item for
     * each app activity under the ui.activity package that has no rule (see loadActivityConfigs).
     */
    private Map<String, ImpressionConfigItem> impressionConfigs = new ConcurrentHashMap();
    /**
     * Column rules, keyed by the activityId field of column items, which holds the column id.
     */
    private Map<String, ImpressionConfigItem> columnConfigs = new ConcurrentHashMap();
    private static TrackConfigManager instance;

    private TrackConfigManager() {

    }

    /**
     * Every call takes the class lock, so the single instance is created once even when several
     * threads make the first call together.
     */
    public static  TrackConfigManager getInstance(){
        synchronized (TrackConfigManager.class){
            if (instance == null){
                instance = new TrackConfigManager();
            }
            return instance;
        }
    }

    public void load(){
        // With auto tracking off nothing is read and the maps stay as they were, empty on first
        // use.
        if (AutoTracker.isEnabled()) {
            loadConfigs();
        }
    }


    private void loadConfigs(){
        try {
            String json = new String(FileUtil.readBytes(AppContext.getContext(), "autotracker/tracker.cfg"), "utf-8");
            // Removing every space also removes spaces inside string values, e.g. a des of "Book
            // list" is stored as "Booklist"; tabs are left in place.
            json = json.replace("\r\n", "").replace("\n", "").replace(" ", "").trim();
            JsonObject jsonObject = JsonHelper.parseJson(json);
            if (jsonObject != null) {
                // A missing "version" throws here, before any section is loaded, and the catch
                // below leaves all maps unchanged.
                version = jsonObject.get("version").getAsInt();
                JsonObject configObject = jsonObject.getAsJsonObject("configs");
                if (configObject != null) {
                    JsonArray activity = configObject.getAsJsonArray("activity");
                    JsonArray column = configObject.getAsJsonArray("column");
                    JsonArray point = configObject.getAsJsonArray("point");
                    // Base sections are loaded first and loadPatch last, so patch entries replace
                    // base entries with the same key instead of being overwritten by them.
                    this.loadActivityConfigs(activity);
                    this.loadColumnConfigs(column);
                    this.loadPoints(point);
                    this.loadPatch();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the maps keep whatever was loaded before the error.
            Logger.exception(e);
        }
    }

    /**
     * Wrapping the merge means a bad point section is logged without stopping the rest of the
     * load.
     */
    private void loadPoints(JsonArray point) {
        try {
            mergePointConfigs(point);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void loadActivityConfigs(JsonArray activity) {
        try {
            // Type 1 routes the parsed items into impressionConfigs.
            loadImpressions(activity, 1);

            List<String> activityNames = getActivityNames(AppContext.getContext());

            //合并
            for (String name : activityNames){
                ImpressionConfigItem impressionConfigItem = new ImpressionConfigItem();
                impressionConfigItem.setActivityId(name);
                if (!impressionConfigs.containsKey(name)) {
                    impressionConfigs.put(name, impressionConfigItem);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void loadColumnConfigs(JsonArray column) {
        try {
            // Type 2, like any value other than 1, routes the items into columnConfigs.
            loadImpressions(column, 2);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Looks for "android_tracker_patch.json" in the app directory; a missing directory or file is
     * skipped without logging.
     */
    private void loadPatch() {
        try {
            File appDir = new File(StoragePaths.getAppDir());
            if (appDir.exists()) {
                File file = new File(appDir, "android_tracker_patch.json");
                if (file.exists()) {
                    String jsonStr = FileUtil.readFile(file);
                    jsonStr = jsonStr.replace("\r\n", "").replace("\n", "").replace(" ", "").trim();
                    JsonObject jsonObject = JsonHelper.parseJson(jsonStr);
                    if (jsonObject != null) {
                        // Stored before the comparison, so getPatchVersion reports the file's
                        // version even when nothing is applied.
                        patchVersion = jsonObject.get("version").getAsInt();
                        // Example: base version 12 with patch version 13 applies the patch; a
                        // patch version of 12 or lower changes nothing.
                        if (version < patchVersion) {
                            JsonObject configObject = jsonObject.getAsJsonObject("configs");
                            if (configObject != null) {
                                JsonArray activity = configObject.getAsJsonArray("activity");
                                JsonArray column = configObject.getAsJsonArray("column");
                                JsonArray point = configObject.getAsJsonArray("point");
                                applyActivityPatch(activity);
                                applyColumnPatch(column);
                                applyPointPatch(point);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }


    /**
     * Each patch item replaces any entry with the same activityId, used as given without the comma
     * splitting the base loader does. A null id makes the ConcurrentHashMap call throw, which the
     * catch logs and which skips the remaining items of this array.
     */
    private void applyActivityPatch(JsonArray activity) {
        try {
            if (activity != null && activity.size() != 0) {
                for (int i = 0; i < activity.size(); ++i) {
                    JsonObject json = activity.get(i).getAsJsonObject();
                    if (json != null) {
                        ImpressionConfigItem item = JsonHelper.fromJson(json, ImpressionConfigItem.class);
                        if (item != null) {
                            String id = item.getActivityId();
                            if (impressionConfigs.containsKey(id)) {
                                impressionConfigs.remove(id);
                            }

                            // Only patch-applied items get fix set to true; the base loaders never
                            // set it.
                            item.setFix(true);
                            impressionConfigs.put(id, item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Same replacement rule as applyActivityPatch, applied to columnConfigs and keyed by the
     * item's activityId field.
     */
    private void applyColumnPatch(JsonArray column) {
        try {
            if (column != null && column.size() != 0) {
                for (int i = 0; i < column.size(); ++i) {
                    JsonObject json = column.get(i).getAsJsonObject();
                    if (json != null) {
                        ImpressionConfigItem item = JsonHelper.fromJson(json, ImpressionConfigItem.class);
                        if (item != null) {
                            String id = item.getActivityId();
                            if (columnConfigs.containsKey(id)) {
                                columnConfigs.remove(id);
                            }

                            item.setFix(true);
                            columnConfigs.put(id, item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Patch point items may list several comma-separated buttons, fanned out to one entry per
     * button while the activityId is kept whole; keys take the same "activity_layout_button" form
     * as mergePointConfigs, so a patch entry replaces the matching base entry.
     */
    private void applyPointPatch(JsonArray point) {
        try {
            if (point != null && point.size() != 0) {
                for (int i = 0; i < point.size(); ++i) {
                    JsonObject json = point.get(i).getAsJsonObject();
                    if (json != null) {
                        PointConfigItem item = JsonHelper.fromJson(json, PointConfigItem.class);
                        if (item != null) {
                            String buttonIds = item.getButtonId();
                            // A null buttonId throws here; the catch logs it and the rest of the
                            // array is skipped.
                            String[] buttonIdArray = buttonIds.split(",");
                            if (buttonIdArray.length > 1) {
                                for (int j = 0; j < buttonIdArray.length; ++j) {
                                    String buttonId = buttonIdArray[j];
                                    // Example: activityId "Main", layoutId "L1", buttonId "b1,b2"
                                    // gives keys "Main_L1_b1" and "Main_L1_b2", each a new item
                                    // carrying the shared fields.
                                    String id = String.format("%s_%s_%s", item.getActivityId(), item.getLayoutId(), buttonId);
                                    if (pointConfigs.containsKey(id)) {
                                        pointConfigs.remove(id);
                                    }

                                    PointConfigItem newPointConfigitem = new PointConfigItem();
                                    newPointConfigitem.setActivityId(item.getActivityId());
                                    newPointConfigitem.setLayoutId(item.getLayoutId());
                                    newPointConfigitem.setButtonId(buttonId);
                                    newPointConfigitem.setDes(item.getDes());
                                    newPointConfigitem.setDataType(item.getDataType());
                                    newPointConfigitem.setPageDataType(item.getPageDataType());
                                    newPointConfigitem.setParams(item.getParams());
                                    newPointConfigitem.setFix(true);
                                    pointConfigs.put(id, newPointConfigitem);
                                }
                            } else {
                                // A single button keeps the parsed item itself under its key.
                                String id = String.format("%s_%s_%s", item.getActivityId(), item.getLayoutId(), item.getButtonId());
                                if (pointConfigs.containsKey(id)) {
                                    pointConfigs.remove(id);
                                }

                                item.setFix(true);
                                pointConfigs.put(id, item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 获取需要发送的点击埋点数据
     */
    public Pair<PointConfigItem, Map<String, Object>> getPointData(String layoutId, Object obj){
        // Null or empty ids return null. The id is used directly as the pointConfigs key, so
        // callers must pass the full "activity_layout_button" string built at load time.
        if (TextUtils.isEmpty(layoutId)) {
            return null;
        }
        // With reporting disabled no rule is consulted: a synthetic item holding only the id is
        // paired with the whole object converted by JsonHelper.toMap, and only a null object gives
        // null.
        if (AutoTracker.isReportingDisabled()) {
            if (obj == null) {
                return null;
            }else{
                PointConfigItem item = new PointConfigItem();
                item.setLayoutId(layoutId);
                return Pair.create(item, JsonHelper.toMap(obj));
            }

        }

        PointConfigItem item = pointConfigs.get(layoutId);
        if (item == null) {
            Logger.e("AutoTracker", String.format("id为 %s 的控件没有对应的埋点配置,不能发送埋点", layoutId));
            return null;
        }

        // buildParams returns an empty map for a null object or a rule without params, so a found
        // rule always yields a non-null pair.
        return Pair.create(item, buildParams(item, obj));
    }

    /**
     * Like getPointData, but reads flat keys from a ready map instead of walking object paths, and
     * applies no "did" URL encoding; each config field name is looked up as-is, so underscores are
     * not split here.
     */
    public Pair<PointConfigItem, Map<String, Object>> getPointParams(String layoutId, Map<String, Object> sourceMap) {
        // If reporting is enabled and sourceMap is null, this passes the check, and every field
        // below is then treated as having no value.
        if (TextUtils.isEmpty(layoutId) || (AutoTracker.isReportingDisabled() && sourceMap == null)) {
            return null;
        }

        PointConfigItem item = pointConfigs.get(layoutId);
        if (item == null) {
            Logger.e("AutoTracker", String.format("id为 %s 的控件没有对应的埋点配置,不能发送埋点", layoutId));
            return null;
        }

        // A rule without params yields a logged empty map rather than null.
        List<ParamsBean> params = item.getParams();
        if (params == null || params.isEmpty()) {
            Map<String, Object> emptyMap = new HashMap<>();
            Logger.e("AutoTracker", "config params is null");
            return Pair.create(item, emptyMap);
        }

        Map<String, Object> paramMap = new HashMap<>();
        for (ParamsBean paramsBean : params) {
            String field = paramsBean.getField();
            if (TextUtils.isEmpty(field)) {
                continue;
            }
            Object value = sourceMap == null ? null : sourceMap.get(field);
            if (value == null) {
                continue;
            }

            // Values are stored as strings and missing or null fields are left out; e.g. a param
            // with field "bookId" and key "bid" and a sourceMap of {bookId: 42} gives {bid: "42"}.
            paramMap.put(paramsBean.getKey(), String.valueOf(value));
        }
        return Pair.create(item, paramMap);
    }

    /**
     * Same steps as getPointParams against impressionConfigs; pages added only by the activity
     * scan have no params and so return an empty map.
     */
    public Pair<ImpressionConfigItem, Map<String, Object>> getImpressionParams(String activityId, Map<String, Object> sourceMap) {
        if (TextUtils.isEmpty(activityId) || (AutoTracker.isReportingDisabled() && sourceMap == null)) {
            return null;
        }

        ImpressionConfigItem item = impressionConfigs.get(activityId);
        if (item == null) {
            Logger.e("AutoTracker", String.format("id为 %s 的页面没有对应的埋点配置,不能发送埋点", activityId));
            return null;
        }

        List<ParamsBean> params = item.getParams();
        if (params == null || params.isEmpty()) {
            Map<String, Object> emptyMap = new HashMap<>();
            Logger.e("AutoTracker", "config params is null");
            return Pair.create(item, emptyMap);
        }

        Map<String, Object> paramMap = new HashMap<>();
        for (ParamsBean paramsBean : params) {
            String field = paramsBean.getField();
            if (TextUtils.isEmpty(field)) {
                continue;
            }
            Object value = sourceMap == null ? null : sourceMap.get(field);
            if (value == null) {
                continue;
            }

            paramMap.put(paramsBean.getKey(), String.valueOf(value));
        }
        return Pair.create(item, paramMap);
    }

    public Pair<ImpressionConfigItem, Map<String, List<Object>>> getColumnData(String columnId, List<Object> datas){
        // With reporting disabled only a null list gives null; otherwise a found rule without
        // params returns an empty map, without the logging the other lookups do.
        if (TextUtils.isEmpty(columnId) || (AutoTracker.isReportingDisabled() && datas == null)) {
            return null;
        }

        ImpressionConfigItem item = columnConfigs.get(columnId);
        if (item == null) {
            Logger.e("AutoTracker", String.format("id为 %s 的栏目没有对应的埋点配置,不能发送埋点", columnId));
            return null;
        }

        List<ParamsBean> params = item.getParams();
        if (params == null || params.isEmpty()) {
            Map<String, List<Object>> emptyMap = new HashMap<>();
            return Pair.create(item, emptyMap);
        }

        return Pair.create(item, buildColumnParams(item, datas));
    }

    /**
     * For each param key, collects that field from every target into one list. Targets whose field
     * is null are skipped, so lists for different keys can differ in length and their indices need
     * not line up: targets A{id 1, url "x"} and B{id 2} give id to ["1","2"] but url to ["x"].
     */
    public Map<String, List<Object>> buildColumnParams(BaseConfigItem item, List<Object> targets) {
        if (targets == null) {
            return new HashMap<>();
        }

        List<ParamsBean> params = item.getParams();
        if (params == null || params.isEmpty()) {
            return new HashMap<>();
        }

        Map<String, List<Object>> sourceMap = new HashMap<>();
        try {
            for (ParamsBean param : params) {
                String field = param.getField();
                if (TextUtils.isEmpty(field)) {
                    continue;
                }

                String key = param.getKey();
                List<Object> fieldTargets = new ArrayList<>();
                for (Object target : targets) {
                    Object fieldValue = extractField(target, field);
                    if (fieldValue != null) {
                        String fieldValueString = String.valueOf(fieldValue);
                        if ("did".equals(key) && (fieldValueString.startsWith("http://")
                                || fieldValueString.startsWith("https://")
                                || fieldValueString.startsWith("Http://")
                                || fieldValueString.startsWith("Https://")
                                || fieldValueString.startsWith("qdreader://")
                                || fieldValueString.startsWith("QDreaderHant://")
                                || fieldValueString.startsWith("QDReader://"))) {
                            fieldValueString = URLEncoder.encode(fieldValueString);
                        }

                        fieldTargets.add(fieldValueString);
                    }
                }
                sourceMap.put(key, fieldTargets);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return sourceMap;

    }

    /**
     * Single-object counterpart of buildColumnParams: each param field is read from the target
     * through extractField and stored as a string under the param key, skipping empty field names
     * and null values.
     */
    public Map<String, Object> buildParams(BaseConfigItem item, Object target) {
        if (target == null) {
            return new HashMap<>();
        }

        List<ParamsBean> params = item.getParams();
        if (params == null || params.isEmpty()) {
            return new HashMap<>();
        }

        Map<String, Object> sourceMap = new HashMap<>();
        try {
            for (ParamsBean param : params) {
                String field = param.getField();
                if (TextUtils.isEmpty(field)) {
                    continue;
                }
                Object value = extractField(target, field);
                if (value != null) {

                    String key = param.getKey();
                    String valueString = String.valueOf(value);
                    // Same "did" encoding rule as in buildColumnParams.
                    if ("did".equals(key) && (valueString.startsWith("http://")
                            || valueString.startsWith("https://")
                            || valueString.startsWith("Http://")
                            || valueString.startsWith("Https://")
                            || valueString.startsWith("qdreader://")
                            || valueString.startsWith("QDreaderHant://")
                            || valueString.startsWith("QDReader://"))) {
                        valueString = URLEncoder.encode(valueString);
                    }

                    sourceMap.put(key, valueString);
                }
            }
        } catch (Exception e) {
            // An exception mid-loop keeps the keys already added and drops the rest.
            Logger.exception(e);
        }
        return sourceMap;
    }

    /**
     * Splits the field on "_", trims segments and drops empty ones, then walks the target one
     * segment per level and returns null as soon as a level is missing. E.g. "book_info_id" reads
     * target.book.info.id, so a single name containing an underscore cannot be read as one key; a
     * field made only of underscores gives no segments and null.
     */
    public Object extractField(Object target, String field) {
        Object fieldValue = null;
        try {
            Splitter splitter = Splitter.on("_").trimResults().omitEmptyStrings();
            Iterable<String> items = splitter.split((CharSequence)field);
            List<String> itemList = Lists.newArrayList(items);
            if (itemList.size() == 0) {
                return fieldValue;
            }

            // For a JSONObject every segment but the last must lead to a nested JSONObject, and
            // any other value at an inner level returns null; the last segment may hold any value
            // opt returns.
            if (target instanceof JSONObject) {
                JSONObject temp = (JSONObject) target;
                for (int i = 0, length = itemList.size() - 1; i < length; ++i) {
                    Object child = temp.opt(itemList.get(i));
                    if (child == null) {
                        return null;
                    }

                    if (!(child instanceof JSONObject)) {
                        return null;
                    }

                    temp = (JSONObject) child;
                }

                fieldValue = temp.opt(itemList.get(itemList.size() - 1));
                return fieldValue;
            }

            // Other targets are walked one segment at a time with JsonHelper.getFieldValue,
            // starting from the target itself.
            fieldValue = target;
            for (String it : items) {
                fieldValue = JsonHelper.getFieldValue(fieldValue, it);
                if (fieldValue == null) {
                    return fieldValue;
                }
            }
        } catch (Exception e) {
            // Any exception during the walk is logged and reported as null.
            Logger.exception(e);
            fieldValue = null;
        }
        return fieldValue;
    }

    /**
     * Expands parsed point items into one entry per activity and button pair, skipping items
     * without activityId or buttonId. Example: activityId "A,B", layoutId "L", buttonId "b1,b2"
     * gives keys A_L_b1, A_L_b2, B_L_b1 and B_L_b2.
     */
    private void mergePointConfigs(JsonArray point) {
        if (point != null) {
            Map<String, PointConfigItem> map = new HashMap<>();
            for (int i = 0; i < point.size(); i++) {
                JsonObject json = point.get(i).getAsJsonObject();
                if (json != null) {
                    PointConfigItem item = JsonHelper.fromJson(json, PointConfigItem.class);
                    if (item != null) {
                        String activityId = item.getActivityId();
                        if (TextUtils.isEmpty(activityId)){
                            continue;
                        }

                        String buttonId = item.getButtonId();
                        if (TextUtils.isEmpty(buttonId)){
                            continue;
                        }

                        String[] activityIdArray = activityId.split(",");
                        if (activityIdArray.length > 1) {
                            for (String activity : activityIdArray) {
                                String[] buttonIdArray = buttonId.split(",");
                                if (buttonIdArray.length > 1) {
                                    for (String button : buttonIdArray) {
                                        PointConfigItem newPointConfigitem = new PointConfigItem();
                                        newPointConfigitem.setActivityId(activity);
                                        newPointConfigitem.setLayoutId(item.getLayoutId());
                                        newPointConfigitem.setButtonId(button);
                                        newPointConfigitem.setDes(item.getDes());
                                        newPointConfigitem.setDataType(item.getDataType());
                                        newPointConfigitem.setPageDataType(item.getPageDataType());
                                        newPointConfigitem.setParams(item.getParams());
                                        map.put(String.format("%s_%s_%s", activity, newPointConfigitem.getLayoutId(), button), newPointConfigitem);

                                    }
                                } else {
                                    // With several activities but one button, the same parsed item
                                    // object goes under each activity's key and keeps its
                                    // comma-joined activityId.
                                    map.put(String.format("%s_%s_%s", activity, item.getLayoutId(), buttonId), item);
                                }
                            }
                        } else {
                            String[] buttonIdArray = buttonId.split(",");
                            if (buttonIdArray.length > 1) {
                                for (String button : buttonIdArray) {
                                    PointConfigItem newPointConfigitem = new PointConfigItem();
                                    newPointConfigitem.setActivityId(item.getActivityId());
                                    newPointConfigitem.setLayoutId(item.getLayoutId());
                                    newPointConfigitem.setButtonId(button);
                                    newPointConfigitem.setDes(item.getDes());
                                    newPointConfigitem.setDataType(item.getDataType());
                                    newPointConfigitem.setPageDataType(item.getPageDataType());
                                    newPointConfigitem.setParams(item.getParams());
                                    map.put(String.format("%s_%s_%s", newPointConfigitem.getActivityId(), newPointConfigitem.getLayoutId(), button), newPointConfigitem);
                                }
                            } else {
                                map.put(String.format("%s_%s_%s", item.getActivityId(), item.getLayoutId(), buttonId), item);
                            }
                        }
                    }
                }
            }

            // entriesDiffering lists keys present in both maps whose values are not equal; those
            // are removed first and then every new entry is written, so new rules win and keys
            // only in the old map stay.
            Map diff = Maps.difference(map, pointConfigs).entriesDiffering();
            if (diff == null || diff.size() == 0) {
                pointConfigs.putAll(map);
            } else {
                Set<String> temp = diff.keySet();
                pointConfigs.keySet().removeAll(temp);
                pointConfigs.putAll(map);
            }
        }
    }

    /**
     * Impression and column items are split on commas in activityId, each name getting its own
     * copy with des, the page, data and sp data types, and params; items with an empty activityId
     * are dropped.
     */
    private void loadImpressions(JsonArray array, int type){
        if (array != null) {
            Map<String, ImpressionConfigItem> map = new HashMap<>();
            for (int i = 0; i < array.size(); i++) {
                JsonObject json = array.get(i).getAsJsonObject();
                if (json != null) {
                    ImpressionConfigItem item = JsonHelper.fromJson(json, ImpressionConfigItem.class);
                    if (item != null) {
                        String activityName = item.getActivityId();
                        if (!TextUtils.isEmpty(activityName)) {
                            String[] nameArray = activityName.split(",");
                            for (String name : nameArray) {
                                ImpressionConfigItem impressionConfigItem = new ImpressionConfigItem();
                                impressionConfigItem.setActivityId(name);
                                impressionConfigItem.setDes(item.getDes());
                                impressionConfigItem.setPageDataType(item.getPageDataType());
                                impressionConfigItem.setDataType(item.getDataType());
                                impressionConfigItem.setSpDataType(item.getSpDataType());
                                impressionConfigItem.setParams(item.getParams());
                                map.put(name, impressionConfigItem);
                            }
                        }
                    }
                }
            }

            // Type 1 merges into impressionConfigs and any other value into columnConfigs, by the
            // same rule as mergePointConfigs: new entries win and old-only keys remain.
            if (type == 1) {
                Map diff = Maps.difference(map, impressionConfigs).entriesDiffering();
                if (diff == null || diff.size() == 0) {
                    impressionConfigs.putAll(map);
                } else {
                    Set<String> temp = diff.keySet();
                    impressionConfigs.keySet().removeAll(temp);
                    impressionConfigs.putAll(map);
                }
            } else {
                Map diff = Maps.difference(map, columnConfigs).entriesDiffering();
                if (diff == null || diff.size() == 0) {
                    columnConfigs.putAll(map);
                } else {
                    Set<String> temp = diff.keySet();
                    columnConfigs.keySet().removeAll(temp);
                    columnConfigs.putAll(map);
                }
            }
        }
    }

    /**
     * Empties all three maps but leaves version and patchVersion, so config lookups find nothing
     * until load() runs again.
     */
    public void clear() {
        pointConfigs.clear();
        impressionConfigs.clear();
        columnConfigs.clear();
    }

    /**
     * Lists the app's declared activities through PackageManager with GET_ACTIVITIES.
     */
    private List<String> getActivityNames(Context context){
        List<String> names = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                for (ActivityInfo activity : packageInfo.activities) {
                    String activityName = activity.name;
                    // Names are stored relative to the package, e.g.
                    // "com.jaltelio.QDReader.ui.activity.MainActivity" becomes "MainActivity", to
                    // match the activityId values used in the config.
                    if (activityName.contains("com.jaltelio.QDReader.ui.activity")){
                        // A nested name such as "com.jaltelio.QDReader.ui.activity.sub.X" becomes
                        // "sub.X".
                        activityName = activityName.replace("com.jaltelio.QDReader.ui.activity.","");
                        names.add(activityName);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the names gathered so far are returned; a failure before the loop gives
            // an empty list.
            ThrowableExtension.printStackTrace(e);
        }

        return names;
    }


    /**
     * Returns null for unknown pages and does no empty-id or reporting check; a null id throws,
     * since ConcurrentHashMap rejects null keys.
     */
    public ImpressionConfigItem getImpressionConfig(String activityId){
        return impressionConfigs.get(activityId);
    }

    /**
     * Reports the last patch file's version whether or not that patch was applied.
     */
    public int getPatchVersion() {
        return patchVersion;
    }
}
