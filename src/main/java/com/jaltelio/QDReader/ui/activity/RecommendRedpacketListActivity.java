package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HourHongBaoSquareAdapter;
import com.jaltelio.QDReader.ui.contract.HourHongBaoAdContract;
import com.jaltelio.QDReader.ui.presenter.HongBaoSquarePresenter2;

import java.util.HashMap;
import java.util.List;

/**
 * The recommended on-time red packets ("more" on the red packet square), 20 a page, loaded by
 * HongBaoSquarePresenter2 and shown as the square's ad rows.
 */
public class RecommendRedpacketListActivity extends BaseActivity implements HourHongBaoAdContract.HourHongBaoAdView,
        SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private HourHongBaoAdContract.HourHongBaoAdPresenter presenter;
    private QDRefreshLayout refreshLayout;
    private HourHongBaoSquareAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_no_toolbar_layout);
        setTitle(getString(R.string.zhengdianhongbao));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new HourHongBaoSquareAdapter(this);
        refreshLayout.setAdapter(adapter);
        new HongBaoSquarePresenter2(this, this);
        refreshLayout.showLoadingView();
        presenter.setHasMore(true);
        withParams(this, new HashMap<>());
    }

    @Override
    public void setPresenter(HourHongBaoAdContract.HourHongBaoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        presenter.setHasMore(true);
    }

    @Override
    public void onLoadMore() {
        presenter.setHasMore(false);
    }

    @Override
    public void showAds(List<HourHongBaoSquareAdItem> result, boolean hasMore) {
        refreshLayout.setRefreshing(false);
        // hasMore is the presenter's "this page was empty" test: true means nothing more to load.
        refreshLayout.setLoadMoreComplete(hasMore);
        adapter.setItems(result);
    }

    @Override
    public void showLoadFailure(QDHttpResp resp, String strIfFailed) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadingError(strIfFailed);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.loadComments();
        }
        super.onDestroy();
    }
}
