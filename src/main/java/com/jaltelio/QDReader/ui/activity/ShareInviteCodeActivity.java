/*
 * Shows an invite page whose share text and links come from a server config fetched as JSON.
 * onCreate forces the screen metrics, inflates a layout that depends on the locale, starts
 * fetching the config and registers for ShareEvents. Tapping share builds a ShareItem from the
 * config and opens ShareMoreDialog, refetching first if a load has started. Share results posted
 * on the EventBus are stored in shareResultCode and acted on in onResume, which shows a success
 * dialog or a toast.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.share.InviteCodeApi;
import com.jaltelio.QDReader.share.ShareInviteCodeModel;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ChineseConverter;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class ShareInviteCodeActivity extends BaseActivity {
    /**
     * Filled from JSON by either load. While it is null, share() and showRuleActivity only show
     * the network error toast.
     */
    private ShareInviteCodeModel inviteCodeModel;
    /**
     * Set when the prefetch starts. Only the refetch in share(View) clears it.
     */
    private boolean inviteCodeLoading;
    /**
     * Holds the last ShareEvent type. 0 means no result is waiting, and onResume resets it to 0
     * after handling one.
     */
    private int shareResultCode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the forced density.
        adjustDisplayDensity(this,this.getApplication());
        // Simplified Chinese locales get a different layout from all others.
        setContentView(LocaleUtil.isSimplifiedChinese(this)?  R.layout.activity_share_new_user_simple_chinses:R.layout.activity_share_new_user);
        setImmersive(true);
        StatusBarUtil.setStatusBarMode(this,false,true);
        // Prefetches the config so a later tap can usually share at once.
        showLoadingMore();
        // Registers this activity so handleShareEvent receives events. onDestroy undoes this.
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());
    }

    private void onNoticeClick() {
        try {
            EventBus.getInstance().register(this);
        } catch ( Exception e) {
            Logger.exception(e);
        }
    }
    private void showLoadingMore(){
        InviteCodeApi.loadInviteCode(this, new ResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                inviteCodeLoading = true;
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                // A response with empty data leaves any earlier model in place. A failure is only
                // logged.
                if(resp!=null&&!TextUtils.isEmpty(resp.getData())){
                    inviteCodeModel = new Gson().fromJson(resp.getData(),ShareInviteCodeModel.class);
                    Logger.d("ywshare",resp.getData());
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                Logger.e("ywshare",resp.getErrorMessage());
            }
        });
    }

    private void adjustDisplayDensity(Activity activity, Application app)
    {
        DisplayMetrics activityMetrics, appMetrics;
        int densityDpi;
        float density;
        activityMetrics = activity.getResources().getDisplayMetrics();
        appMetrics = app.getResources().getDisplayMetrics();
        // The metrics are forced so the screen width equals 360 dp. The division is done in
        // float. For example, 1080 px gives density 3.0 and densityDpi 480, while 1000 px gives
        // about 2.78 and densityDpi 444. Widths under 360 px give a density below 1.
        density = appMetrics.widthPixels / 360f;
        densityDpi = (int) (density * 160);
        // Making scaledDensity equal to density also drops the user's font scale, so sp sizes
        // scale exactly like dp.
        appMetrics.scaledDensity = appMetrics.density = density;
        appMetrics.densityDpi = densityDpi;
        // Both the application and activity metrics are changed so resources read through either
        // report the same values.
        activityMetrics.scaledDensity = activityMetrics.density = density;
        activityMetrics.densityDpi = densityDpi;
    }

    public void back(View view) {
        onBackPressed();
    }

    public void showRuleActivity(View view) {
        if(inviteCodeModel!=null&&inviteCodeModel.getShareConfig()!=null){
            // Opens the rule page in simplified or traditional form, chosen by the same locale
            // test as the layout.
            openBrowser(LocaleUtil.isSimplifiedChinese(ShareInviteCodeActivity.this)?inviteCodeModel.getShareConfig().getRuleUrlSimplified():inviteCodeModel.getShareConfig().getRuleUrlTraditional());
        }else
            QDToast.show(ShareInviteCodeActivity.this, getString(R.string.wangluo_yichang_qingjiancha),1);
    }

    public void share(View view) {
        // Before the prefetch has started this shares with whatever model exists. After that, each
        // tap fetches the config again and shares once it returns.
        if(!inviteCodeLoading)
            share();
        else{
            InviteCodeApi.loadInviteCode(this, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    // An empty response neither clears the flag nor opens the dialog.
                    if(resp!=null&&!TextUtils.isEmpty(resp.getData())){
                        inviteCodeModel = new Gson().fromJson(resp.getData(),ShareInviteCodeModel.class);
                        inviteCodeLoading = false;
                        Logger.d("ywshare",resp.getData());
                        share();
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    // A failure still calls share(). That call shares with an earlier config if
                    // one loaded, or shows the network error toast.
                    inviteCodeLoading = false;
                    Logger.e("ywshare",resp.getErrorMessage());
                    share();
                }
            });
        }
    }

    private void share() {
        if(inviteCodeModel!=null&&inviteCodeModel.getShareConfig()!=null){
            String title ;
            String link ;
            // The A/B group decides which title and link pair is used.
            if(AbTestSetting.isExperimentGroup()){
                title = inviteCodeModel.getShareConfig().getExperimentTitle();
                link = inviteCodeModel.getShareConfig().getExperimentLink();
            }else{
                title = inviteCodeModel.getShareConfig().getTitle();
                link = inviteCodeModel.getShareConfig().getLink();
            }
            final ShareItem shareItem = new ShareItem();
            // Title and tag text go through ChineseConverter before sharing.
            shareItem.ShareType = 5;
            shareItem.Url = link;
            shareItem.Title =  ChineseConverter.getInstance().convert(title);
            String hashTag = ChineseConverter.getInstance().convert(getString(R.string.qidianxiaoshou_mianfei_songyuduquan));
            String bookDesc = ChineseConverter.getInstance().convert(getString(R.string.qidianxiaoshou_fulidafangsong));
            // The control group gets the bookDesc string and the experiment group the hashTag
            // string.
            shareItem.mHashTag = !AbTestSetting.isExperimentGroup()?bookDesc:hashTag;
            shareItem.shareOption = inviteCodeModel.getShareConfig().getShareOption();

            ShareMoreDialog  moreDialog = new ShareMoreDialog(ShareInviteCodeActivity.this, shareItem, false);
            String shareTitle = getString(R.string.yaoqing_haoyou_yiqide_yueduquan);
            moreDialog.setShowShareGrid(true).setTitle(shareTitle).show();
            // The impression is logged each time the dialog is opened.
            showHeader();
        }else
            QDToast.show(ShareInviteCodeActivity.this, getString(R.string.wangluo_yichang_qingjiancha), 1);
    }

    private void showHeader() {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("impression");
        item.setPn("ShareInviteCodeActivity");
        item.setCol("shareInviteCodeDialog");
        item.setEventType(2);
        AutoTracker.trackItem(item);
    }


    @Subscribe
    public void handleShareEvent(BaseEvent event) {
        if (event != null) {
            // Only 401 to 404 are recorded, and later events overwrite earlier ones. All other
            // types are ignored. The result is shown in onResume, not here.
            switch (event.getType()) {
                case 401://成功
                    Logger.d("ywshare: onSuccess");
                    shareResultCode = 401;
                    break;
                case 402://取消
                    shareResultCode = 402;
                    Logger.d("ywshare: cancel");
                    break;
                case 403://拒绝
                    shareResultCode = 403;
                    Logger.d("ywshare: denied");
                    break;
                case 404://未知
                    Logger.d("ywshare: unknow");
                    shareResultCode = 404;
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 404 is treated like 401 and shows the success dialog. Each branch resets the code so a
        // result is shown only once.
        if (shareResultCode == 401||shareResultCode == 404){
            showFooter();
            shareResultCode = 0;
        }else if (shareResultCode == 403){
            QDToast.show(ShareInviteCodeActivity.this, getString(R.string.fenxiangshibai_qingshaohouchongshi), 0);
            shareResultCode = 0;
        }else if (shareResultCode == 402){
            QDToast.show(ShareInviteCodeActivity.this, getString(R.string.fenxiangyiquxiao), 0);
            shareResultCode = 0;
        }
    }

    /**
     * A single-button dialog 290 dp wide, whose button only dismisses it.
     */
    private void showFooter() {
        new TipDialog.TipDialogBuilder(this)
                .setTitle((CharSequence) getString(R.string.fenxiangchenggong))
                .setButtonMode(0)
                .setSubTitle(getString(R.string.haoyoushoucixiazaiqidianxiaoshuo))
                .setOkText(getString(R.string.wozhidaole))
                .setOkListener(new TipDialog.TipOkClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setDismissListener(new TipDialog.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setWidth(DensityUtil.dp2px(290.0F))
                .create(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try so an unregister failure is logged instead of crashing teardown.
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public static void start (Context context){
        context.startActivity(new Intent(context,ShareInviteCodeActivity.class));
    }
}
