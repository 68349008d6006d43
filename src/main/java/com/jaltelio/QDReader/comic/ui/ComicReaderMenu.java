/*
 * Builds and drives the comic reader's bottom settings menu: a dialog with brightness, eye-care
 * and reading-mode controls, inflated from a landscape or portrait layout. The constructor wires
 * every control to this object. showMenu refreshes the controls from the stored settings and the
 * activity's readState, then shows the dialog. Any close request (back key, touch outside, cancel,
 * dismiss) goes to hideMenu, which plays the slide-out animation; its end callback calls
 * dismissDirectly, and the dismiss callback fades the activity's bottom bar back in and forwards
 * to the caller's listener. Clicks change the activity's reading type or activity, adjust
 * brightness through BrightnessHelper, or post an eye-care event, and most of them send a tracking
 * event.
 */
package com.jaltelio.QDReader.comic.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.comic.ComicMenuEvent;
import com.jaltelio.QDReader.comic.ComicResources;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.BrightnessHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * Acts as its own listener for the dialog's show and dismiss, for control clicks and for
 * animations, so all menu state lives in the fields below.
 */
public class ComicReaderMenu implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, Animation.AnimationListener
{

    /**
     * Reading activity whose readState, readingType, bottomBar and mode-switching methods the
     * handlers read; most public paths first check that it is not finishing before touching views.
     */
    private DalsaTorReadingBaseActivity activity;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Set and cleared by the animation callbacks; slideOutRunning keeps hideMenu from restarting a
     * slide-out that is already playing, and slideInRunning gates the slide-in in onShow.
     */
    private boolean slideInRunning;
    private boolean slideOutRunning;
    private View menuView;

    private ImageView eyeIcon;
    private TextView eyeText;
    private ImageView dayIcon;
    private ImageView nightIcon;
    private SeekBar brightnessBar;

    private RelativeLayout scrollNormalLayout;
    private RelativeLayout scrollReverseLayout;
    private RelativeLayout scrollScrollLayout;
    private TextView scrollNormalText;
    private TextView scrollReverseText;
    private TextView scrollScrollText;
    private ImageView scrollNormalIcon;
    private ImageView scrollReverseIcon;
    private ImageView scrollScrollIcon;
    private ImageView landScrollIcon;
    private TextView landScrollText;
    /**
     * Its cancel and dismiss are overridden to start the animated close; only dismissDirectly
     * really closes it.
     */
    private ComicMenuDialog menuDialog;
    private LinearLayout landScrollLayout;
    private LinearLayout protectEyeLayout;
    /**
     * Caller's listener, called from onDismiss after the bottom bar has started fading back in;
     * may be null.
     */
    private DialogInterface.OnDismissListener dismissListener;
    protected BrightnessHelper brightnessHelper;
    /**
     * App-wide comic context taken from ComicManager, read here for the host's eye-care setting.
     */
    private ComicAppContext comicSetting;

    /**
     * Passed to the dialog for exposure tracking and to AutoTracker.trackClick on brightness
     * changes.
     */
    private String pageId;

