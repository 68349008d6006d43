/*
 * Lays out a page of hot search keywords as tag-like views inside a HotWordsView, along with a
 * trailing hot label. calculateLastPosition simulates the line wrapping to decide how many
 * keywords fit in three lines. The firstIndex and lastIndex fields keep track of which slice of
 * the list is on screen. Content arrives only through setKeywords, not through bind. The change
 * button calls refresh, which shows the next slice and wraps back to the start once the list is
 * used up. Keyword views and the label are given clickListener2 when they are created, so it must
 * be set before keywords are shown.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.QDFontTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.HotWordsView;

import java.util.ArrayList;

public class HotWordsViewHolder extends SearchBaseViewHolder implements View.OnClickListener {
    private Context context;
    /**
     * Holds the list from the last showKeywords call, so refresh can page through it again.
     */
    private ArrayList<SearchKeyItem> keywords = new ArrayList<>();

    private int itemMargin;
    private int itemPadding;
    private int textSize;

    /**
     * Attached to each keyword view and to the label root at the moment they are created. Changing
     * it later does not affect views that already exist.
     */
    private View.OnClickListener clickListener2;

    /**
     * lastIndex and firstIndex are inclusive bounds, into keywords, of the slice currently
     * displayed. They persist between calls so that the next page starts right after the previous
     * one.
     */
    private int lastIndex = 0;
    private int firstIndex = 0;
    private HotWordsView hotWordsView;
    public ImageView changeButton;

    public HotWordsViewHolder(View itemView) {
        super(itemView);
        changeButton = (ImageView) this.rootView.findViewById(R.id.search_hot_change);
        hotWordsView = (HotWordsView) this.rootView.findViewById(R.id.hot_words_view);
        initViews();
    }

    /**
     * Left empty on purpose: this holder is filled through setKeywords.
     */
    @Override
    public void bind() {

    }

    /**
     * Caches the context and pixel sizes used by the view factories and by width measurement. It
     * then wires the change button to this holder's onClick.
     */
    private void initViews() {
        this.context = this.rootView.getContext();
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.length_3);
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.length_10);
        textSize = this.context.getResources().getDimensionPixelSize(R.dimen.textsize_12);

        changeButton.setOnClickListener(this);
    }

    public void setClickListener2(View.OnClickListener clickListener2) {
        this.clickListener2 = clickListener2;
    }

    private View createKeywordView(String string, int position) {
        QDFontTextView tv = new QDFontTextView(this.rootView.getContext(), null);
        tv.setText(string);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        // The first three keywords of the whole list (indices 0 to 2) get the highlighted red,
        // bold style. This depends on the absolute index, not on the position within the current
        // page.
        if (position <= 2) {
            tv.setBackgroundResource(R.drawable.rectangle_solid_fff5f5_radius_2_shape);
            tv.setTextColor(ContextCompat.getColor(this.rootView.getContext(), R.color.color_ed424b));
            tv.getPaint().setFakeBoldText(true);
        } else {
            tv.setBackgroundResource(R.drawable.rectangle_solid_f5f7fa_radius_2_shape);
            tv.setTextColor(ContextCompat.getColor(this.rootView.getContext(), R.color.color_3b3f47));
        }
        tv.setPadding(itemPadding, 0, itemPadding, 0);
        tv.setHeight(DensityUtil.dp2px(30.0F));
        // The tag is the keyword's absolute index in keywords, so clickListener2 can look up the
        // item that was tapped.
        tv.setTag(Integer.valueOf(position));
        tv.setOnClickListener(clickListener2);
        return tv;
    }

    /**
     * Builds the trailing hot label: a 14dp icon followed by text, inside a horizontal container.
     */
    private View createHotLabelView() {
        LinearLayout root = new LinearLayout(this.rootView.getContext());
        root.setId(R.id.layoutRoot);
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundResource(R.drawable.rectangle_solid_fff5f5_radius_2_shape);
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(DensityUtil.dp2px(14.0F), DensityUtil.dp2px(14.0F));
        ImageView image = new ImageView(this.rootView.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.v7_ic_remen_hongse);
        root.addView(image, layoutP);

        LinearLayout.LayoutParams tvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        QDFontTextView tv = new QDFontTextView(this.rootView.getContext(), null);
        tv.getPaint().setFakeBoldText(true);
        // Only type 4 gets label text and the tag 1000. For every other type, the whole root is
        // hidden.
        if (type == 4) {
            tv.setText(context.getString(R.string.search_hot_key_booklist_rank));
            root.setTag(1000);
        } else {
            root.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
        tv.setHeight(DensityUtil.dp2px(30.0F));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        tv.setTextColor(ContextCompat.getColor(this.rootView.getContext(), R.color.color_ed424b));
        tv.setPadding(DensityUtil.dp2px(5.0F), 0, 0, 0);
        // The text view is made visible again here, so for types other than 4 it is the root's
        // GONE that keeps the label off screen.
        tv.setVisibility(View.VISIBLE);
        root.setOnClickListener(clickListener2);
        root.addView(tv, tvP);
        root.setPadding(itemPadding, 0, itemPadding, 0);
        ViewGroup.LayoutParams rootP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootP);
        return root;
    }

    /**
     * 计算位置
     */
    private int calculateLastPosition(ArrayList<SearchKeyItem> list, int firstIndex) {
        // Simulates greedy left-to-right wrapping. first is the running x offset, starting at
        // 16dp, and a word overflows once it would pass width plus 16dp. Each word counts as its
        // measured text width plus a fixed 28dp. Example, assuming 16dp is 48px on a 1080px
        // screen: the limit is 1032px. With 144px words, six fit per line, and the seventh (offset
        // 912) overflows onto the next line.
        int first = DensityUtil.dp2px(16.0F);
        int width = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(32.0F);
        Logger.d("hotWords calculatePosition  hotWordsViewWidth:" + width);
        int line = 1;
        int lastIndex = 0;
        for (int i = firstIndex; i < list.size(); i++) {
            String key = list.get(i).Key;
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(this.textSize);
            float otherWidth = DensityUtil.dp2px(20.0F) + DensityUtil.dp2px(8.0F);
            float hotWordWidth = textPaint.measureText(key) + otherWidth;
            Logger.d("hotWords calculatePosition hotWord:" + key);
            float labelWidth = measureLabelWidth();

            // On the third line, words are no longer checked against the width. Each step instead
            // checks whether the hot label still fits after the running offset. When it does not,
            // the current word and the one before it are dropped (i - 2) to make room for the
            // label.
            if (line == 3) {
                if (labelWidth + first > width + DensityUtil.dp2px(16.0F)) {
                    lastIndex = i - 2;
                    return lastIndex;
                }
            } else {
                // On lines one and two, a word that would overflow moves to a new line and
                // restarts the offset at 16dp. It is still counted on that new line.
                if (first + hotWordWidth > width + DensityUtil.dp2px(16.0F)) {
                    line++;
                    Logger.d("hotWords calculatePosition: line ++");
                    first = DensityUtil.dp2px(16.0F);
                    if (line > 3) {
                        lastIndex = i - 1;
                        return lastIndex;
                    }
                }
            }

            first += hotWordWidth;
            Logger.d("hotWords calculatePosition :" + first);
            lastIndex = i;
        }

        // If the list ends before three lines are full, the last index examined is returned. If
        // firstIndex is already past the end, the loop never runs and 0 is returned.
        return lastIndex;
    }

    /**
     * 计算标签(热搜)宽度
     */
    private float measureLabelWidth() {
        String labelStr;
        TextPaint textpaint = new TextPaint();

        switch (type) {
            case 2:
                break;
            case 3:
                break;
            case 4://排行榜
                labelStr = context.getString(R.string.search_hot_key_booklist_rank);
                textpaint.setTextSize(this.textSize);
                float labelWidth = textpaint.measureText(labelStr) + DensityUtil.dp2px(42.0F);
                return labelWidth;
            default:
                labelStr = context.getString(R.string.search_hot_key_rank);
                textpaint.setTextSize(this.textSize);
                float labelDefaultWidth = textpaint.measureText(labelStr) + DensityUtil.dp2px(42.0F);
                return labelDefaultWidth;
        }
        return 0.0f;
    }


    /**
     * With change set to false, display restarts at index 0. With true, it advances to the slice
     * after the one currently shown.
     */
    public void setKeywords(ArrayList<SearchKeyItem> keywords, boolean change) {
        showKeywords(keywords, change);
    }

    private void showKeywords(ArrayList<SearchKeyItem> keywords, boolean change) {
        if (keywords == null || keywords.size() <= 0) {
            // An empty or null list hides the whole row and leaves the paging indices unchanged.
            this.rootView.setVisibility(View.GONE);
            return;
        }
        this.rootView.setVisibility(View.VISIBLE);

        View view = createHotLabelView();
        hotWordsView.setCount(3);

        //首尾索引
        if (lastIndex + 1 >= keywords.size()) {
            firstIndex = 0;
        } else {
            firstIndex = lastIndex + 1;
        }
        if (!change) {
            firstIndex = 0;
            lastIndex = 0;
        }
        // Computed only after firstIndex is settled, because the wrapping simulation starts from
        // that index.
        lastIndex = calculateLastPosition(keywords, firstIndex);
        //移除所有子view
        hotWordsView.removeAllViews();

        // The index range is inclusive. A keyword with empty text still uses up its index but adds
        // no view.
        for (int i = firstIndex; i <= lastIndex; i++) {
            if (i < keywords.size()) {
                String string = keywords.get(i).Key;

                if (!TextUtils.isEmpty(string)) {
                    View child = this.createKeywordView(string, i);
                    hotWordsView.addView(child);
                }
            } else {
                break;
            }
        }

        // The label is added after the keywords so that it comes last. Types 2 and 3 add no label
        // at all. Types other than 4 add the root in its hidden state.
        switch (type) {
            case 2:
                break;
            case 3:
                break;
            case 4://排行榜
                hotWordsView.addView(view);
                break;
            default:
                hotWordsView.addView(view);
                break;
        }

        // Saved after rendering so that later change-button presses page through this same list.
        this.keywords = keywords;
    }

    /**
     * 换一换按钮
     */
    private void refresh() {
        setKeywords(keywords, true);
    }

    @Override
    public void onClick(View v) {
        // Records the tracking event before advancing to the next page of keywords.
        switch (v.getId()) {
            case R.id.search_hot_change:
                UedasUidLoader.track("qd_G34", false);
                refresh();
                break;
        }
    }
}
