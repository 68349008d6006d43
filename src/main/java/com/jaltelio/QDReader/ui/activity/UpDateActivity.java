package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.component.api.ReviewApi;
import com.jaltelio.QDReader.component.bll.manager.BookHttpManager;
import com.jaltelio.QDReader.component.entity.UpdateNoticeBookItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UpdateNoticeAdapter;
import com.jaltelio.QDReader.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The books the user gets update reminders for, 20 a page. A long press offers to cancel the
 * reminder for that book.
 */
public class UpDateActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private QDRefreshLayout refreshLayout;
    private UpdateNoticeAdapter adapter;
    private ArrayList<UpdateNoticeBookItem> items = new ArrayList<>();
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle(getString(R.string.read_update_notice));

        adapter = new UpdateNoticeAdapter(this);
        adapter.setItems(items, (int) QDUserManager.getInstance().getUserId());
        adapter.setOnItemLongClickListener(new UpdateNoticeAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                confirmCancel(adapter.getItemAt(position));
            }
        });
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    private void loadPage(final boolean reload) {
        if (reload) {
            pageIndex = 1;
        }
        ReviewApi.fetchReviewPage(this, false, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json == null || json.optInt("Result", -1) != 0) {
                    onFailure(resp);
                    return;
                }
                if (reload) {
                    items.clear();
                }
                JSONArray array = json.optJSONArray("Data");
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject book = array.optJSONObject(i);
                    if (book != null) {
                        UpdateNoticeBookItem item = new UpdateNoticeBookItem();
                        item.BookId = book.optLong("BookId");
                        item.BookName = book.optString("BookName");
                        item.Author = book.optString("Author");
                        item.BookType = book.optInt("BookType");
                        item.lastUpdateInfo = book.optString("LastUpdateInfo");
                        items.add(item);
                    }
                }
                pageIndex++;
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMoreComplete(count < PAGE_SIZE);
                refreshLayout.setIsEmpty(items.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                refreshLayout.setLoadingError(resp.getErrorMessage());
            }
        }, pageIndex, PAGE_SIZE);
    }

    private void confirmCancel(final UpdateNoticeBookItem item) {
        if (item == null) {
            return;
        }
        DialogUtils.showConfirmDialog(this, item.BookName, "", getString(R.string.quxiao_gengxin_tixing),
                getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelNotice(item);
                    }
                }, null);
    }

    private void cancelNotice(final UpdateNoticeBookItem item) {
        BookHttpManager.getInstance().fetchBookDetails(this, String.valueOf(item.BookId), new BookHttpManager.BookRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("Result", -1) == 0) {
                    items.remove(item);
                    refreshLayout.setIsEmpty(items.isEmpty());
                    adapter.notifyDataSetChanged();
                } else {
                    showSection(result.optString("Message"));
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                showSection(message);
            }
        });
    }
}
