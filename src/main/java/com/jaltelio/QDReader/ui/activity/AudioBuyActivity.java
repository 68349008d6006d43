/*
 * Hosts the chapter purchase view for one audio book and keeps it in step with charge results and
 * returning screens. Depending on isRefreshing, onCreate either builds the view from the QDBookId
 * and ChapterId extras or calls showRewardDialog. A charge receiver registered in onStart forwards
 * pay results to onChargeResult. onResume and onActivityResult ask the view to reload its
 * chapters. onDestroy detaches the view and unregisters the receiver.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.buy.AudioBuyChapterView;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.HashMap;
import java.util.Map;

public class AudioBuyActivity extends BaseActivity {
    /**
     * Read from the QDBookId extra in onNoticeClick; it stays 0 until then.
     */
    public long bookId;
    public long chapterId;
    /**
     * Shelf entry for bookId, looked up when the extras are read.
     */
    public BookItem book;
    /**
     * Null until onNoticeClick runs, so every use below checks it first.
     */
    private AudioBuyChapterView buyView;
    private ChargeReceiver.PayResultCallback chargeCallback = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int result) {
            onChargeResult(result);
        }
    };

    private void onChargeResult(int result) {
        // Only result 0 makes the view show its buy tip; other results are ignored.
        if (result == 0){
            if (buyView != null) {
                buyView.showBuyTip();
            }
        }
    }

    private BroadcastReceiver chargeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UedasUidLoader.track("qd_P_TingShuDownload", false);
        // When isRefreshing returns false, the view is not built here and showRewardDialog runs
        // instead; request 100 in onActivityResult checks again.
        if (!isRefreshing()) {
            showRewardDialog();
        } else {
            onNoticeClick();
        }
        Map<String, Object> params = new HashMap<>();
        // bookId is still 0 here when the view was not built above.
        params.put("qdbookid", String.valueOf(this.bookId));
        withParams(this, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (buyView != null) {
            // Reloads the chapters every time the screen comes back to the front.
            buyView.refreshChapters();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart but unregistered only in onDestroy. Further
        // onStart calls keep the receiver that is already registered.
        if (this.chargeReceiver == null) {
            this.chargeReceiver = ChargeHelper.registerChargeReceiver(this, this.chargeCallback);
        }
    }

    @Override
    public long getBookId() {
        return this.bookId;
    }

    protected boolean isBuyEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.buyView != null) {
            this.buyView.onDetach(this);
        }
        if (this.chargeReceiver != null) {
            // Pairs with the registration in onStart.
            unregisterReceiver(this.chargeReceiver);
        }
    }

    private void onNoticeClick() {
        // Extras default to book id 0 and chapter id -1.
        bookId = getIntent().getLongExtra("QDBookId", 0);
        chapterId = getIntent().getLongExtra("ChapterId", -1);
        book = BookShelfManager.getInstance().findByQdBookId(this.bookId);
        buyView = new AudioBuyChapterView(this, bookId, chapterId);
        setContentView(buyView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 returning RESULT_OK (-1) passes OK on to this screen's caller and closes it.
        if (requestCode == 111 && resultCode == -1) {
            setResult(-1);
            finish();
        } else if (requestCode == 100) {
            // After request 100, the same check as in onCreate decides whether to build the view
            // now or close.
            if (isRefreshing()) {
                onNoticeClick();
            } else {
                finish();
            }
        } else if (requestCode == 119 && this.buyView != null) {
            // Request 119 reloads the chapter list, passing false to requestChapterList.
            this.buyView.requestChapterList(false);
        }
    }

    public void showMessageDialog(String message, boolean cancelable, boolean finishActivity) {
        // No dialog is shown once the activity is finishing; the message becomes the dialog title,
        // with one confirm button and a 290dp width converted to pixels.
        if (!isFinishing()) {
            new TipDialog.TipDialogBuilder(this).setButtonMode(0).setTitle((CharSequence) message).setOkText(getResources().getString(R.string.queren)).setOkListener(new TipDialog.TipOkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setDismissListener(new TipDialog.DialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }).setWidth(DensityUtil.dip2px(290.0f)).build().show();
        }
    }
}
