/*
 * Base for the list-based payment pages that follow the ChargeContract view interface. initViews
 * sets up a refresh layout with pull-to-refresh turned off and a ChargeListAdapter, then wires
 * each view holder as the adapter creates it. The subclass gets the first chance through
 * bindItemView; the rest of the wiring covers the footer's charge button, the protocol link and
 * the pay-way row. The charge button checks the network before calling submitPayment. The
 * presenter callbacks switch the footer button between a disabled submitting state and an enabled
 * one, and show toasts or load errors.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChargeListAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.ChargeDetailActivity;
import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;
import com.jaltelio.QDReader.ui.viewholder.recharge.PayWayViewHolder;
import com.jaltelio.QDReader.ui.viewholder.recharge.ProtocolViewHolder;

import com.ixlefen.pay.core.utils.AppState;

import java.util.List;

public abstract class ChargeDetailFragment extends BasePagerFragment implements ChargeContract.ChargeView
{
    protected QDRefreshLayout refreshLayout;
    protected ChargeListAdapter adapter;
    protected ProtocolViewHolder footerHolder;

    /**
     * Forwards to bindPresenter, which does nothing here unless a subclass overrides it.
     */
    @Override
    public void setPresenter(ChargeContract.ChargePresenter presenter)
    {
        bindPresenter(presenter);
    }

    /**
     * Reads pay_type from the arguments, returning 0 when there are no arguments or no such key.
     */
    public int getPayType() {
        return getArguments() != null ? getArguments().getInt("pay_type", 0) : 0;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_charge_detail;
    }

    @Override
    protected void initViews()
    {
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshEnable(false);
        // 16dp of bottom padding with clipToPadding off lets the last row scroll clear of the
        // bottom edge.
        refreshLayout.getQDRecycleView().setPadding(0, 0, 0, DensityUtil.dp2px(16.0F));
        refreshLayout.getQDRecycleView().setClipToPadding(false);
        refreshLayout.getQDRecycleView().setItemAnimator(null);
        adapter = new ChargeListAdapter(getContext());
        refreshLayout.setAdapter(adapter);
        adapter.setViewHolderListener(new ChargeListAdapter.ViewHolderCreatedListener()
        {
            @Override
            public void onViewHolderCreated(int viewType, RecyclerView.ViewHolder holder)
            {
                // Holders that the subclass has already bound are skipped; the others are checked
                // for the footer and pay-way types.
                if (!bindItemView(viewType, holder))
                {
                    if (holder instanceof ProtocolViewHolder)
                    {
                        footerHolder = (ProtocolViewHolder) holder;
                        footerHolder.chargeButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // With no network, the text for code -10004 is shown and nothing
                                // is submitted.
                                if (!NetworkUtil.isNetworkAvailable())
                                {
                                    QDToast.show(getSafeContext(), ErrorCode.getResultMessage(-10004), false);
                                    return;
                                }

                                submitPayment();
                            }
                        });
                        footerHolder.protocolTitle.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Opens the protocol link only when the adapter has a URL and the
                                // host is a BaseActivity.
                                if (adapter.getProtocolUrl2() != null && getActivity() instanceof BaseActivity) {
                                    ((BaseActivity) getActivity()).openBrowser(adapter.getProtocolUrl2());
                                }
                            }
                        });
                    }

                    if (holder instanceof PayWayViewHolder)
                    {
                        holder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (getActivity() instanceof ChargeDetailActivity)
                                {
                                    ((ChargeDetailActivity) getActivity()).onNoticeClick();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 绑定列表项的控件
     * @return 是否已处理该列表项
     */
    protected abstract boolean bindItemView(int viewType, RecyclerView.ViewHolder holder);

    /**
     * 提交支付请求
     */
    protected abstract void submitPayment();

    @Override
    public void showRetry()
    {
        refreshLayout.setLoadingError("");
    }

    @Override
    public void hideLoading()
    {
        refreshLayout.setRefreshing(false);
    }

    /**
     * While a request runs, the button is disabled, dimmed to 0.6 alpha and given the submitting
     * label; showEmptyState enables it again at alpha 1.
     */
    @Override
    public void showLoading()
    {
        if (footerHolder != null)
        {
            footerHolder.chargeButton.setEnabled(false);
            footerHolder.chargeButton.setAlpha(0.6f);
            footerHolder.chargeButton.setText(getSafeContext().getString(R.string.tijiaozhong));
        }
    }

    @Override
    public void showEmptyState()
    {
        if (footerHolder != null)
        {
            footerHolder.chargeButton.setEnabled(true);
            footerHolder.chargeButton.setAlpha(1f);
            adapter.refreshSelectedItem();
        }
    }

    @Override
    public void showWarning(String message)
    {
        refreshLayout.setLoadingError(message);
    }

    @Override
    public void showError(String message)
    {
        QDToast.show(getSafeContext(), message, 0);
    }

    /**
     * Enables the button and refreshes the selected row when the footer is bound; the toast is
     * shown in either case.
     */
    @Override
    public void showMessage(String message)
    {
        if (footerHolder != null)
        {
            footerHolder.chargeButton.setEnabled(true);
            adapter.refreshSelectedItem();
        }
        QDToast.show(getSafeContext(), message, 0);
    }

    @Override
    public void showChargeOptions(List<ChargeViewModel> models)
    {
        adapter.setModels(models);
    }

    /**
     * Called after a successful payment: it restores the button through showEmptyState and shows
     * the success toast.
     */
    @Override
    public void showRefresh()
    {
        showEmptyState();
        QDToast.show(getSafeContext(), getSafeContext().getString(R.string.pay_result_success), 1);
    }

    public void bindPresenter(ChargeContract.ChargePresenter presenter){}

    /**
     * Returns the activity while attached and the application context otherwise, so toasts and
     * strings have a context.
     */
    protected Context getSafeContext() {
        return getActivity() != null ? getActivity() : AppState.getApplication().getApplicationContext();
    }

    public abstract ChargeContract.ChargePresenter getPresenter();

    /**
     * Opens the returned data in the browser when the host is a BaseActivity; with any other host
     * it is ignored.
     */
    @Override
    public void showPayResult(String data)
    {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openBrowser(data);
        }
    }
}
