/*
 * Builds and shows a share dialog with up to two horizontal rows: a row of share targets parsed
 * from the share item's comma-separated option codes, and an optional row of extra actions
 * supplied by the caller. Callers configure it through the chained setters, setItemClickListener
 * and setTrackPage, then call show(), which reads those fields to build both adapters. Tapping a
 * target runs onClick, which checks that the matching app package is installed, then either hands
 * off to the activity's reward dialog or calls share. For book shares (ShareType 0), share fetches
 * book details asynchronously and builds a fresh ShareItem; other types send the existing item to
 * ShareActivity directly.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.api.BookDetailApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShareGridItem;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.ShareMoreItem;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.ShareFormats;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.activity.ShareActivity;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;
import com.jaltelio.QDReader.ui.widget.QDHorizontalRecyclerView;
import com.jaltelio.QDReader.util.AppInstallChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so ShareGridAdapter can register the dialog itself as the click
 * handler of every target item; the target code comes back through the view tag.
 */
public class ShareMoreDialog implements View.OnClickListener {

    /**
     * Callback for the extra-actions row, given the tapped item view, its ShareMoreItem and its
     * adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, ShareMoreItem moreItem, int position);
    }

    /**
     * Shared by both rows, so both item layouts must contain the share_option_icon and
     * share_option_txt ids or the fields end up null.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ShareViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.share_option_icon);
            this.label = (TextView) view.findViewById(R.id.share_option_txt);
        }
    }

    /**
     * Reads moreItems from the enclosing dialog rather than keeping its own copy, so each bind
     * uses whatever list the dialog holds at that moment.
     */
    private class MoreAdapter extends BaseRecyclerAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public Object getContentItem(int position) {
            return getItem(position);
        }

        public MoreAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        protected int getContentItemCount() {
            // A null or empty list yields zero rows, which is also the case in which show() hides
            // this row.
            return ShareMoreDialog.this.moreItems != null && ShareMoreDialog.this.moreItems.size() > 0 ? ShareMoreDialog.this.moreItems.size() : 0;
        }

