/*
 * Builds a debug screen that lists selectable server base URLs in sections, inside a refresh
 * layout with pull-to-refresh turned off. Each URL group is a JSON array string that starts
 * without its closing bracket. parseRemoteConfig appends stored entries to the matching group,
 * closeJsonArrays then closes every group, and appendItems turns four of the groups into one flat
 * item list for DebugUrlAdapter. When the adapter's listener reports a selection, the list is
 * cleared and rebuilt with the chosen item in its section, and the adapter is refreshed. init must
 * run parse, close and build in that order, because an entry appended after the closing bracket
 * would fall outside the array.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.QDDebugUrlItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DebugUrlAdapter;
import com.jaltelio.QDReader.util.DebugUrlStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QDDebugSettingView extends QDRefreshLayout {

    private DebugUrlAdapter adapter;
    private Context context;
    /**
     * The single list shared with the adapter; selections clear and refill this same instance
     * rather than replacing it.
     */
    private List<QDDebugUrlItem> urlItems = new ArrayList<>();
    /**
     * Each group string is deliberately left unclosed so parseRemoteConfig can append ",{...}"
     * entries; closeJsonArrays adds the final bracket. Entries use the keys Url, Desc and Test.
     */
    private String durIdUrls = "[{Url:'http://test.api.example/', Desc:'测式环境' , Test:'0'}," +
            "{Url:'https://druid.app.example/', Desc: '正式环境', Test:'0'}";
    private String pay3gUrls = "[{Url:'http://3gtest.api.example:9002/', Desc:'支付3g的测试环境', Test:'0'}, " +
            "{Url:'http://4gtest.api.example:8080/',Desc:'支付接口的4g测试环境', Test:'0'}," +
            "{Url: 'https://3g.api.example/', Desc:'支付的3g正式环境', Test:'0'}";
    private String sdkPayUrls = "[{Url:'https://test-pay.example/ajax/sdk/', Desc:'测试环境', Test:'0'}, " +
            "{Url:'https://pay.example/ajax/sdk/', Desc:'正式环境', Test:'0'}";
    private String loginUrls = "[{Url:'https://test-login.example/', Desc:'测试环境', Test:'0'}, " +
            "{Url:'https://login.example/', Desc:'正式环境', Test:'0'}";
    private String webUrls = "[{Url:'https://test.api.example/', Desc:'测试环境', Test:'0'}, " +
            "{Url:'https://h5.app.example/', Desc:'正式环境', Test:'0'}";
    private String h5Urls = "[{Url:'https://test.api.example/', Desc:'测试环境', Test:'0'}, " +
            "{Url:'https://druid.app.example/', Desc:'正式环境', Test:'0'}";
    private String gameUrls = "[{Url:'https://game.app.example/', Desc:'正式环境', Test:'0'}, " +
            "{Url:'https://game-dev.app.example/', Desc:'测试环境', Test:'0'}";

    public QDDebugSettingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public QDDebugSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // The list is static, so pulling to refresh is disabled.
        setRefreshEnable(false);
        setHorizontalScrollBarEnabled(false);
        try {
            // Only the JSONArray constructor can throw here, and that happens before any entry is
            // appended, so a malformed stored config leaves just the built-in groups.
            parseRemoteConfig();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        closeJsonArrays();
        appendItems(null);
        refreshAdapter();
    }

    /**
     * The endsWith checks make this idempotent, which matters because appendItems calls it again
     * on every selection and must not add a second bracket.
     */
    private void closeJsonArrays() {
        if (!durIdUrls.endsWith("]"))
            durIdUrls += "]";
        if (!loginUrls.endsWith("]"))
            loginUrls += "]";
        if (!pay3gUrls.endsWith("]"))
            pay3gUrls += "]";
        if (!sdkPayUrls.endsWith("]"))
            sdkPayUrls += "]";
        if (!webUrls.endsWith("]"))
            webUrls += "]";
        if (!h5Urls.endsWith("]"))
            h5Urls += "]";
        if (!gameUrls.endsWith("]"))
            gameUrls += "]";
    }

    /**
     * The list is built as header, URL rows, optional selected item, and end row for each section,
     * followed by one trailing empty item. The selected item is placed in the section that matches
     * its mUrlType (0, 1, 4 or 6); for other types it is dropped. The pay3g, web and game lists are
     * never added as sections.
     */
    private void appendItems(QDDebugUrlItem selectItem) {
        if (selectItem != null) {
            // The groups are already closed by init at this point; the repeated call is a no-op
            // because of the endsWith checks.
            closeJsonArrays();
            if (selectItem.mUrlType == 0) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0,  selectItem);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            } else if (selectItem.mUrlType == 1) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, selectItem);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            } else if (selectItem.mUrlType == 2) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            } else if (selectItem.mUrlType == 3) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            } else if (selectItem.mUrlType == 4) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, selectItem);
            } else if (selectItem.mUrlType == 5) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            } else if (selectItem.mUrlType == 6) {
                addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
                addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
                addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, selectItem);
                addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);
            }
        } else {
            addSection(context.getString(R.string.debug_durid), durIdUrls, 0, null);
            addSection(context.getString(R.string.debug_login), loginUrls, 1, null);
            addSection(context.getString(R.string.debug_sdk_pay), sdkPayUrls, 6, null);
            addSection(context.getString(R.string.debug_h5), h5Urls, 4, null);

        }
        //创建空Item
        QDDebugUrlItem emptyItem = new QDDebugUrlItem(null, 2,
                false, null, -1);
        // A type-2 item with urlType -1 is always added after the last section.
        urlItems.add(emptyItem);
    }

    /**
     * A section is a type-0 header item carrying the title with urlType -1, followed by the rows,
     * the selected item if any, and the end marker.
     */
    private void addSection(String header, String urls, int urlType, QDDebugUrlItem selectItem) {
        //创建分区Header
        QDDebugUrlItem sectionHeaderItem = new QDDebugUrlItem(null, 0,
                false, header, -1);
        urlItems.add(sectionHeaderItem);
        addUrlsFromJson(urls, urlType, selectItem);
    }

    /**
     * Each array element becomes a type-1 row tagged with the section's urlType. If the string
     * fails to parse, that section gets no rows but still gets its selected item and end marker,
     * so every section stays framed.
     */
    private void addUrlsFromJson(String jsonObj, int urlType, QDDebugUrlItem selectItem) {
        try {
            JSONArray array = new JSONArray(jsonObj);
            if (array != null && array.length() > 0) {
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.optJSONObject(i);
                    QDDebugUrlItem item = new QDDebugUrlItem(obj, 1, false, "",
                            urlType);
                    urlItems.add(item);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The selected item goes after the group's rows and just before the end marker.
        if (selectItem != null)
            urlItems.add(selectItem);
        //分区结束item
        QDDebugUrlItem sectionEndItem = new QDDebugUrlItem(null, 1, true,
                "", urlType);
        urlItems.add(sectionEndItem);
    }

    /**
     * The first call creates the adapter and its selection listener; later calls reuse the same
     * adapter and only push the rebuilt list and notify.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new DebugUrlAdapter(context, new OnUrlSelectListener() {
                @Override
                public void onSelected(QDDebugUrlItem item) {
                    if (urlItems != null)
                        urlItems.clear();
                    // The list is rebuilt from the current group strings with the chosen item
                    // inserted; it is not kept from the previous build.
                    appendItems(item);
                    refreshAdapter();
                }
            });
            adapter.setUrlItems(urlItems);
            setAdapter(adapter);
        } else {
            adapter.setUrlItems(urlItems);
            setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void parseRemoteConfig() throws JSONException {
        String jsonStr = DebugUrlStore.readDebugSettings();
        if (!FormatUtils.isBlank(jsonStr)) {
            // Stored text may hold several arrays back to back. Replacing "][" with "," merges
            // them, so "[{A:1}][{B:2}]" becomes "[{A:1},{B:2}]".
            if (jsonStr.contains("]["))
                jsonStr = jsonStr.replace("][", ",");
            JSONArray array = new JSONArray(jsonStr);
            if (array != null && array.length() > 0) {
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.optJSONObject(i);
                    if (obj != null) {
                        // optInt gives 0 when UrlType is missing, so such an entry joins the first
                        // group. Types 2 and 3 go to pay3gUrls and webUrls, which are never shown,
                        // and any other type, including 6, is ignored.
                        int urlType = obj.optInt("UrlType");
                        if (urlType == 0) {
                            // For example, "[{...},{...}" plus ",{...}" gives
                            // "[{...},{...},{...}", still open until closeJsonArrays runs.
                            durIdUrls += "," + obj.toString();
                        } else if (urlType == 1) {
                            loginUrls += "," + obj.toString();
                        } else if (urlType == 2) {
                            pay3gUrls += "," + obj.toString();
                        } else if (urlType == 3) {
                            webUrls += "," + obj.toString();
                        } else if (urlType == 4) {
                            h5Urls += "," + obj.toString();
                        }
                    }
                }
            }

        }
    }

    /**
     * Callback handed to DebugUrlAdapter; the implementation in refreshAdapter rebuilds the list
     * around the chosen item.
     */
    public interface OnUrlSelectListener {
        void onSelected(QDDebugUrlItem item);
    }
}
