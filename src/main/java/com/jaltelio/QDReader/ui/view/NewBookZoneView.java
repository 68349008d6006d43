/*
 * Fetches the new-book page for a site id by POST and shows it as a pull-to-refresh list of
 * BookStoreSmartLineItem rows. loadData remembers the site id, so pull-to-refresh reloads the same
 * site. A successful response is flattened by parseBookZone and bound to a lazily created adapter,
 * and a failure shows the response's error message. Only the single-argument constructor sends the
 * tracking event and registers the refresh listener.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.BookStoreSmartLineItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.adapter.BookStoreSmartLineAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBookZoneView extends QDRefreshLayout {
    /**
     * Replaced with a new list on each successful load; getData and setData read and replace it
     * directly.
     */
    ArrayList<BookStoreSmartLineItem> data = new ArrayList<>();
    BookStoreSmartLineAdapter adapter;
    /**
     * Stays 0 until loadData runs, so a refresh before any load posts sId 0.
     */
    private int siteId;
    public NewBookZoneView(Context context) {
        super(context);
        initView();
    }

    /**
     * This constructor skips initView: no tracking event is sent and no refresh listener is set.
     */
    public NewBookZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void initView(){
        // The stored site type is parsed as an int with "0" as the default; a non-numeric stored
        // value makes the constructor throw NumberFormatException.
        String siteName = DateFormatUtil.categoryName(Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")));
        UedasUidLoader.track("qd_P_xinshusudi", false, new IdNamePair(20162018, siteName));
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the site id from the most recent loadData call.
                loadData(siteId);
            }
        });
    }

    public void loadData(int siteId){
        this.siteId = siteId;
        setRefreshing(true);
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sId",siteId);

        httpClient.enqueuePost(getContext().toString(), Urls.getNewBookZoneExpressPageUrl(), contentValues, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // On failure the spinner stops and the response's error message is shown; data and
                // the adapter keep their previous contents.
                setRefreshing(false);
                setLoadingError(qdHttpResp.getErrorMessage());
            }

            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                setRefreshing(false);
                // Parse errors do not throw here; parseBookZone returns whatever rows it had
                // built, possibly none, and those replace the old data.
                data = parseBookZone(qdHttpResp.toJson());
                bindData(data);

            }
        });
    }

    /**
     * The first call creates and attaches the adapter, and later calls only replace its items.
     * Both paths end in notifyDataSetChanged.
     */
    private void bindData(ArrayList<BookStoreSmartLineItem> data){
        if(adapter == null){
            adapter = new BookStoreSmartLineAdapter(getContext());
            adapter.setItems(data);
            setAdapter(adapter);
        }else{
            adapter.setItems(data);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: Group [{Direction 0, Title "A", Data [b1,b2,b3]}, {Direction 1, Data [b4]}] gives
     * three rows. All three have Title "A", GroupPosition 1 and Index 0 to 2; the first has
     * ShowTitle, the last has lastBookInSection, and the second group is dropped.
     */
    private ArrayList<BookStoreSmartLineItem> parseBookZone(JSONObject result){
        ArrayList<BookStoreSmartLineItem> bookList = new ArrayList<>();
        BookStoreSmartLineItem tmp;
        try{
            JSONArray groupArray = result.optJSONArray("Group");
            if(groupArray != null && groupArray.length() > 0) {
                for(int i = 0; i < groupArray.length(); i++) {
                    // optJSONObject returns null for a non-object element; the next line then
                    // throws NullPointerException, which the catch below turns into returning the
                    // rows built so far.
                    JSONObject group = groupArray.optJSONObject(i);

                    // optInt defaults to 0, so a group without Direction is treated like a
                    // Direction 0 group.
                    int direction = group.optInt("Direction");
                    String title = group.optString("Title");
                    String subtitle = group.optString("Subtitle");
                    String actionUrl = group.optString("ActionUrl");

                    JSONArray bookArray = group.optJSONArray("Data");
                    if(bookArray == null || bookArray.length() == 0) continue;
                    // only groups with Direction 0 are turned into book items
                    if(direction == 0) {
                        for(int j = 0; j < bookArray.length(); j++) {
                            JSONObject bookJson = bookArray.optJSONObject(j);
                            tmp = new BookStoreSmartLineItem();
                            tmp.addfrom = title;
                            // Counts from the group's index in the array, so skipped groups still
                            // take a number: a kept group at index 2 gets 3.
                            tmp.GroupPosition = i + 1;
                            tmp.ItemType = 4;
                            // Only the first row of a group carries the subtitle, the action URL
                            // and ShowTitle.
                            if(j == 0)
                            {
                                tmp.SubTitle = subtitle;
                                tmp.ShowTitle = true;
                                tmp.ActionUrl = actionUrl;
                            }
                            tmp.Index = j;
                            tmp.Title = title;
                            // A one-book group's single row is both the titled first row and the
                            // section's last row.
                            if (j == bookArray.length() - 1){
                                tmp.lastBookInSection = true;
                            }
                            tmp.Book = new BookStoreItem(bookJson);
                            bookList.add(tmp);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception ends parsing early and is only logged; the partial list is still
            // returned.
            Logger.exception(e);
        }
        return bookList;
    }

    public ArrayList<BookStoreSmartLineItem> getData() {
        return data;
    }

    public void setData(ArrayList<BookStoreSmartLineItem> data) {
        this.data = data;
    }
}