    /**
     * Orientation 1 selects the landscape layout and any other value the portrait layout; both
     * layouts must contain every id looked up below, since the results are used without null
     * checks.
     */
    public ComicReaderMenu(DalsaTorReadingBaseActivity activity, int orientation, DialogInterface.OnDismissListener onDismissListener, String pageId)
    {
        this.pageId = pageId;
        this.activity = activity;
        brightnessHelper = new BrightnessHelper(activity);
        comicSetting = ComicManager.getInstance().getAppContext();

        menuView = LayoutInflater.from(this.activity).inflate(orientation == 1 ? ComicResources.LayoutRes.comic_land_reader_menu : ComicResources.LayoutRes.comic_port_reader_menu, null);
        dayIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.day_icon);
        nightIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.night_icon);

        landScrollLayout = (LinearLayout) menuView.findViewById(ComicResources.IdRes.reader_mode_land_scroll);
        protectEyeLayout = (LinearLayout) menuView.findViewById(ComicResources.IdRes.protect_eye_layout);
        eyeIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.iv_reader_eye);
        brightnessBar = (SeekBar) menuView.findViewById(ComicResources.IdRes.brightness_bar);
        eyeText = (TextView) menuView.findViewById(ComicResources.IdRes.tv_reader_eye);
        scrollNormalLayout = (RelativeLayout) menuView.findViewById(ComicResources.IdRes.rl_scroll_mode_normal);
        scrollReverseLayout = (RelativeLayout) menuView.findViewById(ComicResources.IdRes.rl_scroll_mode_reverse);
        scrollScrollLayout = (RelativeLayout) menuView.findViewById(ComicResources.IdRes.rl_scroll_mode_scroll);
        scrollNormalText = (TextView) menuView.findViewById(ComicResources.IdRes.tv_scroll_mode_normal);
        scrollReverseText = (TextView) menuView.findViewById(ComicResources.IdRes.tv_scroll_mode_reverse);
        scrollScrollText = (TextView) menuView.findViewById(ComicResources.IdRes.tv_scroll_mode_scroll);
        scrollNormalIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.iv_scroll_mode_normal);
        scrollReverseIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.iv_scroll_mode_reverse);
        scrollScrollIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.iv_scroll_mode_scroll);
        landScrollIcon = (ImageView) menuView.findViewById(ComicResources.IdRes.ivLandScroll);
        landScrollText = (TextView) menuView.findViewById(ComicResources.IdRes.tvLandScroll);

        // 255 matches the 1..255 range that applyBrightness accepts, and stepBrightness derives
        // its step from this maximum.
        brightnessBar.setMax(255);
        slideInAnimation = AnimationUtils.loadAnimation(this.activity, ComicResources.AnimRes.menu_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this.activity, ComicResources.AnimRes.menu_slide_out);
        // Only the slide-out animation is registered with this listener, and its end is what turns
        // a close request into a real dismiss.
        slideOutAnimation.setAnimationListener(this);

        dayIcon.setOnClickListener(this);
        nightIcon.setOnClickListener(this);
        landScrollLayout.setOnClickListener(this);
        scrollNormalLayout.setOnClickListener(this);
        scrollReverseLayout.setOnClickListener(this);
        scrollScrollLayout.setOnClickListener(this);
        protectEyeLayout.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Brightness is applied only when the finger lifts, not on every progress change;
                // progress 0 becomes 1 because applyBrightness ignores values below 1.
                int brightness = brightnessBar.getProgress();
                applyBrightness(brightness == 0 ? 1 : brightness);
            }
        });

        // refreshSettings touches only the inflated views and comicSetting, not menuDialog, so it
        // can run before the dialog is created.
        refreshSettings();

        // Closing the dialog first plays the slide-out animation; the real dismiss happens when it ends
        menuDialog = new ComicMenuDialog(activity, ComicResources.StyleRes.comicTransparentDialog, pageId)
        {
            @Override
            public void cancel()
            {
                hideMenu();
            }

            @Override
            public void dismiss()
            {
                hideMenu();
            }
        };

        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setCancelable(true);
        menuDialog.setContentView(menuView);
        menuDialog.setOnDismissListener(this);
        menuDialog.setOnShowListener(this);
        // The listener returns true for every key, so the dialog consumes all key events; only a
        // back-key release with a live activity and a showing dialog starts the animated close.
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
            {
                switch (keyEvent.getAction())
                {
                    case KeyEvent.ACTION_DOWN:
                        break;
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_BACK && activity != null && !activity.isFinishing() && menuDialog.isShowing())
                        {
                            menuDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        Window window = menuDialog.getWindow();
        // Turns off the window's own enter and exit animation; the menu view's slide-in and
        // slide-out animations are used instead.
        window.setWindowAnimations(0);
        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full display width pinned to the bottom edge, so the menu spans the screen below the
        // content.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        dismissListener = onDismissListener;
    }

    /**
     * Syncs the controls with stored state: the brightness bar from QDReaderUserSetting, and the
     * eye icon and label colour from the host's eye-care flag (red icon and primary colour when
     * on, gray otherwise).
     */
    private void refreshSettings()
    {
        // Resets the helper's mode to 0, as applyBrightness also does before each setBrightness
        // call.
        brightnessHelper.mode = 0;
        brightnessBar.setProgress(QDReaderUserSetting.getInstance().getBrightness());

        boolean IsEyeOpen = comicSetting.getHost().getSettingProvider().isEyeCareMode();
        eyeIcon.setImageResource(IsEyeOpen ? ComicResources.DrawableRes.ic_comic_eye_red : ComicResources.DrawableRes.ic_comic_eye_gray);
        eyeText.setTextColor(ContextCompat.getColor(activity, IsEyeOpen ? ComicResources.ColorRes.colorPrimary : ComicResources.ColorRes.color_838a96));
        if (this.comicSetting.getHost().getSettingProvider().isEyeCareMode())
        {
        }
    }

    /**
     * Returns false when no dialog exists rather than throwing.
     */
    public boolean isMenuShowing()
    {
        return menuDialog == null ? false : menuDialog.isShowing();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showMenu()
    {
        // Does nothing while the dialog is already showing, so repeated calls neither refresh nor
        // re-show it.
        if (activity != null && !activity.isFinishing() && menuDialog != null && !menuDialog.isShowing())
        {
            refreshSettings();
            updateScrollModeViews();
            // The dialog has its own window, so the activity's system-UI flags do not carry over;
            // immersive fullscreen flags are set on the dialog's decor view before it is shown.
            if (activity.hasNavigationBar)
            {
                int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                menuDialog.getWindow().getDecorView().setSystemUiVisibility(flag);
            }
            menuDialog.show();
        }
    }

    public void hideMenu()
    {
        // Only starts the animation; the dialog stays showing until onAnimationEnd calls
        // dismissDirectly. A second close request during the slide-out is ignored through
        // slideOutRunning, and nothing happens once the activity is finishing.
        if (menuView != null && activity != null && !activity.isFinishing() && !slideOutRunning)
        {
            menuView.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Closes at once, skipping the slide-out animation; the registered dismiss listener still runs
     * onDismiss.
     */
    public void dismissMenu()
    {
        if (menuDialog != null)
        {
            menuDialog.dismissDirectly();
        }
    }

    @Override
    public void onClick(View v)
    {
        // A missing readState stops every click, since every branch below reads it.
        if (this.activity == null || this.activity.readState == null)
        {
            return;
        }
        ComicReaderContext readState = this.activity.readState;
        // Clamps a picture index that points past the end to the last picture and resyncs
        // currentPicId with it. An empty pictures list is left untouched.
        if (readState.currentPicIndex >= readState.picList.size() && readState.picList.size() > 0)
        {
            // Worked case: with 10 pictures and index 12, the index becomes 9 and currentPicId
            // takes the id of picture 9.
            int targetPosition = readState.picList.size() - 1;
            readState.setCurrentPicIndex(targetPosition);
            readState.currentPicId = readState.picList.get(readState.currentPicIndex).picId;
        }
        // Cleared on every handled click, before any mode switch.
        this.activity.readState.pendingJump = false;
        int id = v.getId();
        // Normal mode is readingType 1; the switch only happens in the vertical activity, and in
        // any other activity the click only refreshes the views and tracks.
        if (id == ComicResources.IdRes.rl_scroll_mode_normal)
        {
            if (this.activity.readingType != 1)
            {
                if (this.activity instanceof DalsaTorReadingVerticalActivity)
                {
                    DalsaTorReadingVerticalActivity dalsaTorReadingVerticalActivity = (DalsaTorReadingVerticalActivity) this.activity;
                    dalsaTorReadingVerticalActivity.finishRequested = true;
                    dalsaTorReadingVerticalActivity.switchReadingType(1);
                }
            }
            updateScrollModeViews();
            UedasUidLoader.track("qd_F_comicread_verticalscreen", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        } else if (id == ComicResources.IdRes.rl_scroll_mode_reverse)
        {
            // Reverse mode is readingType 2, switched under the same vertical-activity condition
            // as normal mode.
            if (this.activity.readingType != 2)
            {
                if (this.activity instanceof DalsaTorReadingVerticalActivity)
                {
                    DalsaTorReadingVerticalActivity dalsaTorReadingVerticalActivity2 = (DalsaTorReadingVerticalActivity) this.activity;
                    dalsaTorReadingVerticalActivity2.finishRequested = true;
                    dalsaTorReadingVerticalActivity2.switchReadingType(2);
                }
            }
            updateScrollModeViews();
            UedasUidLoader.track("qd_F_comicread_verticalscreen", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        } else if (id == ComicResources.IdRes.rl_scroll_mode_scroll)
        {
            // In orientation 2 this opens DalsaTorReadingVerticalActivity through an unchecked cast
            // of the current activity; the other branches check instanceof before casting.
            if (readState.readMode == 2)
            {
                // The scroll type setter gets 0 when leaving readMode 2 for the vertical activity,
                // and 1 when the vertical activity switches itself to readingType 0.
                ComicUtil.ScrollTypeSetter.set(0);
                ((DalsaTorReadingVerticalActivity) this.activity).finishRequested = true;
                this.activity.switchReadingActivity(DalsaTorReadingVerticalActivity.class, readState.comicId, readState.currentSection.sectionId, readState.currentSectionIndex, readState.currentPicId, readState.currentSection.payFlag);
            } else if (this.activity.readingType != 0)
            {
                if (this.activity instanceof DalsaTorReadingVerticalActivity)
                {
                    ComicUtil.ScrollTypeSetter.set(1);
                    DalsaTorReadingVerticalActivity dalsaTorReadingVerticalActivity3 = (DalsaTorReadingVerticalActivity) this.activity;
                    dalsaTorReadingVerticalActivity3.finishRequested = true;
                    dalsaTorReadingVerticalActivity3.switchReadingType(0);
                }
            }
            updateScrollModeViews();
            UedasUidLoader.track("qd_F_comicread_verticalscroll", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        } else if (id == ComicResources.IdRes.reader_mode_land_scroll)
        {
            // Toggles activities while keeping the current comic, section, section index, picture
            // and pay flag: any readMode other than 2 opens the landscape activity, and readMode 2
            // opens the vertical one.
            this.activity.switchReadingActivity(readState.readMode != 2 ? DalsaTorReadingLandActivity.class : DalsaTorReadingVerticalActivity.class, readState.comicId, readState.currentSection.sectionId, readState.currentSectionIndex, readState.currentPicId, readState.currentSection.payFlag);
            this.activity.updateReadMode();
            updateScrollModeViews();
        } else if (id == ComicResources.IdRes.day_icon)
        {
            // The day and night icons move the brightness one step up or down.
            stepBrightness(true);
        } else if (id == ComicResources.IdRes.night_icon)
        {
            stepBrightness(false);
        } else if (id == ComicResources.IdRes.protect_eye_layout)
        {
            // The icon and label colour are set to the opposite of the mode read before posting
            // ComicMenuEvent(1); the setting is not read again afterwards.
            boolean IsEyeOpen = this.comicSetting.getHost().getSettingProvider().isEyeCareMode();
            ComicMenuEvent event = new ComicMenuEvent(1);
            EventBus.getInstance().post(event);
            eyeIcon.setImageResource(IsEyeOpen ? ComicResources.DrawableRes.ic_comic_eye_gray : ComicResources.DrawableRes.ic_comic_eye_red);
            eyeText.setTextColor(ContextCompat.getColor(this.activity, IsEyeOpen ? ComicResources.ColorRes.color_838a96 : ComicResources.ColorRes.colorPrimary));
            UedasUidLoader.track("qd_F_comicread_eyeprotect", false, new IdNamePair(20161017, readState.comicId), new IdNamePair(20161018, readState.currentSectionId));
        }
    }

    private void updateScrollModeText()
    {
        // readMode 1 shows the landscape-scroll label and icon; any other mode shows the
        // portrait-pager pair.
        if (activity.readState.readMode == 1)
        {
            landScrollText.setText(activity.getString(ComicResources.StringRes.reader_land_scroll));
            landScrollIcon.setImageResource(ComicResources.DrawableRes.ic_comic_switch_land);
        } else
        {
            landScrollText.setText(activity.getString(ComicResources.StringRes.reader_port_pager));
            landScrollIcon.setImageResource(ComicResources.DrawableRes.ic_comic_switch_port);
        }
    }

    /**
     * Highlights the active mode in the primary colour and disables its row so it cannot be picked
     * again, while the other rows are gray. Worked case: readingType 2 gives index 2, so reverse
     * is disabled and highlighted while normal and scroll stay enabled.
     */
    private void updateScrollModeViews()
    {
        updateScrollModeText();
        switch (getScrollModeIndex())
        {
            // Scroll mode: when comic.type is 1, normal and reverse are disabled and show their
            // icons; otherwise they stay enabled with the icons hidden.
            case 0:
                scrollNormalLayout.setEnabled(activity.readState.comic.type != 1);
                scrollReverseLayout.setEnabled(activity.readState.comic.type != 1);
                scrollScrollLayout.setEnabled(false);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));
                scrollNormalIcon.setVisibility(activity.readState.comic.type == 1 ? View.VISIBLE : View.GONE);
                scrollReverseIcon.setVisibility(activity.readState.comic.type == 1 ? View.VISIBLE : View.GONE);
                scrollScrollIcon.setVisibility(View.GONE);
                break;
            case 1:
                scrollNormalLayout.setEnabled(false);
                scrollReverseLayout.setEnabled(true);
                scrollScrollLayout.setEnabled(true);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollNormalIcon.setVisibility(View.GONE);
                scrollReverseIcon.setVisibility(View.GONE);
                scrollScrollIcon.setVisibility(View.GONE);
                break;
            case 2:
                scrollNormalLayout.setEnabled(true);
                scrollReverseLayout.setEnabled(false);
                scrollScrollLayout.setEnabled(true);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollNormalIcon.setVisibility(View.GONE);
                scrollReverseIcon.setVisibility(View.GONE);
                scrollScrollIcon.setVisibility(View.GONE);
                break;
            // readMode 2: all three rows are disabled, and normal and reverse show their icons.
            case 3:
                scrollNormalLayout.setEnabled(false);
                scrollReverseLayout.setEnabled(false);
                scrollScrollLayout.setEnabled(false);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));
                scrollNormalIcon.setVisibility(View.VISIBLE);
                scrollReverseIcon.setVisibility(View.VISIBLE);
                scrollScrollIcon.setVisibility(View.GONE);
                break;
            // Index -1 (no activity or an unrecognised readingType): only the scroll row stays
            // enabled.
            default:
                scrollNormalLayout.setEnabled(false);
                scrollReverseLayout.setEnabled(false);
                scrollScrollLayout.setEnabled(true);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));
                scrollNormalIcon.setVisibility(View.VISIBLE);
                scrollReverseIcon.setVisibility(View.VISIBLE);
                scrollScrollIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps state to a view index. readMode 2 takes precedence and gives 3; otherwise readingType
     * 0, 1 and 2 map to themselves; any other value, or a null activity, gives -1.
     */
    private int getScrollModeIndex()
    {
        int result = -1;
        if (activity != null)
        {
            if (activity.readState.readMode == 2)
            {
                result = 3;
            } else
            {
                if (activity.readingType == 0)
                {
                    result = 0;
                } else
                {
                    if (activity.readingType == 2)
                    {
                        result = 2;
                    } else
                    {
                        if (activity.readingType == 1)
                        {
                            result = 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs after the real dismiss, whether it comes from dismissDirectly or from the end of the
     * slide-out.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if (this.activity != null && !this.activity.isFinishing() && this.activity.bottomBar != null)
        {
            // Fades the bottom bar in over 300 ms; fillAfter keeps it fully opaque afterwards,
            // undoing the fade-out started in onShow.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300L);
            alphaAnimation.setFillAfter(true);
            this.activity.bottomBar.startAnimation(alphaAnimation);
            // The caller's listener is skipped when the activity is finishing or has no bottom
            // bar.
            if (this.dismissListener != null)
            {
                this.dismissListener.onDismiss(dialogInterface);
                return;
            }
            else
            {
                return;
            }
        }
        return;
    }


    @Override
    public void onShow(DialogInterface p1)
    {
        if (this.menuView != null && this.activity != null && !this.activity.isFinishing())
        {
            if (this.activity.bottomBar != null)
            {
                // Fades the bottom bar out over 300 ms, and fillAfter keeps it transparent while
                // the menu is up.
                AlphaAnimation p2 = new AlphaAnimation(1, 0);
                p2.setDuration(300L);
                p2.setFillAfter(true);
                this.activity.bottomBar.startAnimation(p2);
            }
            // Skips the slide-in while one is marked as running, so a second show callback does
            // not restart it; the scroll rows are refreshed first so the sliding view shows the
            // current mode.
            if (this.slideInRunning == false)
            {
                updateScrollLayout();
                this.menuView.startAnimation(this.slideInAnimation);
                return;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation p1)
    {
        // Only animations that have this object as their listener arrive here; the constructor
        // registers only the slide-out animation.
        if (p1 == this.slideOutAnimation)
        {
            this.slideOutRunning = true;
        }
        if (p1 == this.slideInAnimation)
        {
            this.slideInRunning = true;
            return;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onAnimationEnd(Animation p1)
    {
        // Clears the running flag, hides the system bars again and posts the real dismiss; the
        // runnable checks the activity and dialog again because the dialog may already be closed
        // by the time it runs.
        if (p1 == this.slideOutAnimation)
        {
            this.slideOutRunning = false;
        }
        if (p1 == this.slideInAnimation)
        {
            this.slideInRunning = false;
        }
        if (this.activity != null && !this.activity.isFinishing())
        {
            this.activity.hideSystemBar(null);
            // The slide-out animation has finished, so the dialog can now really be dismissed
            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (ComicReaderMenu.this.activity != null && !ComicReaderMenu.this.activity.isFinishing() && ComicReaderMenu.this.menuDialog != null && ComicReaderMenu.this.menuDialog.isShowing())
                    {
                        ComicReaderMenu.this.menuDialog.dismissDirectly();
                    }
                }
            });
            return;
        }
        return;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * The step is max/10 with integer division, so 255 gives 25. The bar moves by the step,
     * clamped by SeekBar to 0..255, but the applied value is the stored brightness plus the step;
     * a stored 240 brightened gives 265, which applyBrightness does not apply.
     */
    public void stepBrightness(boolean IsBrightenStep)
    {
        int brightBarStep = this.brightnessBar.getMax() / 10;
        if (!IsBrightenStep)
        {
            brightBarStep = -brightBarStep;
        }
        this.brightnessBar.setProgress(this.brightnessBar.getProgress() + brightBarStep);
        applyBrightness(brightBarStep + QDReaderUserSetting.getInstance().getBrightness());
    }

    /**
     * Called from onShow. comic.type 1 locks all three rows with scroll highlighted, whatever the
     * readingType; other types defer to updateScrollModeViews. Any exception, such as a missing
     * readState or comic, is logged and leaves the rows unchanged.
     */
    public void updateScrollLayout()
    {
        try
        {
            if (activity.readState.comic.type == 1)
            {
                scrollNormalLayout.setEnabled(false);
                scrollReverseLayout.setEnabled(false);
                scrollScrollLayout.setEnabled(false);
                scrollNormalText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollReverseText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.color_838a96));
                scrollScrollText.setTextColor(ContextCompat.getColor(this.activity, ComicResources.ColorRes.colorPrimary));

                scrollNormalIcon.setVisibility(View.VISIBLE);
                scrollReverseIcon.setVisibility(View.VISIBLE);
                scrollScrollIcon.setVisibility(View.GONE);

                updateScrollModeText();
            } else
            {
                updateScrollModeViews();
            }
        } catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    /**
     * The brightness-adjust tracking event fires on every call, even for out-of-range values. Only
     * 1..255 is saved to QDReaderUserSetting, applied to the activity through BrightnessHelper
     * with mode 0, and reported as a click on brightness_bar.
     */
    private void applyBrightness(int brightness)
    {
        ComicReaderContext cartoonReaderContext = activity.readState;
        if (cartoonReaderContext != null)
        {
            UedasUidLoader.track("qd_F_comicread_brightadjust", false, new IdNamePair(20161017, cartoonReaderContext.comicId), new IdNamePair(20161018, cartoonReaderContext.currentSectionId));
        }
        if (brightness >= 1 && brightness <= 255)
        {
            QDReaderUserSetting.getInstance().setBrightness(brightness);
            brightnessHelper.mode = 0;
            brightnessHelper.setBrightness(activity, brightness);
            AutoTracker.trackClick(activity.getClass().getSimpleName(), "2", "brightness_bar", pageId, null, null, null, null, null);
        }
    }

    /**
     * Hooks auto-tracking when shown, and exposes the base dismiss for the animated close path in
     * the anonymous subclass.
     */
    private static class ComicMenuDialog extends Dialog
    {
        private AutoTrackerBinder tracker;
        private String pageId;

        public ComicMenuDialog(Context context, int theme, String pageId)
        {
            super(context, theme);
            this.pageId = pageId;
            // Sets the window type to an application panel before the dialog is ever shown.
            if (getWindow() != null)
            {
                getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            }
        }

        @Override
        public void show()
        {
            // Tracking is hooked only after super.show, and only when AutoTracker is enabled;
            // trackExposure relies on the tracker set here.
            super.show();
            if (AutoTracker.isEnabled())
            {
                tracker = AutoTracker.hookDialog(this, null);
                trackExposure();
            }
        }

        private void trackExposure()
        {
            // Registers exposure under pageId for the five mode and eye-care rows; the day and
            // night icons are not among them.
            tracker.withIds(new int[]{ComicResources.IdRes.rl_scroll_mode_normal, ComicResources.IdRes.rl_scroll_mode_reverse, ComicResources.IdRes.rl_scroll_mode_scroll, ComicResources.IdRes.reader_mode_land_scroll, ComicResources.IdRes.protect_eye_layout}, new SingleTrackerItem(pageId));
        }

        // Bypasses the animated dismiss of the overriding subclass
        public void dismissDirectly()
        {
            super.dismiss();
        }
    }
}
