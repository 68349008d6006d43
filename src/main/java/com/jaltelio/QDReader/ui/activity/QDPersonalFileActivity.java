/*
 * Loads the user's profile with UserApi.getAccountInfo and shows it through UserFileHeaderAdapter,
 * whose header clicks come back to onClick. On success the response's Data object is kept in
 * profileJson and given to the adapter. onRefresh serves both pull-to-refresh and the first load.
 * A head tap goes to the server and reloads the profile; other taps open the introduction editor,
 * whose returned text is written into profileJson without another request.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.component.api.UserApi;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UserFileHeaderAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in user's profile (UserApi.getAccountInfo): head image, name and introduction. A tap
 * on the head asks the server for a new random head image; a tap on the name or introduction opens
 * QDModifySelfIntroActivity, whose saved introduction (result 60002) is shown at once.
 */
public class QDPersonalFileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final int REQUEST_INTRO = 1;
    private QDRefreshLayout refreshLayout;
    private UserFileHeaderAdapter adapter;
    /**
     * Null until the first successful load. Until then the editor starts with an empty
     * introduction and a returned edit is not applied.
     */
    private JSONObject profileJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_no_toolbar_layout);
        setTitle(getString(R.string.shequjianjie));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setOnRefreshListener(this);
        adapter = new UserFileHeaderAdapter(this);
        adapter.setHeaderClickListener(this);
        adapter.setUserName(QDUserManager.getInstance().getUserName());
        refreshLayout.setAdapter(adapter);
        // The first load calls the refresh handler directly. The user name set above is shown
        // until the response arrives.
        onRefresh();
        withParams(this, new HashMap<>());
    }

    @Override
    public void onRefresh() {
        UserApi.getAccountInfo(this, false, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                JSONObject json = resp.toJson();
                JSONObject data = json == null ? null : json.optJSONObject("Data");
                // Only Result 0 together with a Data object counts as success. Anything else shows
                // the server's Message, or the response's error message when toJson gives null.
                if (json != null && json.optInt("Result", -1) == 0 && data != null) {
                    profileJson = data;
                    adapter.setProfileJson(data);
                    adapter.notifyDataSetChanged();
                } else {
                    showSection(json == null ? resp.getErrorMessage() : json.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                showSection(resp.getErrorMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivHeadImg) {
            UserApi.uploadRandomFile(this, false, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    // The response is not read; the whole profile is fetched again so the header
                    // shows the new head image.
                    onRefresh();
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    showSection(resp.getErrorMessage());
                }
            });
        } else {
            // Any header click other than the head image opens the editor, passing the current
            // introduction or an empty string.
            Intent intent = new Intent(this, QDModifySelfIntroActivity.class);
            intent.putExtra("Introduction", profileJson == null ? "" : profileJson.optString("Introduction"));
            startActivityForResult(intent, REQUEST_INTRO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's 60002 result with data is applied. The text is written into
        // profileJson, the object passed to adapter.setProfileJson, and the list is redrawn
        // without a server request.
        if (requestCode == REQUEST_INTRO && resultCode == 60002 && data != null && profileJson != null) {
            try {
                profileJson.put("Introduction", data.getStringExtra("Introduction"));
            } catch (JSONException e) {
                Logger.exception(e);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
