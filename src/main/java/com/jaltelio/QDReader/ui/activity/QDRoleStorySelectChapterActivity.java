/*
 * Lets the user pick one chapter of a book from a list fetched from the server, and returns that
 * choice to the caller. onCreate reads the book id and the preselected chapter id from the intent,
 * builds the views and starts the fetch; pull-to-refresh runs the same fetch again. Each response
 * rebuilds the shared chapters list and pushes it into an adapter that is created on first use.
 * The adapter's selection callback ends the activity with CHAPTER_ID and CHAPTER_NAME as an OK
 * result.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChapterSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDRoleStorySelectChapterActivity extends BaseActivity implements View.OnClickListener, ChapterSelectAdapter.ChapterSelectListener {

    private TextView titleView;
    private ImageView backButton;

    /**
     * Book whose chapters are requested; when it is zero or less after reading the intent,
     * readIntent calls finish.
     */
    private long bookId;
    /**
     * Chapter marked as selected when the adapter is first built; stays 0 when the intent carries
     * no CHAPTER_ID.
     */
    private long chapterId;
    private QDRefreshLayout refreshLayout;

    private ChapterSelectAdapter chapterAdapter;

    /**
     * Shared by the response callbacks and the adapter; onSuccess clears and refills it on every
     * response.
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_story_select_chapter);
        readIntent();
        initViews();
        initListeners();

        // Must come after readIntent, because the request sends bookId.
        requestChapters();
        withParams(this, new HashMap<>());
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("BOOK_ID")) {
            bookId = intent.getLongExtra("BOOK_ID", 0);
        }
        if (intent.hasExtra("CHAPTER_ID")) {
            chapterId = intent.getLongExtra("CHAPTER_ID", 0);
        }

        if(bookId <= 0){
            finish();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.listChapters);

        titleView.setText(getString(R.string.xuanze_xiangguan_zhangjie));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestChapters();
            }
        });

        // Shows the spinner for the first load started in onCreate; both response callbacks switch
        // it off again.
        refreshLayout.setRefreshing(true);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    private void refreshList() {
        // Set on every refresh so that an empty chapters list shows the no-data message instead of
        // a blank list.
        refreshLayout.setEmptyViewInfo(getString(R.string.search_key_no_data), R.drawable.v7_recombooklist, false);

        // The adapter is built only once, on the first response, so the preselected chapter and
        // the listener are set a single time; later refreshes only hand over the new list.
        if (chapterAdapter == null) {
            chapterAdapter = new ChapterSelectAdapter(this);
            refreshLayout.setAdapter(chapterAdapter);
            refreshLayout.setLoadMoreEnable(true);

            chapterAdapter.setSelectedChapterId(chapterId);
            chapterAdapter.setListener(this);
        }

        chapterAdapter.setChapters(chapters);
        chapterAdapter.notifyDataSetChanged();
    }

    private void requestChapters(){
        RoleTagApi.requestChapterList(this, bookId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                refreshLayout.setRefreshing(false);
                // Cleared before parsing, so a response that is not accepted, or that throws while
                // parsing, leaves an empty list rather than the old chapters.
                chapters.clear();
                try {
                    if(response.isSuccess()){
                        JSONObject result = response.toJson();
                        // Only Result 0 is accepted; entries that are not objects are skipped, and
                        // a missing ChapterId becomes 0 through optLong.
                        if(result != null && result.optInt("Result") == 0){
                            JSONArray array = result.optJSONArray("Data");
                            if(array != null && array.length() > 0){
                                for(int i= 0; i < array.length(); i++){
                                    JSONObject json = array.optJSONObject(i);
                                    if(json != null){
                                        ChapterItem chapterItem = new ChapterItem();
                                        chapterItem.ChapterId = json.optLong("ChapterId");
                                        chapterItem.ChapterName = json.optString("ChapterName");
                                        chapters.add(chapterItem);
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
                // Runs even after a caught exception, so the list shows whatever was parsed before
                // the failure.
                refreshList();
            }

            @Override
            public void onFailure(QDHttpResp response) {
                refreshLayout.setRefreshing(false);
                String message = "";
                JSONObject result = response.toJson();
                if(result != null){
                    message = result.optString("Message");
                }
                // A failure keeps the previous chapters, redraws them, and then toasts the
                // server's Message only when it is not blank.
                refreshList();
                if(!FormatUtils.isBlank(message)){
                    QDToast.show(QDRoleStorySelectChapterActivity.this, message, Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onChapterSelected(long chapterId, String chapterName) {
        Intent intent = new Intent();
        // Stores the choice before building the result intent, then closes with RESULT_OK.
        this.chapterId = chapterId;
        intent.putExtra("CHAPTER_ID", chapterId);
        intent.putExtra("CHAPTER_NAME", chapterName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
