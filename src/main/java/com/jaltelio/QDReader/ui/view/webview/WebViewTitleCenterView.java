/*
 * Centre area of a web page title bar that shows either a plain title or two clickable tabs with a
 * sliding underline indicator. setTabTitles picks the mode, sizes both tabs to the longer label,
 * and places the indicator under the selected tab. Taps restyle the tabs and notify the
 * OnTabChangeListener. onIndicatorScrolled moves the indicator continuously while paging.
 * selectedTab is shared by the click handlers, setTabViewSelected and the indicator placement, and
 * the tab positions assume exactly two tabs of equal width.
 */
package com.jaltelio.QDReader.ui.view.webview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.IndexIndicatorView;
import com.jaltelio.QDReader.traditional.R;

public class WebViewTitleCenterView extends FrameLayout {
    Context context;
    View rootView;
    RelativeLayout tabLayout;
    TextView tabTitle2;
    TextView tabTitle1;
    IndexIndicatorView tabIndicator;
    private TextView titleView;
    /**
     * Combined width of both tabs, set only when two titles are given. It is zero until then, so
     * indicator positions computed earlier are all 0.
     */
    private int tabWidth;
    OnTabChangeListener listener;
    /**
     * Index of the highlighted tab, 0 or 1. It survives setTabTitles, so the indicator is placed
     * under it on rebuild.
     */
    int selectedTab = 0;

    public WebViewTitleCenterView(Context context) {
        super(context);
        initView(context);
    }

    public WebViewTitleCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebViewTitleCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(final Context context) {
        this.context = context;
        // Inflated without a parent, so the layout's own root layout_ attributes are ignored and
        // FrameLayout defaults apply when it is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_webview_common_title_center, null);
        addView(rootView);
        tabLayout = (RelativeLayout) rootView.findViewById(R.id.tabLayout);
        tabTitle1 = (TextView) rootView.findViewById(R.id.tab_title1);
        tabTitle2 = (TextView) rootView.findViewById(R.id.tab_title2);
        tabIndicator = (IndexIndicatorView) rootView.findViewById(R.id.view_tab_indicator);
        titleView = (TextView) rootView.findViewById(R.id.browser_title);

        setTabViewSelected(0);

    }

    /**
     * A count of exactly 1 selects tab mode. Any other value hides the tabs and shows the plain
     * title.
     */
    public void setTabTitles(int count, String[] tabTitles) {
        if (count != 1) {
            titleView.setVisibility(VISIBLE);
            tabLayout.setVisibility(GONE);
        } else {
            tabIndicator.configure(DensityUtil.dp2px(8f), DensityUtil.dp2px(2f), ContextCompat.getColor(context, R.color.color_ed424b));

            // Taps only act on a real change. They update styling and notify the listener but do
            // not move the indicator, which only setTabTitles and onIndicatorScrolled position.
            tabTitle1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTab != 0) {
                        selectedTab = 0;
                        setTabViewSelected(selectedTab);
                        listener.onTabChanged(selectedTab);
                    }
                }
            });
            tabTitle2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTab != 1) {
                        selectedTab = 1;
                        setTabViewSelected(selectedTab);
                        listener.onTabChanged(selectedTab);
                    }
                }
            });

            titleView.setVisibility(GONE);
            tabLayout.setVisibility(VISIBLE);

            // With null or fewer than two titles, the tab layout is still shown but its labels,
            // widths and indicator stay unset.
            if (tabTitles != null && tabTitles.length > 1) {
                tabTitle1.setText(tabTitles[0]);
                tabTitle2.setText(tabTitles[1]);
                String longestStr = tabTitles[0].length() > tabTitles[1].length() ? tabTitles[0] : tabTitles[1];
                // Both tabs share one width: the longer label's ink width plus 10dp padding on
                // each side. For example, a 60px label with 10dp = 20px gives 100px per tab and
                // tabWidth 200.
                int width = measureTextWidth(tabTitle1.getPaint(), longestStr) + DensityUtil.dp2px(10f) * 2;
                tabTitle1.setWidth(width);
                tabTitle2.setWidth(width);

                tabWidth = width * 2;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
                layoutParams.width = tabWidth;
                layoutParams.height = DensityUtil.dp2px(2f);
                tabIndicator.setLayoutParams(layoutParams);

                if (selectedTab == 1) {
                    // Each tab is tabWidth/2 wide, so tab centres sit at a quarter and three
                    // quarters of tabWidth. With tabWidth 200, that is 50 for tab 0 and 150 for
                    // tab 1. Integer division truncates before multiplying by 3.
                    tabIndicator.setCenterX(tabWidth / 2 / 2 * 3);
                } else {
                    tabIndicator.setCenterX(tabWidth / 2 / 2);
                }
            }
        }
    }

    /**
     * Any index other than 0 styles the second tab as selected. The selected tab gets the red
     * colour and typeface 4, the other gets typeface 3, but typefaces change only when the
     * SWITCH_SYSTEM_FONT preference is false.
     */
    public void setTabViewSelected(int i) {
        if (i == 0) {
            tabTitle1.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            if (!PreferenceUtil.getBoolean(AppContext.getContext(), "SWITCH_SYSTEM_FONT")) {
                tabTitle1.setTypeface(TypefaceManager.getInstance().getTypeface(4));
                tabTitle2.setTypeface(TypefaceManager.getInstance().getTypeface(3));
            }
            tabTitle2.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
        } else {
            tabTitle1.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            tabTitle2.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            if (!PreferenceUtil.getBoolean(AppContext.getContext(), "SWITCH_SYSTEM_FONT")) {
                tabTitle2.setTypeface(TypefaceManager.getInstance().getTypeface(4));
                tabTitle1.setTypeface(TypefaceManager.getInstance().getTypeface(3));
            }
        }

        selectedTab = i;
    }

    /**
     * Maps pager scroll progress to the indicator centre between the two tab centres. Position
     * matters only when the offset is exactly 0. Otherwise the centre is quarter +
     * 2*quarter*offset. With tabWidth 200, offset 0.5 gives 50 + 100*0.5 = 100, the midpoint.
     */
    public void onIndicatorScrolled(int position, float positionOffset) {
        float scrollX = (float) (tabWidth / 4);
        if (position != 0 || positionOffset != 0) {
            if (position == 1 && positionOffset == 0) {
                scrollX = 3 * scrollX;
            } else {
                scrollX += 2 * scrollX * positionOffset;
            }
        }
        tabIndicator.setCenterX(scrollX);

    }

    public void setTitleTxt(String titleTxt) {
        titleView.setText(titleTxt);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the width of the text's glyph bounds, not its advance width. A null paint falls back
     * to a default Paint, which ignores the TextView's text size.
     */
    public int measureTextWidth(Paint paint, String m) {
        if (paint == null) {
            paint = new Paint();
        }
        Rect bounds = new Rect();
        paint.getTextBounds(m, 0, m.length(), bounds);
        int rect = bounds.width();
        return rect;
    }
}
