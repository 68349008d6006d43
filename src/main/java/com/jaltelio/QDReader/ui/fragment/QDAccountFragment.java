/*
 * Builds the profile page in code as a QDRefreshLayout holding a UserCenterAdapter, then fills it
 * through updateAccountView. updateAccountView runs when the view is created, on pull-to-refresh,
 * and on onResume when the sign-in state has changed. Every account result of the UserApi call
 * goes to showAccount, which rebuilds the item list, resets the shared sPendingItemCount and
 * redraws; errors show a loading error instead. The two counters are public statics, so one value
 * is shared by every instance and by other classes.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.UserApi;
import com.jaltelio.QDReader.component.entity.UserCenterItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.adapter.UserCenterAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile tab of MainGroupActivity: the account header and the account entries of the user
 * center page, loaded from UserApi. AccountItemViewHolder counts the entries that show a new point
 * in sPendingItemCount; the profile tab dot stays on while that count or sUnreadMessageCount is
 * above zero.
 */
public class QDAccountFragment extends BasePagerFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static int sPendingItemCount = 0;
    public static int sUnreadMessageCount = 0;

    private QDRefreshLayout refreshLayout;
    private UserCenterAdapter adapter;
    /** Whether somebody was signed in when the page was last loaded. */
    private boolean signedIn;

    @Override
    public int getLayoutId() {
        // No layout resource is used, because onCreateView builds the view itself; so 0 is
        // returned.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = new QDRefreshLayout(activity);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new UserCenterAdapter(activity);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        contentView = refreshLayout;
        updateAccountView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a screen that signed the user in or out (the settings' logout), the page is loaded again.
        if (signedIn != QDUserManager.getInstance().isLogin()) {
            updateAccountView();
        }
    }

    @Override
    public void onRefresh() {
        updateAccountView();
    }

    /**
     * Reloads the user center page; the header gets the "Data" object and the list its "Items".
     * A signed-out or failed load still shows the header, so it can offer the login entry.
     */
    public void updateAccountView() {
        // Before onCreateView the adapter is null, so an early call does nothing; view creation
        // itself calls this method again.
        if (activity == null || adapter == null) {
            return;
        }
        // Recorded before the request, so onResume can later tell whether the sign-in state
        // changed since this load.
        signedIn = QDUserManager.getInstance().isLogin();
        UserApi.updateGender(activity, "", false, new UserApi.UserLoginCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                showAccount(obj);
            }

            @Override
            public void onLoginFailed(JSONObject obj) {
                showAccount(obj);
            }

            @Override
            public void onLoggedOut(JSONObject obj) {
                showAccount(obj);
            }

            @Override
            public void onError(String message) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadingError(message);
                }
            }

            @Override
            public void onComplete() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void showAccount(JSONObject data) {
        if (adapter == null) {
            return;
        }
        List<UserCenterItem> items = new ArrayList<>();
        // A null response or one without Items gives an empty list, and elements that are not
        // objects are skipped, so the header still binds.
        JSONArray array = data == null ? null : data.optJSONArray("Items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    items.add(new UserCenterItem(json));
                }
            }
        }
        // The holders count the new points again as they bind, so the count starts over here.
        sPendingItemCount = 0;
        // Account info, items and the adapter's ad state are all replaced before one
        // notifyDataSetChanged, so the list redraws once with the new data.
        adapter.setAccountInfo(data);
        adapter.setItems(items);
        adapter.resetAdShown();
        adapter.notifyDataSetChanged();
        // refreshLayout is set together with adapter in onCreateView, so it is not null once the
        // adapter check has passed.
        refreshLayout.setRefreshing(false);
    }
}
