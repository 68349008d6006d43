/*
 * Shows a paged gift ranking for a role, fetched through RoleTagApi. The request uses the role,
 * target and rank type set by setRankParams, which must be called before the fragment first
 * becomes visible. Nothing loads until the fragment is both visible and has its view.
 * Pull-to-refresh then reloads page 1 and replaces the list, and load-more appends the next page
 * of 20. The response handler fills giftRankItems, which is the same list the adapter reads, so
 * each change takes effect on notifyDataSetChanged.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.GiftRankItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter2.CommonViewHolder;
import com.jaltelio.QDReader.ui.adapter2.RecyclerListAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleGiftRankPagerFragment extends BasePagerFragment implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {

    /**
     * roleId, targetId and rankType are passed unchanged as request parameters.
     */
    private long roleId;
    private long targetId;
    private int rankType;
    /**
     * The 1-based page number of the most recent request, reset to 1 on refresh.
     */
    private int pageNumber;

    private QDRefreshLayout refreshLayout;
    private RecyclerListAdapter adapter;
    /**
     * The adapter is built over this exact list instance, so it must be mutated in place and never
     * reassigned.
     */
    private List<GiftRankItem> giftRankItems = new ArrayList<>();

    public void setRankParams(long roleId, long targetId, int rankType){
        this.roleId = roleId;
        this.targetId = targetId;
        this.rankType = rankType;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_sanjiang;
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visibility, boolean isViewVisibleHint) {
        // A tracking event carrying the rank type is sent every time the fragment becomes visible,
        // not only the first time.
        if (visibility) {
            Map<String, Object> map = new HashMap<>();
            map.put("mRankType", String.valueOf(rankType));
            trackData(this, map);
        }
        super.onFragmentVisibilityChanged(visibility, isViewVisibleHint);

        // Only the first visible showing with a created view triggers a load. Later showings keep
        // the current data until the user refreshes.
        if (isViewCreated() && visibility) {
            if (!firstShown) {
                firstShown = true;
                refreshLayout.showLoadingView();
                loadData(true);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.recycler_view);
        // The empty state is configured here but stays hidden until a response comes back with no
        // rows.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getStringSafe(R.string.fans_top_nickname), R.drawable.v7_ic_empty_recharge_or_subscript, false);

        adapter = new RecyclerListAdapter<GiftRankItem>(activity, R.layout.item_role_gift_rank, giftRankItems) {
            @Override
            public void bindItem(CommonViewHolder holder, int position, GiftRankItem giftRankItem) {
                if (giftRankItem != null) {

                    ImageView mTVImageIcon = (ImageView) holder.findView(R.id.ivImage);
                    // Ranks 1 to 3 get a coloured 1dp ring with 2dp padding. Every other rank
                    // resets the background to transparent and the padding to zero. The reset
                    // matters because recycled holders may still carry a ring from an earlier
                    // top-three row.
                    if (giftRankItem.getRank() == 1) {//第一名红色
                        mTVImageIcon.setBackgroundDrawable(new RoundBorderDrawable(
                                ContextCompat.getColor(activity, R.color.color_ed424b),
                                DensityUtil.dpToPx(1), -1));
                        mTVImageIcon.setPadding(DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2));
                    } else if (giftRankItem.getRank() == 2) {//第二名橙色
                        mTVImageIcon.setBackgroundDrawable(new RoundBorderDrawable(
                                ContextCompat.getColor(activity, R.color.color_ffb158),
                                DensityUtil.dpToPx(1), -1));
                        mTVImageIcon.setPadding(DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2));
                    } else if (giftRankItem.getRank() == 3) {//第三名金色
                        mTVImageIcon.setBackgroundDrawable(new RoundBorderDrawable(
                                ContextCompat.getColor(activity, R.color.color_ffc800),
                                DensityUtil.dpToPx(1), -1));
                        mTVImageIcon.setPadding(DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2), DensityUtil.dpToPx(2));
                    } else {
                        mTVImageIcon.setBackgroundResource(R.drawable.transparent);
                        mTVImageIcon.setPadding(0, 0, 0, 0);
                    }

                    GlideLoaderUtil.loadCircle(mTVImageIcon, giftRankItem.getImageIcon(),
                            R.drawable.user_default, R.drawable.user_default);

                    String userName;
                    StringBuffer sbName = new StringBuffer();
                    // Builds the label as rank, dot, space, name. For example, rank 3 with name
                    // "Ann" gives "3. Ann", and a blank name gives "3. ".
                    sbName.append(String.valueOf(giftRankItem.getRank()))
                            .append(". ").append(!FormatUtils.isBlank(giftRankItem.getUserName()) ? giftRankItem.getUserName() : "");
                    userName = sbName.toString();

                    holder.setText2(R.id.tvName, userName);
                }
            }
        };
        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int position) {
                // The clicked row's item is cast back to GiftRankItem, and its user id is passed
                // to openBookDetail.
                GiftRankItem giftRankItem = (GiftRankItem) o;
                ActivityLauncher.openBookDetail((Context) activity, giftRankItem.getUserId());
            }
        });
        // A 1px divider inset by the length_68 dimension at the start and length_16 at the end.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                1,
                getResources().getDimensionPixelSize(R.dimen.length_1px),
                ContextCompat.getColor(activity,R.color.item_divider_color));
        dividerItemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_68));
        dividerItemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        refreshLayout.getQDRecycleView().addItemDecoration(dividerItemDecoration);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }

    private void loadData(final boolean isRefresh){

        // With no network, an error is shown and pageNumber is left unchanged, so the next attempt
        // requests the same page.
        if(!NetworkUtil.isNetworkAvailable()){
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }

        // A refresh restarts at page 1 and re-enables load-more. A load-more advances one page, so
        // after a refresh two load-mores request pages 2 and 3.
        if (isRefresh) {
            pageNumber = 1;
            refreshLayout.setLoadMoreComplete(false);
        } else {
            pageNumber += 1;
        }

        // Pages hold 20 rows. pageNumber was already updated above, before the request goes out.
        RoleTagApi.requestRoleTagBooks(activity, roleId, targetId, rankType, pageNumber, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject json = qdHttpResp.toJson();
                if (json != null) {
                    try {
                        int result = json.optInt("Result");
                        if (result == 0) {
                            JSONObject jsonData = json.optJSONObject("Data");
                            if (jsonData != null) {

                                // The old rows are cleared only after a successful response, so a
                                // failed refresh leaves the previous list on screen.
                                if (isRefresh){
                                    giftRankItems.clear();
                                }

                                JSONArray jsonArray = jsonData.optJSONArray("RankList");
                                // A non-empty page is appended in server order, after the rows
                                // already loaded.
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject joItem = jsonArray.getJSONObject(i);
                                        GiftRankItem item = new GiftRankItem(joItem);
                                        giftRankItems.add(item);
                                    }
                                    refreshLayout.setRefreshing(false);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    // An empty page shows the empty state when it answers a
                                    // refresh or the list is still empty. Otherwise it means the
                                    // last page has passed, so load-more is marked complete.
                                    if(isRefresh || giftRankItems.isEmpty()){
                                        refreshLayout.setIsEmpty(true);
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        refreshLayout.setLoadMoreComplete(true);
                                    }
                                }
                            }
                        } else {
                            // A non-zero Result shows the server message as an error on refresh.
                            // On load-more it only stops further paging.
                            if (isRefresh){
                                refreshLayout.setLoadingError(json.optString("Message"));
                            }else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // Any transport failure clears the refreshing indicator and shows the error
                // message. pageNumber keeps the value set for this request.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(qdHttpResp.getErrorMessage());
            }
        });
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh entry point; reloads from page 1.
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more entry point; requests the page after pageNumber.
        loadData(false);
    }
}
