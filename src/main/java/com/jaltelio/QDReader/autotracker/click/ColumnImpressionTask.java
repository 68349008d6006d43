/*
 * Builds and submits column impression records for a list of column items. The constructor copies
 * the caller's list and then empties it. run asks TrackConfigManager for the config and per-field
 * value lists. reportColumns lines the ten fields up by index, fills missing ones with nulls, and
 * zips them into one AutoTrackerItem per position. The records are handed to submitAll together
 * once the zip completes.
 */
package com.jaltelio.QDReader.autotracker.click;

import android.text.TextUtils;
import android.util.Pair;

import com.jaltelio.QDReader.autotracker.TrackConfigManager;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.bean.ImpressionConfigItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.FuncN;

/**
 * 栏目曝光任务
 *
 */
public class ColumnImpressionTask extends TrackTask {
    /**
     * Column key; its part before the first underscore becomes the page name in each record.
     */
    private String name;
    private ArrayList<Object> values;

    public static ColumnImpressionTask create(String name, ArrayList<Object> data) {
        return new ColumnImpressionTask(name, data);
    }

    /**
     * The copy is taken before clearing, so this task keeps the items while the caller's list,
     * such as the one stored in TrackingWindowCallback.columnData, is emptied and can collect new
     * items.
     */
    public ColumnImpressionTask(String name, ArrayList<Object> data) {
        this.name = name;
        this.values = (ArrayList<Object>) data.clone();
        data.clear();
    }

