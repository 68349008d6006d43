/*
 * A horizontal bar with a sort control and a filter control. It forwards taps on either control to
 * a registered SortFilterListener and restyles both controls through updateState. Each control has
 * three states, 0 to 2, and only state 2 marks a control selected with the highlight color and
 * bold text. Any other value leaves that control as it was. The hosting context must be a
 * BaseActivity, because both constructors cast it and use it for colors, inflation and click
 * tracking.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class QDSearchFilterToolBar extends LinearLayout implements View.OnClickListener{

    private TextView sortText;
    private LinearLayout sortLayout;
    private ImageView sortIcon;
    private TextView filterText;
    private ImageView filterIcon;
    private LinearLayout filterLayout;

    private SortFilterListener listener;
    private BaseActivity activity;

    private String keyWord;
    private int searchContentType;

    public QDSearchFilterToolBar(Context context) {
        super(context);
        // The cast throws ClassCastException if the context is not a BaseActivity.
        activity = (BaseActivity) context;
        initView();
    }

    public QDSearchFilterToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
        // Starts both controls in state 0, so the bar opens unselected, in the regular color and
        // with the default icons.
        initDefaultState();
    }

    private void initView() {
        setBackgroundColor(ContextCompat.getColor(activity , R.color.white));
        this.setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.length_40)));
        // With attachToRoot set to true, the layout's children go straight into this bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.qd_search_fliter_toolbar, this, true);

        sortText = (TextView) findViewById(R.id.search_result_sort);
        sortLayout = (LinearLayout) findViewById(R.id.layoutSearchResultSort);
        sortIcon = (ImageView)findViewById(R.id.search_result_sort_icon);
        filterText = (TextView) findViewById(R.id.search_result_filter);
        filterLayout = (LinearLayout) findViewById(R.id.layoutSearchResultFilter);
        filterIcon = (ImageView)findViewById(R.id.search_result_filter_icon);

        // Only the two container layouts take clicks, and onClick tells them apart by view id.
        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    private void initDefaultState() {
        updateState(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutSearchResultSort){
            // Taps before setOnChangedListener has been called are ignored.
            if (listener != null) {
                listener.onSortClick();
            }
        } else if (v.getId() == R.id.layoutSearchResultFilter) {
            if (listener != null) {
                listener.onFilterClick();
            }
        }
    }

    /**
     * Each argument is applied on its own. For example, updateState(2, 1) gives a selected,
     * highlighted, bold sort control and an unselected filter control with regular color and bold
     * text. State 1 of sort stays non-bold and differs from 0 only in its icon.
     */
    public void updateState(int sort, int filter) {

        switch (sort) {
            case 0:
                sortLayout.setSelected(false);
                sortIcon.setImageResource(R.drawable.v7_ic_xiajiantou_huise);
                sortText.setTextColor(ContextCompat.getColor(activity , R.color.color_3b3f47));
                sortText.getPaint().setFakeBoldText(false);
                break;
            case 1:
                sortLayout.setSelected(false);
                sortIcon.setImageResource(R.drawable.v7_ic_xiajiantou_heise);
                sortText.setTextColor(ContextCompat.getColor(activity , R.color.color_3b3f47));
                sortText.getPaint().setFakeBoldText(false);
                break;
            case 2:
                sortLayout.setSelected(true);
                sortIcon.setImageResource(R.drawable.v7_ic_shangjiantou_hongse);
                sortText.setTextColor(ContextCompat.getColor(activity , R.color.color_ed424b));
                sortText.getPaint().setFakeBoldText(true);
                break;
        }

        switch (filter){
            case 0:
                filterLayout.setSelected(false);
                filterIcon.setImageResource(R.drawable.v7_icon_search_filter_huise);
                filterText.setTextColor(ContextCompat.getColor(activity , R.color.color_3b3f47));
                filterText.getPaint().setFakeBoldText(false);
                break;
            case 1:
                filterLayout.setSelected(false);
                filterIcon.setImageResource(R.drawable.v7_icon_search_filtered_heise);
                filterText.setTextColor(ContextCompat.getColor(activity, R.color.color_3b3f47));
                filterText.getPaint().setFakeBoldText(true);
                break;
            case 2:
                filterLayout.setSelected(true);
                filterIcon.setImageResource(R.drawable.v7_icon_search_filter_hongse);
                filterText.setTextColor(ContextCompat.getColor(activity, R.color.color_ed424b));
                filterText.getPaint().setFakeBoldText(true);
                break;
        }
    }

    public void setOnChangedListener(SortFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Call this after setSearchContentType, because the tracker item takes the content type at
     * this moment. It registers both control ids with the activity, together with the type and the
     * keyword.
     */
    public void setKeyWord(String w) {
        keyWord = w;
        activity.withIds(new int[]{R.id.layoutSearchResultSort, R.id.layoutSearchResultFilter}, new SingleTrackerItem(String.valueOf(searchContentType), w));
    }

    public void setSearchContentType(int type) {
        searchContentType = type;
    }

    /**
     * Changes only the sort label text and keeps the current selection style.
     */
    public void setOrderName(String orderName) {
        if (sortText != null) {
            sortText.setText(orderName);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Receives taps only. The bar never changes its own state on a tap, so the listener must call
     * updateState to show a new choice.
     */
    public interface SortFilterListener{
        void onSortClick();
        void onFilterClick();
    }

}
