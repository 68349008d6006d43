/*
 * Shows the reader's settings screen: it binds the radio groups, switches and read-area tiles,
 * fills them from the QDReaderUserSetting singleton, and writes each user change straight back to
 * that singleton. Each change is also copied as an extra into one shared result Intent and
 * reported with setResult. Code 1012 is used for layout and display options, and 1013 for the
 * volume key, screen-off time and read area, so the calling reader can reapply them. Views must be
 * bound in showLoadingMore before onNoticeClick fills them. Radio groups use view tags, and
 * switches use isPressed, to tell the screen's own setup apart from user input. Screen-off choices
 * also change this window's keep-screen-on flag or the system screen-off timeout.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.tts.TtsPlayer;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.DeviceUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ChooseBottomListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the three read-area tiles and the screen-off row. The radio
 * groups and switches get anonymous listeners, created in showLoadingMore.
 */
public class QDReaderSettingActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup linePaddingGroup;
    private RadioGroup pagePaddingGroup;
    private RadioButton scrollFlipButton;
    private RadioGroup fontsGroup;
    private RadioGroup pageFlipGroup;
    private SwitchCompat volumeKeySwitch;
    private RelativeLayout screenCloseTimeLayout;
    private TextView screenCloseTimeText;
    private SwitchCompat showChapterCommentSwitch;
    private SwitchCompat singleHandModeSwitch;
    private SwitchCompat screenOrientationSwitch;
    private TextView readArea1View;
    private TextView readArea2View;
    private TextView readArea3View;
    private ImageView readAreaTipView;
    private View readAreaLayout;
    /**
     * Set to false only by onNoticeClick, when the device has no navigation bar. After that, both
     * onNoticeClick and setReadArea draw the third tile with the top-only icon instead of the
     * top-and-bottom one.
     */
    private boolean topAreaKept = true;

    /**
     * One Intent reused for the activity's whole life, so extras from earlier changes stay in it.
     * Each setResult call replaces only the result code, so the last change decides whether the
     * caller sees 1012 or 1013.
     */
    private Intent resultIntent;
    private int checkedFlag;
    /**
     * Labels for the screen-off choices, read from a string array. Positions 0 to 4 stand for
     * stored values 0, 2, 5, 10 and 1, so the array needs at least five entries.
     */
    private String[] wakeLockNames;
    /**
     * Position in wakeLockNames of the current screen-off choice. It is set from the stored value
     * in onNoticeClick, preselected in the dialog and updated on each pick.
     */
    private int wakeLockIndex;
    private QDReaderUserSetting userSetting;
    private TtsPlayer ttsPlayer;
    /**
     * Read from the launching Intent with default true. When false, the scroll page-flip option is
     * hidden and a stored scroll mode is shown as vertical drag.
     */
    private boolean isQDReader;
    /**
     * Read from the launching Intent with default false. When true, showLoadingMore hides the line
     * spacing, simplified/traditional and chapter comment rows.
     */
    private boolean isQDEpubReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.activity_read_setting);
        setTitle(getString(R.string.yuedushezhi));
        // Created before any listener can run, because every change handler puts extras into it.
        resultIntent = new Intent();
        isQDReader = getIntent().getBooleanExtra("isQDReader", true);
        isQDEpubReader = getIntent().getBooleanExtra("isQDEpubReader",false);
        // Order matters here. showLoadingMore assigns every view field and attaches the listeners;
        // onNoticeClick then uses those fields and sets userSetting, which the listeners read when
        // they fire.
        showLoadingMore();
        onNoticeClick();

        final Map<String, Object> params = new HashMap<>();
        // Records a tracking event each time the screen opens.
        UedasUidLoader.track("qd_D52", false);

        withParams(this, params);

        // Tracking parameters for the three switches named below, whose ids match those bound in
        // showLoadingMore; checkedFlag is sent as a string under "isChecked".
        final Map<String, Object> allParams = new HashMap<>();
        allParams.put("isChecked", String.valueOf(checkedFlag));
        withIdParams(parseTrackIds("tbnVolumeKeyPage,tbnShowChapterComment,tbnSingleHandMode"), allParams);
    }

    /**
     * Fills every control from the stored settings. The radio group checks made here fire the
     * listeners already attached, and those listeners save only when the group's tag is not
     * "noInit".
     */
    private void onNoticeClick() {
        userSetting = QDReaderUserSetting.getInstance();
        int linePadding = userSetting.getLineHeight();

        // Stored values 1, 2, 4 and 5 select the matching button. 3 and any other value fall back
        // to the middle button, so a stored 9 shows as button 3 until the user picks another.
        switch (linePadding) {
            case 1:
                linePaddingGroup.check(R.id.rbn_line_padding_1);
                break;
            case 2:
                linePaddingGroup.check(R.id.rbn_line_padding_2);
                break;
            case 4:
                linePaddingGroup.check(R.id.rbn_line_padding_4);
                break;
            case 5:
                linePaddingGroup.check(R.id.rbn_line_padding_5);
                break;
            default:
                linePaddingGroup.check(R.id.rbn_line_padding_3);
                break;
        }
        // The tag is set after the initial check, so every later change passes the listener's
        // "noInit" test and is saved.
        linePaddingGroup.setTag("Inited");


        // Page padding uses a sparse scale: stored 1, 3, 6 and 7 select buttons 1, 2, 4 and 5.
        // Everything else, including the usual middle value 5, selects button 3.
        int pagePadding = userSetting.getReadPadding();
        switch (pagePadding) {
            case 1:
                pagePaddingGroup.check(R.id.rbn_page_padding_1);
                break;
            case 3:
                pagePaddingGroup.check(R.id.rbn_page_padding_2);
                break;
            case 6:
                pagePaddingGroup.check(R.id.rbn_page_padding_4);
                break;
            case 7:
                pagePaddingGroup.check(R.id.rbn_page_padding_5);
                break;
            default:
                pagePaddingGroup.check(R.id.rbn_page_padding_3);
                break;
        }
        pagePaddingGroup.setTag("Inited");


        // The comparison ignores case, so only "1" selects traditional characters; any other
        // value, including null, selects simplified.
        String fontTypeTag = userSetting.getBig5Type();
        if ("1".equalsIgnoreCase(fontTypeTag)) {
            fontsGroup.check(R.id.rbn_fanti);
        } else {
            fontsGroup.check(R.id.rbn_jianti);
        }
        fontsGroup.setTag("Inited");

        // fullScreen and hideNav together encode which of the three read-area tiles is active;
        // setReadArea writes the same pair.
        int fullScreen = userSetting.getFullScreen();
        int hideNav = userSetting.getHideNav();
        Drawable top;
        //无底部导航栏 隐藏中央区域
        if (!ScreenUtil.hasNavigationBar()) {
            readArea2View.setVisibility(View.GONE);
            topAreaKept = false;
        } else {
            readArea2View.setVisibility(View.VISIBLE);
        }
        // Without the middle tile, the third tile is relabelled and given the gray top-only icon.
        // The highlight below may then recolour it red.
        if (!topAreaKept){
            top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_huise);
            readArea3View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            readArea3View.setText(R.string.yueduquyu_baoliudingbu);
            readArea3View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));
        }
        // Decoding: fullScreen 1 with hideNav 1 is tile 1, fullScreen 1 with hideNav 0 is tile 2,
        // and every other pair (for example 0 and 1) falls to tile 3.
        if (fullScreen == 1 && hideNav == 1) {
            top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_moren_hongse);
            readArea1View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            readArea1View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));
        } else if (fullScreen == 1 && hideNav == 0) {
            top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_di_hongse);
            readArea2View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            readArea2View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));
        } else {
            if (!topAreaKept) {
                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_hongse);
            } else {
                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_di_hongse);
            }
            readArea3View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            readArea3View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));
        }

        // Stored 1, 2, 4 and 6 are realistic, horizontal drag, vertical drag and scroll; any other
        // value shows "no effect".
        switch (userSetting.getPageSwitch()) {
            case 1:
                pageFlipGroup.check(R.id.rbn_filp_real);
                break;
            case 2:
                pageFlipGroup.check(R.id.rbn_filp_drag);
                break;
            case 4:
                pageFlipGroup.check(R.id.rbn_filp_drag_vertical);
                break;
            case 6:
                // The scroll button is hidden for other readers, so a stored 6 is shown as
                // vertical drag there.
                if(isQDReader){
                    pageFlipGroup.check(R.id.rbn_filp_scroll);
                }else{
                    pageFlipGroup.check(R.id.rbn_filp_drag_vertical);
                }
                break;
            default:
                pageFlipGroup.check(R.id.rbn_filp_no);
                break;
        }
        pageFlipGroup.setTag("Inited");


        // setChecked here does not save anything back, because the switch listeners act only while
        // the button is pressed.
        if (userSetting.getVolumeKeyPage() == 1) {
            volumeKeySwitch.setChecked(true);
        } else {
            volumeKeySwitch.setChecked(false);
        }

        // Stored values are minutes, except 1, which means keep the screen on and sits last in the
        // list. Any other stored value leaves wakeLockIndex at its previous value, which is 0 on
        // the first fill.
        wakeLockNames = getResources().getStringArray(R.array.read_wakelock_array_jian);
        int lock = QDReaderUserSetting.getInstance().getWakeLock();
        if (lock == 0) {
            wakeLockIndex = 0;
        } else if (lock == 2) {
            wakeLockIndex = 1;
        } else if (lock == 5) {
            wakeLockIndex = 2;
        } else if (lock == 10) {
            wakeLockIndex = 3;
        } else if (lock == 1) {
            wakeLockIndex = 4;
        }
        screenCloseTimeText.setText(wakeLockNames[wakeLockIndex]);

        if (userSetting.getShowChapterComment() == 1) {
            showChapterCommentSwitch.setChecked(true);
        } else {
            showChapterCommentSwitch.setChecked(false);
        }

        if (userSetting.getSingleHandMode() == 1) {
            singleHandModeSwitch.setChecked(true);
        } else {
            singleHandModeSwitch.setChecked(false);
        }

        // A stored orientation of 2 turns the switch on; any other value leaves it off.
        screenOrientationSwitch.setChecked(userSetting.getScreenOrientation() == 2 ? true : false);
        // The read-area tip stays INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (userSetting.getReadAreaTipShow() == 1) {
            readAreaTipView.setVisibility(View.VISIBLE);
        } else {
            readAreaTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds every view field and attaches all listeners. It must run before onNoticeClick, which
     * reads these fields.
     */
    private void showLoadingMore() {
        linePaddingGroup = ((RadioGroup) findViewById(R.id.radioLinePadding));
        pagePaddingGroup = ((RadioGroup) findViewById(R.id.radioPagePadding));
        fontsGroup = ((RadioGroup) findViewById(R.id.radioFonts));
        pageFlipGroup = ((RadioGroup) findViewById(R.id.radioPageFlip));
        scrollFlipButton = (RadioButton) findViewById(R.id.rbn_filp_scroll);
        volumeKeySwitch = (SwitchCompat) findViewById(R.id.tbnVolumeKeyPage);
        screenCloseTimeLayout = (RelativeLayout) findViewById(R.id.layoutScreenCloseTime);
        screenCloseTimeText = (TextView) findViewById(R.id.txvScreenCloseTime);
        showChapterCommentSwitch = (SwitchCompat) findViewById(R.id.tbnShowChapterComment);
        singleHandModeSwitch = (SwitchCompat) findViewById(R.id.tbnSingleHandMode);
        screenOrientationSwitch = (SwitchCompat) findViewById(R.id.tbnScreenOrientation);
        readAreaTipView = (ImageView) findViewById(R.id.ivReadAreaTip);
        readAreaLayout = findViewById(R.id.readAreaLayout);
        readArea1View = (TextView) findViewById(R.id.txvReadArea1);
        readArea2View = (TextView) findViewById(R.id.txvReadArea2);
        readArea3View = (TextView) findViewById(R.id.txvReadArea3);
        readArea1View.setOnClickListener(this);
        readArea2View.setOnClickListener(this);
        readArea3View.setOnClickListener(this);

        // The whole read-area section is removed on devices that DeviceUtils reports as
        // unsupported.
        readAreaLayout.setVisibility(DeviceUtils.isReadAreaUnsupported() ? View.GONE : View.VISIBLE);


        linePaddingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The group must carry a tag before any check fires, because getTag() is called on
                // it. Changes are ignored while the tag equals "noInit".
                if (!radioGroup.getTag().equals("noInit")) {
                    // An id outside the five buttons stores the middle value 3.
                    int linePadding = 3;
                    switch (id) {
                        case R.id.rbn_line_padding_1:
                            linePadding = 1;
                            break;
                        case R.id.rbn_line_padding_2:
                            linePadding = 2;
                            break;
                        case R.id.rbn_line_padding_3:
                            linePadding = 3;
                            break;
                        case R.id.rbn_line_padding_4:
                            linePadding = 4;
                            break;
                        case R.id.rbn_line_padding_5:
                            linePadding = 5;
                            break;
                    }
                    userSetting.setLineHeight(linePadding);
                    // The value is read back from userSetting, so the extra holds what was
                    // actually stored.
                    resultIntent.putExtra("SettingLineHeight", userSetting.getLineHeight());
                    setResult(1012, resultIntent);
                }
            }
        });

        pagePaddingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (!radioGroup.getTag().equals("noInit")) {
                    // Buttons 1 to 5 store 1, 3, 5, 6 and 7, the inverse of onNoticeClick's
                    // mapping. An unknown id stores the middle value 5.
                    int pagePadding = 5;
                    switch (id) {
                        case R.id.rbn_page_padding_1:
                            pagePadding = 1;
                            break;
                        case R.id.rbn_page_padding_2:
                            pagePadding = 3;
                            break;
                        case R.id.rbn_page_padding_3:
                            pagePadding = 5;
                            break;
                        case R.id.rbn_page_padding_4:
                            pagePadding = 6;
                            break;
                        case R.id.rbn_page_padding_5:
                            pagePadding = 7;
                            break;
                    }
                    Logger.e("onCheckedChanged pagePadding:" + pagePadding);
                    userSetting.setReadPadding(pagePadding);
                    resultIntent.putExtra("SettingReadPadding", userSetting.getReadPadding());
                    setResult(1012, resultIntent);
                }
            }
        });

        fontsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (!radioGroup.getTag().equals("noInit")) {
                    if (id == R.id.rbn_fanti) {
                        // Stores "1" for traditional and "0" otherwise, matching the "1" test in
                        // onNoticeClick.
                        userSetting.setBig5("1");
                    } else {
                        userSetting.setBig5("0");
                    }
                    Logger.e("onCheckedChanged setBig5:" + userSetting.getBig5Type());
                    resultIntent.putExtra("SettingBig5", userSetting.getBig5Type());
                    setResult(1012, resultIntent);
                }
            }
        });

        if (!isQDReader) {
            // Hides the scroll option when the caller is not the main reader, so it can't be
            // picked there.
            scrollFlipButton.setVisibility(View.GONE);
        }
        pageFlipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (!radioGroup.getTag().equals("noInit")) {
                    // Stores 0, 1, 2, 4 or 6 and sends a display label alongside. An unknown id
                    // stores 0 with the no-effect label.
                    int pageSwitch = 0;
                    String pageSwitchName = "无翻页效果";
                    switch (id) {
                        case R.id.rbn_filp_no:
                            pageSwitch = 0;
                            pageSwitchName = "无翻页效果";
                            break;
                        case R.id.rbn_filp_real:
                            pageSwitch = 1;
                            pageSwitchName = "仿真翻页";
                            break;
                        case R.id.rbn_filp_drag:
                            pageSwitch = 2;
                            pageSwitchName = "左右拖动";
                            break;
                        case R.id.rbn_filp_drag_vertical:
                            pageSwitch = 4;
                            pageSwitchName = "上下拖动";
                            break;
                        case R.id.rbn_filp_scroll:
                            pageSwitch = 6;
                            pageSwitchName = "滚屏翻页";
                            break;
                    }
                    userSetting.setPageSwitch(pageSwitch);
                    resultIntent.putExtra("SettingPageSwitch", userSetting.getPageSwitch());
                    resultIntent.putExtra("SettingPageSwitchName", pageSwitchName);
                    setResult(1012, resultIntent);
                }
            }
        });

        volumeKeySwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only during a touch, so the setChecked calls in onNoticeClick
                // do not write settings or results. The other switches use the same guard.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        userSetting.setVolumeKeyPage(1);
                    } else {
                        userSetting.setVolumeKeyPage(0);
                    }
                    resultIntent.putExtra("SettingVolumeKey", userSetting.getVolumeKeyPage());
                    // Volume key changes report code 1013, not the 1012 used by the display
                    // options.
                    setResult(1013, resultIntent);
                }
            }
        });

        screenCloseTimeLayout.setOnClickListener(this);

        showChapterCommentSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        userSetting.setShowChapterComment(1);
                    } else {
                        userSetting.setShowChapterComment(0);
                    }
                    // Marks in QDConfig that the user has changed this switch at least once,
                    // whichever way it was set.
                    QDConfig.getInstance().SetSetting("SettingHasSwitchReview", "1");
                    resultIntent.putExtra("SettingShowChapterComment", userSetting.getShowChapterComment());
                    if (isChecked) {
                        UedasUidLoader.track("qd_D55", false);
                    } else {
                        UedasUidLoader.track("qd_D56", false);
                    }
                    setResult(1012, resultIntent);
                }
            }
        });

        // This switch only saves and tracks the change; no extra or result is set. Turning it on
        // also shows the single-hand notice dialog.
        singleHandModeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        userSetting.setSingleHandMode(1);
                        showHeader();
                    } else {
                        userSetting.setSingleHandMode(0);
                    }
                    if (isChecked) {
                        UedasUidLoader.track("qd_D77", false);
                    } else {
                        UedasUidLoader.track("qd_D78", false);
                    }
                }
            }
        });

        screenOrientationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // Checked stores 2 and unchecked stores 1, matching the == 2 test in
                    // onNoticeClick. The caller receives only a boolean flag and must re-read the
                    // setting.
                    userSetting.setScreenOrientation(isChecked ? 2 : 1);
                    resultIntent.putExtra("screenOrientationChange", true);
                    setResult(1012, resultIntent);
                }
            }
        });

        // The EPUB reader hides the rows for line spacing, simplified/traditional and chapter
        // comments, but their listeners stay attached.
        if(isQDEpubReader){
            findViewById(R.id.llLinePadding).setVisibility(View.GONE);
            findViewById(R.id.divideLinePadding).setVisibility(View.GONE);
            findViewById(R.id.rlSimplifiedOrTraditional).setVisibility(View.GONE);
            findViewById(R.id.llChapterComment).setVisibility(View.GONE);
        }
    }

    /**
     * 单手模式提示
     */
    private void showHeader() {
        // Inflated without a parent, because the dialog helper hosts the view.
        final View header = LayoutInflater.from(this).inflate(R.layout.single_hand_mode_notice_layout, null);
        TextView noticeKnownView = (TextView) header.findViewById(R.id.tvKnown);
        final DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.setCanceledOnTouchOutside(true);
        dialogHelper.addCustomViewNoMargins(header);
        // On screens wider than 840 the dialog is shown at a fixed width of 840; narrower screens
        // use the centered layout.
        if (ScreenUtil.getScreenWidth() > 840) {
            dialogHelper.showWithWidth(840);
        } else {
            dialogHelper.showCentered();
        }
        // The "known" button in the inflated notice closes the dialog; touching outside it also
        // cancels it.
        noticeKnownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogHelper != null) dialogHelper.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        // Clears the tip flag on every exit, so the read-area tip is not shown again after this
        // screen. userSetting is null if onNoticeClick never ran.
        if (userSetting != null) {
            userSetting.setReadAreaTipShow(0);
        }
        super.finish();
    }

    /**
     * Opens a bottom list of screen-off choices with the current one preselected. The pick is
     * saved, applied to this window, shown, tracked and returned to the caller.
     */
    private void showFooter() {
        ChooseBottomListDialog chooseBottomListDialog = new ChooseBottomListDialog(this);
        List<String> dataList = new ArrayList<>();
        // If the label array is null or empty, the dialog gets an empty list instead of failing.
        dataList = wakeLockNames != null && wakeLockNames.length > 0 ? Arrays.asList(wakeLockNames) : dataList;
        chooseBottomListDialog.setItems(dataList, wakeLockIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                wakeLockIndex = which;
                // Position to stored value: 0→0, 1→2, 2→5, 3→10 and 4→1. The stored value is then
                // read back and applied.
                if (which == 0) {
                    QDReaderUserSetting.getInstance().setWakeLock(0);
                } else if (which == 1) {
                    QDReaderUserSetting.getInstance().setWakeLock(2);
                } else if (which == 2) {
                    QDReaderUserSetting.getInstance().setWakeLock(5);
                } else if (which == 3) {
                    QDReaderUserSetting.getInstance().setWakeLock(10);
                } else if (which == 4) {
                    QDReaderUserSetting.getInstance().setWakeLock(1);
                }
                applyScreenTimeout(QDReaderUserSetting.getInstance().getWakeLock());
                screenCloseTimeText.setText(wakeLockNames[wakeLockIndex]);
                // Tracked duration in milliseconds; for example, position 1 is 2 × 60 × 1000 =
                // 120000. Keep-on is reported as Long.MAX_VALUE.
                long lockTime = 0;
                if (which == 0) lockTime = 0;
                else if (which == 1) lockTime = 120000;
                else if (which == 2) lockTime = 300000;
                else if (which == 3) lockTime = 600000;
                else if (which == 4) lockTime = Long.MAX_VALUE;
                UedasUidLoader.track("qd_D33", false, new IdNamePair(20161034, String.valueOf(lockTime)));

                dialog.dismiss();
                // The caller receives the label, not the number, with result code 1013.
                resultIntent.putExtra("SettingLockTime", wakeLockNames[wakeLockIndex]);
                setResult(1013, resultIntent);
            }
        });
        chooseBottomListDialog.show();
    }

    /**
     * Stored value 0 clears FLAG_KEEP_SCREEN_ON on this window and 1 sets it. The values 2, 5 and
     * 10 write the system-wide screen-off timeout in milliseconds (5 becomes 300000), and any
     * other value does nothing.
     */
    private void applyScreenTimeout(int screenTimeout) {
        switch (screenTimeout) {
            case 0:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 2:
                setScreenOffTimeout(2 * 60 * 1000);
                break;
            case 5:
                setScreenOffTimeout(5 * 60 * 1000);
                break;
            case 10:
                setScreenOffTimeout(10 * 60 * 1000);
                break;
        }
    }

    private void setScreenOffTimeout(int timeout) {
        try {
            // Writing Settings.System needs write-settings permission. A failure such as
            // SecurityException is logged, and the system timeout stays as it was.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void onResume() {
        if (ttsPlayer != null) {
            ttsPlayer.resume();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the view clicks: the three read-area tiles and the screen-off row are
        // registered in showLoadingMore.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txvReadArea1:
                setReadArea(1);
                break;
            case R.id.txvReadArea2:
                setReadArea(2);
                break;
            case R.id.txvReadArea3:
                setReadArea(3);
                break;
            case R.id.layoutScreenCloseTime:
                showFooter();
                break;
        }
    }

    /**
     * Highlights the chosen tile in red, grays the other two, and stores the fullScreen/hideNav
     * pair that onNoticeClick decodes: type 1 → (1,1), 2 → (1,0), 3 → (0,0).
     */
    private void setReadArea(int type) {
        Drawable top;
        switch (type) {
            case 1:
                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_moren_hongse);
                readArea1View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea1View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));

                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_di_huise);
                readArea2View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea2View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                // Without a navigation bar the third tile uses the top-only icon, matching what
                // onNoticeClick drew.
                if (topAreaKept)
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_di_huise);
                else
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_huise);
                readArea3View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea3View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                userSetting.setFullScreen(1);
                userSetting.setHideNav(1);
                break;
            case 2:
                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_moren_huise);
                readArea1View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea1View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_di_hongse);
                readArea2View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea2View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));

                if (topAreaKept)
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_di_huise);
                else
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_huise);
                readArea3View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea3View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                userSetting.setFullScreen(1);
                userSetting.setHideNav(0);
                break;
            case 3:
                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_moren_huise);
                readArea1View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea1View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_di_huise);
                readArea2View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea2View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_3b3f47));

                if (topAreaKept)
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_di_hongse);
                else
                    top = ContextCompat.getDrawable(QDReaderSettingActivity.this, R.drawable.v7_ic_yueduquyu_ding_hongse);
                readArea3View.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                readArea3View.setTextColor(ContextCompat.getColor(QDReaderSettingActivity.this, R.color.color_ed424b));

                userSetting.setFullScreen(0);
                userSetting.setHideNav(0);
                break;
        }
        // Only fullScreen is sent back, with code 1013. Any type other than 1 to 3 changes no tile
        // but still sends the current value and hides the tip.
        resultIntent.putExtra("SettingFullScreen", userSetting.getFullScreen());
        setResult(1013, resultIntent);
        // Any choice of read area hides the tip and clears its flag, so it does not return on
        // later visits.
        readAreaTipView.setVisibility(View.INVISIBLE);
        userSetting.setReadAreaTipShow(0);
    }
}