    @Override
    public void run() {
        // values.size() is the row count used to pad any field that has no values; nothing is
        // reported without a config.
        if (!TextUtils.isEmpty(name) && values != null) {
            Logger.d("AutoTracker", "column impression -> " + name);
            Pair<ImpressionConfigItem, Map<String, List<Object>>> result = TrackConfigManager.getInstance().getColumnData(name, values);
            if (result != null && result.first != null) {
                reportColumns(result.first, name, result.second, values.size());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void reportColumns(ImpressionConfigItem config, String name, Map<String, List<Object>> params, int size) {
        if (params != null) {
            try {

                final List<AutoTrackerItem> collected = new ArrayList<>();

                List<Object> idList = new ArrayList<>();
                if (params.containsKey("did")) {
                    idList = params.get("did");
                    if (idList.size() == 0) {
                        padWithNulls(idList, size);
                    }
                } else {
                    padWithNulls(idList, size);
                }

                List<Object> dtList = new ArrayList<>();
                if (params.containsKey("dt")) {
                    dtList = params.get("dt");
                    if (dtList.size() == 0) {
                        padWithNulls(dtList, size);
                    }
                } else {
                    padWithNulls(dtList, size);
                }

                List<Object> colList = new ArrayList<>();
                if (params.containsKey("col")) {
                    colList = params.get("col");
                    if (colList.size() == 0) {
                        padWithNulls(colList, size);
                    }
                } else {
                    padWithNulls(colList, size);
                }

                List<Object> posList = new ArrayList<>();
                if (params.containsKey("pos")) {
                    posList = params.get("pos");
                    if (posList.size() == 0) {
                        padWithNulls(posList, size);
                    }
                } else {
                    padWithNulls(posList, size);
                }

                List<Object> pdidList = new ArrayList<>();
                if (params.containsKey("pdid")) {
                    pdidList = params.get("pdid");
                    if (pdidList.size() == 0) {
                        padWithNulls(pdidList, size);
                    }
                } else {
                    padWithNulls(pdidList, size);
                }

                List<Object> algidList = new ArrayList<>();
                if (params.containsKey("algid")) {
                    algidList = params.get("algid");
                    if (algidList.size() == 0) {
                        padWithNulls(algidList, size);
                    }
                } else {
                    padWithNulls(algidList, size);
                }

                List<Object> keywordList = new ArrayList<>();
                if (params.containsKey("keyword")) {
                    keywordList = params.get("keyword");
                    if (keywordList.size() == 0) {
                        padWithNulls(keywordList, size);
                    }
                } else {
                    padWithNulls(keywordList, size);
                }

                List<Object> spdidList = new ArrayList<>();
                if (params.containsKey("spdid")) {
                    spdidList = params.get("spdid");
                    if (spdidList.size() == 0) {
                        padWithNulls(spdidList, size);
                    }
                } else {
                    padWithNulls(spdidList, size);
                }

                List<Object> ex1List = new ArrayList<>();
                if (params.containsKey("ex1")) {
                    ex1List = params.get("ex1");
                    if (ex1List.size() == 0) {
                        padWithNulls(ex1List, size);
                    }
                } else {
                    padWithNulls(ex1List, size);
                }

                List<Object> ex2List = new ArrayList<>();
                if (params.containsKey("ex2")) {
                    ex2List = params.get("ex2");
                    if (ex2List.size() == 0) {
                        padWithNulls(ex2List, size);
                    }
                } else {
                    padWithNulls(ex2List, size);
                }

                // After padding, a list can only be empty when size is 0, so this rejects an empty
                // column.
                if (idList.size() == 0 ||
                        dtList.size() == 0 ||
                        colList.size() == 0 ||
                        posList.size() == 0 ||

                        pdidList.size() == 0 ||
                        algidList.size() == 0 ||
                        keywordList.size() == 0 ||
                        spdidList.size() == 0 ||
                        ex1List.size() == 0 ||
                        ex2List.size() == 0
                        ) {
                    Logger.e("AutoTracker", "栏目曝光 -> size 出错！！！");
                    return;
                }

                // The order here fixes the index of each field in args below.
                List<Observable<?>> innerList = new ArrayList<>();
                innerList.add(Observable.from(pdidList));
                innerList.add(Observable.from(idList));
                innerList.add(Observable.from(dtList));
                innerList.add(Observable.from(spdidList));
                innerList.add(Observable.from(colList));
                innerList.add(Observable.from(posList));
                innerList.add(Observable.from(algidList));
                innerList.add(Observable.from(keywordList));
                innerList.add(Observable.from(ex1List));
                innerList.add(Observable.from(ex2List));
                // zip emits one record per index and stops at the shortest list, so a field with
                // fewer values than the others limits the number of records.
                Observable.zip(innerList, new FuncN<Object>() {
                    @Override
                    public Object call(Object... args) {
                        // Every value is cast to String; padded nulls pass the cast and become
                        // empty strings below.
                        String pdid = (String) args[0];
                        String did = (String) args[1];
                        String dt = (String) args[2];
                        String spdid = (String) args[3];
                        String col = (String) args[4];
                        String pos = (String) args[5];
                        String algid = (String) args[6];
                        String keyword = (String) args[7];
                        String ex1 = (String) args[8];
                        String ex2 = (String) args[9];

                        AutoTrackerItem item = new AutoTrackerItem();
                        item.setEvent("impression");
                        item.setEventType(2);

                        if (!TextUtils.isEmpty(name)) {
                            // For example, the name "BookStore_banner" gives page name
                            // "BookStore"; a name without an underscore is used whole.
                            String[] sub = name.split("_");
                            if (sub.length > 1) {
                                item.setPn(sub[0]);
                            } else {
                                item.setPn(name);
                            }
                        }

                        // A config type of 0 is sent as an empty string and any other value as its
                        // decimal text, e.g. 3 as "3".
                        item.setPdt(config.getPageDataType() == 0 ? "" : String.valueOf(config.getPageDataType()));
                        item.setPdid(stringOrEmpty(pdid));
                        item.setDid(stringOrEmpty(did));
                        // A missing dt value falls back to the config's data type, with the same
                        // 0-to-empty rule.
                        if (dt == null) {
                            item.setDt(config.getDataType() == 0 ? "" : String.valueOf(config.getDataType()));
                        } else {
                            item.setDt(stringOrEmpty(dt));
                        }

                        item.setCol(stringOrEmpty(col));
                        item.setPos(stringOrEmpty(pos));

                        item.setSpdt(config.getSpDataType() == 0 ? "" : String.valueOf(config.getSpDataType()));
                        item.setSpdid(stringOrEmpty(spdid));

                        item.setAlgid(stringOrEmpty(algid));
                        item.setKeyword(stringOrEmpty(keyword));
                        item.setEx1(stringOrEmpty(ex1));
                        item.setEx2(stringOrEmpty(ex2));

                        return item;
                    }
                }).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        AutoTrackerItem item = (AutoTrackerItem) o;
                        if (item != null) {
                            collected.add(item);

                            Logger.d("AutoTracker", "栏目曝光 -> " + item.toPostString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.exception(e);
                    }

                    @Override
                    public void onCompleted() {
                        // Records are submitted as one batch only after every index has been
                        // processed.
                        if (collected.size() > 0) {
                            submitAll(collected);
                        }
                        Logger.d("AutoTracker", "自动埋点 -> event:" + name + ", value:" + params);
                    }
                }).unsubscribe();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Appends size nulls to list in place; with size 0 the list is left unchanged.
     */
    private void padWithNulls(List<Object> list, int size) {
        for (int i = 0; i < size; i++) {
            list.add(null);
        }
    }
}
