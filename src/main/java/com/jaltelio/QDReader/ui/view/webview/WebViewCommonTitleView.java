/*
 * Builds a web page's title bar from one inflated layout holding left, center and right sub-views,
 * and colors it from three sources: fixed presets picked by setStyle, colors a page sends through
 * setHeader, and a scroll-driven blend set up by setHeaderScrollGradient and driven by onScroll.
 * Every path ends in applyColors, which records the text color in currentColor and always sets the
 * bar background. When coloring is enabled, it also tints the visible icons and button texts.
 * Buttons added later read currentColor and colorEnabled so they match whatever was applied last.
 * The public titleHistory list is only read and trimmed here; popTitle steps back through it.
 */
package com.jaltelio.QDReader.ui.view.webview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewCommonTitleView extends LinearLayout {

    /**
     * Scroll offset in pixels at which the blend ends; offsets past it use the scrolled colors.
     * Set by setHeaderScrollGradient.
     */
    public int scrollEnd;

    /**
     * Last blended colors from the ArgbEvaluator, held as boxed Integers and cast back before
     * applyColors.
     */
    private Object argbTextColor;

    private Object argbBgColor;

    /**
     * Text color applied last; new buttons and freshly shown icons take it so they match the rest
     * of the bar.
     */
    private int currentColor;

    /**
     * Resting text color, used while the scroll offset is at or below gradientStart; setHeader,
     * setStyle and the gradient fallback overwrite it.
     */
    private int textColor;

    private int bgColor;

    /**
     * Text color used once scrolling passes scrollEnd; it keeps the int default 0 until
     * setHeaderScrollGradient assigns it.
     */
    private int scrolledTextColor;

    private int scrolledBgColor;

    BaseActivity activity;
    View.OnClickListener clickListener;
    /**
     * Scroll offset in pixels up to which the resting colors hold.
     */
    private int gradientStart;
    /**
     * Created on the first scroll into the blend band and reused after that.
     */
    private ArgbEvaluator argbEvaluator;

    /**
     * Read by updateRefreshVisibility and updateRightButtons, not when it is set.
     */
    private boolean showRefresh = true;
    private boolean showShare = false;
    private String currentTitle;
    /**
     * Resource string; popTitle skips a history entry equal to it.
     */
    private String errorTitle;
    /**
     * 标题栏是否被指定了颜色
     */
    private boolean colorEnabled = false;
    /**
     * 标题栏是否启用了根据滚动位置改变颜色
     */
    private boolean gradientEnabled = false;

    public RelativeLayout browserTopLayout;
    View titleLayout;
    public WebViewTitleCenterView centerView;
    public WebViewTitleRightView rightView;
    public WebViewTitleLeftView leftView;

    /**
     * Page titles with the newest last; popTitle removes from the end.
     */
    public ArrayList<String> titleHistory = new ArrayList<>();

    public WebViewCommonTitleView(Context context) {
        super(context);
        init(context);
    }

    public WebViewCommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewCommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Casts the context to BaseActivity, so a context of any other type throws ClassCastException.
     * Text and background start with the same resource color until a style or header replaces
     * them.
     */
    private void init(Context context) {
        errorTitle = context.getString(R.string.webview_error_title);
        setOrientation(VERTICAL);
        activity = (BaseActivity) context;
        titleLayout = LayoutInflater.from(context).inflate(R.layout.layout_webview_common_title, null);
        leftView = (WebViewTitleLeftView) titleLayout.findViewById(R.id.leftLayout);
        rightView = (WebViewTitleRightView) titleLayout.findViewById(R.id.rightLayout);
        centerView = (WebViewTitleCenterView) titleLayout.findViewById(R.id.centerLayout);
        browserTopLayout = (RelativeLayout) titleLayout.findViewById(R.id.browser_top);
        textColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        currentColor = textColor;
        bgColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        addView(titleLayout);
        afterInit();
    }

    private void afterInit() {

    }

    /**
     * Only stores the flag; it takes effect on the next updateRightButtons call.
     */
    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public void setShowRefresh(boolean showRefresh) {
        this.showRefresh = showRefresh;
    }

    /**
     * 参数为 true 时隐藏标题栏，false 时显示
     */
    public void setTopLayoutVisible(boolean hide) {
        if (browserTopLayout != null)
            browserTopLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Ignores an empty URL or a null listener. Passing currentColor makes the new button match the
     * text color applied last.
     */
    public void addRightButton(String imageUrl, View.OnClickListener listener) {
        if (TextUtils.isEmpty(imageUrl) || listener == null) return;
        rightView.setRightBtn(imageUrl, listener, currentColor);
    }

    public void resetRightView() {
        rightView.hideRightBtn();
    }

    /**
     * true selects the scrolled colors and false the resting ones; both turn icon tinting on.
     */
    public void setHeaderColor(boolean isTop) {
        applyColors(isTop ? scrolledTextColor : textColor, isTop ? scrolledBgColor : bgColor, isTop ? scrolledBgColor : bgColor, true);
    }


    /**
     * The title color and the bar background are always set. Icon and text tinting runs only when
     * colorEnabled is true, and tintImage skips hidden icons. An icon made visible later therefore
     * needs its own tint, which setLeftButton, setRightButton and updateRefreshVisibility apply.
     */
    private void applyColors(int textColor, int bgColor, int dividerColor, boolean colorEnabled) {
        currentColor = textColor;
        centerView.setTitleColor(textColor);
        this.colorEnabled = colorEnabled;
        if (colorEnabled) {
            tintImage(leftView.getBackImg(), textColor);
            leftView.setBackTvColor(textColor);
            rightView.setSourceBtnColor(textColor);
            tintImage(rightView.getShareBtn(), textColor);
            rightView.setRightTvColor(textColor);
            tintImage(rightView.getRefreshBtn(), textColor);
        }

        if (browserTopLayout != null) {
            browserTopLayout.setBackgroundColor(bgColor);
        }
    }

    private void tintImage(ImageView view, int color) {
        // SRC_IN keeps the icon's alpha shape and fills it with the given color.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // 根据滚动位置在初始颜色和滚动后颜色之间渐变
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Only the vertical offset t is used. Example: gradientStart 90, scrollEnd 100, t 95 gives
        // p = 5 / 10 = 0.5, so text and background sit halfway between their resting and scrolled
        // colors. A negative t matches neither range and lands in the last branch.
        if (browserTopLayout != null) {
            if (t >= 0 && t <= gradientStart) {
                applyColors(textColor, bgColor, bgColor, true);
            } else if (t > gradientStart && t <= scrollEnd && gradientStart < scrollEnd) {
                if (argbEvaluator == null) {
                    argbEvaluator = new ArgbEvaluator();
                }
                float p = (t - gradientStart) / (float) (scrollEnd - gradientStart);
                argbTextColor = argbEvaluator.evaluate(p, textColor, scrolledTextColor);
                argbBgColor = argbEvaluator.evaluate(p, bgColor, scrolledBgColor);
                applyColors((Integer) argbTextColor, (Integer) argbBgColor, (Integer) argbBgColor, true);
            } else {
                applyColors(scrolledTextColor, scrolledBgColor, scrolledBgColor, true);
            }
        }
    }

    /**
     * Tints the refresh icon with the current color before rightView applies showRefresh to its
     * loading state.
     */
    public void updateRefreshVisibility() {
        if (showRefresh && colorEnabled) {
            tintImage(rightView.getRefreshBtn(), currentColor);
        }
        rightView.onLoadingChanged(showRefresh);
    }

    public void updateRightButtons() {
        updateRefreshVisibility();
        rightView.setShareBtnVisible(showShare);
    }

    /**
     * Drops the newest title and shows the one below it. If that one is the error title, it is
     * dropped as well and the next one is shown. Example: [A, B, error, C] becomes [A, B] and
     * shows B. With [error, C], the list empties and the error title is still shown. An empty or
     * single-entry list leaves the displayed title unchanged.
     */
    public void popTitle() {
        if (titleHistory.size() > 0)
            titleHistory.remove(titleHistory.size() - 1);
        if (titleHistory.size() > 0) {
            String title = titleHistory.get(titleHistory.size() - 1);
            if (errorTitle.equals(title)) {
                titleHistory.remove(titleHistory.size() - 1);
                if (titleHistory.size() > 0) {
                    title = titleHistory.get(titleHistory.size() - 1);
                }
            }
            if (title != null) {
                currentTitle = title;
                centerView.setTitleTxt(currentTitle);
            }
        }
    }

    /**
     * Styles 0 and 3 hide the bar and 1 and 4 show it, because setTopLayoutVisible takes a hide
     * flag. Styles 0 and 1 put color_3b3f47 text on an all-zero ARGB (transparent) background.
     * Styles 3 and 4 put transparent text on color_d23e3b. Any other value, including 2, hides the
     * bar and uses color_3b3f47 for both. All of them pass colorEnabled false, so only the title
     * and background change and icons keep their tint.
     */
    public void setStyle(int style) {
        switch (style) {
            case 0: {
                setTopLayoutVisible(true);
                textColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
                currentColor = textColor;
                bgColor = Color.parseColor("#00000000");
                applyColors(textColor, bgColor, bgColor, false);
            }
            break;
            case 1: {
                setTopLayoutVisible(false);
                textColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
                currentColor = textColor;
                bgColor = Color.parseColor("#00000000");
                applyColors(textColor, bgColor, bgColor, false);
            }
            break;
            case 3: {
                setTopLayoutVisible(true);
                textColor = ContextCompat.getColor(activity, R.color.transparent);
                currentColor = textColor;
                bgColor = ContextCompat.getColor(activity, R.color.color_d23e3b);
                applyColors(textColor, bgColor, bgColor, false);
            }
            break;
            case 4: {
                setTopLayoutVisible(false);
                textColor = ContextCompat.getColor(activity, R.color.transparent);
                currentColor = textColor;
                bgColor = ContextCompat.getColor(activity, R.color.color_d23e3b);
                applyColors(textColor, bgColor, bgColor, false);
            }
            break;
            default: {
                setTopLayoutVisible(false);
                textColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
                currentColor = textColor;
                bgColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
                applyColors(textColor, bgColor, bgColor, false);
            }
            break;
        }
    }

    /**
     * The same listener is kept here and handed to both the left and right sub-views.
     */
    public void setOnClickListeners(View.OnClickListener onClickListeners) {
        clickListener = onClickListeners;
        leftView.setViewClickListener(onClickListeners);
        rightView.setViewClickListener(onClickListeners);
    }

    /**
     * Reads height and distance in dp, converts them to pixels and clamps negatives to 0. With a
     * height but no distance, the blend runs from 90% of the height to the full height: 300 px
     * gives a range of 270 to 300. Otherwise the blend runs from the height to height plus
     * distance. If both are 0, any positive scroll jumps to the scrolled colors. Only the scrolled
     * colors come from the JSON; resting colors stay as set before.
     */
    public void setHeaderScrollGradient(JSONObject gradient) {
        int fadeAt = Math.max(0, DensityUtil.dp2px(gradient.optInt("height", 0))); // 透明开始
        int transitionRegion = Math.max(0, DensityUtil.dp2px(gradient.optInt("distance", 0))); // 滚动距离

        gradientEnabled = true;
        if (transitionRegion == 0 && fadeAt != 0) {
            // 有颜色渐变高度, 但没有滚动距离, 则滚动距离默认为开始透明高度 * 0.9 ~ 开始透明高度
            gradientStart = (int) (fadeAt * 0.90d);
            scrollEnd = fadeAt;
        } else {
            gradientStart = fadeAt;
            scrollEnd = fadeAt + transitionRegion;
        }
        // If an IllegalArgumentException escapes, both the resting and scrolled colors fall back
        // to the resource colors.
        try {
            String color = gradient.optString("color", "#3b3f47");
            String bgColor = gradient.optString("bgColor", "#d23e3b");

            scrolledTextColor = parseColor(color, ContextCompat.getColor(activity, R.color.color_3b3f47));
            scrolledBgColor = parseColor(bgColor, ContextCompat.getColor(activity, R.color.color_d23e3b));

        } catch (IllegalArgumentException ex) {
            Logger.exception(ex);
            textColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
            scrolledTextColor = ContextCompat.getColor(activity, R.color.color_3b3f47);
            bgColor = ContextCompat.getColor(activity, R.color.color_d23e3b);
            scrolledBgColor = ContextCompat.getColor(activity, R.color.color_d23e3b);
        }
    }

    // 支持 "#rrggbb"、"#rgb" 和 "rgba(r, g, b, a)" 格式，解析失败时返回默认颜色
    private int parseColor(String color, int defColor) {
        int result = defColor;
        if (!FormatUtils.isBlank(color)) {
            try {
                if (color.startsWith("rgba") || color.startsWith("RGBA")) {
                    // Cuts the five-character prefix "rgba(" and the last character, then splits
                    // on commas. Any count other than four parts keeps the default.
                    String[] values = color.substring(5, color.length() - 1).split(",");
                    if (values.length == 4) {
                        String r = values[0].trim();
                        String g = values[1].trim();
                        String b = values[2].trim();
                        String a = values[3].trim();
                        if (a.startsWith("."))
                            a = '0' + a;
                        // Alpha is a 0–1 fraction scaled to 0–255 and truncated: "0.5" gives
                        // 127.5, then 127.
                        double alpha = 255 * Double.valueOf(a);
                        result = Color.argb((int) alpha, Integer.valueOf(r), Integer.valueOf(g), Integer.valueOf(b));
                    }
                } else if (color.startsWith("#")) {
                    // Only the 7-character and 4-character hex forms are handled; other lengths
                    // keep the default.
                    if (color.length() == 7) {
                        result = Color.parseColor(color);
                    } else if (color.length() == 4) {
                        // Expands the shorthand by doubling each digit, so "#abc" becomes
                        // "#aabbcc".
                        StringBuilder sb = new StringBuilder();
                        sb.append(color.charAt(0))
                                .append(color.charAt(1)).append(color.charAt(1))
                                .append(color.charAt(2)).append(color.charAt(2))
                                .append(color.charAt(3)).append(color.charAt(3));
                        result = Color.parseColor(sb.toString());
                    }
                }
            } catch (IllegalArgumentException ex) {
                Logger.exception(ex);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
        return result;
    }

    /**
     * Reads the text shown in the view, which can differ from currentTitle.
     */
    public String getTitleText() {
        return centerView.getTitleView().getText().toString();
    }

    /**
     * A missing "title" key keeps the current title. A "color" key sets the text color and turns
     * tinting on. A "bgColor" key alone changes the background and reapplies with the existing
     * colorEnabled flag. With neither key, no colors are reapplied.
     */
    public void setHeader(JSONObject header) {
        currentTitle = header.optString("title", currentTitle);
        centerView.setTitleTxt(currentTitle);

        boolean colorChanged = false;
        if (header.has("color")) {
            String color = header.optString("color", "#3b3f47");
            textColor = parseColor(color, ContextCompat.getColor(activity, R.color.color_3b3f47));
            colorEnabled = true;
            colorChanged = true;
        }
        if (header.has("bgColor")) {
            String bgColor = header.optString("bgColor", "#d23e3b");
            this.bgColor = parseColor(bgColor, ContextCompat.getColor(activity, R.color.color_d23e3b));
            colorChanged = true;
        }
        if (colorChanged) {
            applyColors(textColor, bgColor, bgColor, colorEnabled);
        }
    }

    /**
     * "back" or "close" swaps the image and hides the text. Otherwise, non-blank text shows a text
     * button and hides the image. With neither, nothing changes. The icon is tinted after it
     * becomes visible, because tintImage skips hidden views.
     */
    public void setLeftButton(JSONObject leftButton, View.OnClickListener listener) {
        if (leftButton == null) return;
        String icon = leftButton.optString("icon", "");
        String text = leftButton.optString("text", "");
        // 标题栏按钮类型，可选值有: "back", "close"
        if ("back".equalsIgnoreCase(icon)) {
            leftView.getBackImg().setImageResource(R.drawable.v7_ic_zuojiantou_heise);
            leftView.getBackImg().setVisibility(View.VISIBLE);
            leftView.getBackImg().setOnClickListener(listener);
            if (colorEnabled) {
                tintImage(leftView.getBackImg(), currentColor);
            }
            leftView.getBackTv().setVisibility(View.GONE);
        } else if ("close".equalsIgnoreCase(icon)) {
            leftView.getBackImg().setImageResource(R.drawable.v7_ic_guanbi_heise);
            leftView.getBackImg().setVisibility(View.VISIBLE);
            leftView.getBackImg().setOnClickListener(listener);
            if (colorEnabled) {
                tintImage(leftView.getBackImg(), currentColor);
            }
            leftView.getBackTv().setVisibility(View.GONE);
        } else if (!FormatUtils.isBlank(text)) {
            leftView.getBackTv().setText(text);
            leftView.getBackTv().setTextColor(currentColor);
            leftView.getBackTv().setVisibility(View.VISIBLE);
            leftView.getBackTv().setOnClickListener(listener);
            leftView.getBackImg().setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setLeftButton, the share, refresh and text buttons never hide one another; only the
     * named one is shown.
     */
    public void setRightButton(JSONObject rightButton, View.OnClickListener listener) {
        if (rightButton == null) return;
        String icon = rightButton.optString("icon", "");
        String text = rightButton.optString("text", "");
        // 标题栏按钮图标，默认不显示图标。可选值有："share", "refresh"
        if ("share".equalsIgnoreCase(icon)) {
            rightView.getShareBtn().setVisibility(View.VISIBLE);
            if (colorEnabled) {
                tintImage(rightView.getShareBtn(), currentColor);
            }
            rightView.getShareBtn().setOnClickListener(listener);
        } else if ("refresh".equalsIgnoreCase(icon)) {
            rightView.getRefreshBtn().setVisibility(View.VISIBLE);
            if (colorEnabled) {
                tintImage(rightView.getRefreshBtn(), currentColor);
            }
            rightView.getRefreshBtn().setOnClickListener(listener);
        } else if (!FormatUtils.isBlank(text)) {
            rightView.getRightBtn().setText(text);
            rightView.getRightBtn().setTextColor(currentColor);
            rightView.getRightBtn().setVisibility(View.VISIBLE);
            rightView.getRightBtn().setOnClickListener(listener);
        }
    }
}