        @Override
        public void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShareMoreDialog.ShareViewHolder holderwrap = (ShareMoreDialog.ShareViewHolder)holder;
            if (ShareMoreDialog.this.moreItems != null && ShareMoreDialog.this.moreItems.size() > 0) {
                ShareMoreItem item = ShareMoreDialog.this.moreItems.get(position);
                // A positive drawable id takes precedence over iconUrl; either way the icon sits
                // on the white outlined circle built for type 0.
                if (item.itemDrawableId > 0) {
                    holderwrap.icon.setImageResource(item.itemDrawableId);
                    holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(0));
                } else {
                    GlideLoaderUtil.load(holderwrap.icon, item.iconUrl);
                    holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(0));
                }

                holderwrap.label.setText(item.title);
                // Disabled items keep their listener, but a disabled view does not dispatch
                // clicks, so the callback never fires for them.
                if (item.disClick) {
                    holderwrap.itemView.setEnabled(false);

                    try {
                        // View.setForeground is only guaranteed from API 23, so the call is both
                        // version-gated and wrapped against NoSuchMethodError; the overlay is a
                        // translucent white wash that makes the item look greyed out.
                        if (Build.VERSION.SDK_INT >= 23) {
                            holderwrap.itemView.setForeground(new ColorDrawable(Color.parseColor("#66ffffff")));
                        }
                    } catch (NoSuchMethodError error) {
                        error.getStackTrace();
                    }
                } else {
                    // Holders are recycled, so this branch must undo the disabled state and
                    // overlay a previous item may have left behind.
                    holderwrap.itemView.setEnabled(true);

                    try {
                        if (Build.VERSION.SDK_INT >= 23) {
                            holderwrap.itemView.setForeground(null);
                        }
                    } catch (NoSuchMethodError error) {
                        error.getStackTrace();
                    }
                }

                // The listener is attached only if one was set before this bind, so
                // setItemClickListener must be called before show(); item and position are
                // captured at bind time.
                if (ShareMoreDialog.this.itemClickListener != null) {
                    holderwrap.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareMoreDialog.this.itemClickListener.onItemClick(holderwrap.itemView, item, position);
                        }
                    });
                }

            }
        }

        public ShareViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = ShareMoreDialog.this.inflater.inflate(R.layout.share_dialog_grid_more_layout_item, parent, false);
            ShareMoreDialog.ShareViewHolder holder = new ShareMoreDialog.ShareViewHolder(view);
            // Minimum width matches the target row so both rows use the same column spacing.
            holder.itemView.setMinimumWidth(ShareMoreDialog.this.itemWidth);
            return holder;
        }

        public ShareMoreItem getItem(int position) {
            // Returns null for a null list; an out-of-range position still throws from List.get.
            return ShareMoreDialog.this.moreItems == null ? null : ShareMoreDialog.this.moreItems.get(position);
        }
    }

    /**
     * Renders one circular button per ShareGridItem, choosing icon, label and background from the
     * item's numeric flag.
     */
    public class ShareGridAdapter extends BaseRecyclerAdapter {
        private final List<ShareGridItem> items;

        public ShareGridAdapter(Context ctx, List<ShareGridItem> items) {
            super(ctx);
            this.items = items;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.share_dialog_grid_layout_item, parent, false);
            ShareViewHolder holder = new ShareViewHolder(view);
            holder.itemView.setMinimumWidth(itemWidth);
            return holder;
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For targets with an install check, a missing package swaps the normal colored circle
            // for the grey type-1001 circle while keeping the icon and label.
            int flag = items.get(position).flag;
            ShareMoreDialog.ShareViewHolder holderwrap = (ShareMoreDialog.ShareViewHolder)holder;
            switch(flag) {
                case 1:
                    holderwrap.icon.setImageResource(R.drawable.v640_share_pyq);
                    holderwrap.label.setText(R.string.share_to_pyq);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mm")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                case 2:
                    holderwrap.icon.setImageResource(R.drawable.v640_share_wechat);
                    holderwrap.label.setText(R.string.share_to_wechat);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mm")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                case 3:
                    holderwrap.icon.setImageResource(R.drawable.v640_share_qq);
                    holderwrap.label.setText(R.string.share_to_qq);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.tencent.mobileqq")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                case 5:
                    holderwrap.icon.setImageResource(R.drawable.v640_share_weibo);
                    holderwrap.label.setText(R.string.share_to_sina);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "com.sina.weibo")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                // Code 8 has no install check, and createIconDrawable has no case 8, so it always
                // gets the default grey circle.
                case 8:
                    holderwrap.icon.setImageResource(R.drawable.facebook_circle_icon);
                    holderwrap.label.setText(R.string.share_to_facebook);
                    holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    break;
                // Codes 9 and 10 render identically and check the same package; onClick only tells
                // them apart by the tracking value it sends.
                case 9:
                    holderwrap.icon.setImageResource(R.drawable.line_circle_icon);
                    holderwrap.label.setText(R.string.share_to_line);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "jp.naver.line.android")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                case 10:
                    holderwrap.icon.setImageResource(R.drawable.line_circle_icon);
                    holderwrap.label.setText(R.string.share_to_line);
                    if (!AppInstallChecker.getInstance().isAppInstalled(context, "jp.naver.line.android")) {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(1001));
                    } else {
                        holderwrap.icon.setBackgroundDrawable(ShareMoreDialog.this.createIconDrawable(flag));
                    }
                    break;
                // Unknown codes are hidden, yet they still receive the tag and click handler
                // below.
                default:
                    holder.itemView.setVisibility(View.GONE);
            }

            // onClick casts this tag back to int, so it must stay an Integer.
            holder.itemView.setTag(flag);
            holder.itemView.setOnClickListener(ShareMoreDialog.this);
        }

        @Override
        protected int getContentItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public Object getContentItem(int position) {
            return getItem(position);
        }

        public ShareGridItem getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }
    }

    /**
     * Fields below are filled by the constructor, the setters and show(); adapters and container
     * views exist only after show() has run.
     */
    private MoreAdapter moreAdapter;
    private List<ShareMoreItem> moreItems;
    private QDHorizontalRecyclerView moreContainer;
    /**
     * Always the constructor's Context cast to BaseActivity, used for resources, starting
     * ShareActivity and the reward dialog.
     */
    BaseActivity activity;
    private TextView titleView;
    /**
     * Created fresh by each show() call; null until then, which is why the dismiss paths check it.
     */
    DialogHelper dialog;
    private LayoutInflater inflater;
    private View dialogView;
    private String title;
    private boolean showShareGrid = true;
    private ShareItem shareItem;
    private QDHorizontalRecyclerView shareContainer;
    private ShareGridAdapter shareAdapter;
    private View divideLine;
    private ShareMoreDialog.OnItemClickListener itemClickListener;
    private String trackPage;
    /**
     * Computed in show() and read by both adapters when creating holders, so it must be set before
     * the first layout pass.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * When true, show() ignores shareOption and offers only target code 3.
     */
    private boolean simpleShareMode;
    /**
     * Created in shareBook and closed by hideLoading, which dismisses it only if it is showing.
     */
    private ChargeLoadingDialog loadingDialog;

    /**
     * Package names checked by onClick before allowing the matching share targets.
     */
    private final String wechatPackage = "com.tencent.mm";
    private final String qqPackage = "com.tencent.mobileqq";
    private final String weiboPackage = "com.sina.weibo";
    private final String alipayPackage = "com.eg.android.AlipayGphone";
    private final String tiebaPackage = "com.baidu.tieba";

    /**
     * When set, a tap may open the activity's reward dialog instead of sharing; see onClick.
     */
    private boolean needLogin;

    /**
     * The context must be a BaseActivity, otherwise the cast throws ClassCastException; the layout
     * is inflated once here with no parent and attached to a dialog in show().
     */
    public ShareMoreDialog(Context ctx, ShareItem item, boolean needLogin) {
        this.needLogin = needLogin;
        this.activity = (BaseActivity)ctx;
        this.shareItem = item;
        this.simpleShareMode = AppConfig.getInstance().isSimpleShareMode();
        this.inflater = AutoTrackerLayoutInflater.from(this.activity);
        this.dialogView = this.inflater.inflate(R.layout.share_more_dialog_layout, (ViewGroup)null);
    }

    /**
     * Read only by show() and MoreAdapter, so set it before show(); an empty or null list hides
     * the extra row.
     */
    public ShareMoreDialog setMoreItems(List<ShareMoreItem> items) {
        this.moreItems = items;
        return this;
    }

    /**
     * When false, show() hides the target row and never reads shareOption.
     */
    public ShareMoreDialog setShowShareGrid(boolean isShow) {
        this.showShareGrid = isShow;
        return this;
    }

    /**
     * An empty or null title hides the title view entirely.
     */
    public ShareMoreDialog setTitle(String txt) {
        this.title = txt;
        return this;
    }


    /**
     * Builds a new DialogHelper, binds views, computes item sizes, fills both rows and finally
     * shows and tracks the dialog, so all setters must run before this.
     */
    public void show() {
        this.dialog = new DialogHelper(this.activity);
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface ctx) {
                // On dismiss, a reader activity in full-screen mode gets immersive UI restored and
                // its pending restore flag cleared, unless immersive mode is disabled device-wide.
                boolean fullScreen = com.jaltelio.QDReader.component.setting.QDReaderUserSetting.getInstance().getFullScreen() == 1;
                if (ShareMoreDialog.this.activity instanceof QDReaderActivity && fullScreen && !ScreenUtil.isImmersiveDisabled()) {
                    SystemUiHelper.setImmersive(ShareMoreDialog.this.activity.getWindow().getDecorView(), ShareMoreDialog.this.activity, fullScreen, true);
                    ((QDReaderActivity)ShareMoreDialog.this.activity).setPendingFullScreenRestore(false);
                }

            }
        });
        titleView = (TextView) this.dialogView.findViewById(R.id.txvTitle);
        shareContainer = (QDHorizontalRecyclerView)this.dialogView.findViewById(R.id.shareContainer);
        moreContainer = (QDHorizontalRecyclerView) this.dialogView.findViewById(R.id.moreContainer);
        divideLine = this.dialogView.findViewById(R.id.divideLine);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        this.dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareMoreDialog.this.dialog != null) {
                    ShareMoreDialog.this.dialog.dismiss();
                }

            }
        });
        // Four items and five gaps of length_16 fill the screen width; with a 1080 px screen and a
        // 48 px dimension, (1080 - 240) / 4 = 210 px per item.
        this.itemWidth = (ScreenUtil.getScreenWidth() - 5 * this.activity.getResources().getDimensionPixelSize(R.dimen.length_16)) / 4;
        // Keeps a 3:4 width-to-height ratio, e.g. 210 px wide gives 280 px high.
        this.itemHeight = this.itemWidth * 4 / 3;
        // One decoration instance serves both rows so their spacing matches.
        DividerItemDecoration diviver = new DividerItemDecoration(this.activity, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.length_16), -1);

        if (this.showShareGrid) {
            this.shareContainer.setVisibility(View.VISIBLE);
            // An empty shareOption is replaced in place on the caller's ShareItem, so later reads
            // of that item see "8,9,10".
            if (this.shareItem != null && TextUtils.isEmpty(this.shareItem.shareOption)) {
                this.shareItem.shareOption = "8,9,10";
            }

            List gridItems = new ArrayList();
            String[] ss;
            if (this.simpleShareMode) {
                gridItems.add(new ShareGridItem(3, this.shareItem.ShareType));
            } else {
                // Each comma-separated token goes through Integer.valueOf, so a blank token or
                // surrounding spaces throw NumberFormatException and abort show().
                ss = this.shareItem.shareOption.split(",");
                String[] options = ss;
                int count = ss.length;

                for(int index = 0; index < count; ++index) {
                    String str = options[index];
                    gridItems.add(new ShareGridItem(Integer.valueOf(str), this.shareItem.ShareType));
                }
            }

            this.shareAdapter = new ShareGridAdapter(this.activity, gridItems);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a single scrolling row.
            this.shareContainer.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
            this.shareContainer.addItemDecoration(diviver);
            this.shareContainer.setAdapter(this.shareAdapter);
        } else {
            this.shareContainer.setVisibility(View.GONE);
        }

        this.moreAdapter = new MoreAdapter(this.activity);
        this.moreContainer.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.moreContainer.addItemDecoration(diviver);
        this.moreContainer.setAdapter(this.moreAdapter);
        // With no extra items, both the row and the divider above it are hidden, leaving only the
        // target row.
        if (this.moreItems == null || this.moreItems.size() == 0) {
            this.moreContainer.setVisibility(View.GONE);
            this.divideLine.setVisibility(View.GONE);
        }

        this.dialog.addCustomViewNoMargins(this.dialogView).show();
        // Tracking runs after show() so the dialog window and its decor view exist.
        com.jaltelio.QDReader.autotracker.AutoTracker.trackView(this.dialog.getDialog().getWindow().getDecorView(), trackPage);
    }

    /**
     * Fetches book details for shareItem.BookId and, on success, starts ShareActivity with a new
     * ShareItem built from that data; the original item is left untouched.
     */
    private void shareBook(final int shareType) {
        loadingDialog = new ChargeLoadingDialog(this.activity);
        loadingDialog.setMessage(this.activity.getString(R.string.zhengzai_jiazai));
        BookDetailApi.fetchBookDetail(this.activity, this.shareItem.BookId, false, 0, new BookDetailApi.BookDetailCallback() {
            @Override
            public void onSuccess(JSONObject bookData, JSONObject obj) {
                // Any loading indicator is cleared before the result is checked, so both success
                // and null-data paths end the loading state.
                hideLoading();
                if (bookData != null) {
                    String Description = bookData.optString("Description");
                    // The title comes from BookName run through the shared format, and the cover
                    // image and link are derived from the book id and current user id.
                    String title = String.format(ShareFormats.BOOK_TITLE_FORMAT, new Object[]{bookData.optString("BookName")});
                    String imageUrl = Urls.getShareCoverImageUrl(shareItem.BookId);
                    String url = Urls.getShareLink(0, shareItem.BookId, 0, 0, QDUserManager.getInstance().getUserId(), null, null);
                    ShareItem item = new ShareItem();
                    // targets 1 and 2 open the book link through a redirect page
                    if (shareType == 1 || shareType == 2) {
                        try {
                            String furl = URLEncoder.encode(url, "UTF-8");
                            item.Url = "http://share.example/pages/app/callapp/index.htm?tdcid=2&bookid=" + shareItem.BookId + "&furl=" + furl;
                        } catch (UnsupportedEncodingException e) {
                            Logger.exception(e);
                            item.Url = url;
                        }
                    } else {
                        item.Url = url;
                    }
                    item.Title = title;
                    // Target 5 gets a single colon as its description instead of the book
                    // description.
                    if (shareType == 5) {
                        item.Description = ":";
                    } else {
                        item.Description = Description;
                    }
                    item.ImageUrl = imageUrl;
                    // The new item keeps ShareType 0 and records the chosen target in ShareTarget,
                    // which ShareActivity reads from the "ShareItem" extra.
                    item.ShareType = 0;
                    item.BookId = shareItem.BookId;
                    Intent toShare = new Intent();
                    item.ShareTarget = shareType;
                    toShare.putExtra("ShareItem", item);
                    toShare.setClass(activity, ShareActivity.class);
                    activity.startActivity(toShare);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // A success callback with no book data shows the message for error code -10006
                    // and leaves the dialog open.
                    QDToast.show(activity, ErrorCode.getResultMessage(-10006), false);
                }
            }

            @Override
            public void onError(String msg) {
                // Skipped while the activity is finishing, so no toast is shown on a closing
                // screen.
                if (!activity.isFinishing()) {
                    hideLoading();
                    QDToast.show(activity, msg, false);
                }
            }
        });
    }

    /**
     * Safe to call when no loading dialog exists or it is already hidden.
     */
    private void hideLoading() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the target code from the tapped view's tag, blocks targets whose app is missing, then
     * either opens the reward dialog or shares and records a click event.
     */
    @Override
    public void onClick(View v) {
        int type = (int) v.getTag();
        int trackerType = 0;
        // 检查是否安装了
        switch (type) {
            case 1:
            case 2:
                // A missing package shows a toast and returns early, so nothing is shared or
                // tracked.
                if (!AppInstallChecker.getInstance().isAppInstalled(this.activity, wechatPackage)) {
                    QDToast.show(this.activity, this.activity.getString(R.string.share_wechat_toast), 0, DensityUtil.dip2px(159.0F));
                    return;
                }
                break;
            case 3:
                if (!AppInstallChecker.getInstance().isAppInstalled(this.activity, qqPackage)) {
                    QDToast.show(this.activity, this.activity.getString(R.string.share_qq_toast), 0, DensityUtil.dip2px(159.0F));
                    return;
                }
                break;
            case 5:
                if (!AppInstallChecker.getInstance().isAppInstalled(this.activity, weiboPackage)) {
                    QDToast.show(this.activity, this.activity.getString(R.string.share_weibo_toast), 0, DensityUtil.dip2px(159.0F));
                    return;
                }
                break;
            case 8:
                // trackerType stays 0 for codes 1, 2, 3 and 5, becomes 1 for code 8, and is set
                // below for codes 9 and 10.
                trackerType = 1;
                break;
            case 9:
            case 10:
                if (!AppInstallChecker.getInstance().isAppInstalled(this.activity, "jp.naver.line.android")) {
                    QDToast.show(this.activity, this.activity.getString(R.string.share_not_install_toast), 0, DensityUtil.dip2px(159.0F));
                    return;
                }
                // Code 9 tracks as 2 and code 10 as 4.
                trackerType = type == 9 ? 2 : 4;
                break;
            default:
                break;
        }

        // With needLogin set and isRefreshing false, the tap only opens the reward dialog and
        // closes this one; no share happens.
        if (needLogin && !activity.isRefreshing()) {
            activity.showRewardDialog();
            dismiss();
        } else {
            share(type);
            // The click event is sent after share(type) has started its work, with the tracker
            // value in did and the A/B group letter in ex2.
            AutoTrackerItem b = new AutoTrackerItem();
            b.setEvent("click");
            b.setEventType(3);
            b.setPn("ShareInviteCodeActivity");
            b.setCol("shareInviteCodeDialog");
            b.setSpdt("14");
            b.setSpdid("18");
            b.setDt("11");
            b.setButton("share_button");
            b.setDid(String.valueOf(trackerType));
            b.setEx2("abtest_show_type_" + (AbTestSetting.isTestGroupA() ? "a" : "b"));
            AutoTracker.trackItem(b);
        }
    }

    /**
     * Reports analytics by share type, then either fetches book data (ShareType 0) or sends the
     * existing item to ShareActivity with ShareTarget set to the tapped code.
     */
    private void share(int type) {
        if (this.shareItem.ShareType == 0) {
            this.reportShare(type, String.valueOf(this.shareItem.BookId), "");
        }

        if (this.shareItem.ShareType == 6) {
            // Takes everything after "bookListId=" (11 characters) to the end of the URL; for
            // "...?bookListId=42", indexOf gives the start of the key and adding 11 lands on "42".
            int subIndex = this.shareItem.Url.indexOf("bookListId=") + 11;
            int length = this.shareItem.Url.length();
            String bookListId = "";
            if (subIndex < length && subIndex > 0) {
                bookListId = this.shareItem.Url.substring(subIndex, length);
                this.reportShare(type, "", bookListId);
            }

            try {
                JSONObject e = new JSONObject();
                e.put("bookListId", bookListId);
                // Integer division gives whole seconds before Math.round, so the stored timestamp
                // is seconds, not milliseconds.
                e.put("timestamp", String.valueOf(Math.round((double)(System.currentTimeMillis() / 1000L))));
                e.put("channel", String.valueOf(type));
                // Saves the book list, time and channel as JSON under SettingRecomBookListShare; a
                // JSON failure is logged and sharing continues.
                QDConfig.getInstance().SetSetting("SettingRecomBookListShare", e.toString());
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }

        // Book shares go through the asynchronous fetch; every other type mutates
        // shareItem.ShareTarget and starts ShareActivity at once.
        if (this.shareItem.ShareType == 0) {
            this.shareBook(type);
        } else {
            Intent toShare = new Intent();
            this.shareItem.ShareTarget = type;
            toShare.putExtra("ShareItem", this.shareItem);
            toShare.setClass(this.activity, ShareActivity.class);
            this.activity.startActivity(toShare);
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

        }
    }

    /**
     * Builds the 48 dp oval behind each icon; type 0 is white with a thin border, known target
     * codes get their own fill, and anything else gets the same grey as 1001.
     */
    private GradientDrawable createIconDrawable(int type) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setSize(DensityUtil.dip2px(48.0F), DensityUtil.dip2px(48.0F));
        switch (type) {
            case 0:
                bg.setStroke(this.activity.getResources().getDimensionPixelSize(R.dimen.length_0_5), ContextCompat.getColor(this.activity, R.color.color_e6ebf2));
                bg.setColor(ContextCompat.getColor(this.activity, R.color.white));
                break;
            case 1:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.color_8cd22d));
                break;
            case 2:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.color_3fc300));
                break;
            case 3:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.color_00b9fb));
                break;
            case 5:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.color_f3260b));
                break;
            // 1001 is the value the grid adapter passes when a target's app is not installed.
            case 1001:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.d2d3d5));
                break;
            default:
                bg.setColor(ContextCompat.getColor(this.activity, R.color.d2d3d5));
        }

        return bg;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTrackPage(String trackPage) {
        this.trackPage = trackPage;
    }

    /**
     * Maps the share type to one analytics event carrying the book id and book list id; types
     * outside 0 to 7, such as 8, 9 and 10, send nothing.
     */
    private void reportShare(int type, String bookId, String bookListId) {
        IdNamePair valueBookId = new IdNamePair(20161017, bookId);
        IdNamePair valueBookListId = new IdNamePair(20161023, bookListId);
        if(type == 0) {
            UedasUidLoader.track("qd_E40", false, valueBookId, valueBookListId);
        } else if(type == 1) {
            UedasUidLoader.track("qd_E33", false, valueBookId, valueBookListId);
        } else if(type == 4) {
            UedasUidLoader.track("qd_E35", false, valueBookId, valueBookListId);
        } else if(type == 2) {
            UedasUidLoader.track("qd_E34", false, valueBookId, valueBookListId);
        } else if(type == 3) {
            UedasUidLoader.track("qd_E36", false, valueBookId, valueBookListId);
        } else if(type == 5) {
            UedasUidLoader.track("qd_E38", false, valueBookId, valueBookListId);
        } else if(type == 6) {
            UedasUidLoader.track("qd_E37", false, valueBookId, valueBookListId);
        } else if(type == 7) {
            UedasUidLoader.track("qd_E39", false, valueBookId, valueBookListId);
        }

    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is safe to call before show() or
     * twice.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
