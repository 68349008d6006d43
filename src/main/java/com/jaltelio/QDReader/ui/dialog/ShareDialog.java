/*
 * Builds and shows a centered share dialog whose grid offers one entry per platform id taken from
 * the share item's comma-separated option string, or only id 3 when the app config restricts
 * sharing to one option, with a night or eye-protection mask over the card. Tapping an entry first
 * checks that the matching app package is installed and shows a toast and stops if it is not.
 * Otherwise shareTo runs, which can first render the custom view to a timestamped PNG on a pool
 * thread and point the item's ImageUrl at it. doShare then stamps the chosen platform into the
 * item, reports statistics for share type 7, launches ShareActivity and dismisses the dialog. The
 * title and hideText are read when show() and the grid run, so set them beforehand; bookId and
 * chapterId are read only when a share happens.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.ViewCapture;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.abslistview.QDGridView;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.dialog.DialogWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.activity.ShareActivity;
import com.jaltelio.QDReader.util.AppInstallChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 分享dialog
 */
public class ShareDialog implements View.OnClickListener {

    /**
     * Pairs a platform id (optionId, the constructor's first argument) with the share item's
     * content type; the grid cells and the click handler switch only on optionId.
     */
    public static class ShareOption {
        public int shareType;
        public int optionId;

        public ShareOption(int sharePlatForm, int shareType) {
            this.optionId = sharePlatForm;
            this.shareType = shareType;
        }
    }

    private QDGridView shareGrid;
    private ShareOptionAdapter shareAdapter;
    private View dialogView;
    private ImageView ivClose;
    private Context context;
    private ShareItem shareItem;
    private DialogWindow shareDialog;
    private ShareDismissListener dismissListener;
    /**
     * Read once from AppConfig in the constructor; when true, show() ignores shareOption and
     * offers the single id 3.
     */
    private boolean singleOptionMode;
    private LinearLayout llCustomizedContent;
    /**
     * View passed to setCustomView; shareTo renders it into captureFile when no capture file
     * exists yet.
     */
    private View captureView;
    private TextView title_tv;
    private String title;
    private boolean hideText;
    private long bookId;
    private long chapterId;
    /**
     * When true, every share goes through the pool-thread capture in shareTo and ShareActivity
     * also receives the delImageAfterShare extra.
     */
    private boolean deleteImageAfterShare;
    /**
     * Path fixed in the constructor, so every share from one dialog instance reuses it; once the
     * file exists it is shared as is, without being captured again.
     */
    private File captureFile;
    /**
     * Package names checked before sharing and when drawing icons; ids 1 and 2 both depend on the
     * first one.
     */
    private final String wechatPackage = "com.tencent.mm";
    private final String qqPackage = "com.tencent.mobileqq";
    private final String weiboPackage = "com.sina.weibo";
    private final String alipayPackage = "com.eg.android.AlipayGphone";
    private final String tiebaPackage = "com.baidu.tieba";

    /**
     * Called from the dialog's dismiss listener, so it fires whether the dialog closed through the
     * close icon, after a share, or through a system dismissal.
     */
    public interface ShareDismissListener {
        public void onShareDismissed();
    }

