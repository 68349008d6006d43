/*
 * Shows the detail page of an hourly red packet. The packet id comes from the "hbId" extra, and
 * its grab records are fetched 20 at a time through RedPacketApi into a pull-to-refresh list whose
 * adapter also carries the packet header. loadData keeps pageIndex: a refresh resets it to 1, and
 * each parsed page advances it. parseResult then replaces resultHead, clears or extends
 * resultItems and pushes both into the adapter. The header's book type decides whether the share
 * icon shows, and that icon leads into showFooter.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HongBaoResultHead;
import com.jaltelio.QDReader.component.entity.HongBaoResultItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoDetailAdapter;
import com.jaltelio.QDReader.ui.widget.QDActionBarView;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整点红包详情
 */
public class GetMyHourHongBaoResultActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener {
    /**
     * Share icon in the title bar; showHeader sets its visibility after each parsed page.
     */
    private ImageView rightImage;
    private QDRefreshLayout refreshLayout;
    private HongBaoDetailAdapter adapter;

    /**
     * Packet id from the "hbId" extra; a value of zero or below makes onNoticeClick finish the
     * activity.
     */
    private long hongBaoId;
    /**
     * Next page to request. A refresh sets it to 1, and it grows only after a page parses, so a
     * failed load-more asks for the same page again.
     */
    private int pageIndex;
    /**
     * 红包头信息
     */
    protected HongBaoResultHead resultHead;

    /**
     * 抢红包列表
     */
    private ArrayList<HongBaoResultItem> resultItems;


