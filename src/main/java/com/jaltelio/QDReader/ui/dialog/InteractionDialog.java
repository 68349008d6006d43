/*
 * Hosts an InteractionToolView for one book inside a transparent tracked dialog, and lets code
 * choose which tab it shows. The tool view is built lazily once and then reused. Its
 * DaShangContract callbacks store the reward and ticket items it loads, send tracking events based
 * on them, pass tab selection changes to an optional TabListener, and dismiss the dialog when the
 * view reports loading or completion. showTab shows the dialog and selects a tab. resume, pause
 * and stopTool pass the host's lifecycle on to the tool view once it exists.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerWidget;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.DaShangContract;
import com.jaltelio.QDReader.ui.contract.Refreshable;
import com.jaltelio.QDReader.ui.contract.TabListener;
import com.jaltelio.QDReader.ui.view.InteractionToolView;

public class InteractionDialog extends AutoTrackerWidget implements DialogInterface.OnCancelListener {

    private InteractionToolView toolView;
    private DaShangItem daShangItem;
    private long bookId;
    private String bookName;
    private TicketItem ticketItem;
    private boolean canVote=false;
    private boolean canReward=false;
    private Refreshable dismissCallback=null;
    private TabListener voteListener=null;

    /**
     * Runs the four-argument constructor first, which derives the vote and reward flags from
     * BookShelfManager. It then overrides those flags with the values given here.
     */
    public InteractionDialog(Context context, long bookId, String bookName, boolean canVote, boolean canReward, String pageName) {
        this(context,bookId,bookName,pageName);
        this.bookId = bookId;
        this.bookName = bookName;
        this.pageName=pageName;
        this.canVote = canVote;
        this.canReward = canReward;
        setTransparentBackground(true);
        setHideNightMask(true);
    }

    public InteractionDialog(Context context, long bookId, String bookName,String pageName) {
        super(context);
        this.bookId = bookId;
        this.bookName = bookName;
        this.pageName=pageName;
        canVote = BookShelfManager.getInstance().isPublication(bookId);
        canReward = BookShelfManager.getInstance().hasSourceBookByQdId(bookId);
        // Cancel tracking in onCancel only takes effect when the base class has already created
        // its dialog helper at this point.
        if (this.dialogHelper != null) {
            this.dialogHelper.setOnCancelListener(this);
        }
        setTransparentBackground(true);
        setHideNightMask(true);
    }

    public void setVoteListener(TabListener voteListener) {
        this.voteListener = voteListener;
    }

    private View createToolView() {
        // Returning the cached view keeps one tool view per dialog, so its loaded data and
        // selected tab survive repeated shows.
        if (toolView != null)
            return toolView;
        toolView = new InteractionToolView(context, canVote, canReward,pageName);
        toolView.loadData(this.bookId, bookName);
        toolView.setOnToolViewCallBack(new DaShangContract() {
            @Override
            public void showLoading() {
                // The dialog is dismissed as soon as the tool view reports it is loading, after
                // the refresh callback is notified if one is set.
                if (dismissCallback != null) {
                    dismissCallback.refresh();
                }
                dismiss();
            }

            @Override
            public void hideLoading() {
                // When loading ends, the tool view's data is requested again.
                toolView.requestData(false);
            }

            @Override
            public void showFailure(QDHttpResp qdHttpRespItem) {

            }

            @Override
            public void updateCounts(int select, int selectType) {
                if (voteListener != null) {
                    if (select == 3) {
                        voteListener.onTabUnselected(selectType);
                    } else if (select == 2) {
                        voteListener.onTabSelected(selectType);
                    }
                }
            }

            @Override
            public void onLoginRequired() {
                // Both tracked events carry the book id and an extra id of 0. Each is sent only if
                // the matching item has already arrived and meets its condition.
                IdNamePair idNamePair= new IdNamePair(20161017,String.valueOf(bookId));
                IdNamePair extraId=new IdNamePair(20162012, String.valueOf(0));
                if(daShangItem!=null&&daShangItem.Enable==0){
                    UedasUidLoader.track("qd_F91",false,idNamePair,extraId);
                }
                if(ticketItem!=null&&ticketItem.mMaxVoteNumType==1){
                    UedasUidLoader.track("qd_F93",false,idNamePair,extraId);
                }
            }

            @Override
            public void showDaShang(DaShangItem dashang) {
                // Kept so that onLoginRequired and onCancel can decide which events to send; a
                // null item sends nothing.
                daShangItem = dashang;
                IdNamePair idNamePair= new IdNamePair(20161017,String.valueOf(bookId));
                if(daShangItem!=null&&daShangItem.Enable==0){
                    UedasUidLoader.track("qd_T_06",false,idNamePair);
                }
            }

            @Override
            public void showTicket(TicketItem ticket) {
                ticketItem = ticket;
                IdNamePair idNamePair= new IdNamePair(20161017,String.valueOf(bookId));
                if(ticketItem!=null&&ticketItem.mMaxVoteNumType==1){
                    UedasUidLoader.track("qd_T_07",false,idNamePair);
                }
            }

            @Override
            public void onComplete() {
                dismiss();
            }

            @Override
            public void setButtonEnabled(boolean enabled) {
            }
        });
        return toolView;
    }

    @Override
    protected View createContentView() {
        return createToolView();
    }

    public void selectTab(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Any other code returns without showing the dialog.
        switch (type) {
            case "ds":
                showTab(1);
                break;
            case "yp":
                showTab(2);
                break;
            case "tj":
                showTab(3);
                break;
            case "hb":
                showTab(5);
                break;
        }
    }

    public void showTab(int selType) {
        // Showing first lets the base class build the content, and the null check still creates
        // the tool view if that has not happened.
        super.show();
        if (toolView==null) {
            createToolView();
        }
        toolView.selectType(selType);
        toolView.requestData(false);
        // Tab data is requested on every call, so calling showTab again reloads the chosen tab.
        trackHongbaoClick();
    }

    public void resume() {
        if (toolView == null) return;
        // Data is refreshed only while the dialog is visible.
        if (isShowing()) {
            toolView.refreshData();
        }
    }

    public void pause() {
        if (toolView == null) return;
        toolView.refreshBarrage();
    }

    public void stopTool() {
        if (toolView == null) return;
        toolView.restoreBarrage();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        IdNamePair idNamePair= new IdNamePair(20161017,String.valueOf(bookId));
        IdNamePair extraId=new IdNamePair(20162012, String.valueOf(0));
        if(daShangItem!=null&&daShangItem.Enable==0){
            UedasUidLoader.track("qd_F92",false,idNamePair,extraId);
        }
        if(ticketItem!=null&&ticketItem.mMaxVoteNumType==1){
            UedasUidLoader.track("qd_F94",false,idNamePair,extraId);
        }
        pause();
    }

    private void trackHongbaoClick(){
        // Attaches one tracker item, keyed by the book id with a fixed column name, to the two
        // views with ids sendHongbaoTv and hongbaoSquareTv.
        SingleTrackerItem singleTrackerItem=new SingleTrackerItem(String.valueOf(bookId));
        singleTrackerItem.setCol("intercationdialog_hb");
        withIds(new int[]{R.id.sendHongbaoTv, R.id.hongbaoSquareTv}, singleTrackerItem);
    }
}