    /**
     * Inflates the layout once, so the views found here are the ones show() fills in later; when
     * showReward is set and the hosting BaseActivity is not refreshing, that activity's reward
     * dialog is shown first.
     */
    public ShareDialog(Context context, ShareItem shareItem, boolean showReward) {
        this.context = context;
        this.shareItem = shareItem;
        if (this.context instanceof BaseActivity && showReward
                && !((BaseActivity) this.context).isRefreshing()) {
            ((BaseActivity) this.context).showRewardDialog();
        }

        singleOptionMode = AppConfig.getInstance().isQQShareOnly();
        dialogView = AutoTrackerLayoutInflater.from(context).inflate(
                R.layout.share_custom_dialog_layout, null);
        llCustomizedContent = ((LinearLayout) dialogView.findViewById(R.id.llCustomContent));
        ivClose = ((ImageView) dialogView.findViewById(R.id.ivClose));
        ivClose.setOnClickListener(this);
        title_tv = ((TextView) dialogView.findViewById(R.id.title_info));

        // Night mode 1 masks the card with the eye-protect color; otherwise eye protection 1 uses
        // the overlay color; in every other case the mask is INVISIBLE, which keeps its layout
        // space.
        int mMode = ThemeSettings.getNightMode();
        View maskView = dialogView.findViewById(R.id.night);
        if (mMode == 1) {
            int bgColor = ThemeSettings.getEyeProtectColor();
            ViewCompat.setBackground(maskView, createNightBackground(bgColor));
            maskView.setVisibility(View.VISIBLE);
        } else {
            if (ThemeSettings.getEyeProtection() == 1) {
                int bgColor = ThemeSettings.getEyeProtectOverlayColor();
                ViewCompat.setBackground(maskView, createNightBackground(bgColor));
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.INVISIBLE);
            }
        }
        // The capture directory under the storage dir is created up front so a later capture can
        // write into it.
        File captureDir = new File(StoragePaths.getStorageDir(), "capture");
        if (!captureDir.exists()) {
            captureDir.mkdirs();
        }
        // The pattern has one-second resolution, so two dialogs constructed within the same second
        // get the same file name.
        String captureName = "capture_img_"
                + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date())
                + ".png";
        captureFile = new File(captureDir, captureName);
    }

    /**
     * Same setup as the three-argument constructor, plus the callback used when the dialog is
     * dismissed.
     */
    public ShareDialog(Context context, ShareItem shareItem, boolean showReward,
                       ShareDismissListener dismissListener) {
        this(context, shareItem, showReward);
        this.dismissListener = dismissListener;
    }

    /**
     * Replaces whatever the custom area held; passing null empties the area and leaves nothing for
     * a later capture to render.
     */
    public void setCustomView(View view) {
        captureView = view;
        llCustomizedContent.removeAllViews();
        if (view != null) {
            llCustomizedContent.addView(view);
        }
    }

    /**
     * Rounded drawable in the given color with an 8dp corner radius, used as the mask background.
     */
    private Drawable createNightBackground(int color) {
        int corners = DensityUtil.dp2px(8.0f);
        RoundBorderDrawable drawable = new RoundBorderDrawable(color, 1.f, color, corners);
        return drawable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The default "2,1,3,5" is written back into the item, giving WeChat friends, Moments, QQ and
     * Weibo in that order, and it remains in the item for later shows.
     */
    public void show() {
        if (TextUtils.isEmpty(shareItem.shareOption)) {
            shareItem.shareOption = "2,1,3,5";
        }

        // A new DialogWindow is created on every call around the same inflated dialogView.
        shareDialog = new DialogWindow(context, dialogView);
        shareDialog.setGravity(Gravity.CENTER);
        shareGrid = (QDGridView) dialogView.findViewById(R.id.shareContainer);
        final List<ShareOption> shareOptions = new ArrayList<ShareOption>();
        if (singleOptionMode) {
            shareOptions.add(new ShareOption(3, shareItem.ShareType));
            shareAdapter = new ShareOptionAdapter(shareOptions);
        } else {
            // Integer.valueOf throws NumberFormatException for a non-numeric or empty entry, for
            // example "2,,3", which aborts show() before the dialog appears.
            String[] platforms = shareItem.shareOption.split(",");
            for (String p : platforms) {
                shareOptions.add(new ShareOption(Integer.valueOf(p), shareItem.ShareType));
            }
            shareAdapter = new ShareOptionAdapter(shareOptions);
        }
        // Looks options up by grid position in the same list the adapter draws from. Ids 1, 2, 3
        // and 5 require their app to be installed; any other id goes straight to shareTo.
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                final int shareType = shareOptions.get(pos).optionId;
                switch (shareType) {
                    case 1:
                        if (!AppInstallChecker.getInstance().isAppInstalled(context, wechatPackage)) {
                            QDToast.show(context, context.getString(R.string.share_wechat_toast),
                                    Toast.LENGTH_SHORT, DensityUtil.dp2px(159f));
                            return;
                        }
                        break;
                    case 2:
                        if (!AppInstallChecker.getInstance().isAppInstalled(context, wechatPackage)) {
                            QDToast.show(context, context.getString(R.string.share_wechat_toast),
                                    Toast.LENGTH_SHORT, DensityUtil.dp2px(159f));
                            return;
                        }
                        break;
                    case 3:
                        if (!AppInstallChecker.getInstance().isAppInstalled(context, qqPackage)) {
                            QDToast.show(context, context.getString(R.string.share_qq_toast),
                                    Toast.LENGTH_SHORT, DensityUtil.dp2px(159f));
                            return;
                        }
                        break;
                    case 5:
                        if (!AppInstallChecker.getInstance().isAppInstalled(context, weiboPackage)) {
                            QDToast.show(context, context.getString(R.string.share_weibo_toast),
                                    Toast.LENGTH_SHORT, DensityUtil.dp2px(159f));
                            return;
                        }
                        break;
                    default:
                        break;
                }

                shareTo(shareType);
            }
        });
        shareGrid.setAdapter(shareAdapter);

        shareDialog.setTransparentBackground(true);
        // An empty title writes "" so text left in the view from an earlier title is cleared.
        if (TextUtils.isEmpty(title)) {
            title_tv.setText("");
        } else {
            title_tv.setText(title);
        }

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onShareDismissed();
                }
            }
        });
        // In the reader the window stays non-focusable while it is added, so showing it does not
        // take focus from the full-screen reader. Full-screen flags are then applied to its decor
        // view on Lollipop and later when the reader setting is 1, and only afterwards is the
        // window made focusable again for input.
        if (context instanceof QDReaderActivity) {
            shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            shareDialog.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (QDReaderUserSetting.getInstance().getFullScreen() == 1) {
                    SystemUiHelper.setFullScreenView(shareDialog.getWindow().getDecorView(), true);
                }
            }
            shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            shareDialog.show();
        }
        AutoTracker.hookDialog(shareDialog);
    }

    /**
     * Without deleteImageAfterShare the share runs at once on the calling thread; with it, the
     * capture and the share run on pool 0.
     */
    private void shareTo(final int shareType) {
        if (deleteImageAfterShare) {
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    // An existing capture is reused; otherwise the custom view is saved first, and
                    // if saving fails a toast is shown and no share happens.
                    if (captureFile.exists()) {
                        shareItem.ImageUrl = "sdcard://" + captureFile.getAbsolutePath();
                        doShare(shareType);
                    } else {
                        if (ViewCapture.saveToFile(captureView, captureFile.getAbsolutePath())) {
                            shareItem.ImageUrl = "sdcard://" + captureFile.getAbsolutePath();
                            doShare(shareType);
                        } else {
                            QDToast.show(context, context.getString(R.string.capture_fail_please_retry), 0, DensityUtil.dp2px(159f));
                        }
                    }
                }
            });
        } else {
            doShare(shareType);
        }
    }

    /**
     * Can run on the UI thread or on the pool thread, depending on the path taken in shareTo. The
     * report uses the current bookId and chapterId, which stay 0 unless their setters were called.
     */
    private void doShare(final int shareType) {
        if (shareItem.ShareType == 7) {
            reportShareEvent(shareType, getBookId(), getChapterId());
        }

        Intent intent = new Intent();
        // ShareTarget is written into the shared item itself before it is put into the intent, so
        // the item keeps the last chosen platform.
        shareItem.ShareTarget = shareType;
        intent.putExtra("ShareItem", shareItem);
        if (deleteImageAfterShare) {
            intent.putExtra("delImageAfterShare", true);
        }

        intent.setClass(context, ShareActivity.class);
        // An Activity host starts ShareActivity for a result with request code 1022; any other
        // context uses a plain startActivity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1022);
        } else {
            context.startActivity(intent);
        }
        // Dismissing here also triggers the dismiss callback set up in show().
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Draws from the same list instance that the click handler indexes, so grid positions and
     * click lookups always match.
     */
    public class ShareOptionAdapter extends BaseAdapter {
        private final List<ShareOption> options;

        public ShareOptionAdapter(List<ShareOption> shareOptions) {
            options = shareOptions;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of throwing.
            return options == null ? 0 : options.size();
        }

        @Override
        public Object getItem(int pos) {
            return getShareOption(pos);
        }

        public ShareOption getShareOption(int pos) {
            return options == null ? null : options.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Recycles cells through the ViewHolder stored in the view tag. Installation is checked
         * again on every bind, so a missing app gets the grey background (key 1001) in place of
         * its platform color.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.share_dialog_grid_layout_item, null);
                holder = new ViewHolder();
                holder.icon = ((ImageView) convertView.findViewById(R.id.share_option_icon));
                holder.label = ((TextView) convertView.findViewById(R.id.share_option_txt));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int shareType = options.get(pos).optionId;
            switch (shareType) {
                case 2:// 微信
                    holder.icon.setImageResource(R.drawable.v640_share_wechat);
                    holder.label.setText(R.string.share_wechat);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mm")) {
                        holder.icon.setBackgroundDrawable(createIconBackground(1001));
                    } else {
                        holder.icon.setBackgroundDrawable(createIconBackground(shareType));
                    }
                    break;
                case 1:// 朋友圈
                    holder.icon.setImageResource(R.drawable.v640_share_pyq);
                    holder.label.setText(R.string.share_pyq);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mm")) {
                        holder.icon.setBackgroundDrawable(createIconBackground(1001));
                    } else {
                        holder.icon.setBackgroundDrawable(createIconBackground(shareType));
                    }
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.v640_share_weibo);
                    holder.label.setText(R.string.share_sina);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.sina.weibo")) {
                        holder.icon.setBackgroundDrawable(createIconBackground(1001));
                    } else {
                        holder.icon.setBackgroundDrawable(createIconBackground(shareType));
                    }
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.v640_share_qq);
                    holder.label.setText(R.string.share_qq);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mobileqq")) {
                        holder.icon.setBackgroundDrawable(createIconBackground(1001));
                    } else {
                        holder.icon.setBackgroundDrawable(createIconBackground(shareType));
                    }
                    break;
                // Ids without an icon, such as 4, hide their cell.
                default:
                    convertView.setVisibility(View.GONE);
                    break;
            }

            // Applied on every bind, so the label state follows hideText even in recycled cells.
            if (hideText) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * Only the close icon is registered with this listener, so every other id falls through.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.ivClose:
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    // 分享时上报
    private void reportShareEvent(int shareType, long bookId, long chapterId) {
        // Sends book id, chapter id and a fixed scroll count of "0" as parameters. The event name
        // is chosen by platform id 1, 2, 3 or 5; any other id reports nothing.
        IdNamePair ibookId = new IdNamePair(20161017,
                String.valueOf(bookId));
        IdNamePair ipageId = new IdNamePair(20161018,
                String.valueOf(chapterId));
        IdNamePair iscrollCnt = new IdNamePair(20162012,
                String.valueOf(0));
        if (shareType == 1) {// 分享到朋友圈
            UedasUidLoader.track("qd_F124", false, ibookId, ipageId, iscrollCnt);
        }
        if (shareType == 2) {// 分享到微信好友
            UedasUidLoader.track("qd_F123", false, ibookId, ipageId, iscrollCnt);
        } else if (shareType == 3) { // 分享到QQ
            UedasUidLoader.track("qd_F125", false, ibookId, ipageId, iscrollCnt);
        } else if (shareType == 5) { // 分享到新浪微博
            UedasUidLoader.track("qd_F126", false, ibookId, ipageId, iscrollCnt);
        }
    }

    /**
     * Oval of 48dp by 48dp; key 1001 (app not installed) and any unknown id both get the grey
     * d2d3d5.
     */
    private GradientDrawable createIconBackground(int shareType) {
        GradientDrawable iconbackground = new GradientDrawable();// 创建drawable
        iconbackground.setShape(GradientDrawable.OVAL);
        iconbackground.setSize(DensityUtil.dp2px(48), DensityUtil.dp2px(48));
        switch (shareType) {
            case 5:// 微博
                iconbackground.setColor(ContextCompat.getColor(context, R.color.color_f3260b));
                break;
            case 3:// QQ
                iconbackground.setColor(ContextCompat.getColor(context, R.color.color_00b9fb));
                break;
            case 1:// 朋友圈
                iconbackground.setColor(ContextCompat.getColor(context, R.color.color_8cd22d));
                break;
            case 2:// 微信
                iconbackground.setColor(ContextCompat.getColor(context, R.color.color_3fc300));
                break;
            case 1001:// 未安装
                iconbackground.setColor(ContextCompat.getColor(context, R.color.d2d3d5));
                break;
            default:
                iconbackground.setColor(ContextCompat.getColor(context, R.color.d2d3d5));
                break;
        }
        return iconbackground;
    }

    /**
     * Read in getView, so it affects only cells bound after it is set.
     */
    public void setHideText(boolean hideText) {
        this.hideText = hideText;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

}
