/*
 * Lists one role's tags page by page in a QDRefreshLayout, fetched from the user tag info list URL
 * and shown through RoleTagCreateAdapter. onCreate reads the role id and sets up the layout,
 * adapter and RolePresenter, then loads page 1 with the loading view shown. Pull to refresh
 * reloads page 1, and load more requests the next page. loadTags updates the shared paging state
 * (pageNumber, totalCount and tagItems), and the subtitle shows totalCount. Like changes go
 * through the presenter, which reports back via showRoleTag or showRoleError.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookRoleTag;
import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RoleTagCreateAdapter;
import com.jaltelio.QDReader.ui.contract.RoleContract;
import com.jaltelio.QDReader.ui.presenter.RolePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoleTagCreateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener,
        RoleContract.RoleView {

    @Override
    public void setPresenter(RoleContract.RolePresenter p) {
        attachPresenter(p);
    }

    private QDRefreshLayout refreshLayout;

    private RoleTagCreateAdapter tagAdapter;
    private long roleId;
    /**
     * 1-based page last requested; reset to 1 on reload and raised by one for each load-more
     * request.
     */
    private int pageNumber;
    /**
     * Total tag count reported by the server, shown in the subtitle and lowered by onNoticeClick.
     */
    private int totalCount;
    private boolean isLoading = false;
    private RoleContract.RolePresenter presenter;
    private List<RoleTagItem> tagItems;
    private RelativeLayout addTagLayout;

    public static void launch(Context context, long roleId) {
        Intent intent = new Intent(context, RoleTagCreateActivity.class);
        intent.putExtra("ROLE_ID", roleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        tagItems = new ArrayList<>();

        setContentView(R.layout.activity_role_tag_create);

        Intent intent = getIntent();
        if (intent != null) {
            roleId = intent.getLongExtra("ROLE_ID", 0);
        }

        showHeader();
        showFooter();
        bindListeners();
        loadTags(true, true);
        withParams(this, new HashMap<>());
    }

    private void showHeader() {
        addTagLayout = (RelativeLayout) findViewById(R.id.addTagLayout);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.setLoadMoreEnable(true);
        // setIsEmpty(false) keeps the empty view hidden until a reload returns no items.
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwubiaoqian), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setIsEmpty(false);

        addTagLayout.setVisibility(View.GONE);

        setTitle(getResources().getString(R.string.wotianjiadebiaoqian));
    }

    private void showFooter() {
        // The activity serves both as the context and as the RoleView the presenter reports to.
        presenter = new RolePresenter(this, this);

        tagAdapter = new RoleTagCreateAdapter(this);

        refreshLayout.setAdapter(tagAdapter);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    public void onNoticeClick() {
        // Lowers the count by one and rewrites the subtitle, e.g. 12 becomes 11 followed by the ge
        // string, then lets the refresh layout recheck whether the list is now empty.
        totalCount--;
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(String.valueOf(totalCount)).append(getString(R.string.ge));
        setSubTitle(stringBuffer.toString());

        if (refreshLayout != null) {
            refreshLayout.setCheckEmpty(true);
        }
    }

    @Override
    public void onRefresh() {
        loadTags(true, false);
    }

    @Override
    public void onLoadMore() {
        loadTags(false, false);
    }

    @Override
    public void showRoles(ArrayList<RoleItem> roleItems, int functionMode) {

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showRoleError(QDHttpResp resp, String msg, View like) {
        // A null response does nothing and the tapped view is not re-enabled; code 401 calls
        // showRewardDialog instead of showing the toast, and any other code shows msg as a long
        // toast.
        if (resp != null) {
            if (resp.getCode() == 401) {
                showRewardDialog();
            } else {
                QDToast.show(this, msg, Toast.LENGTH_LONG);
            }
            like.setEnabled(true);
        }
    }

    public void showLoadingMore() {
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRole(View view, RoleItem roleItem, int pos) {

    }

    @Override
    public void showRoleTag(View view, RoleTagItem tagItem, int pos) {
        // pos is the new like status: 1 adds a like, and any other value removes one without going
        // below 0, e.g. likes 0 with pos 0 stays 0.
        if (pos == 1) {
            tagItem.setLikes(tagItem.getLikes() + 1);
        } else {
            tagItem.setLikes(tagItem.getLikes() > 0 ? tagItem.getLikes() - 1 : 0);
        }

        tagItem.setLikeStatus(pos);
        view.setEnabled(true);
        tagAdapter.notifyDataSetChanged();
    }

    public void attachPresenter(RoleContract.RolePresenter t) {
        // A null presenter is ignored, so the one built in showFooter stays in place.
        if (t != null) {
            presenter = t;
        }
    }

    public void onRoleTagSelected(View v, RoleTagItem item) {
        // Needs presenter, which onDestroy sets to null.
        presenter.onRoleTagSelected(v, item);
    }

    private void loadTags(boolean isReload, boolean showFrist) {
        // Without a network the error view shows the message for code -10004, and pageNumber is
        // left unchanged, so the same page is requested next time.
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));

        } else {
            // A reload restarts at page 1 and clears the load-more-complete flag so later pages
            // can be fetched again; load more moves on one page, e.g. from 1 to 2.
            if (isReload) {
                pageNumber = 1;
                refreshLayout.setLoadMoreComplete(false);

            } else {
                pageNumber += 1;
            }

            if (showFrist) {
                refreshLayout.showLoadingView();
            }

            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            // Requests 20 tags per page, using the activity's toString as the request tag.
            httpClient.enqueueGet(this.toString(), Urls.getUserTagInfoListUrl(roleId, pageNumber, 20), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    // Only HTTP 200 is parsed; any other code leaves the list and the loading
                    // state as they are.
                    if (response != null && response.getCode() == 200) {
                        try {
                            Gson gson = new Gson();
                            ServerResponse serverResponse = gson.fromJson(response.getData(), new TypeToken<ServerResponse<BookRoleTag>>() {
                            }.getType());
                            // A server code of 0 means success, and TotalCount then updates the
                            // subtitle even when the page holds no items.
                            if (serverResponse.code == 0) {
                                BookRoleTag bookRoleTag = (BookRoleTag) serverResponse.data;
                                if (bookRoleTag != null) {
                                    ArrayList<RoleTagItem> tagItemArrayList = bookRoleTag.Items;

                                    totalCount = bookRoleTag.TotalCount;
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(String.valueOf(totalCount)).append(getString(R.string.ge));
                                    setSubTitle(stringBuffer.toString());
                                    // On a reload the items replace the list, and on load more
                                    // they are appended; an empty page shows the empty view on
                                    // reload and marks the end of the list on load more.
                                    if (tagItemArrayList != null && tagItemArrayList.size() > 0) {
                                        if (isReload) {
                                            tagItems.clear();
                                        }
                                        tagItems.addAll(tagItemArrayList);
                                        refreshLayout.setRefreshing(false);
                                        tagAdapter.setRoleTags(tagItems);
                                        tagAdapter.notifyDataSetChanged();

                                    } else {
                                        if (isReload) {
                                            tagItems.clear();
                                            refreshLayout.setIsEmpty(true);
                                            tagAdapter.notifyDataSetChanged();
                                        } else {
                                            refreshLayout.setLoadMoreComplete(true);
                                        }
                                    }
                                }
                            } else {
                                // A non-zero server code shows its message as an error on reload,
                                // but on load more it only stops further loading.
                                if (isReload) {
                                    refreshLayout.setLoadingError(serverResponse.message);
                                } else {
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                            }
                        } catch (Exception e) {
                            // A parse or cast failure is handled like a request failure and shows
                            // the response's error message.
                            onFailure(response);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                    refreshLayout.setLoadingError(response.getErrorMessage());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.loadComments();
            // The reference is dropped so the destroyed activity no longer holds the presenter.
            presenter = null;
        }
    }
}