    /**
     * The extra key "hbId" must match the one onNoticeClick reads with getLongExtra.
     */
    public static void start(Context context, long hongBaoId) {
        Intent intent = new Intent(context, GetMyHourHongBaoResultActivity.class);
        intent.putExtra("hbId", hongBaoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_hongbao_result);
        StatusBarUtil.setStatusBarMode(this, false);
        setImmersive(true);
        // The packet id is read first, then showLoadingMore binds refreshLayout; loadData writes
        // to refreshLayout on every path, so these calls must come before it.
        onNoticeClick();
        showLoadingMore();
        refreshLayout.showLoadingView();
        loadData(true, true);
        withParams(this, new HashMap());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100: RESULT_OK reloads from page 1, and any other result closes this page.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                loadData(true, true);
            } else {
                finish();
            }
        }
    }

    private void onNoticeClick() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1 and a null intent leaves the field at 0, so both cases
            // reach the finish branch below.
            hongBaoId = intent.getLongExtra("hbId", -1);
        }
        if (hongBaoId <= 0) {
            finish();
        }
    }

    private void showLoadingMore() {
        LinearLayout titleBar = (LinearLayout) findViewById(R.id.layoutTitleBar);
        titleBar.setFitsSystemWindows(true);
        titleBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));

        QDActionBarView actionBarView = (QDActionBarView) findViewById(R.id.viewActionBar);
        actionBarView.setActionBarBgDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
        actionBarView.setStyle(0);

        actionBarView.setTitle(getString(R.string.hongbaoxiangqing));
        actionBarView.setBackButtonOnClickListener(this);
        rightImage = (ImageView) findViewById(R.id.ivRightImage);
        rightImage.setImageResource(R.drawable.v7_ic_fenxiang_baise);
        rightImage.setOnClickListener(this);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        refreshLayout.setLoadingViewBackground(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
        // 添加分割线
        refreshLayout.getQDRecycleView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Dividers are inset 68dp from the left and 16dp from the right at each child's
                // bottom. For example, a child spanning 0..1080px at 3x density gets a line from
                // 204px to 1032px.
                int left = DensityUtil.dp2px(68.0F);
                int right = DensityUtil.dp2px(16.0F);
                Paint dividerPaint = new Paint();
                dividerPaint.setColor(ContextCompat.getColor(GetMyHourHongBaoResultActivity.this, R.color.item_divider_color));
                // Starting at 1 leaves no divider under the first visible child.
                for (int i = 1; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft() + left, child.getBottom(), child.getRight() - right, child.getBottom(), dividerPaint);
                }
            }
        });
        adapter = new HongBaoDetailAdapter(this);
        refreshLayout.setAdapter(adapter);
        // 默认不显示空白页
        refreshLayout.setCheckEmpty(false);
        // loadData clears this flag again on each refresh, and parseResult sets it from each
        // page's size.
        refreshLayout.setLoadMoreComplete(false);
        refreshLayout.setEmptyViewInfo("", 0, false);

        findViewById(R.id.tvBackBtn).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * 判断是否显示分享
     */
    protected void showHeader() {
        // The share icon shows only for book type 1; a null header hides it.
        if (resultHead != null && resultHead.getBookType() == 1) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
    }

    private void loadData(final boolean refresh, boolean showProgressBar) {
        if (!NetworkUtil.isNetworkAvailable()) {
            // With no network, the message for -10004 goes into the list's error view and no
            // request is made; pageIndex is not touched.
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (refresh) {
            // A refresh restarts paging and reopens load-more before the request goes out.
            pageIndex = 1;
            refreshLayout.setLoadMoreComplete(false);
        }

        // Asks for page pageIndex of this packet's grab list with a page size of 20.
        RedPacketApi.fetchRedPacketPieces(this, hongBaoId, pageIndex, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdResp) {
                refreshLayout.setRefreshing(false);
                JSONObject json = qdResp.toJson();
                // A null JSON body counts as code -1, so it ends in onFailure.
                int code = json == null ? -1 : json.optInt("Result");
                if (code == 0) {
                    if (json.has("Data")) {
                        JSONObject dataObj = json.optJSONObject("Data");
                        if (null != dataObj) {
                            parseResult(dataObj, refresh);
                            // This is advanced only after parseResult, so the next onLoadMore asks
                            // for the following page.
                            pageIndex++;
                            return;
                        }
                    }
                } else if (code == -2) {
                    // Code -2 skips the error view and the toast and goes straight to
                    // showRewardDialog.
                    showRewardDialog();
                    return;
                }
                // Code 0 without a Data object, or any code other than 0 and -2, is reported
                // through onFailure with the same response.
                onFailure(qdResp);
            }

            @Override
            public void onFailure(QDHttpResp qdResp) {
                // A null response is ignored, and the refresh indicator stays as it was.
                if (null != qdResp) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadingError(qdResp.getErrorMessage());
                    QDToast.show(GetMyHourHongBaoResultActivity.this, qdResp.getErrorMessage(), 1);
                    // A 401 code also opens showRewardDialog after the error is shown.
                    if (qdResp.getCode() == 401) {
                        showRewardDialog();
                    }
                }

            }
        });
    }

    /**
     * 解析数据
     */
    private void parseResult(JSONObject dataObj, boolean isRefresh) {
        try {
            /**
             * 头信息
             */
            if (dataObj.has("BookId")) {
                // The header is replaced only when the page carries BookId; otherwise the previous
                // header is kept.
                resultHead = new HongBaoResultHead(dataObj, "HourHongBao");
            }

            /**
             * 抢到的列表数据
             */
            JSONArray dataItems = dataObj.optJSONArray("GrabList");
            // Without a GrabList the list is left as it is, even on refresh.
            if (dataItems != null) {
                // A refresh clears the list and a load-more appends to it. For example, two pages
                // of 20 leave 40 items, and a later refresh that returns 5 leaves 5.
                if (isRefresh) {
                    if (resultItems == null) {
                        resultItems = new ArrayList<HongBaoResultItem>();
                    } else {
                        resultItems.clear();
                    }
                }
                HongBaoResultItem item;
                for (int i = 0; i < dataItems.length(); i++) {
                    item = new HongBaoResultItem(dataItems.getJSONObject(i), "HourHongBao");
                    resultItems.add(item);
                }
            }
            // The completion flag comes from ResultCodes.isOk on this page's item count, which is
            // 0 when GrabList is absent.
            refreshLayout.setLoadMoreComplete(ResultCodes.isOk(dataItems == null ? 0 : dataItems.length()));
            refreshLayout.setCheckEmpty(false);
            // showLoadingMore already creates the adapter, so the update branch is the usual path;
            // this branch covers only a null adapter.
            if (adapter == null) {
                adapter = new HongBaoDetailAdapter(this);
                adapter.setHeadData(resultHead);
                adapter.setItems(resultItems);
                refreshLayout.setAdapter(adapter);
            } else {
                adapter.setHeadData(resultHead);
                adapter.setItems(resultItems);
                adapter.notifyDataSetChanged();
            }
            showHeader();
        } catch (JSONException e) {
            Logger.exception(e);
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoadingError(getString(R.string.jiexishujushibai));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
            case R.id.ivRightImage:
                // A tap on the share icon goes through showFooter.
                showFooter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Nothing is reset here: pageIndex already points past the last parsed page, and that
        // page's items are appended.
        loadData(false, false);
    }

    /**
     * 分享
     */
    private void showFooter() {
        // A tap does nothing unless the header has book type 1 and a positive book id.
        if (resultHead != null && resultHead.getBookType() == 1) {
            if (resultHead.getBookId() > 0) {
                // When isRefreshing() returns false, showRewardDialog runs. Only the true case
                // opens the share sheet, with the book name and total amount formatted into
                // zhengdianhongbao_fenxiang_title2.
                if (!isRefreshing()) {
                    showRewardDialog();
                } else {
                    ShareHelper.shareBookFull(this, resultHead.getBookId(),
                            String.format(getString(R.string.zhengdianhongbao_fenxiang_title2), resultHead.getBookName(), resultHead.getTotalAmount()),
                            getString(R.string.zhengdianhongbao_fenxiang_content2), null);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1 and replaces the whole list.
        loadData(true, true);
    }
}
