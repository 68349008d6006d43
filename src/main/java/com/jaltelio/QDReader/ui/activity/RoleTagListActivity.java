/*
 * Activity that shows a paged list of tags for one role of a book, fetched over HTTP twenty at a
 * time into tagItems and handed to RoleTagListAdapter. Pull-to-refresh and load-more both go
 * through loadTags, which keeps pageIndex in step with the last page requested and rolls it back
 * when a request fails. Tag clicks are passed to the presenter, which reports back through
 * showRoleTag or showRoleError. Adding a tag opens BookRoleAddTagActivity with request code 2004;
 * a RESULT_OK from it triggers a delayed first-page reload and is passed on to this activity's
 * caller.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookRoleTag;
import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RoleTagListAdapter;
import com.jaltelio.QDReader.ui.contract.RoleContract;
import com.jaltelio.QDReader.ui.presenter.RolePresenter;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RoleTagListActivity extends BaseActivity implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener
        , QDOverScrollRefreshLayout.LoadMoreListener, RoleContract.RoleView
{
    private UiHandler handler;
    private RoleTagListAdapter adapter;
    private QDRefreshLayout refreshLayout;
    private RelativeLayout addTagLayout;
    /**
     * Holds every page loaded since the last first-page load; it is cleared only when a first page
     * returns, whether that page has items or is empty.
     */
    private List<RoleTagItem> tagItems;

    private RoleContract.RolePresenter presenter;
    private long roleId;
    private long bookId;
    /**
     * One-based index of the page last requested; it is reset to 1 by a first load, raised by each
     * load-more and lowered again on failure.
     */
    private int pageIndex;
    private int totalCount;
    /**
     * Not used here except to be passed on to the add-tag screen.
     */
    private int tagNameLimit;

    @Override
    public void setPresenter(RoleContract.RolePresenter presenter)
    {
        bindPresenter((RoleContract.RolePresenter) presenter);
    }

    /**
     * The extra keys must match those read in onCreate; any extra left out is read back as 0.
     */
    public static void start(Context context, long bookId, long roleId, int tagNameLimit)
    {
        Intent intent = new Intent(context, RoleTagListActivity.class);
        intent.putExtra("ROLE_ID", roleId);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("TagNameLimit",tagNameLimit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        tagItems = new ArrayList<>();
        handler = new UiHandler(this);
        setContentView(R.layout.activity_role_tag_create);
        Intent intent = getIntent();
        if (intent != null)
        {
            roleId = intent.getLongExtra("ROLE_ID", 0);
            bookId = intent.getLongExtra("BOOK_ID", 0);
            tagNameLimit = intent.getIntExtra("TagNameLimit",0);
        }
        // showHeader must run before showFooter and initListeners, because it is what looks up
        // refreshLayout and addTagLayout, which those methods use.
        showHeader();
        showFooter();
        initListeners();
        // Only this initial load shows the full loading view; refresh and load-more pass false.
        loadTags(true,true);

        HashMap maps = new HashMap();
        withParams(this,maps);
    }

    private void showHeader()
    {
        addTagLayout = (RelativeLayout) findViewById(R.id.addTagLayout);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);

        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwubiaoqian), R.drawable.v7_ic_empty_book_or_booklist, false);
        // Starts out not empty; loadTags switches the empty view on only when a first page comes
        // back with no items.
        refreshLayout.setIsEmpty(false);

        setTitle(getResources().getString(R.string.biaoqian));
        addTagLayout.setVisibility(View.VISIBLE);
    }

    private void showFooter()
    {
        presenter = new RolePresenter(this, this);

        adapter = new RoleTagListAdapter(this, roleId);

        refreshLayout.setAdapter(adapter);
    }

    private void initListeners()
    {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        addTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoticeClick();
            }
        });
    }

    public void onNoticeClick() {
        // The add-tag screen opens only when the callback reports success, with request code 2004
        // so onActivityResult can react to its result.
        SafePhoneHelper.checkSafePhoneOrCallback(this, 3, bookId, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean isSuccess, JSONObject message) {
                if (isSuccess) {
                    BookRoleAddTagActivity.launch(RoleTagListActivity.this, 2004, bookId,
                            roleId,tagNameLimit);
                }
            }
        });
    }

    public void onTagClick(View v, RoleTagItem item)
    {
        presenter.onRoleTagSelected(v, item);
    }

    public void showLoadingMore()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void showRoles(ArrayList<RoleItem> items, int count) {}

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showRoleError(QDHttpResp resp, String message, View view) {
        // A null response returns without re-enabling the view; otherwise a 401 code opens the
        // reward dialog, any other code shows the message as a toast, and the view is enabled
        // again in both cases.
        if (resp != null) {
            if (resp.getCode() == 401) {
                showRewardDialog();
            } else {
                QDToast.show(this, message, Toast.LENGTH_LONG);
            }
            view.setEnabled(true);
        }
    }

    @Override
    public void showRole(View v, RoleItem item, int status) {

    }

    @Override
    public void showRoleTag(View v, RoleTagItem item, int status)
    {
        // Status 1 counts as a new like and adds one; any other status removes one, floored at
        // zero, so 3 likes become 2 and 0 stays 0.
        if ( status== 1) {
            item.setLikes(item.getLikes() + 1);
        } else {
            item.setLikes(item.getLikes() > 0 ? item.getLikes() - 1 : 0);
        }
        item.setLikeStatus(status);
        v.setEnabled(true);
        adapter.notifyDataSetChanged();
    }


    private void loadTags(final boolean isFirst,boolean isLoading)
    {
        // Returning before pageIndex is touched means a load-more attempted offline does not skip
        // a page.
        if (!NetworkUtil.isNetworkAvailable())
        {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (isFirst)
        {
            // A first load also re-enables load-more, which an earlier empty or failed page may
            // have switched off.
            pageIndex = 1;
            refreshLayout.setLoadMoreComplete(false);
        }else{
            pageIndex++;
        }
        if(isLoading){
            refreshLayout.showLoadingView();
        }

        // Requests page pageIndex with a page size of 20, using this activity's string form as the
        // request tag.
        new QDHttpClient.Builder().build().enqueueGet(this.toString(), Urls.getRoleTagInfoListUrl(roleId, pageIndex,20), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                try {
                    Gson gson = new Gson();
                    ServerResponse<BookRoleTag> serverResponse = gson.fromJson(qdHttpResp.getData(),
                            new TypeToken<ServerResponse<BookRoleTag>>(){}.getType());
                    if (serverResponse.code == 0)
                    {
                        BookRoleTag bookRoleTag = serverResponse.data;
                        if(bookRoleTag!=null){
                            ArrayList<RoleTagItem> items=bookRoleTag.Items;
                        // TotalCount becomes the subtitle, e.g. 37 gives "37" followed by the
                        // R.string.ge text.
                        totalCount = bookRoleTag.TotalCount;
                        StringBuffer subTitle = new StringBuffer();
                        subTitle.append(String.valueOf(totalCount)).append(getString(R.string.ge));
                        setSubTitle(subTitle.toString());
                        if (items != null && items.size() > 0) {
                            if(isFirst){
                                // A first page replaces what was shown before, so a refresh does
                                // not duplicate rows; later pages are appended.
                                tagItems.clear();
                            }
                            tagItems.addAll(items);
                            refreshLayout.setRefreshing(false);
                            adapter.setRoleTags(tagItems,bookRoleTag.UserCount);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty view; an empty later page marks
                            // load-more as complete so no further pages are asked for.
                            if(isFirst) {
                                tagItems.clear();
                                refreshLayout.setIsEmpty(true);
                                adapter.notifyDataSetChanged();
                            }
                            else
                                refreshLayout.setLoadMoreComplete(true);
                        }
                    }
                    } else {
                        // A non-zero code on a first page shows the server's message as the
                        // loading error; on a later page it only stops load-more.
                        if (isFirst) {
                            refreshLayout.setLoadingError(serverResponse.message);
                        } else {
                            refreshLayout.setLoadMoreComplete(true);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the data is handled as a failed
                    // request with the same response.
                    onFailure(qdHttpResp);
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                refreshLayout.setLoadingError(qdHttpResp.getErrorMessage());
                // Undoes the increment from a failed load-more, e.g. a failed request for page 3
                // sets pageIndex back to 2 and re-enables load-more so the same page can be
                // retried; a failed first page keeps pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
            }
        });
    }

    @Override
    public void onRefresh()
    {
        loadTags(true,false);
    }

    @Override
    public void onLoadMore()
    {
        loadTags(false,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 2003:
                // Request code 2003 reloads the first page whatever the result code.
                loadTags(true,false);
                break;
            case 2004:
                if (resultCode == RESULT_OK) {
                    // Scrolls to the top and reloads the first page 100 ms later through the UI
                    // handler, then marks this activity's own result as RESULT_OK for its caller.
                    refreshLayout.scrollToPosition(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadTags(true,false);
                        }
                    }, 100);

                    setResult(RESULT_OK);
                }
                break;
            default:
                break;
        }
    }

    public void bindPresenter(RoleContract.RolePresenter presenter)
    {
        if (presenter != null)
            this.presenter = presenter;

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            // Calls loadComments on the presenter after super.onDestroy() and then releases the
            // reference.
            presenter.loadComments();
            presenter = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // No message is handled here; the handler is used only for postDelayed in
        // onActivityResult.
        return false;
    }
}
