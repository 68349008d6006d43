/*
 * Holds the reader's display, paging, reading-aid and TTS preferences in memory, backed by string
 * settings in QDConfig. getInstance builds the singleton and runs loadSettings once. That method
 * parses each stored string into its field, falling back to the field's initial value or a literal
 * default. Most setters update the field and persist it as a string through saveSetting, so
 * getters read only memory. readFontColor and readEyeProtection instead read storage on each call,
 * and night mode lives in ThemeSettings.
 */
package com.jaltelio.QDReader.component.setting;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class QDReaderUserSetting {
    private static QDReaderUserSetting instance;

    private QDConfig qdConfig;
    /**
     * Initial size in pixels for 18dp on this device; loadSettings recomputes the same value as
     * its fallback.
     */
    private int fontSize = DensityUtil.dp2px(18.0F);
    private int brightness = 5;
    private int systemBrightness = 1;
    private int fontColor;
    /**
     * Used as the load fallback, so a background that was never saved stays this color.
     */
    private int backColor = Color.parseColor("#D4C2A3");
    private int backImage = 1;
    /**
     * Taken from AbTestSetting at construction, then used as the fallback when SettingPageSwitch
     * was never saved.
     */
    private int pageSwitch = AbTestSetting.getDefaultPageSwitch();
    private int autoScroll = 50;
    private int wakeLock = 2;
    private int fullScreen = 1;
    private int hideNav = 1;
    private int volumeKeyPage = 1;
    private int lineHeight = 3;
    /**
     * Starts at 0, but the load default is "1", so an orientation that was never saved reads as 1
     * after loading.
     */
    private int screenOrientation;
    private String colorChangePos;
    private String backColorChangePos;
    private String backImagePath;
    private String big5;
    private int engineViewWidth;
    private int engineViewHeight;
    /**
     * -1 marks an unset value; the load default is the same "-1".
     */
    private int firstSwitchPage = -1;
    private int readPadding = 5;
    private int readAdShowCounts;
    private String font;
    private String fontName;
    private int readTextNoImage = 1;
    private int ttsSpeed = 5;
    private String ttsPitch = "5";
    private String ttsVoicer = "3";
    private String ttsLowerVersion = "0";
    private int ttsType = 0;
    private int ttsUpdateTipShow = 0;
    private String popMenu;
    private int showInteractionHelp;
    private int showHelpReader;
    private int showMenuReader;
    private int isPraise;
    private int isDirectoryDesc;
    private boolean autoDownloadNextChapter = false;
    private int singleHandMode;
    private int comicCouponDialog;
    /**
     * Starts at 0, but the load default is "1", so a tip value that was never saved reads as 1
     * after a normal load.
     */
    private int readAreaTipShow = 0;
    private int recomBookListLastWeekTips = 0;

    /**
     * loadSettings runs inside this synchronized method, so a concurrent caller blocks until the
     * instance is loaded rather than seeing only initial field values.
     */
    public static synchronized QDReaderUserSetting getInstance() {
        if (instance == null) {
            instance = new QDReaderUserSetting();
            instance.loadSettings();
        }
        return instance;
    }

    private QDReaderUserSetting() {
        qdConfig = QDConfig.getInstance();
    }

    /**
     * A single try covers every line, so the first stored value that fails to parse stops the load
     * there. For example, a saved SettingLineHeight of "abc" leaves lineHeight, pageSwitch and
     * every later field at their previous values, while fontColor through fontSize are already
     * loaded. Calling it again re-reads all stored values into the fields.
     */
    public void loadSettings() {
        try {

            // Color.parseColor yields an int with alpha FF, which is negative. The default text is
            // therefore a negative decimal, which Integer.valueOf parses back unchanged.
            fontColor = Integer.valueOf(qdConfig.GetSetting("SettingFontColor", String.valueOf(Color.parseColor("#4a351a"))));
            backColor = Integer.valueOf(qdConfig.GetSetting("SettingBackColor", String.valueOf(backColor)));
            brightness = Integer.valueOf(qdConfig.GetSetting("SettingBrightness", String.valueOf(brightness)));
            systemBrightness = Integer.valueOf(qdConfig.GetSetting("SettingSystemBrightness", String.valueOf(systemBrightness)));
            backImage = Integer.valueOf(qdConfig.GetSetting("SettingBackImage", "1"));
            if (AppConfig.isLargeScreen(AppContext.getContext())) {
                fontSize = 22;
            }
            fontSize = Integer.valueOf(qdConfig.GetSetting("SettingFontSize", String.valueOf(DensityUtil.dp2px(18.0F))));
            lineHeight = Integer.valueOf(qdConfig.GetSetting("SettingLineHeight", String.valueOf(lineHeight)));
            pageSwitch = Integer.valueOf(qdConfig.GetSetting("SettingPageSwitch", String.valueOf(pageSwitch)));
            autoScroll = Integer.valueOf(qdConfig.GetSetting("SettingAutoScroll", String.valueOf(autoScroll)));
            big5 = qdConfig.GetSetting("SettingBig5", "");
            screenOrientation = Integer.valueOf(qdConfig.GetSetting("SettingScreenOrientation", "1"));
            fullScreen = Integer.valueOf(qdConfig.GetSetting("SettingFullScreen", "1"));
            // Devices with a navigation bar default to 0 and others to 1; isNavHidden reports true
            // only for 1.
            hideNav = Integer.valueOf(qdConfig.GetSetting("SettingHideNav", (ScreenUtil.hasNavigationBar() ? String.valueOf(0) : String.valueOf(1))));

            backImagePath = qdConfig.GetSetting("SettingBackImagePath", "");
            volumeKeyPage = Integer.valueOf(qdConfig.GetSetting("SettingVolumeKeyPage", "1"));
            // Only "1", in any letter case, counts as enabled; setAutoDownloadNextChapter writes
            // "1" or "0" to match.
            autoDownloadNextChapter = qdConfig.GetSetting("SettingAutoDownloadNextChapter", "0").equalsIgnoreCase("1");
            colorChangePos = qdConfig.GetSetting("SettingColorChangePos", "");
            backColorChangePos = qdConfig.GetSetting("SettingBackColorChangePos", "");
            readAdShowCounts = Integer.valueOf(qdConfig.GetSetting("SettingReadAdShowCounts", "0"));
            wakeLock = Integer.valueOf(qdConfig.GetSetting("SettingWakeLock", "2"));
            ttsSpeed = Integer.valueOf(qdConfig.GetSetting("SettingTTSSpeed", "5"));
            ttsPitch = qdConfig.GetSetting("SettingTTSPitch", "5");
            // Falls back to the field's initial "3".
            ttsVoicer = qdConfig.GetSetting("SettingTTSVoicer", ttsVoicer);
            ttsLowerVersion = qdConfig.GetSetting("SettingTTSLowerVersion", "0");
            ttsType = Integer.valueOf(qdConfig.GetSetting("SettingTTSType", "0"));
            ttsUpdateTipShow = Integer.valueOf(qdConfig.GetSetting("SettingTTSUpdateTipShow", "0"));
            popMenu = qdConfig.GetSetting("SettingPopMenu", "");
            readPadding = Integer.valueOf(qdConfig.GetSetting("SettingReadPadding", String.valueOf(readPadding)));
            font = qdConfig.GetSetting("SettingFont", "");
            fontName = qdConfig.GetSetting("SettingFontName", "");
            showInteractionHelp = Integer.valueOf(qdConfig.GetSetting("SettingShowInteractionHelp", "0"));
            // These keys lack the Setting prefix; setShowHelpReader and setShowMenuReader write
            // the same names.
            showHelpReader = Integer.valueOf(qdConfig.GetSetting("ShowHelpReader", "0"));
            showMenuReader = Integer.valueOf(qdConfig.GetSetting("ShowMenuReader", "0"));
            firstSwitchPage = Integer.valueOf(qdConfig.GetSetting("SettingFirstSwitchPage", "-1"));
            isPraise = Integer.valueOf(qdConfig.GetSetting("SettingIsPraise", "0"));
            readTextNoImage = Integer.valueOf(qdConfig.GetSetting("SettingReadTextNoImage", "1"));
            isDirectoryDesc = Integer.valueOf(qdConfig.GetSetting("IsDirectoryDesc", "0"));
            engineViewHeight = Integer.valueOf(qdConfig.GetSetting("SettingReaderEngineViewHeight", "0"));
            engineViewWidth = Integer.valueOf(qdConfig.GetSetting("SettingReaderEngineViewWidth", "0"));
            // The field is declared further down with initializer 0. Field initializers run during
            // construction, before getInstance calls this method, so the loaded value is kept.
            showChapterComment = Integer.valueOf(qdConfig.GetSetting("SettingShowChapterCommentV666", "0"));
            singleHandMode = Integer.valueOf(qdConfig.GetSetting("SettingOpenSingleHandMode", "0"));
            comicCouponDialog = Integer.valueOf(qdConfig.GetSetting("settingShowComicCouponDialog", "0"));
            readAreaTipShow = Integer.valueOf(qdConfig.GetSetting("SettingReadAreaTipShow", "1"));
            recomBookListLastWeekTips = Integer.valueOf(qdConfig.GetSetting("settingShowRecomBookListLastWeekTips", "0"));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Re-fetches the QDConfig singleton if the field is null, so setters persist through the same
     * store that loadSettings reads.
     */
    public void saveSetting(String key, String val) {
        if (qdConfig == null) {
            qdConfig = QDConfig.getInstance();
        }
        qdConfig.putSetting(key, val);
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getSystemBrightness() {
        return systemBrightness;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getBackImage() {
        return backImage;
    }

    public int getPageSwitch() {
        // Logs the value at error level on every read.
        Log.e("ywfirebase","getSettingPageSwitch: "+pageSwitch);
        return pageSwitch;
    }

    public int getAutoScroll() {
        return autoScroll;
    }

    public int getWakeLock() {
        return wakeLock;
    }

    /**
     * Nothing is stored here; the value comes from ThemeSettings' night-mode setting, and
     * setBrightnessMode writes it back there.
     */
    public int getBrightnessMode() {
        return ThemeSettings.getNightMode();
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public int getHideNav() {
        return hideNav;
    }

    public int getVolumeKeyPage() {
        return volumeKeyPage;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getColorChangePos() {
        return colorChangePos;
    }

    public String getBackColorChangePos() {
        return backColorChangePos;
    }

    public String getBackImagePath() {
        return backImagePath;
    }

    public String getBig5Type() {
        if (TextUtils.isEmpty(big5)) {
            return LocaleUtil.isSimplifiedChinese(AppContext.getContext()) ? "0" : "1";
        } else {
            return LocaleUtil.isSimplifiedChinese(AppContext.getContext()) ? "0" : "1";
        }
    }

    public int getEngineViewHeight() {
        return engineViewHeight;
    }

    public int getEngineViewWidth() {
        return engineViewWidth;
    }

    /**
     * A null font also returns true, because TextUtils.isEmpty accepts null before startsWith is
     * reached. "-3" and any text starting with it, such as "-31", count as default too.
     */
    public boolean isFirstSwitchDefault() {
        String font = getFont();
        return TextUtils.isEmpty(font) || "-2".equals(font) || font.startsWith("-3");
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    public String getTtsPitch() {
        return ttsPitch;
    }

    public String getTtsVoicer() {
        return ttsVoicer;
    }

    public String getTtsLowerVersion() {
        return ttsLowerVersion;
    }

    public int getReadPadding() {
        return readPadding;
    }

    public String getFont() {
        return font;
    }

    public int getShowHelpReader() {
        return showHelpReader;
    }
    public int getShowMenuReader(){
        return showMenuReader;
    }
    public int getReadTextNoImage() {
        return readTextNoImage;
    }

    public boolean isAutoDownloadNextChapter() {
        return autoDownloadNextChapter;
    }

    /**
     * CloudConfig.initReviewSwitch reads this to decide whether the cloud review switch may still
     * be applied.
     */
    public int getShowChapterComment() {
        return showChapterComment;
    }

    private int showChapterComment = 0;

    public int getSingleHandMode() {
        return singleHandMode;
    }

    public int getReadAreaTipShow() {
        return readAreaTipShow;
    }

    /**
     * Like the other setters, the field changes first and the string form is then saved, so the
     * next loadSettings restores the same number.
     */
    public void setReadAreaTipShow(int readAreaTipShow) {
        this.readAreaTipShow = readAreaTipShow;
        saveSetting("SettingReadAreaTipShow", String.valueOf(readAreaTipShow));
    }

    /**
     * Stored as given without unit conversion, while the load fallback is the pixel value of 18dp.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        saveSetting("SettingFontSize", String.valueOf(fontSize));
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        saveSetting("SettingBrightness", String.valueOf(brightness));
    }

    public void setSystemBrightness(int systemBrightness) {
        this.systemBrightness = systemBrightness;
        saveSetting("SettingSystemBrightness", String.valueOf(systemBrightness));
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        saveSetting("SettingFontColor", String.valueOf(fontColor));
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        saveSetting("SettingBackColor", String.valueOf(backColor));
    }

    public void setBackImage(int backImage) {
        this.backImage = backImage;
        saveSetting("SettingBackImage", String.valueOf(backImage));
    }

    public void setPageSwitch(int pageSwitch) {
        Log.e("ywfirebase","setSettingPageSwitch: "+pageSwitch);
        this.pageSwitch = pageSwitch;
        saveSetting("SettingPageSwitch", String.valueOf(pageSwitch));
    }

    public void setAutoScroll(int autoScroll) {
        this.autoScroll = autoScroll;
        saveSetting("SettingAutoScroll", String.valueOf(autoScroll));
    }

    public void setWakeLock(int wakeLock) {
        this.wakeLock = wakeLock;
        saveSetting("SettingWakeLock", String.valueOf(wakeLock));
    }

    /**
     * Delegates to ThemeSettings; no field here changes.
     */
    public void setBrightnessMode(int brightnessMode) {
        ThemeSettings.setNightMode(brightnessMode);
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
        saveSetting("SettingFullScreen", String.valueOf(fullScreen));
    }

    public void setHideNav(int hideNav) {
        this.hideNav = hideNav;
        saveSetting("SettingHideNav", String.valueOf(hideNav));
    }

    public void setVolumeKeyPage(int volumeKeyPage) {
        this.volumeKeyPage = volumeKeyPage;
        saveSetting("SettingVolumeKeyPage", String.valueOf(volumeKeyPage));
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        saveSetting("SettingLineHeight", String.valueOf(lineHeight));
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        saveSetting("SettingScreenOrientation", String.valueOf(screenOrientation));
    }

    /**
     * The value goes through String.valueOf(Object), so a null pos is saved as the four-letter
     * text "null" and comes back as that string on the next load. The same holds for the other
     * String setters that wrap their argument this way.
     */
    public void setColorChangePos(String pos) {
        this.colorChangePos = pos;
        saveSetting("SettingColorChangePos", String.valueOf(pos));
    }

    public void setBackColorChangePos(String pos) {
        this.backColorChangePos = pos;
        saveSetting("SettingBackColorChangePos", String.valueOf(pos));
    }

    public void setBackImagePath(String imagePath) {
        this.backImagePath = imagePath;
        saveSetting("SettingBackImagePath", String.valueOf(imagePath));
    }

    public void setBig5(String big5) {
        this.big5 = big5;
        saveSetting("SettingBig5", String.valueOf(big5));
    }

    public void setAutoDownloadNextChapter(boolean state) {
        this.autoDownloadNextChapter = state;
        saveSetting("SettingAutoDownloadNextChapter", state == true ? "1" : "0");
    }

    public void setTtsSpeed(int speed) {
        this.ttsSpeed = speed;
        saveSetting("SettingTTSSpeed", String.valueOf(speed));
    }

    public void setTtsPitch(String pitch) {
        this.ttsPitch = pitch;
        saveSetting("SettingTTSPitch", String.valueOf(pitch));
    }

    /**
     * Unlike setTtsPitch, the argument is passed to saveSetting as is, without String.valueOf.
     */
    public void setTtsVoicer(String voicer) {
        this.ttsVoicer = voicer;
        saveSetting("SettingTTSVoicer", voicer);
    }

    /**
     * The stored type is read back into ttsType by loadSettings; this class offers no getter for
     * it.
     */
    public void setTtsType(int type) {
        this.ttsType = type;
        saveSetting("SettingTTSType", String.valueOf(type));
    }

    public void setReadPadding(int readPadding) {
        this.readPadding = readPadding;
        saveSetting("SettingReadPadding", String.valueOf(readPadding));
    }

    public void setFont(String font) {
        this.font = font;
        saveSetting("SettingFont", font);
    }

    public void setShowHelpReader(int showHelpReader) {
        this.showHelpReader = showHelpReader;
        saveSetting("ShowHelpReader", String.valueOf(showHelpReader));
    }
    public void setShowMenuReader(int showMenuReader){
        this.showMenuReader=showMenuReader;
        saveSetting("ShowMenuReader", String.valueOf(showMenuReader));
    }
    public void setReadTextNoImage(int readTextNoImage) {
        this.readTextNoImage = readTextNoImage;
        saveSetting("SettingReadTextNoImage", String.valueOf(readTextNoImage));
    }

    public void setEngineViewHeight(int height) {
        this.engineViewHeight = height;
        saveSetting("SettingReaderEngineViewHeight", String.valueOf(height));
    }

    public void setEngineViewWidth(int width) {
        this.engineViewWidth = width;
        saveSetting("SettingReaderEngineViewWidth", String.valueOf(width));
    }

    /**
     * CloudConfig.initReviewSwitch also calls this with the cloud "ReviewSwitch" value. The cloud
     * can therefore change this preference until a later check finds the local value at 1.
     */
    public void setShowChapterComment(int showChapterComment) {
        this.showChapterComment = showChapterComment;
        saveSetting("SettingShowChapterCommentV666", String.valueOf(showChapterComment));
    }

    /**
     * Kept in memory only: no setting is read or written, so it starts as true in every new
     * instance.
     */
    private boolean firstPay = true;

    public void setSettingIsFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
    }

    /**
     * Reads storage directly with default "0", so before any color is saved it returns 0, even
     * though getFontColor returns the #4a351a default.
     */
    public int readFontColor() {
        return Integer.valueOf(qdConfig.GetSetting("SettingFontColor", "0"));
    }

    /**
     * Has no cached field; each call parses SettingIsEyeProtection, giving 0 when unset and
     * throwing NumberFormatException on non-numeric text.
     */
    public int readEyeProtection() {
        return Integer.valueOf(qdConfig.GetSetting("SettingIsEyeProtection", "0"));
    }

    public void setSingleHandMode(int shm) {
        this.singleHandMode = shm;
        saveSetting("SettingOpenSingleHandMode", String.valueOf(shm));
    }


    /**
     * The stored value is reloaded into comicCouponDialog; this class has no getter for it.
     */
    public void setComicCouponDialog(int tip) {
        this.comicCouponDialog = tip;
        saveSetting("settingShowComicCouponDialog", String.valueOf(tip));
    }


    /**
     * Only 1 counts; 0 or any other value returns false.
     */
    public boolean isNavHidden() {
        return hideNav == 1;
    }

    /**
     * Persists under a key starting with lowercase "setting", the same key loadSettings reads.
     */
    public void setRecomBookListLastWeekTips(int tip) {
        this.recomBookListLastWeekTips = tip;
        saveSetting("settingShowRecomBookListLastWeekTips", String.valueOf(tip));
    }
    public int getRecomBookListLastWeekTips() {
        return recomBookListLastWeekTips;
    }

}
