/*
 * Shows a book list for a group name and URL taken from the Intent, leaving loading and display to
 * the BookItemView in the layout. onNoticeClick configures that view from the extras before
 * calling init and flags part-list URLs, while onResume resets two shared settings each time the
 * screen returns.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.BookItemView;

import java.util.HashMap;
import java.util.Map;

public class BookListActivity extends BaseActivity{
    private String groupName;
    private String url;
    private int partListFlag = 0;
    private BookItemView bookItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.hot_book_activity);

        onNoticeClick();

        Map<String, Object> properties = new HashMap<>();
        // String.valueOf records a missing group name as the text "null".
        properties.put("mGroupName", String.valueOf(groupName));
        withParams(BookListActivity.this, properties);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QDConfig.getInstance().SetSetting("BookItemIsRefreshOrLoadMore", "0");
        QDConfig.getInstance().SetSetting("IsClickRefresh","0");
    }

    private void onNoticeClick() {
        Intent intent = getIntent();
        // Extras are read only when present, so groupName and url may stay null, and the title is
        // set only for a non-null group name.
        if(intent.hasExtra("GroupName")) groupName = intent.getStringExtra("GroupName");
        if(intent.hasExtra("Url")) url = intent.getStringExtra("Url");
        if(groupName != null) setTitle(groupName);
        bookItemView = (BookItemView)findViewById(R.id.main_container);
        bookItemView.setUrl(url);
        if(intent.hasExtra("IsPost")) bookItemView.setIsPost(intent.getBooleanExtra("IsPost", false));
        bookItemView.setGroupName(groupName);
        // init runs only after the URL, post flag and group name have been set on the view.
        bookItemView.init();
        // URLs containing GetPartListByBookId set partListFlag to 1 and send the volume-list
        // event.
        if(url != null && url.contains("GetPartListByBookId")) {
            partListFlag = 1;
            trackEvent("qd_P_volume list", false);
        }
    }
}
