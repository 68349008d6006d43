/*
 * Shows one row of the account screen for a UserCenterItem and handles taps on it. bind() fills
 * the views, chooses between a plain clickable row and a switch row (night mode or
 * simplified/traditional text), and shows a red point when the item's PointVersion is newer than
 * the version stored in QDConfig under "SettingUser_" + Key. bind() must run before a tap:
 * onClick() reads the item and the pointVisible flag that bind() set. The first tap on a row with
 * a point stores the new version, hides the point and lowers the pending count shared with
 * QDAccountFragment. When that count and the unread-message count are both at zero, the profile
 * tab's red dot is cleared.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.UserCenterItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BrowserHistoryActivity;
import com.jaltelio.QDReader.ui.activity.ExchangeInvitationCodeActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.MyCommentListActivity;
import com.jaltelio.QDReader.ui.activity.ShareInviteCodeActivity;
import com.jaltelio.QDReader.ui.fragment.QDAccountFragment;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.util.ChineseConverter;

public class AccountItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    public View contentLayout;
    public ImageView icon;
    public TextView nameText;
    public TextView subTitleText;
    public TextView subRedTitleText;
    public ImageView subIcon;
    public View pointView;
    public View underLineView;
    public View bottomView;
    public LinearLayout findLayout;
    public AdView adView;
    public View divideAboveAdView;
    public View rightView;

    /**
     * Same view as the holder's root; the tap listener and the enabled state are switched on it
     * per bind, depending on whether the row is a switch row.
     */
    View rootView4;

    private UserCenterItem userCenterItem;
    /**
     * Set by bind() through setPointVisible(); onClick() reads it to decide whether the tap should
     * consume the red point.
     */
    private boolean pointVisible = false;
    /**
     * Every navigation, dialog and tracking call goes through this activity, so the holder only
     * works inside a MainGroupActivity.
     */
    private MainGroupActivity mainActivity;
    SwitchCompat nightSwitch;
    /**
     * Guard read by the night-mode switch listener; bind() resets it each time it wires that
     * listener.
     */
    boolean firstCheckChange = true;

    /**
     * The context is cast to MainGroupActivity, so any other context makes the constructor throw
     * ClassCastException.
     */
    public AccountItemViewHolder(View convertView, Context qdMainActivity) {
        super(convertView);
        rootView4 = convertView;
        mainActivity = (MainGroupActivity) qdMainActivity;
        findLayout = (LinearLayout) convertView.findViewById(R.id.find_layout);
        contentLayout = convertView.findViewById(R.id.layout);
        icon = (ImageView) convertView.findViewById(R.id.Icon);
        nameText = (TextView) convertView.findViewById(R.id.Name);
        subTitleText = (TextView) convertView.findViewById(R.id.SubTitle);
        subRedTitleText = (TextView) convertView.findViewById(R.id.SubRedTitle);
        subIcon = (ImageView) convertView.findViewById(R.id.SubIcon);
        pointView = convertView.findViewById(R.id.point);
        underLineView = convertView.findViewById(R.id.under_line);
        bottomView = convertView.findViewById(R.id.bottom_view);
        adView = (AdView) convertView.findViewById(R.id.adview);
        divideAboveAdView = convertView.findViewById(R.id.divide_above_ad_view);
        rightView = convertView.findViewById(R.id.linRightView);
        nightSwitch = (SwitchCompat) convertView.findViewById(R.id.cbxNight);

    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped, and so are taps before any item has been bound.
        if (!ClickUtil.isFastClick() && userCenterItem != null) {
            // The browsing-history row opens its screen directly and skips the red-point and
            // reward checks below.
            if (userCenterItem.Key.equals("LIULANJILU")) {
                Intent intent = new Intent(mainActivity, BrowserHistoryActivity.class);
                mainActivity.startActivity(intent);

            } else if (!mainActivity.isRefreshing()) {
                mainActivity.showRewardDialog();
            } else {

                // The point is consumed before navigating, so it is gone when the user comes back.
                if (pointVisible) {
                    markItemRead();
                }

                if (userCenterItem.Key.equals("QIANDAO")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    mainActivity.trackEvent("qd_D16", false);
                } else if (userCenterItem.Key.equals("LINGBI")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    mainActivity.trackEvent("qd_D17", false);
                } else if (userCenterItem.Key.equals("Task")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    mainActivity.trackEvent("qd_D21", false);
                } else if (userCenterItem.Key.equals("Lipin")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    mainActivity.trackEvent("qd_D22", false);
                } else if (userCenterItem.Key.equals("JIFENSHANGCHENG ")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                }else if (userCenterItem.Key.equals("YAOQINGYOULI")) {
                    mainActivity.trackEvent("qd_D50", false);
                    mainActivity.openLink(userCenterItem.ActionUrl);
                } else if (userCenterItem.Key.equals("TRADYAOQINGYOULI")) {
                    if (!mainActivity.isRefreshing()) {
                        mainActivity.openLoginDialog();
                    } else {
                        ShareInviteCodeActivity.start(mainActivity);
                    }
                } else if (userCenterItem.Key.equals("BANZHUGUANLI")) {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    mainActivity.trackEvent("qd_D79", false);
                } else if (userCenterItem.Key.equals("WODEPINGLUN")) {
                    MyCommentListActivity.start(mainActivity);
                } else if (userCenterItem.Key.equals("YAOQINGMA")) {
                    if (!mainActivity.isRefreshing()) {
                        mainActivity.openLoginDialog();
                    } else {
                        ExchangeInvitationCodeActivity.start(mainActivity);
                    }
                } else if (userCenterItem.Key.equals("DENGJI")) {
                    // Only the part before the first ';' is opened, and only when the split gives
                    // at least two parts; for "a;b" the browser gets resolveUrl("a").
                    String[] actionUrl = userCenterItem.ActionUrl.split(";");
                    String url1 = "";
                    if (actionUrl.length > 1) {
                        url1 = actionUrl[0];
                    }
                    mainActivity.openBrowserWithBottom(UrlUtils.resolveUrl(url1), false);
                } else if ("WODEDONGTAI".equals(userCenterItem.Key)) {
                    // Integer.MAX_VALUE on this item marks a one-off prompt: the tap stores "2"
                    // under SettingMicroBlogFirstAddTrend, in place of the per-item version that
                    // savePointVersion() skips for this key.
                    if (userCenterItem.PointVersion == Integer.MAX_VALUE) {
                        QDConfig.getInstance().SetSetting("SettingMicroBlogFirstAddTrend", "2");
                    }
                    mainActivity.openLink(userCenterItem.ActionUrl);
                } else if (!mainActivity.isRefreshing()) {
                    mainActivity.showRewardDialog();
                } else {
                    mainActivity.openLink(userCenterItem.ActionUrl);
                    if (userCenterItem.Key.equals("MyColumn")) {
                        mainActivity.trackEvent("qd_D89", false);
                    } else if (userCenterItem.Key.equals("Fensi")) {
                        mainActivity.trackEvent("qd_D90", false);
                    } else if (userCenterItem.Key.contains("openReadingPreference")){
                        mainActivity.trackEvent("qd_D_readingcategory", false);
                    }else {
                        // Keys without a fixed event id are tracked as "qd_D_" followed by the
                        // pinyin of the item's display name.
                        mainActivity.trackEvent("qd_D_" + EventKeyBuilder.toPinyin(userCenterItem.Name), false);
                    }

                }
            }
        }
    }

    /**
     * Does nothing unless the point is still newer than the stored version. This keeps a second
     * call for the same version from lowering the shared counter twice.
     */
    private void markItemRead() {
        if (pointView == null || !hasNewPoint(userCenterItem)) {
            return;
        }

        pointView.setVisibility(View.GONE);
        savePointVersion(userCenterItem);

        // The static counter is shared with QDAccountFragment; every item that shows a point
        // raises it once, so the two must stay paired.
        QDAccountFragment.sPendingItemCount--;

        if (QDAccountFragment.sPendingItemCount <= 0 && QDAccountFragment.sUnreadMessageCount <= 0) {
            mainActivity.postProfileTabRedDot(false);
        }
    }

    public void setPointVisible(boolean s) {
        pointVisible = s;
    }

    /**
     * The dynamics item never stores a version here, so its point depends only on its PointVersion
     * against the default of 0. The write is skipped when the stored value already matches.
     */
    private void savePointVersion(UserCenterItem item) {
        if ("WODEDONGTAI".equals(item.Key)) {
            return;
        }
        if (item.PointVersion != getSavedPointVersion(item))
            QDConfig.getInstance().SetSetting("SettingUser_" + item.Key, String.valueOf(item.PointVersion));
    }

    /**
     * Rebinds a recycled row completely: each optional view is set either VISIBLE or GONE so
     * nothing carries over from an earlier item. Any exception is logged and the rest of the
     * binding is skipped, so a failure can leave the row partly updated.
     */
    public void bind(int position, boolean isShowItem, boolean isShowContent, QDADItem mAdItem, final UserCenterItem itemData) {
        userCenterItem = itemData;
        if (userCenterItem == null) {
            return;
        }
        try {
            // The ad and its divider appear only when the caller asks for them and the ad item is
            // valid; in all other cases both are hidden.
            if (isShowItem && mAdItem != null && mAdItem.isValid()) {
                Logger.e(mAdItem.toString());
                adView.setADType(AdView.ADType.LEFT_IMAGE_RIGHT_TEXT);
                adView.bindItem(mAdItem);
                adView.setVisibility(View.VISIBLE);
                adView.setClickListener(new AdView.AdItemClickListener() {
                    @Override
                    public void onItemClick(QDADItem item) {
                        AutoTracker.trackClick("QDAccountFrgament", null, "layoutAD", null, item.ActionUrl, "5", null, "aditem", null);
                    }
                });
                divideAboveAdView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
                divideAboveAdView.setVisibility(View.GONE);
            }

            if (isShowContent) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(userCenterItem.Icon)) {
                icon.setVisibility(View.VISIBLE);
                // An icon of the form "drawable/name" is looked up as a local drawable resource by
                // that name; any other non-empty value is loaded as an image through ImageLoader.
                if (userCenterItem.Icon.startsWith("drawable/")) {
                    try {
                        int id = mainActivity.getResources().getIdentifier(userCenterItem.Icon.replace("drawable/", ""), "drawable", mainActivity.getPackageName());
                        icon.setImageResource(id);
                    } catch (Exception ex) {
                        Logger.exception(ex);
                    }
                } else {
                    ImageLoader.load(icon, userCenterItem.Icon);
                }
            } else {
                icon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(userCenterItem.Name)) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(userCenterItem.Name);
            } else {
                nameText.setVisibility(View.GONE);
            }

            if (!FormatUtils.isBlank(userCenterItem.SubTitle)) {
                // Only the "Ploy" key shows its subtitle in the red text view; for every other key
                // the plain one is used and the red one is hidden.
                if (!FormatUtils.isBlank(userCenterItem.Key) && "Ploy".equals(userCenterItem.Key)) {
                    subRedTitleText.setVisibility(View.VISIBLE);
                    subRedTitleText.setText(userCenterItem.SubTitle);
                    subTitleText.setVisibility(View.GONE);
                } else {
                    subTitleText.setVisibility(View.VISIBLE);
                    subTitleText.setText(userCenterItem.SubTitle);
                    subRedTitleText.setVisibility(View.GONE);
                }
            } else {
                subTitleText.setVisibility(View.GONE);
                subRedTitleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(userCenterItem.SubIcon)) {
                subIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(subIcon, userCenterItem.SubIcon);
            } else {
                subIcon.setVisibility(View.GONE);
            }
            if (userCenterItem.showBottomLine) {
                underLineView.setVisibility(View.VISIBLE);
            } else {
                underLineView.setVisibility(View.GONE);
            }
            if (userCenterItem.lastItem) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
            // The row shows the point when the item's PointVersion is above the stored one. For
            // example, a version of 5 against a stored "3" shows it, and so does any positive
            // version against a missing or non-numeric setting, which reads as 0.
            if (hasNewPoint(userCenterItem)) {
                pointView.setVisibility(View.VISIBLE);
                setPointVisible(true);

                // Counted once per item of a load, however often the item is bound again.
                if (!userCenterItem.pointCounted) {
                    userCenterItem.pointCounted = true;
                    QDAccountFragment.sPendingItemCount++;
                }

            } else {
                pointView.setVisibility(View.GONE);
                setPointVisible(false);
            }

            if (itemData.Key.equals("YEJIANMOSHI")) {
                rightView.setVisibility(View.GONE);
                nightSwitch.setVisibility(View.VISIBLE);
                // The old listener is detached first, so the setChecked calls that follow only
                // sync the switch with the current theme and do not toggle it.
                nightSwitch.setOnCheckedChangeListener(null);
                if (ThemeSettings.getNightMode() == 1) { //夜间模式
                    if (!nightSwitch.isChecked()) {
                        nightSwitch.setChecked(true);
                    }
                } else {
                    nightSwitch.setChecked(false);
                }
                // The flag is cleared before the listener is attached. Any listener left from an
                // earlier bind of this recycled holder is removed before the setChecked calls above.
                firstCheckChange = false;
                // Switch rows turn off the row tap so that only the switch reacts; the final else
                // branch turns it back on for rows that are reused.
                rootView4.setOnClickListener(null);
                rootView4.setEnabled(false);
                nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (!firstCheckChange) {
                            mainActivity.toggleEyeCare();
                        }

                        firstCheckChange = false;
                    }
                });

            } else if (itemData.Key.equals("JIANTIQIEHUAN")) {
                rightView.setVisibility(View.GONE);
                nightSwitch.setVisibility(View.VISIBLE);
                nightSwitch.setOnCheckedChangeListener(null);
                // The switch shows whether the app is currently in simplified Chinese. The
                // listener is detached first so that this sync does not flip the stored
                // preference.
                nightSwitch.setChecked(LocaleUtil.isSimplifiedChinese(mainActivity));
                rootView4.setOnClickListener(null);
                rootView4.setEnabled(false);
                nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Flips the stored language flag instead of copying isChecked. The
                        // converter is then reloaded so later text uses the new script.
                        boolean check = PreferenceUtil.getBoolean(mainActivity, "is_app_language_chinese_simple");
                        PreferenceUtil.putBoolean(mainActivity, "is_app_language_chinese_simple", !check);
                        ChineseConverter.getInstance().reload();
                        AutoTrackerItem trackerItem = new AutoTrackerItem();
                        trackerItem.setEvent("click");
                        trackerItem.setEventType(3);
                        trackerItem.setCol(itemData.CardId);
                        trackerItem.setPn("QDAccountFragment");
                        trackerItem.setDt("15");
                        trackerItem.setButton("cbxNight");
                        // The tracked value is "1" when the switch ends up on and "0" when it ends
                        // up off.
                        trackerItem.setDid(isChecked ? "1" : "0");

                        AutoTracker.trackItem(trackerItem);
                    }
                });
            } else {
                rightView.setVisibility(View.VISIBLE);
                nightSwitch.setVisibility(View.GONE);
                rootView4.setOnClickListener(this);
                rootView4.setEnabled(true);
            }

        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * True only when the item's version is strictly greater than the stored one, so an equal
     * version counts as already read.
     */
    private boolean hasNewPoint(UserCenterItem item) {
        return item.PointVersion > getSavedPointVersion(item);
    }

    // Point version last stored for this item, 0 if none is stored.
    private long getSavedPointVersion(UserCenterItem item) {
        if (item != null) {
            String value = QDConfig.getInstance().GetSetting("SettingUser_" + item.Key, "0");

            // Non-numeric stored values fall back to 0; for example "12" gives 12, while "abc"
            // gives 0.
            if (FormatUtils.isAllDigits(value)) {
                return Long.valueOf(value);
            }
        }
        return 0;
    }
}
