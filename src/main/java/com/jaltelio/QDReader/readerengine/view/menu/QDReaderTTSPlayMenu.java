/*
 * Builds and drives the bottom text-to-speech control panel over the reader. It holds a main panel
 * with speed stepping, a stop button and a sleep-timer entry, a slide-in list of timer choices,
 * and a horizontal row of voice presets. The four-argument constructor inflates the layout, seeds
 * the speed and speaker state from the TtsPlayer, then binds listeners. Each speed or voice change
 * stops, reconfigures, prepares and restarts the player through applyPlaybackSettings. Three flags
 * record which panel is up: a tap shows the main panel and pauses playback, and a later tap hides
 * whichever panel is up and resumes. Timer choices store an end time or a marker string on the
 * player, and a one-second Timer posts to a handler that redraws the remaining time.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.TTSTimeItem;
import com.jaltelio.QDReader.component.event.SyncEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.tts.TtsPlayer;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.abslistview.QDListView;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener for its own area and most buttons, so onClick dispatches
 * on the clicked view's id.
 */
public class QDReaderTTSPlayMenu extends LinearLayout implements View.OnClickListener {
    private TtsPlayer ttsPlayer;
    private Activity activity;
    private Animation menuEnterAnim;
    private Animation menuExitAnim;
    private LayoutInflater layoutInflater;
    private RelativeLayout menuView;
    private RelativeLayout rootLayout;
    private LinearLayout mainMenuLayout;
    private LinearLayout ttsMenuLayout;
    private View stopButton;
    private TextView speedDownButton;
    private TextView speedText;
    private TextView speedUpButton;
    private SeekBar speedSeekBar;
    private ImageView timeArrow;
    private Animation voicerEnterAnim;
    private Animation voicerExitAnim;
    private LinearLayout closeTimeLayout;
    private TextView closeTimeText;
    private View timeBackButton;
    private LinearLayout timeRoot ;
    private LinearLayout timeLayout;
    private QDListView timeListView;
    private String[] timeTexts;
    /**
     * Position of the chosen row in the timer list, or -1 when none is chosen; refreshCloseTime
     * only shows a countdown or marker label when this is not -1.
     */
    private int selectedTimeIndex = -1;
    private Animation timeEnterAnim;
    private Animation timeExitAnim;
    private boolean mainMenuShown = false;
    /**
     * Minutes per timer-list position; only positions 1 to 4 read from it, while positions 0, 5
     * and 6 take other paths in the item click handler.
     */
    private int[] timeMenuValue = new int[] { 0, 15, 30, 60, 90, 0, 0 };
    private Timer countdownTimer;
    private LinearLayout voicerLayout;
    private LinearLayout voicerListLayout;
    private LinearLayout voicerRoot;
    /**
     * Ten player speeds indexed by seek bar progress 0 to 9; the label shows the index plus one,
     * e.g. progress 8 maps to speed 13 and label "9".
     */
    private ArrayList<Integer> speedValueList = new ArrayList<Integer>();
    /**
     * Either the stop time as epoch milliseconds in string form, or one of the marker strings
     * "1000000" and "1000001" that refreshCloseTime treats as chapter-based stops.
     */
    private String timeEndMillis;
    private TimeAdapter timeAdapter;
    /**
     * Gates timer positions 5 and 6, and picks play over playCurrent when playback is restarted.
     */
    private boolean chapterTimeEnabled;
    /**
     * Receives what == 1 from the countdown TimerTask, so the label redraw goes through this
     * handler rather than running on the Timer's own background thread.
     */
    private UiHandler timerHandler = new UiHandler(null) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1)
                QDReaderTTSPlayMenu.this.refreshCloseTime();
        }
    };
    private long bookId;
    private boolean voicerMenuShown;
    private boolean timeMenuShown;
    private AutoTrackerPopupWindow popupWindow;
    private QDRecyclerView speakerRecyclerView;
    /**
     * One entry per string in the timer array, all tagged with the same bookId; TimeAdapter
     * renders this list.
     */
    private ArrayList<TTSTimeItem> timeItems = new ArrayList<>();
    private PlayMenuCallBack playMenuCallBack;

    /**
     * initView runs before bindListeners, so the setProgress call made while building the view
     * reaches no seek listener and does not restart playback.
     */
    public QDReaderTTSPlayMenu(Activity activity, TtsPlayer ttsPlayer, long bookId, boolean chapterTimeEnabled) {
        super(activity);
        this.activity = activity;
        this.bookId = bookId;
        this.ttsPlayer = ttsPlayer;
        this.chapterTimeEnabled = chapterTimeEnabled;
        initView();
        bindListeners();
    }

    /**
     * Only calls the superclass; the layout is not inflated and no listeners are bound on this
     * path.
     */
    public QDReaderTTSPlayMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void initView() {
        // Lets the view take focus in touch mode, which the requestFocus call in showMainMenu
        // relies on.
        setFocusableInTouchMode(true);
        setOrientation(LinearLayout.VERTICAL);
        timeTexts = activity.getResources().getStringArray(R.array.read_tts_time_array);
        for (int i = 0; i < timeTexts.length; i++) {
            timeItems.add(new TTSTimeItem(timeTexts[i], bookId));
        }
        layoutInflater = AutoTrackerLayoutInflater.from(activity);
        menuEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_bottom_enter);
        menuExitAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_bottom_exit);
        timeEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_in_right);
        timeExitAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_out_right);
        voicerEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_in_right);
        voicerExitAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_out_right);
        speedValueList.add(2);
        speedValueList.add(3);
        speedValueList.add(4);
        speedValueList.add(5);
        speedValueList.add(6);
        speedValueList.add(7);
        speedValueList.add(8);
        speedValueList.add(10);
        speedValueList.add(13);
        speedValueList.add(15);
        menuView = (RelativeLayout) layoutInflater.inflate(R.layout.reader_tts_menu_layout,
                (ViewGroup) null);
        rootLayout = (RelativeLayout) menuView.findViewById(R.id.layoutRoot);
        this.ttsMenuLayout = (LinearLayout) menuView.findViewById(R.id.layoutTTSMenu);
        speedText = (TextView) menuView.findViewById(R.id.tts_menu_top_speedProcess);
        // Maps the player's current speed to a seek index, e.g. speed 5 gives index 3 and label
        // "4".
        int speedIndex = speedValueList.indexOf(ttsPlayer.getSpeed());
        speedText.setText(String.valueOf(speedIndex + 1));
        speedUpButton = (TextView) menuView.findViewById(R.id.speed_up_btn);
        speedDownButton = (TextView) menuView.findViewById(R.id.speed_down_btn);
        speedSeekBar = (SeekBar) menuView.findViewById(R.id.speed_seek);
        speedSeekBar.setProgress(speedIndex);

        stopButton = menuView.findViewById(R.id.btnTTSStop);
        timeArrow = (ImageView) menuView.findViewById(R.id.tts_arrow);
        timeRoot = (LinearLayout) menuView.findViewById(R.id.layoutTTSMenuTimeRoot);
        timeLayout = (LinearLayout) menuView.findViewById(R.id.layoutTTSMenuTime);
        mainMenuLayout = (LinearLayout) menuView.findViewById(R.id.tts_menu_main);
        voicerLayout = (LinearLayout) menuView.findViewById(R.id.layoutVoicer);

        closeTimeLayout = (LinearLayout) menuView.findViewById(R.id.layoutCloseTime);
        closeTimeText = (TextView) menuView.findViewById(R.id.txvTTSCloseTime);
        timeBackButton = menuView.findViewById(R.id.layoutTTSMenuTimeBack);
        timeListView = (QDListView) menuView.findViewById(R.id.lstTTSMenuTime);
        timeAdapter = new TimeAdapter();
        timeListView.setAdapter(timeAdapter);
        voicerRoot = (LinearLayout) menuView.findViewById(R.id.layoutTTSMenuVoicerRoot);
        voicerListLayout = (LinearLayout) menuView.findViewById(R.id.layoutTTSMenuVoicer);
        speakerRecyclerView = (QDRecyclerView) menuView.findViewById(R.id.rv_tts_menu_speaker);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        speakerRecyclerView.setLayoutManager(linearLayoutManager);
        speakerRecyclerView.setAdapter(new SpeakerAdapter(getContext(), buildSpeakerList()));

        // 根据播放速度调整speedText边距
        setTTSSpeedMargin(speedIndex);


        // 横屏模式下适配刘海屏手机
        int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
        // Uses the second element of getNotchSize as left padding for both the main and timer
        // panels, and changes nothing when the size array is null.
        if (DeviceUtil.isNotchScreen(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int[] notchSize = DeviceUtil.getNotchSize(activity);
            if (notchSize != null) {
                int notchWidth = notchSize[1];
                this.ttsMenuLayout.setPadding(notchWidth, 0, 0, 0);
                timeLayout.setPadding(notchWidth, 0, 0, 0);
            }
        }

        // The inflated layout fills the width and takes only the height it needs.
        addView(menuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // selectedTimeIndex is still -1 here, so this always takes the placeholder branch of
        // refreshCloseTime.
        refreshCloseTime();

        // The main panel starts hidden; the first tap on this view reaches the toggle branch of
        // onClick and shows it.
        mainMenuLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Tags the stop button and the timer entry in the popup for exposure tracking under column
     * "ttsmenu" with the book id; does nothing before setPopWin has been called.
     */
    public void reportMenuExposure() {
        if (popupWindow != null) {
            SingleTrackerItem stopTrackerItem = new SingleTrackerItem(String.valueOf(bookId));
            stopTrackerItem.setCol("ttsmenu");
            popupWindow.withIds(new int[]{R.id.btnTTSStop,
                            R.id.layoutCloseTime},
                    stopTrackerItem);
        }
    }

    /**
     * Builds the eight voice presets as voiceId/speedId string pairs with display names, then
     * marks the one matching the player's current pair.
     */
    private ArrayList<SpeakerItem> buildSpeakerList() {
        ArrayList<SpeakerItem> list = new ArrayList<>();
        list.add(new SpeakerItem("3", "5", getContext().getString(R.string.read_tts_qinggannan), false));
        list.add(new SpeakerItem("3", "3", getContext().getString(R.string.read_tts_wuxianan), false));
        list.add(new SpeakerItem("4", "4", getContext().getString(R.string.read_tts_ruanmengniang), false));
        list.add(new SpeakerItem("4", "7", getContext().getString(R.string.read_tts_luolimei), false));
        list.add(new SpeakerItem("0", "5", getContext().getString(R.string.read_tts_qingniannv), false));
        list.add(new SpeakerItem("0", "3", getContext().getString(R.string.read_tts_zhixingnv), false));
        list.add(new SpeakerItem("1", "7", getContext().getString(R.string.read_tts_qingniannan), false));
        list.add(new SpeakerItem("1", "5", getContext().getString(R.string.read_tts_chengshunan), false));

        String selectedVoiceId = ttsPlayer.getVoiceId();
        String selectedSpeedId = ttsPlayer.getSpeedId();
        // The eight pairs are all distinct, so at most one item ends up selected; none is selected
        // if the player's pair is not in the list.
        for (SpeakerItem item : list) {
            if (item.voiceId.equals(selectedVoiceId) && item.speedId.equals(selectedSpeedId)) {
                item.selected = true;
            }
        }
        return list;
    }

    /**
     * Swaps the thumb and track drawables between the night and day variants; a null seek bar is
     * ignored.
     */
    private void setSeekBarTheme(SeekBar seekBar, boolean isNight) {
        if (seekBar != null) {
            Drawable thumb;
            if (isNight) {
                thumb = ContextCompat.getDrawable(getContext(), R.drawable.v641_read_menu_seekbar_thumb_night);
            } else {
                thumb = ContextCompat.getDrawable(getContext(), R.drawable.v641_read_menu_seekbar_thumb);
            }
            Drawable progressDrawable;
            if (isNight) {
                progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.v641_read_menu_progressbar_bg_night);
            } else {
                progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.v641_read_menu_progressbar_bg);
            }
            seekBar.setProgressDrawable(progressDrawable);
            seekBar.setThumb(thumb);
        }
    }

    /**
     * Lets the host keep the main-panel flag in sync, which the toggle branch of onClick and
     * isAnyMenuShown read.
     */
    public void setMainMenuShow(boolean isMainMenuShow) {
        this.mainMenuShown = isMainMenuShow;
    }

    private void bindListeners() {
        // Subscribes handleTTSNotificationEvent on the event bus; unregisterBus removes this
        // registration.
        BusProvider.getInstance().register(this);
        // Taps on this view itself carry no matched id, so they fall through to the show/hide
        // branch of onClick.
        setOnClickListener(this);
        speedUpButton.setOnClickListener(this);
        speedDownButton.setOnClickListener(this);
        ttsMenuLayout.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        timeBackButton.setOnClickListener(this);
        closeTimeLayout.setOnClickListener(this);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Runs whenever progress changes, whatever fromUser is; it saves the mapped speed,
            // updates the label, restarts playback at that speed and moves the label over the
            // thumb.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int speed = speedValueList.get(progress);
                ttsPlayer.saveSpeed(speed);
                String speedText = String.valueOf(progress + 1);
                QDReaderTTSPlayMenu.this.speedText.setText(speedText);
                applyPlaybackSettings(speed, "", "");
                setTTSSpeedMarginSeek(progress);

                String pageKey = activity.getClass().getSimpleName();
                AutoTracker.trackClick(pageKey, "seekSpeed", speedText, "15",
                        "ttsmenu", null);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Resumes playback once the user lets go of the thumb.
            public void onStopTrackingTouch(SeekBar seekBar) {
                ttsPlayer.resume();
            }
        });
        speedSeekBar.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes the touch, so the seek bar ignores drags until the player
            // reports it is initialized.
            public boolean onTouch(View v, MotionEvent event) {
                return !ttsPlayer.isInitialized();
            }
        });
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any running countdown first, so a new choice never leaves an older Timer
                // still posting ticks.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                // Positions 5 and 6 are the chapter-based stops; when chapter timing is off, they
                // only show a toast and the selection stays unchanged.
                if ((position == 5
                        || position == 6) && !chapterTimeEnabled) {
                    QDToast.show(getContext(), getContext().getString(R.string.disable_tts_time),
                            0);
                } else {
                    selectedTimeIndex = position;
                    // Positions 1 to 4 clear any chapter count and start a countdown, e.g.
                    // position 2 gives 30 minutes.
                    if (selectedTimeIndex > 0 && selectedTimeIndex < 5) {
                        ttsPlayer.setCloseChapterCount(0);
                        startCountdown(timeMenuValue[selectedTimeIndex]);
                    } else if (selectedTimeIndex == 0) {
                        // Position 0 clears the selection back to -1 and stores an end time
                        // through setTimeToChapterEnd.
                        selectedTimeIndex = -1;
                        ttsPlayer.setCloseChapterCount(0);
                        setTimeToChapterEnd();
                    } else if (selectedTimeIndex == 5) {
                        // Positions 5 and 6 set a chapter count of 1 or 10 and store a marker
                        // string in place of a time, which refreshCloseTime maps to fixed labels.
                        ttsPlayer.setCloseChapterCount(1);
                        ttsPlayer.resume();
                        ttsPlayer.setCloseTime("1000000");
                    } else if (selectedTimeIndex == 6) {
                        ttsPlayer.setCloseChapterCount(10);
                        ttsPlayer.resume();
                        ttsPlayer.setCloseTime("1000001");
                    }
                    // Returns to the main panel, which also refreshes the close-time label, then
                    // redraws the list arrows for the new selection.
                    toggleTimeMenu(true);
                    timeAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * The seek bar has no width before layout, so positioning waits for the first global layout
     * pass and then removes its own listener so it runs once.
     */
    private void setTTSSpeedMargin(final int progress) {
        speedSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setTTSSpeedMarginSeek(progress);
                        speedSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * The track width (seek width minus both paddings) is split into 9 steps for indices 0 to 9.
     * For example, width 500 and paddings of 20 give 460 / 9 ≈ 51.1 per step, so progress 3 gives
     * ≈ 153.3. Adding a 40-wide minus button and 20 padding, then taking away half of a 30-wide
     * label, gives a left margin of 198.
     */
    private void setTTSSpeedMarginSeek(int progress) {
        double margin =
                ((double) (speedSeekBar.getWidth() - speedSeekBar.getPaddingLeft() - speedSeekBar.getPaddingRight()) / 9) * progress;
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(speedText.getLayoutParams().width, speedText.getLayoutParams().height);
        layoutParams.leftMargin =
                (int) (margin + (double) speedDownButton.getWidth() + (double) speedSeekBar.getPaddingLeft() - speedText.getWidth() / 2);
        speedText.setLayoutParams(layoutParams);
    }

    /**
     * StateListDrawable matches the first state set that fits. The first entry, with none of
     * focused, selected or pressed, gets the default shape, and every focused, selected or pressed
     * combination gets the recoloured pressed shape.
     */
    private void setTextBgDrawable(TextView textView) {
        GradientDrawable pressedShape =
                (GradientDrawable) this.getResources().getDrawable(R.drawable.readmenu_tts_stop_bg_selected_shape);
        pressedShape.setColor(ContextCompat.getColor(this.getContext(), R.color.readmenu_toolbar_press_color));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {-android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed},
                this.getResources().getDrawable(R.drawable.readmenu_tts_stop_bg_shape)); // default
        bg.addState(new int[] {-android.R.attr.state_focused, android.R.attr.state_selected,
                        -android.R.attr.state_pressed},
                pressedShape);
        bg.addState(new int[] {android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed},
                pressedShape);
        bg.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_selected,
                        -android.R.attr.state_pressed},
                pressedShape);
        bg.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_pressed},
                pressedShape);
        bg.addState(new int[] {android.R.attr.state_pressed}, pressedShape);
        textView.setBackgroundDrawable(bg);
    }

    /**
     * Speed buttons act only once the player is initialized, and they step the seek index by one
     * within 0 to 9.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.speed_up_btn) {
            if (ttsPlayer.isInitialized()) {
                int index = speedSeekBar.getProgress();
                // Index 9 is the last entry of speedValueList, so the up step stops there.
                if (index < 9) {
                    ++index;
                    int speed = speedValueList.get(index);
                    ttsPlayer.saveSpeed(speed);
                    speedSeekBar.setProgress(index);
                    speedText.setText(String.valueOf(index + 1));
                    applyPlaybackSettings(speed, "", "");
                }
            }
        } else if (id == R.id.speed_down_btn) {
            if (ttsPlayer.isInitialized()) {
                int index = speedSeekBar.getProgress();
                if (index > 0) {
                    --index;
                    int speed = speedValueList.get(index);
                    ttsPlayer.saveSpeed(speed);
                    speedSeekBar.setProgress(index);
                    speedText.setText(String.valueOf(index + 1));
                    applyPlaybackSettings(speed, "", "");
                }
            }
        } else if (id == R.id.btnTTSStop) {
            // Hands stopping to the host through the callback, then clears the timer selection and
            // all three panel flags.
            playMenuCallBack.onStopRequested(true);
            selectedTimeIndex = -1;
            mainMenuShown = false;
            timeMenuShown = false;
            voicerMenuShown = false;
        } else if (id == R.id.layoutTTSMenu) {
            //do nothing
        } else if (id == R.id.layoutTTSMenuVoicerBack) {
            // Closes the voice panel with a slide and brings the main panel back.
            toggleVoicerMenu(true);
        } else if (id == R.id.layoutCloseTime) {
            showTimeMenu();
        } else if (id == R.id.layoutTTSMenuTimeBack) {
            toggleTimeMenu(true);
        } else if (!this.mainMenuShown && !voicerMenuShown && !timeMenuShown) {
            // Any other id, including taps on this view, shows the main panel only when no panel
            // is up; otherwise hideMainMenu closes whichever panel is showing.
            this.showMainMenu();
        } else {
            this.hideMainMenu();
        }
    }

    /**
     * Playback is stopped before reconfiguring and prepared again afterwards. A speed of -1 keeps
     * the current speed, and empty voice or speed ids keep the current voice, so speed changes
     * pass empty ids and voice changes pass -1.
     */
    private void applyPlaybackSettings(int speed, String voiceId, String speedId) {
        ttsPlayer.stop();
        if (speed != -1) {
            ttsPlayer.setSpeed(speed);
        }
        if (!TextUtils.isEmpty(voiceId) && !TextUtils.isEmpty(speedId)) {
            ttsPlayer.setVoice(voiceId, speedId);
        }
        ttsPlayer.prepare();
        if (chapterTimeEnabled) {
            ttsPlayer.play();
        } else {
            ttsPlayer.playCurrent();
        }
    }

    /**
     * With animation, slides the voice panel out to the right and slides the main panel in from
     * the left; without animation, only drops the voice panel out downward.
     */
    private void toggleVoicerMenu(boolean isAnim) {
        this.voicerMenuShown = false;
        if (isAnim) {
            voicerExitAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_out_right);
            voicerRoot.setVisibility(View.INVISIBLE);
            voicerRoot.startAnimation(voicerExitAnim);

            this.mainMenuShown = true;
            menuEnterAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_in_left);
            this.mainMenuLayout.setVisibility(View.VISIBLE);
            this.mainMenuLayout.startAnimation(menuEnterAnim);
        } else {
            voicerExitAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_bottom_exit);
            voicerRoot.setVisibility(View.INVISIBLE);
            voicerRoot.startAnimation(voicerExitAnim);
        }
    }

    /**
     * Slides the main panel out to the left and the timer panel in from the right, moving the
     * shown flag from main to time.
     */
    private void showTimeMenu() {
        this.timeMenuShown = true;
        this.mainMenuShown = false;

        menuExitAnim =
                AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_out_left);
        menuExitAnim.setAnimationListener(null);
        mainMenuLayout.setVisibility(View.INVISIBLE);
        mainMenuLayout.startAnimation(menuExitAnim);

        timeMenuShown = true;
        timeRoot.setVisibility(View.VISIBLE);
        timeRoot.startAnimation(timeEnterAnim);
    }

    /**
     * With animation, redraws the close-time label, slides the timer panel out and brings the main
     * panel back. Without animation, only drops the timer panel out downward and leaves the main
     * panel hidden.
     */
    private void toggleTimeMenu(boolean isAnim) {
        timeMenuShown = false;
        if (isAnim) {
            refreshCloseTime();
            timeExitAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_out_right);
            timeRoot.setVisibility(View.INVISIBLE);
            timeRoot.startAnimation(timeExitAnim);

            mainMenuShown = true;
            menuEnterAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_slide_in_left);
            mainMenuLayout.setVisibility(View.VISIBLE);
            mainMenuLayout.startAnimation(menuEnterAnim);
        } else {
            timeExitAnim =
                    AnimationUtils.loadAnimation(activity, R.anim.reader_menu_bottom_exit);
            timeRoot.setVisibility(View.INVISIBLE);
            timeRoot.startAnimation(timeExitAnim);
        }
    }

    /**
     * Showing the main panel pauses playback and requests focus, and records an impression for the
     * book under "ttsmenu".
     */
    public void showMainMenu() {
        if (isLollipopOrLater() && isNightMode()) {
            SystemUiHelper.setStatusBarMode(activity, true);
        }
        mainMenuShown = true;
        // A brightness mode of 1 selects the night drawables for the speed bar.
        setSeekBarTheme(speedSeekBar, QDReaderUserSetting.getInstance().getBrightnessMode() == 1);
        menuEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.reader_menu_bottom_enter);
        mainMenuLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.startAnimation(menuEnterAnim);
        ttsPlayer.pause();
        requestFocus();
        AutoTracker.trackImpression(activity.getClass().getSimpleName(), String.valueOf(bookId),
                "1",
                null, null, "ttsmenu", null);
    }

    /**
     * Closes whichever panel is up, voice first, then time, else main, and resumes playback in
     * each case.
     */
    private void hideMainMenu() {
        if (isLollipopOrLater() && isNightMode()) {
            SystemUiHelper.setFullScreenView(activity.getWindow().getDecorView(), true);
        }
        if (voicerMenuShown) {
            this.toggleVoicerMenu(false);
            this.ttsPlayer.resume();
        } else if (this.timeMenuShown) {
            this.toggleTimeMenu(false);
            this.ttsPlayer.resume();
        } else {
            this.mainMenuShown = false;
            this.menuExitAnim = AnimationUtils.loadAnimation(this.activity, R.anim.reader_menu_bottom_exit);
            this.mainMenuLayout.setVisibility(View.INVISIBLE);
            this.mainMenuLayout.startAnimation(this.menuExitAnim);
            this.ttsPlayer.resume();
        }

    }

    /**
     * Key code 82 while the popup is showing dismisses it, clears the voice and time flags, and
     * consumes the event; any other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == 82 && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.timeMenuShown = false;
            this.voicerMenuShown = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Called once per second from the countdown and when panels close. It picks one of four looks:
     * a marker label, a running mm:ss countdown, an expired "00:00", or the placeholder when
     * nothing is chosen or no time is stored.
     */
    public void refreshCloseTime() {
        timeEndMillis = ttsPlayer.getCloseTime();
        long currentTimeMillis = System.currentTimeMillis();
        if (timeEndMillis != null && selectedTimeIndex != -1) {
            // The two marker strings stored for positions 5 and 6 show fixed chapter labels in
            // place of a countdown.
            if (timeEndMillis.equals("1000000")) {
                closeTimeLayout.setBackgroundResource(R.drawable.qdreader_tts_btn_bg_red);
                timeArrow.setBackgroundResource(R.drawable.v7_ic_youjiantou_more_hongse);
                closeTimeText.setTextColor(Color.parseColor("#ED424B"));
                closeTimeText.setText(getContext().getString(R.string.read_tts_time_chapter_time));
            } else if (timeEndMillis.equals("1000001")) {
                closeTimeLayout.setBackgroundResource(R.drawable.qdreader_tts_btn_bg_red);
                timeArrow.setBackgroundResource(R.drawable.v7_ic_youjiantou_more_hongse);
                closeTimeText.setTextColor(Color.parseColor("#ED424B"));
                closeTimeText.setText(getContext().getString(R.string.read_tts_time_10_chapter_time));
            } else {
                long endTime;
                // An empty stored value is treated as ending now, which gives zero remaining time
                // and the expired "00:00" look.
                if (!TextUtils.isEmpty(timeEndMillis)) {
                    endTime = Long.parseLong(timeEndMillis);
                } else {
                    endTime = currentTimeMillis;
                }
                long remaining = endTime - currentTimeMillis;
                if (remaining > 0) {
                    // Whole minutes and the leftover seconds, e.g. 125000 ms gives 2 minutes and
                    // floor(125 % 60) = 5 seconds, shown as "02:05".
                    int minutes = (int) Math.floor((float) remaining / 60000.0F);
                    int seconds = (int) Math.floor(remaining / 1000.0F % 60.0F);
                    String minStr = String.valueOf(minutes);
                    String secStr = String.valueOf(seconds);
                    String timeStr = "" + padTwoDigits(minStr) + ":" + padTwoDigits(secStr) + "";
                    closeTimeLayout.setBackgroundResource(R.drawable.qdreader_tts_btn_bg_red);
                    timeArrow.setBackgroundResource(R.drawable.v7_ic_youjiantou_more_hongse);
                    closeTimeText.setTextColor(Color.parseColor("#ED424B"));
                    closeTimeText.setText(timeStr);
                } else {
                    closeTimeLayout.setBackgroundResource(R.drawable.qdreader_tts_btn_bg);
                    timeArrow.setBackgroundResource(R.drawable.v7_ic_youjiantou_more_heise);
                    closeTimeText.setTextColor(Color.parseColor("#838A96"));
                    closeTimeText.setText("00:00");
                }
                // Writes the parsed or substituted end time back to the player, so an empty value
                // is replaced by the current time.
                timeEndMillis = String.valueOf(endTime);
                ttsPlayer.setCloseTime(timeEndMillis);
            }
        } else {
            closeTimeLayout.setBackgroundResource(R.drawable.qdreader_tts_btn_bg);
            timeArrow.setBackgroundResource(R.drawable.v7_ic_youjiantou_more_heise);
            closeTimeText.setTextColor(Color.parseColor("#838A96"));
            closeTimeText.setText(getContext().getString(R.string.tts_show_time));
        }
    }

    /**
     * Pads only single-character strings, e.g. "5" becomes "05" while "12" and "123" stay
     * unchanged.
     */
    private String padTwoDigits(String str) {
        return str.length() == 1 ? "0" + str : str;
    }

    /**
     * Stores now plus the chosen minutes as the end time, e.g. 30 minutes adds 1,800,000 ms, then
     * resumes playback and starts one-second redraw ticks.
     */
    private void startCountdown(int minutes) {
        timeEndMillis = String.valueOf(Long.valueOf(System.currentTimeMillis()) + ((long) (minutes * 60
                * 1000)));
        ttsPlayer.setCloseTime(timeEndMillis);
        ttsPlayer.resume();

        if (countdownTimer == null) {
            // A daemon Timer, so its thread does not keep the process alive on its own.
            countdownTimer = new Timer(true);
        }
        // The first tick comes after one second and then every second; each tick only posts
        // message 1 to timerHandler.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        }, 1000L, 1000L);
    }

    /**
     * Stores now plus a fixed offset as the end time. Because selectedTimeIndex is -1 on this
     * path, refreshCloseTime shows the placeholder label and no countdown.
     */
    private void setTimeToChapterEnd() {
        timeEndMillis =
                String.valueOf(System.currentTimeMillis() + 1039228928L);
        ttsPlayer.setCloseTime(timeEndMillis);
    }

    /**
     * True while any of the main, voice or timer panels is marked shown.
     */
    public boolean isAnyMenuShown() {
        return mainMenuShown || voicerMenuShown || timeMenuShown;
    }

    /**
     * Reads the full-screen setting and tests it against 1; the status bar and full-screen calls
     * are made only when this and the API check both pass.
     */
    protected boolean isNightMode() {
        return QDReaderUserSetting.getInstance().getFullScreen() == 1;
    }

    /**
     * API level 21 or higher.
     */
    protected boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * The popup used for exposure tracking and by onKeyDown.
     */
    public void setPopWin(AutoTrackerPopupWindow window) {
        this.popupWindow = window;
    }

    public RelativeLayout getLayoutRoot() {
        return rootLayout;
    }

    /**
     * Cancels the countdown and drops any already-posted tick messages, so no label redraw runs
     * after this call.
     */
    public void cancelTimers() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Any exception from unregistering is printed and not rethrown.
     */
    public void unregisterBus() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setPlayMenuCallBack(PlayMenuCallBack playMenuCallBack) {
        this.playMenuCallBack = playMenuCallBack;
    }

    /**
     * Only event type 109 is handled: it clears the timer selection, redraws the list and resets
     * all three panel flags; other types are ignored.
     */
    @Subscribe
    public void handleTTSNotificationEvent(SyncEvent syncEvent) {
        switch (syncEvent.getType()) {
            case 109:
                selectedTimeIndex = -1;
                timeAdapter.notifyDataSetChanged();
                mainMenuShown = false;
                timeMenuShown = false;
                voicerMenuShown = false;
                break;
        }
    }

    /**
     * onStopRequested receives true when the stop button is pressed.
     */
    public interface PlayMenuCallBack {
        void onStopRequested(boolean stop);
    }

    /**
     * Renders timeItems as rows with a title, a selection arrow and a divider, reading
     * selectedTimeIndex for the arrow.
     */
    private class TimeAdapter extends BaseAdapter {
        public int getCount() {
            return timeItems.size();
        }

        public Object getItem(int position) {
            return getTimeItem(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TimeViewHolder timeViewHolder;
            // Rows are inflated once and their child views are cached in the tag, so recycled rows
            // skip the lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.readmenu_tts_time_listitem_layout,
                        viewGroup, false);
                timeViewHolder = new TimeViewHolder();
                timeViewHolder.timeText = (TextView) convertView.findViewById(R.id.txvTime);
                timeViewHolder.timeArrowView = (ImageView) convertView.findViewById(R.id.imgTimeArrow);
                timeViewHolder.divider = convertView.findViewById(R.id.viewLine);
                convertView.setTag(timeViewHolder);
            } else {
                timeViewHolder = (TimeViewHolder) convertView.getTag();
            }
            timeViewHolder.timeText
                    .setText(getTimeItem(position).title);
            // The arrow shows on the selected row, and also on row 0 when nothing is selected
            // (-1), so row 0 is marked whenever no timer is active.
            if (selectedTimeIndex == position) {
                timeViewHolder.timeArrowView.setVisibility(View.VISIBLE);
            } else {
                if (position == 0) {
                    if (selectedTimeIndex == -1) {
                        timeViewHolder.timeArrowView.setVisibility(View.VISIBLE);
                    } else {
                        timeViewHolder.timeArrowView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    timeViewHolder.timeArrowView.setVisibility(View.INVISIBLE);
                }
            }
            // Every row but the last shows a divider.
            timeViewHolder.divider.setVisibility(position < timeTexts.length - 1 ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        public TTSTimeItem getTimeItem(int index) {
            return timeItems.get(index);
        }
    }

    private static class TimeViewHolder {
        TextView timeText;
        ImageView timeArrowView;
        View divider;
    }

    /**
     * One voice preset: the id pair passed to the player, its label, and whether it is the current
     * choice.
     */
    public class SpeakerItem {
        public String voiceId;
        public String speedId;
        public String displayName;
        public boolean selected;

        public SpeakerItem(String voiceId, String speedId, String displayName, boolean selected) {
            this.voiceId = voiceId;
            this.speedId = speedId;
            this.displayName = displayName;
            this.selected = selected;
        }
    }

    /**
     * Draws the voice presets as buttons, red when selected and grey otherwise, and applies a
     * preset on tap.
     */
    private class SpeakerAdapter extends BaseRecyclerAdapter {

        private ArrayList<SpeakerItem> speakers;

        public SpeakerAdapter(Context context, ArrayList<SpeakerItem> speakers) {
            super(context);
            this.speakers = speakers;
        }

        @Override
        public Object getItem(int position) {
            return getSpeaker(position);
        }

        @Override
        protected int getContentItemCount() {
            // Treats a null list as empty.
            return speakers == null ? 0 : speakers.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(QDReaderTTSPlayMenu.this.getContext()).inflate(R.layout.qdreader_tts_menu_speaker_item, parent,
                            false);
            return new SpeakerViewHolder(itemView);
        }

        @Override
        protected void onBindContentItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
            speakerViewHolder.speakerText.setText(speakers.get(position).displayName);
            if (speakers.get(position).selected) {
                speakerViewHolder.speakerText.setBackgroundResource(R.drawable.qdreader_tts_btn_bg_red);
                speakerViewHolder.speakerText.setTextColor(Color.parseColor("#ED424B"));
            } else {
                speakerViewHolder.speakerText.setBackgroundResource(R.drawable.qdreader_tts_btn_bg);
                speakerViewHolder.speakerText.setTextColor(Color.parseColor("#838A96"));
            }
            speakerViewHolder.speakerLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (ttsPlayer.isInitialized()) {
                        // Reads the holder's current adapter position at click time, because the
                        // bound position may be out of date; the range check rejects a negative
                        // (no position) result.
                        int position = ((SpeakerViewHolder) holder).getAdapterPosition();
                        if (position >= 0 && position < speakers.size()) {
                            QDReaderTTSPlayMenu.SpeakerItem speaker = getSpeaker(position);
                            if (speaker != null) {
                                // Saves the preset's ids before restarting playback with them,
                                // keeping the current speed by passing -1.
                                ttsPlayer.saveVoiceId(speaker.voiceId);
                                ttsPlayer.saveSpeedId(speaker.speedId);
                                applyPlaybackSettings(-1,
                                        speaker.voiceId, speaker.speedId);

                                // Marks only the tapped preset as selected, then redraws every
                                // row.
                                for (int i = 0; i < speakers.size(); i++) {
                                    if (getSpeaker(i) != null) {
                                        getSpeaker(i).selected = i == position;
                                    }
                                }
                                notifyDataSetChanged();

                                String pageKey = activity.getClass().getSimpleName();
                                AutoTracker.trackClick(pageKey, "layoutSpeaker", speaker.displayName, "15",
                                        "ttsmenu", null);
                            }
                        }
                    }
                }
            });
        }

        public SpeakerItem getSpeaker(int position) {
            // Returns null when there is no list; an index out of range still throws from
            // ArrayList.
            return speakers == null ? null : speakers.get(position);
        }
    }

    public class SpeakerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout speakerLayout;
        public TextView speakerText;

        /**
         * Looks up the clickable row container and the label within the inflated speaker item.
         */
        public SpeakerViewHolder(View itemView) {
            super(itemView);
            speakerLayout = (LinearLayout) itemView.findViewById(R.id.layoutSpeaker);
            speakerText = (TextView) itemView.findViewById(R.id.txvTTSSpeaker);
        }
    }
}
