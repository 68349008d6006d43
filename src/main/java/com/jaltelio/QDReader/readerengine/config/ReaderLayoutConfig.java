/*
 * Computes and holds the reader's page geometry, paints, colors and typeface from the user
 * settings as one shared instance. The constructor reads the engine view size. loadSettings then
 * normalizes stored levels, derives margins and the content area, lays out lines, builds paints,
 * and applies the typeface and flip mode, in that order because each step reads fields set by the
 * earlier ones. invalidate only flags the instance: the next getInstance call builds a fresh one,
 * and references taken earlier keep their old values. Setters such as setTextSize and setTextColor
 * change the existing paints in place without rebuilding.
 */
package com.jaltelio.QDReader.readerengine.config;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.TextConverter;

public class ReaderLayoutConfig {
    private static ReaderLayoutConfig instance;
    /**
     * Set by invalidate and cleared by getInstance once the replacement instance exists.
     */
    private static boolean needsReload = false;
    private TextPaint bodyPaint;
    private TextPaint boldTitlePaint;
    private TextPaint footerPaint;
    private TextPaint infoPaint;
    private TextPaint subtitlePaint;
    private TextPaint annotationPaint;
    private TextPaint titlePaint;
    private TextPaint highlightTextPaint;
    private TextPaint headlinePaint;
    private Paint selectionPaint;
    private Paint dividerPaint;
    private Paint bookmarkPaint;
    private Paint underlinePaint;
    private Paint shadowPaint;
    private Paint markPaint;
    private TextPaint pageNumberPaint;
    private int lineSpacing;
    private int contentWidth;
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical pixels per text line, set by computeLineLayout as the content height divided by the
     * line count.
     */
    private float lineAdvance;
    private int lineCount;
    private TextConverter overlayHelper;
    private boolean pageFlipEnabled;
    private int textSize;
    private int headerTextSize;
    private int footerTextSize;
    private int paperColor;
    private int textColor;
    private int infoColor;
    private int accentColor;
    private Bitmap backgroundBitmap;
    private float titleScale = 1.5F;
    private float lineSpacingScale = 1.5F;
    private float paragraphScale = 1.5F;
    private Typeface typeface;
    private QDReaderUserSetting settings;
    /**
     * The initial 20 is overwritten in loadSettings by the padding size in pixels plus any notch
     * height. The same value is used as the margin on each side when deriving contentWidth.
     */
    private int topMargin = 20;
    /**
     * Padding level mapped through getTextSizeForLevel, in dp. It feeds topMargin and
     * headerTextSize.
     */
    private int fontPixelSize;
    private int contentHeight;

    private ReaderLayoutConfig() {
        this.infoColor = Color.parseColor("#95754c");
        this.paperColor = Color.parseColor("#D4C2A3");
        this.settings = QDReaderUserSetting.getInstance();
        this.screenWidth = this.settings.getEngineViewWidth();
        this.screenHeight = this.settings.getEngineViewHeight();
        this.headerTextSize = 13;
        this.footerTextSize = 13;
        this.loadSettings();
    }

    public static ReaderLayoutConfig getInstance() {
        if (instance == null || needsReload) {
            instance = null;
            instance = new ReaderLayoutConfig();
            needsReload = false;
        }

        return instance;
    }

    public static void invalidate() {
        needsReload = true;
    }

