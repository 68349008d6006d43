/*
 * Shows a pull-to-refresh list of MissBookWeekItem rows fetched as JSON from a URL given through
 * setUrl. A refresh gesture or a direct requestData call sends a GET. requestCallback parses the
 * reply's Data array into the shared items list, and refreshList hands that list to the adapter.
 * The hosting context must be a BaseActivity, because both constructors cast it, and the activity
 * is used for the adapter, the toasts and the request.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.entity.MissBookWeekItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.adapter.MissBookWeekAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissBookWeekView extends QDRefreshLayout {

    /**
     * Reused across requests and cleared only when a new non-empty Data array arrives, so an empty
     * or missing array keeps the previous rows.
     */
    private ArrayList<MissBookWeekItem> items = new ArrayList();
    private MissBookWeekAdapter adapter;
    private BaseActivity activity;
    /**
     * 请求的url
     */
    private String url ;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData(true);
        }
    };
    ResponseListener requestCallback = new ResponseListener() {
        @Override
        public void onFailure(QDHttpResp response) {
            setRefreshing(false);
            QDToast.show(activity, response.getErrorMessage(), false);
        }

        @Override
        public void onSuccess(QDHttpResp response) {
            // A missing response or a body that does not parse as JSON only stops the refresh
            // indicator.
            if (response == null) {
                MissBookWeekView.this.setRefreshing(false);
                return;
            }
            JSONObject content = response.toJson();
            if (content == null) {
                MissBookWeekView.this.setRefreshing(false);
                return;
            }
            int result = content.optInt("Result");
            // A negative Result code goes to onFailure, which stops the indicator and toasts the
            // response's error message.
            if (result < 0) {
                onFailure(response);
            } else {
                try {
                    JSONArray array = content.optJSONArray("Data");
                    if (array != null && array.length() > 0) {
                        if (items.size() > 0) items.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            MissBookWeekItem item = new MissBookWeekItem(obj);
                            items.add(item);
                        }
                    }
                } catch (Exception ex) {
                    // A malformed element stops parsing at that point; rows added before it stay,
                    // since the list was already cleared, and the list is still refreshed below.
                    Logger.exception(ex);
                }

                // Runs even when nothing was parsed, so the adapter is notified again with the
                // existing rows.
                refreshList();
            }
        }

    };
    
    public MissBookWeekView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        initView();
    }

    public MissBookWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void initView() {
        setBackgroundColor(0xFFF6F6F6);
        setOnRefreshListener(refreshListener);
        // Created here, so refreshList normally takes its else branch.
        adapter = new MissBookWeekAdapter(activity);
        setAdapter(adapter);
        showLoadingView();
        this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
    }

    /**
     * forceRequest is passed inverted as flag C, so a pull-to-refresh (true) builds the client
     * with flag C off; flag B is set on every call.
     */
    public void requestData(boolean forceRequest) {

        QDHttpClient ajax=new QDHttpClient.Builder()
                .setFlagB(true)
                .setFlagC(!forceRequest)
                .build();

        // The activity's string form is passed as the first argument, and url is whatever setUrl
        // last stored.
        ajax.enqueueGet(activity.toString(), url,requestCallback);
    }

    private void refreshList() {
        // The null branch covers an adapter cleared after initView; in both branches setBooks
        // receives the same items list before the notify.
        if (adapter == null) {
            adapter = new MissBookWeekAdapter(activity);
            adapter.setBooks(items);
            setAdapter(adapter);
        } else {
            adapter.setBooks(items);
        }
        adapter.notifyDataSetChanged();
    }
}
