/*
 * Shows a free-claim section: a title bar, a count of free tickets and a four-column grid of
 * claimable books. bindContent fills the header and gives the book list and ticket count to a
 * FreeReadAdapter, which calls onTicketClick when a claim button is pressed. If the context is a
 * BaseActivity that is not in its isRefreshing state, a claim opens the reward dialog; otherwise
 * it posts to the claim URL. On success the book is added to the shelf and the button and count
 * are updated; a -1010 result offers a dialog that resends without the limit check. onShow
 * registers an exposure scroll listener, and onHide passes the list to it.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookStoreFreeReadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DynamicAdapter;
import com.jaltelio.QDReader.ui.adapter.FreeReadAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 免费领取holder
 *
 */

public class FreeReadViewHolder extends BookStoreBaseViewHolder implements FreeReadAdapter.OnTicketClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView moreView;
    private TextView ticketCountView;
    private RelativeLayout titleLayout;
    private FreeReadAdapter freeReadAdapter;
    private RecyclerViewScrollListener tracker;
    /**
     * Supplies the page type sent as the first argument of requestFreeRead; a null host sends 0.
     */
    private DynamicAdapter host;

    public FreeReadViewHolder(DynamicAdapter host, View rootView, String subtitleName) {
        super(rootView, subtitleName);
        this.host = host;
        titleLayout = rootView.findViewById(R.id.titleLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        titleView = rootView.findViewById(R.id.tvTitle);
        moreView = rootView.findViewById(R.id.tvMore);
        ticketCountView = rootView.findViewById(R.id.tvTicketCount);
        recyclerView.setNestedScrollingEnabled(false);
        // The column count is fixed at 4 and set once here, not on each bind.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        freeReadAdapter = new FreeReadAdapter(context, this);
        recyclerView.setAdapter(freeReadAdapter);
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem != null) {
            moreView.setText(dynamicItem.ActionTitle != null && !TextUtils.isEmpty(dynamicItem.ActionTitle) ? dynamicItem.ActionTitle : "");
            titleView.setText(TextUtils.isEmpty(dynamicItem.Title) ? "" : dynamicItem.Title);
            TextViewUtil.applyBoldFont(titleView);
            String ActionUrl = dynamicItem.ActionUrl;
            if (ActionUrl == null || TextUtils.isEmpty(ActionUrl)
                    || ActionUrl.equalsIgnoreCase("null")) {
                moreView.setVisibility(View.GONE);
                // With no usable URL the tag is cleared; otherwise the URL is stored under the
                // glide_uri key and the title bar is enabled.
                titleLayout.setTag(null);
                titleLayout.setEnabled(false);
            } else {
                moreView.setVisibility(View.VISIBLE);
                titleLayout.setTag(R.id.glide_uri,dynamicItem.ActionUrl);
                titleLayout.setEnabled(true);
            }
            // 免费领取个数
            if (context instanceof BaseActivity) {
                if (((BaseActivity)context).isRefreshing()) {
                    ticketCountView.setVisibility(View.VISIBLE);
                    ticketCountView.setText(String.format(context.getResources().getString(R.string.free_read_count), dynamicItem.TicketCount));
                } else{
                    ticketCountView.setVisibility(View.GONE);
                }
            } else {
                ticketCountView.setVisibility(View.VISIBLE);
                ticketCountView.setText(String.format(context.getResources().getString(R.string.free_read_count), dynamicItem.TicketCount));
            }

            final ArrayList<BookStoreFreeReadItem> itemList = dynamicItem.FreeReadItems;
            if (freeReadAdapter != null) {
                // The adapter also receives TicketCount along with the list.
                freeReadAdapter.setItems(itemList, dynamicItem.TicketCount);
                freeReadAdapter.setSiteId(dynamicItem.SiteId);
            }

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLinkDefault(dynamicItem.ActionUrl);
                }
            });

            ticketCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count line opens HelpUrl only when it is non-empty at tap time.
                    if (dynamicItem != null && !TextUtils.isEmpty(dynamicItem.HelpUrl)) {
                        openLinkDefault(dynamicItem.HelpUrl);
                    }
                }
            });
            // Runs on every bind; onShow keeps a single registration of the tracker.
            onShow();
        }
    }

    @Override
    public void onTicketClick(final BookStoreFreeReadItem freeItem, final TextView freeView) {
        // Two cases: a BaseActivity that is not refreshing shows the reward dialog and sends
        // nothing. In any other case the claim is sent if the item has a Book.
        if (context instanceof BaseActivity && !((BaseActivity)context).isRefreshing()) {
            ((BaseActivity)context).showRewardDialog();
        } else {
            int siteId = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
            if(freeItem != null && freeItem.Book != null) {
                // needCheck is true on the first attempt, so the request carries isCheckLimitFree
                // and can come back with -1010.
                requestFreeRead(host!= null ? host.getPageType() : 0,freeItem.Book, freeView, true);
            }
        }
    }

    /**
     * Converts the store item with changeToBookItem and adds it through BookShelfManager, as a
     * task submitted to ThreadPool instance 0 rather than inline in the response callback.
     */
    public void saveBookToShelf(final BookStoreItem item) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                BookShelfManager.getInstance().addBook(item.changeToBookItem(), false);
            }
        });
    }

    private void requestFreeRead(int siteId,final BookStoreItem item, final TextView freeView, final boolean needCheck) {

        // Caching is disabled, so every claim goes to the network.
        QDHttpClient httpClient = new QDHttpClient.Builder().setCacheEnabled(false).setLazyLoad(false).build();
        ContentValues params = new ContentValues();
        params.put("sId", siteId);
        params.put("bookId", item.BookId);
        // isCheckLimitFree is sent as "1" only when needCheck is set; otherwise the key is left
        // out.
        if (needCheck) {
            params.put("isCheckLimitFree", "1");
        }
        httpClient.enqueuePost(context.toString(), Urls.getDoFreeReadAcceptUrl(), params, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp error) {
                // A failed request only shows the error message in a toast; the button and count
                // are unchanged.
                QDToast.show(context, error.getErrorMessage(), false);
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject tmpJson = response.toJson();
                if (tmpJson != null) {
                    // A missing Result reads as -1, which matches neither 0 nor -1010 and falls to
                    // the Message toast.
                    if (tmpJson.optInt("Result", -1) == 0) {
                        saveBookToShelf(item);
                        QDToast.show(context, R.string.get_free_success, 0);
                        // AcceptStatus 2 is written on the item to mark it as claimed.
                        item.AcceptStatus = 2;
                        JSONObject data = tmpJson.optJSONObject("Data");
                        if (data != null) {
                            // The remaining ticket count comes from Data.FreeReadTicketNum. optInt
                            // gives 0 if that key is missing; if Data itself is absent the old
                            // count is kept.
                            int remaingCount = data.optInt("FreeReadTicketNum");
                            dynamicItem.TicketCount = remaingCount;
                        }
                        // The tapped button is disabled and restyled as already exchanged.
                        freeView.setEnabled(false);
                        freeView.setText(R.string.yiduihuan);
                        freeView.setBackgroundResource(R.drawable.bg_corners_stoker_free_read_enable);
                        freeView.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
                        // 更新免费领取个数
                        if (!QDUserManager.getInstance().isLogin()) {
                            ticketCountView.setVisibility(View.GONE);
                        } else {
                            ticketCountView.setVisibility(View.VISIBLE);
                            ticketCountView.setText(context.getResources().getString(R.string.free_read_count, dynamicItem.TicketCount));
                        }
                    } else if (tmpJson.optInt("Result", -1) == -1010) {
                        // 兑换时超过免费限额
                        if (needCheck) {
                            showLimitDialog(siteId,item, freeView, tmpJson.optString("Message"));
                        }
                    } else {
                        QDToast.show(context, tmpJson.optString("Message"), false);
                    }
                }
            }
        });
    }

    /**
     * The positive button resends the claim for the same book and button without the limit check;
     * the negative button has no listener of its own.
     */
    private void showLimitDialog(final int siteId,final BookStoreItem item, final TextView freeView, String msg) {
        DialogHelper dialog = new DialogHelper(context);
        dialog.setDesc(msg);
        dialog.setPositiveButton(context.getResources().getString(R.string.lingqu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestFreeRead(host!= null ? host.getPageType() : 0,item, freeView, false);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.quxiao), null);
        dialog.showCentered();
    }

    @Override
    public void onShow() {
        // Built once on the first onShow. Exposures are reported under the plain subtitle, with no
        // "_AD" suffix.
        if (tracker == null) {
            tracker = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> objs) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(subtitle, objs);
                    }
                }
            });
        }
        // Remove-then-add keeps the listener registered once, however many times bind calls
        // onShow.
        recyclerView.removeOnScrollListener(tracker);
        recyclerView.addOnScrollListener(tracker);
    }

    @Override
    public void onHide() {
        // Does nothing until onShow has created the tracker at least once.
        if (tracker != null) {
            tracker.trackRecyclerView(recyclerView);
        }
    }
}