    private void loadSettings() {
        // The font size from settings is used as pixels directly; unlike the fixed-size paints it
        // is not passed through toPx.
        this.textSize = this.settings.getFontSize();
        this.paperColor = this.settings.getBackColor();
        this.textColor = this.settings.getFontColor();
        this.accentColor = this.settings.readFontColor();
        // Runs before the level lookups below so that out-of-range stored levels are clamped and
        // written back first.
        normalizeSettings();
        // Example: padding level 3 maps to 20, and at a display density of 3 topMargin becomes 60
        // px.
        this.fontPixelSize = getTextSizeForLevel(this.settings.getReadPadding());
        this.topMargin = (int) this.toPx(this.fontPixelSize);
        int orientation = QDReaderUserSetting.getInstance().getScreenOrientation();
        // With a notch screen and an orientation setting of 2, the second entry of the notch size
        // is added so the top margin grows by that amount.
        if (DeviceUtil.isNotchScreen(AppContext.getContext()) && orientation == 2) {
            int[] notchInfo = DeviceUtil.getNotchSize(AppContext.getContext());
            if (notchInfo != null)
                this.topMargin += notchInfo[1];
        }

        // Header text is four units smaller than the padding size; for example, padding 20 gives
        // toPx(16).
        this.headerTextSize = (int) this.toPx((float) (this.fontPixelSize - 4));
        // topMargin is subtracted on both sides: a 1080 px view with a 60 px margin leaves 960 px
        // of content width.
        this.contentWidth = this.screenWidth - 2 * this.topMargin;
        // Header and bottom bar take 43 and 40 dp. At density 3, a 2000 px view leaves 2000 - 129
        // - 120 = 1751 px.
        this.contentHeight = this.screenHeight - (int) this.getHeaderHeight() - (int) this.getBottomBarHeight();
        this.lineSpacingScale = getLineSpacingForLevel(this.settings.getLineHeight());
        // computeLineLayout must follow contentHeight and lineSpacingScale. createPaints must
        // precede reloadTypeface, which sets the typeface on the paints built there; if they were
        // missing, the resulting exception would only be logged.
        this.computeLineLayout();
        this.createPaints();
        this.reloadTypeface();
        this.initFlipMode();
    }

    private void createPaints() {
        float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. The body and bold title paints take the raw textSize,
        // while the other text paints get fixed dp sizes through toPx.
        this.bodyPaint = new TextPaint(1);
        this.bodyPaint.density = density;
        this.bodyPaint.setTextSize((float) this.textSize);
        this.bodyPaint.setColor(this.textColor);
        this.boldTitlePaint = new TextPaint(1);
        this.boldTitlePaint.density = density;
        // Title text is titleScale (1.5) times the body size, so a 48 px body gives 72 px.
        this.boldTitlePaint.setTextSize((float) this.textSize * this.titleScale);
        this.boldTitlePaint.setColor(this.textColor);
        this.boldTitlePaint.setFakeBoldText(true);
        this.footerPaint = new TextPaint(1);
        this.footerPaint.density = density;
        this.footerPaint.setColor(this.infoColor);
        this.footerPaint.setTextSize(this.toPx(10.0F));
        this.infoPaint = new TextPaint(1);
        this.infoPaint.density = density;
        this.infoPaint.setColor(this.infoColor);
        this.infoPaint.setTextSize(this.toPx(10.0F));
        this.subtitlePaint = new TextPaint(1);
        this.subtitlePaint.density = density;
        this.subtitlePaint.setColor(this.textColor);
        this.subtitlePaint.setTextSize(this.toPx(16.0F));
        this.annotationPaint = new TextPaint(1);
        this.annotationPaint.density = density;
        this.annotationPaint.setColor(this.textColor);
        this.annotationPaint.setTextSize(this.toPx(14.0F));
        this.titlePaint = new TextPaint(1);
        this.titlePaint.density = density;
        this.titlePaint.setColor(this.textColor);
        this.titlePaint.setTextSize(this.toPx(16.0F));
        this.headlinePaint = new TextPaint(1);
        this.headlinePaint.density = density;
        this.headlinePaint.setColor(this.textColor);
        this.headlinePaint.setTextSize(this.toPx(30.0F));
        this.selectionPaint = new Paint();
        this.selectionPaint.setColor(Color.parseColor("#4Ccc3642"));
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(Color.parseColor("#666666"));
        this.dividerPaint.setAntiAlias(true);
        this.bookmarkPaint = new Paint();
        this.bookmarkPaint.setColor(Color.parseColor("#AAfb8707"));
        this.underlinePaint = new Paint();
        this.underlinePaint.setColor(Color.parseColor("#2B85C9"));
        this.underlinePaint.setStrokeWidth(this.toPx(2.0F));
        this.shadowPaint = new Paint();
        this.shadowPaint.setColor(-1728053248);
        this.markPaint = new Paint();
        this.markPaint.setColor(Color.parseColor("#cc3642"));
        this.highlightTextPaint = new TextPaint(1);
        this.highlightTextPaint.density = density;
        this.highlightTextPaint.setColor(-1);
        this.highlightTextPaint.setTextSize(this.toPx(14.0F));
        this.pageNumberPaint = new TextPaint(1);
        this.pageNumberPaint.density = density;
        this.pageNumberPaint.setTextSize(this.toPx(14.0F));
        // A stored accent of 0 falls back to a fixed color instead of being used as-is.
        this.pageNumberPaint.setColor(this.accentColor == 0 ? Color.parseColor("#7a7a7a") : this.accentColor);
    }

