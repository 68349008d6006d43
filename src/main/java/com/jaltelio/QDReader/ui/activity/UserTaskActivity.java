/*
 * Shows the current user's task list in a refresh layout. Tasks are fetched through UserApi into a
 * shared list that the callback refills and hands to an adapter built on first success. onCreate
 * binds the views before showing the loading view and requesting tasks. The list reloads again on
 * restart and when request 116 comes back canceled.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.UserApi;
import com.jaltelio.QDReader.component.entity.UserTaskItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UserTaskAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTaskActivity extends BaseActivity {

    private TextView titleView;
    private QDRefreshLayout refreshLayout;
    private UserTaskAdapter adapter;
    private List<UserTaskItem> taskList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);
        // Must run before the next line, since it assigns refreshLayout.
        onNoticeClick();
        refreshLayout.showLoadingView();
        loadTasks(true);

        withParams(this, new HashMap<>());
    }

    private void onNoticeClick() {
        titleView = (TextView) findViewById(R.id.mTitleTextView);
        titleView.setText(R.string.mytask);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.mQDRefreshRecyclerView);
        // Pull-to-refresh is disabled, yet the listener is still set. When called, it reloads if a
        // network is available and otherwise shows the message for error code -10004.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadTasks(true);
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                    }
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * With show false the spinner is stopped before the request. Both cases use the same callback,
     * so results always pass through taskCallback.
     */
    private void loadTasks(boolean show) {
        if (!show)
            refreshLayout.setRefreshing(false);
        UserApi.getUserTasks(this, taskCallback);
    }


    /**
     * Built at construction, before onCreate runs. onSuccess empties and refills the same taskList
     * instance the adapter holds, then stops the spinner; onError only shows the status text.
     */
    UserApi.TaskListCallback taskCallback = new UserApi.TaskListCallback() {
        @Override
        public void onSuccess(List<UserTaskItem> inList) {
            if (taskList.size() > 0) {
                taskList.clear();
            }
            taskList.addAll(inList);
            showLoadingMore();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String status) {
            refreshLayout.setLoadingError(status);
        }
    };

    /**
     * The first success builds the adapter and attaches it to the layout; later successes set the
     * same list again and call refresh.
     */
    private void showLoadingMore(){
        if (adapter == null) {
            adapter = new UserTaskAdapter(this, false);
            adapter.setItems(taskList);
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.setItems(taskList);
            adapter.refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads without the full loading view whenever the activity comes back to the front.
        loadTasks(false);
        Logger.d("UserTaskActivity----onRestart");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 116 with RESULT_CANCELED triggers a reload; other results are ignored.
        if (requestCode == 116 && resultCode == RESULT_CANCELED) {
            loadTasks(false);
        }
    }
}
