/*
 * Manages the reader's popup menus for one Activity: the main reading menu and the text-to-speech
 * play menu. Each menu is wrapped in a full-screen popup anchored at the bottom-left of the decor
 * view. Every popup that gets shown is recorded in popupWindows, and each show call first runs
 * dismissPopups(), so the menus do not stack. Menu views are created lazily and kept across calls
 * until reset() drops them. showMainMenu() shows nothing until initMenu() has built the menu and
 * setRootView() has supplied a root view.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.tts.TtsPlayer;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.PopupWindowUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.readerengine.ReaderResources;

import java.util.ArrayList;

/**
 * 封装阅读页菜单管理逻辑
 * 包括普通菜单、TTS菜单、弹窗管理等
 */
public class ReaderMenuManager {
    /**
     * Host activity; its window's decor view anchors every popup, and it is the context the menu
     * views are built with.
     */
    private Activity activity;
    private View rootView;
    private ReaderSuperMenu menu;
    private QDReaderMenuPopupWindow menuPopup;
    private AutoTrackerPopupWindow ttsPopup;
    private QDPopupWindow extraPopup;
    private QDReaderTTSPlayMenu ttsPlayMenu;
    private TTSDownloadLayout ttsListener;
    /**
     * Popups shown since the last dismissPopups(); entries are added only by the show methods, and
     * the list is only ever emptied as a whole.
     */
    private ArrayList<QDPopupWindow> popupWindows;