    public void reloadTypeface() {
        try {
            String fontValue = this.settings.getFont();
            // Only values starting with "-3" select a custom font, parsed as an integer from index
            // 3 onward. Any other value, including null, clears the stored font and uses a null
            // typeface. A non-numeric id throws; the exception is logged and every paint keeps its
            // current typeface.
            if (fontValue != null && fontValue.startsWith("-3")) {
                int fontId = Integer.valueOf(fontValue.substring(3));
                this.typeface = TypefaceManager.getInstance().getTypeface(fontId);
            } else {
                this.settings.setFont("");
                this.typeface = null;
            }

            // highlightTextPaint is not in this list and keeps its default typeface.
            this.bodyPaint.setTypeface(this.typeface);
            this.boldTitlePaint.setTypeface(this.typeface);
            this.footerPaint.setTypeface(this.typeface);
            this.subtitlePaint.setTypeface(this.typeface);
            this.infoPaint.setTypeface(this.typeface);
            this.annotationPaint.setTypeface(this.typeface);
            this.titlePaint.setTypeface(this.typeface);
            this.headlinePaint.setTypeface(this.typeface);
            this.pageNumberPaint.setTypeface(this.typeface);
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    private void initFlipMode() {
        String flipMode = this.settings.getBig5Type();
        boolean flipEnabled = false;
        if (flipMode != null) {
            flipEnabled = flipMode.equalsIgnoreCase("1");
        }

        // A value of "1" turns flipping on only when isFirstSwitchDefault is true; otherwise
        // pageFlipEnabled stays false.
        if (flipEnabled && !this.settings.isFirstSwitchDefault()) {
            this.pageFlipEnabled = false;
        } else {
            this.pageFlipEnabled = flipEnabled;
            // The TextConverter is created once, lazily, and only when flipping is on;
            // getImageHelper returns null until then.
            if (this.pageFlipEnabled && this.overlayHelper == null) {
                this.overlayHelper = new TextConverter(AppContext.getContext());
            }
        }

    }

    private void computeLineLayout() {
        // lineSpacing adds the space beyond one text height to topMargin. textSize 48, scale 1.6
        // and a 60 px margin give 60 + (int) 28.8 = 88.
        this.lineSpacing = this.topMargin + (int) ((double) this.textSize * (double) (this.lineSpacingScale - 1.0F));
        float lineHeight = (float) this.textSize * this.lineSpacingScale;
        // Example: textSize 48 and scale 1.6 give a 76.8 px line. 1800 / 76.8 = 23.44, truncated
        // to 23, and the remainder of 33.6 is below half a line (38.4), so 23 lines stay.
        this.lineCount = (int) ((float) this.contentHeight / lineHeight);
        // a remaining part of more than half a line counts as one more line
        if ((float) this.contentHeight % lineHeight > lineHeight / 2.0F) {
            ++this.lineCount;
        }

        // The count is zero only when contentHeight is at most half a line; the advance then falls
        // back to one twentieth of the height.
        if (this.lineCount == 0) {
            Logger.e("--------------------------------- mLineCount is 0 -------------------------------------");
            this.lineAdvance = (float) (this.contentHeight / 20);
        } else {
            // Integer division: 1800 / 23 gives 78 rather than 78.26, so the advance is a whole
            // number of pixels.
            this.lineAdvance = (float) (this.contentHeight / this.lineCount);
        }

    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Only the body and bold title paints are resized. Margins, content size and the other
        // paints keep their values, and line layout is recomputed with the current line-height
        // setting.
        this.bodyPaint.setTextSize((float) textSize);
        this.boldTitlePaint.setTextSize(titleScale * ((float) textSize));
        this.fontPixelSize = getTextSizeForLevel(this.settings.getReadPadding());
        this.lineSpacingScale = this.getLineSpacingForLevel(this.settings.getLineHeight());
        this.computeLineLayout();
    }

    public void setLineSpacingLevel(int level) {
        this.fontPixelSize = getTextSizeForLevel(this.settings.getReadPadding());
        // level is looked up directly, without the clamping normalizeSettings applies, so 7 gives
        // 2.0 and 0 gives 1.2. The level is not written back to settings.
        this.lineSpacingScale = this.getLineSpacingForLevel(level);
        this.computeLineLayout();
    }

    public void setInfoColor(int infoColor) {
        this.infoColor = infoColor;
        this.footerPaint.setColor(infoColor);
        this.infoPaint.setColor(infoColor);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The accent follows the text color, so the page number paint is recolored too; the footer
        // and info paints keep infoColor.
        this.accentColor = this.textColor;
        this.bodyPaint.setColor(this.textColor);
        this.boldTitlePaint.setColor(this.textColor);
        this.annotationPaint.setColor(this.textColor);
        this.titlePaint.setColor(this.textColor);
        this.headlinePaint.setColor(this.textColor);
        this.subtitlePaint.setColor(this.textColor);
        this.pageNumberPaint.setColor(this.accentColor);
    }

    public void setPaperColor(int paperColor) {
        // Only the stored value changes; none of the paints here use paperColor.
        this.paperColor = paperColor;
    }

    public TextPaint getBodyPaint() {
        return this.bodyPaint;
    }

    public TextPaint getBoldTitlePaint() {
        return this.boldTitlePaint;
    }

    public TextPaint getInfoPaint() {
        return this.infoPaint;
    }

    public TextPaint getFooterPaint() {
        return this.footerPaint;
    }

    public TextPaint getSubtitlePaint() {
        return this.subtitlePaint;
    }

    public TextPaint getAnnotationPaint() {
        return this.annotationPaint;
    }

    public TextPaint getTitlePaint() {
        return this.titlePaint;
    }

    public TextPaint getHighlightTextPaint() {
        return this.highlightTextPaint;
    }

    public Paint getSelectionPaint() {
        return this.selectionPaint;
    }

    public Paint getDividerPaint() {
        return this.dividerPaint;
    }

    public Paint getBookmarkPaint() {
        return this.bookmarkPaint;
    }

    public Paint getUnderlinePaint() {
        return this.underlinePaint;
    }

    public Paint getMarkPaint() {
        return this.markPaint;
    }

    public TextPaint getPageNumberPaint() {
        return this.pageNumberPaint;
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public float getLineAdvance() {
        return this.lineAdvance;
    }

    public float getTopMargin() {
        return (float) this.topMargin;
    }

    /**
     * Both this method and getInfoTextSize convert footerTextSize (13), so they always return the
     * same size.
     */
    public float getFooterTextSize() {
        return this.toPx((float) this.footerTextSize);
    }

    public float getInfoTextSize() {
        return this.toPx((float) this.footerTextSize);
    }

    public int getHeaderTextSize() {
        return this.headerTextSize;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public boolean isPageFlipEnabled() {
        return this.pageFlipEnabled;
    }

    public TextConverter getImageHelper() {
        return this.overlayHelper;
    }

    public int getPaperColor() {
        return this.paperColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getInfoColor() {
        return this.infoColor;
    }

    public Bitmap getBackgroundBitmap() {
        return this.backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    public void recycleBackgroundBitmap() {
        // Recycles the bitmap and clears the reference, so a second call does nothing and
        // getBackgroundBitmap then returns null.
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }

    }

    public float getTitleScale() {
        return this.titleScale;
    }

    public float getParagraphScale() {
        return this.paragraphScale;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public float getHeaderHeight() {
        return this.toPx(43.0F);
    }

    public float getToolbarHeight() {
        return this.toPx(43.0F);
    }

    public float getBottomBarHeight() {
        return this.toPx(40.0F);
    }

    public float getStatusBarHeight() {
        return this.toPx(50.0F);
    }

    public float getTitleTopMargin() {
        return this.toPx(20.0F);
    }

    public float getInfoMargin() {
        return this.toPx(14.0F);
    }

    private float toPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    private void normalizeSettings() {
        int lineHeight = this.settings.getLineHeight();
        // 0 becomes 1 and anything above 5 becomes 5. Negative stored values pass through
        // unchanged before being written back.
        if (lineHeight == 0) {
            lineHeight = 1;
        } else if (lineHeight > 5) {
            lineHeight = 5;
        }

        this.settings.setLineHeight(lineHeight);
        int padding = this.settings.getReadPadding();
        // Non-negative padding ends up as 1, 3, 5, 6 or 7: 0 becomes 1, 2 becomes 3, 4 becomes 5,
        // and anything over 7 becomes 7. The result is written back to settings.
        if (padding == 0) {
            padding = 1;
        } else if (padding == 2) {
            padding = 3;
        } else if (padding == 4) {
            padding = 5;
        } else if (padding > 7) {
            padding = 7;
        }

        this.settings.setReadPadding(padding);
    }

    /**
     * Maps a line-height level to a spacing factor: 1.2 for 0 and 1, rising by 0.2 per level to
     * 2.0 at 5, 2.0 for 6 to 10, and 1.6 for anything else, including negatives.
     */
    private float getLineSpacingForLevel(int level) {
        switch (level) {
            case 0:
            case 1:
                return 1.2F;
            case 2:
                return 1.4F;
            case 3:
                return 1.6F;
            case 4:
                return 1.8F;
            case 5:
                return 2.0F;
            default:
                if (level > 5 && level <= 10) {
                    return 2.0F;
                }

                return 1.6F;
        }
    }

    /**
     * Maps a padding level to a dp size. Levels 2 and 4 give the same sizes as 3 and 5, the values
     * normalizeSettings moves them to; levels 8 and 9 give 32, and any other unknown level gives
     * 24.
     */
    private int getTextSizeForLevel(int level) {
        switch (level) {
            case 0:
            case 1:
                return 16;
            case 2:
                return 20;
            case 3:
                return 20;
            case 4:
                return 24;
            case 5:
                return 24;
            case 6:
                return 28;
            case 7:
                return 32;
            default:
                if (level > 7 && level <= 9) {
                    return 32;
                }

                return 24;
        }
    }

    public float getTitleOffset(boolean hasTitle) {
        return hasTitle ? this.toPx(36.0F) : this.toPx(28.0F);
    }

    public float getHeaderTop() {
        return (float) this.topMargin + this.toPx(15.0F);
    }

    public float getHeaderBottomY() {
        // topMargin plus 15 + 24 + 8 dp; getFooterTop adds another 10 dp below this.
        return (float) this.topMargin + this.toPx(15.0F) + this.toPx(24.0F) + this.toPx(8.0F);
    }

    public int getTextWrapWidth() {
        // Subtracts 15 + 15 + 24 + 8 = 62 dp from contentWidth. At density 3, 960 px becomes 774
        // px, and getAvailableWidth removes 30 px more to give 744.
        return (int) ((float) this.contentWidth - this.toPx(15.0F) - this.toPx(15.0F) - this.toPx(24.0F) - this.toPx(8.0F));
    }

    public float getFooterOffset() {
        return this.toPx(54.0F);
    }

    public int getAccentColor() {
        return this.accentColor;
    }

    public int getIconHeight() {
        return (int) this.toPx(60.0F);
    }

    public float getIconMargin() {
        return this.toPx(15.0F);
    }

    public int getLinkColor() {
        return Color.parseColor("#639FE6");
    }

    public float getBottomPadding() {
        return this.toPx(28.0F);
    }

    public float getFooterTop() {
        return this.getHeaderBottomY() + this.toPx(10.0F);
    }

    public int getAvailableWidth() {
        return (int) ((float) this.getTextWrapWidth() - this.toPx(10.0F));
    }

    public int getDividerColor() {
        return Color.parseColor("#e1e1e1");
    }

    public int getDefaultTextColor() {
        return Color.parseColor("#373737");
    }
}