    public ReaderMenuManager(Activity activity) {
        this.activity = activity;
        this.popupWindows = new ArrayList<>();
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    // ============ 弹窗管理 ============

    public void dismissPopups() {
        // Null or already hidden entries are skipped, but the list is cleared afterwards either
        // way, so those entries are dropped as well.
        for (int i = 0; i < popupWindows.size(); i++) {
            QDPopupWindow popup = popupWindows.get(i);
            if (popup == null || !popup.isShowing()) {
                continue;
            }
            PopupWindowUtil.dismissSafely(popup);
        }
        popupWindows.clear();
    }


    // ============ 普通菜单管理 ============

    public void initMenu(QDReaderUserSetting userSetting, BookItem book, ReaderMenuListener callback, View rightPopup) {
        // The menu is built once, from the first settings, book and callback passed in; later
        // calls keep that instance and only update its tag and parent view.
        if (menu == null) {
            menu = new ReaderSuperMenu(activity, userSetting, book, callback);
        }
        menu.setTag("Reader");
        menu.setParent(rightPopup);
    }

    /**
     * Refreshes the audio views of the menu while it is visible; it does not hide the menu.
     */
    public void dismissMenuIfVisible() {
        if (menu != null && menu.isMenuVisible()) {
            menu.updateAudioViews();
        }
    }

    public void showMainMenu() {
        // Closing every tracked popup first stops the main menu from being shown on top of the TTS
        // menu.
        dismissPopups();

        // Without a menu from initMenu() or a root view nothing is shown, although the other
        // popups have already been closed.
        if (menu == null || rootView == null) {
            return;
        }

        // The popup is created once and reused after that; it is registered on every show, because
        // dismissPopups() empties the list without clearing this field.
        if (menuPopup == null) {
            menu.setTag("Reader");
            menuPopup = new QDReaderMenuPopupWindow(menu, -1, -1);
            menuPopup.initTracker();
            // However the popup is dismissed, all of the menu's sub-menus are collapsed as well.
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (menu != null) {
                        menu.hideAllMenus();
                    }
                }
            });
            menu.setPopupWin(menuPopup);
        }
        popupWindows.add(menuPopup);

        // The popup is neither focusable nor outside-touchable, so it does not take key focus from
        // the activity window.
        menuPopup.setFocusable(false);
        menuPopup.setOutsideTouchable(false);

        // Any exception thrown while showing is logged and swallowed, and the menu stays hidden.
        try {
            menuPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void hideMainMenu() {
        if (menu != null) {
            // dismissMenu() runs only while the menu is visible, but hideAllMenus() runs every
            // time so that the sub-menus are reset.
            if (menu.isMenuVisible()) {
                menu.dismissMenu();
            }
            menu.hideAllMenus();
        }
    }

    // ============ TTS播放菜单管理 ============

    public void showTtsPlayMenu(TtsPlayer player, QDReaderTTSPlayMenu.PlayMenuCallBack callback,
                                long bookId, int startOffset, int speed, int volume, boolean isOnline) {
        // A null player shows nothing and leaves the existing popups open, because this check
        // comes before dismissPopups().
        if (player == null) {
            return;
        }

        dismissPopups();

        // The play menu keeps the player, book id, online flag and callback from its first
        // creation; later calls with other values do not change them.
        if (ttsPlayMenu == null) {
            ttsPlayMenu = new QDReaderTTSPlayMenu(activity, player, bookId, isOnline);
            ttsPlayMenu.setPlayMenuCallBack(callback);
            ttsPlayMenu.setTag("Reader");
        }

        // 每次显示前移除旧的弹窗
        if (ttsPopup != null) {
            popupWindows.remove(ttsPopup);
            // The previous popup is discarded with its dismiss listener detached. As a result the
            // null check below always builds a fresh popup on each call, while the play menu view
            // itself is reused.
            ttsPopup.setOnDismissListener(null);
            ttsPopup = null;
        }

        ttsPlayMenu.refreshCloseTime();

        // The layout root is padded by the navigation bar height: when isLeftHandedMode() is true
        // the padding goes at the bottom, otherwise on the right. For a bar 120 px tall that is
        // showing, the right padding becomes 120; a hidden bar gives 0, which clears padding left
        // from an earlier show.
        if (ScreenUtil.hasNavigationBar()) {
            int width = 0;
            if (ScreenUtil.isNavigationBarShowing()) {
                width = ScreenUtil.getNavigationBarHeight();
            }
            if (isLeftHandedMode()) {
                ttsPlayMenu.getLayoutRoot().setPadding(0, 0, 0, width);
            } else {
                ttsPlayMenu.getLayoutRoot().setPadding(0, 0, width, 0);
            }
        }

        if (ttsPopup == null) {
            ttsPopup = new AutoTrackerPopupWindow(ttsPlayMenu, -1, -1);
            ttsPlayMenu.setPopWin(ttsPopup);
            ttsPopup.setBackgroundDrawable(new BitmapDrawable());
            ttsPopup.setAnimationStyle(ReaderResources.StyleIds.ReadMenu_Bottom_Anim_Style);
            // On dismissal the play menu's timers are cancelled. When the full-screen setting is
            // on and the system UI is not fixed, the decor view also returns to full screen, using
            // the saved navigation-bar preference.
            ttsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (ttsPlayMenu != null) {
                        ttsPlayMenu.cancelTimers();
                    }
                    // 重置全屏模式
                    if (isFullScreenEnabled() && !ScreenUtil.isSystemUiFixed()) {
                        SystemUiHelper.setFullScreenView(
                                activity.getWindow().getDecorView(),
                                QDReaderUserSetting.getInstance().isNavHidden()
                        );
                    }
                }
            });
        }

        ttsPopup.setFocusable(false);
        ttsPopup.setOutsideTouchable(false);

        // 初始化曝光
        ttsPopup.initTracker();
        // Exposure is reported before the popup shows, and the popup is registered so that the
        // next dismissPopups() closes it.
        ttsPlayMenu.reportMenuExposure();
        popupWindows.add(ttsPopup);

        try {
            ttsPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

            // The play menu's main panel is opened only when none of its panels is already shown,
            // so a panel that is still open is kept.
            if (!ttsPlayMenu.isAnyMenuShown()) {
                ttsPlayMenu.showMainMenu();
            }

            // 隐藏全屏模式
            if (isFullScreenEnabled() && !ScreenUtil.isSystemUiFixed()) {
                // While the play menu is up, the status bar mode follows the navigation-bar
                // preference; the dismiss listener above puts full screen back.
                boolean isNavHidden = QDReaderUserSetting.getInstance().isNavHidden();
                SystemUiHelper.setStatusBarMode(activity, isNavHidden);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public ReaderSuperMenu getMenu() {
        return menu;
    }

    public QDReaderTTSPlayMenu getTTSPlayMenu() {
        return ttsPlayMenu;
    }

    // ============ 清理和状态管理 ============

    public void reset() {
        // Drops every menu and popup reference so that the next show call rebuilds them. Popups
        // are not dismissed here and popupWindows is not cleared, so a popup still on screen stays
        // shown.
        menu = null;
        menuPopup = null;
        ttsPopup = null;
        extraPopup = null;
        ttsPlayMenu = null;
        // Any running TTS download is stopped before the listener reference is released.
        if (ttsListener != null) {
            ttsListener.stopTTSDownload();
        }
        ttsListener = null;
    }

    protected boolean isFullScreenEnabled() {
        return QDReaderUserSetting.getInstance().getFullScreen() == 1;
    }

    public boolean isMainMenuShowing() {
        // Counts as showing when the menu is either visible or in its showing state; returns false
        // before initMenu() and after reset().
        return menu != null && (menu.isMenuVisible() || menu.isMenuShowing());
    }

    public boolean isExtraMenuShowing() {
        // Returns false whenever ttsListener is null.
        return ttsListener != null && ttsListener.isDownloadLayoutVisible();
    }

    public boolean isTTSPlayMenuShowing() {
        return ttsPlayMenu != null && ttsPlayMenu.isAnyMenuShown();
    }

    /**
     * True when the screen orientation setting equals 1; it decides which edge receives the
     * navigation bar padding.
     */
    protected boolean isLeftHandedMode() {
        return QDReaderUserSetting.getInstance().getScreenOrientation() == 1;
    }

    public void refreshMenu() {
        // A hidden or absent menu is not refreshed.
        if (menu != null && menu.isMenuVisible()) {
            menu.refreshMenu();
        }
    }
}
