/*
 * A ListView that shows a list of strings as a slowly scrolling vertical ticker. setData stores
 * the strings and attaches an adapter whose count is Integer.MAX_VALUE, so rows go on
 * indefinitely: the first showItemNum rows are blank and later rows cycle through the strings by
 * modulo. startScroll posts scrollRunnable on the UiHandler passed to setHandler. Each run selects
 * row scrollPosition, smooth-scrolls 30dp over 1500 ms and posts itself again, until stopScroll
 * removes it or a stop condition is met. Style values read from XML attributes are applied to a
 * row only when that row is first inflated.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;

import java.util.ArrayList;

/**
 * 引导页滚动弹幕列表
 */
public class BarrageView extends ListView
{

    /**
     * Index of the row the next tick selects. This class only ever increments it, one step per
     * tick, so a stop followed by a restart carries on from the same row.
     */
    public int scrollPosition;
    private BarrageAdapter adapter;
    private UiHandler handler;
    private boolean scrolling;
    private LayoutInflater inflater;
    /**
     * Receives every holder getView creates, so setAllTextColor can reach all rows inflated so
     * far. It grows with the number of row views the ListView inflates, not with the data size.
     */
    private ArrayList<BarrageItemHolder> holders;

    /**
     * 1 left-aligns every row and 2 right-aligns it. Any other value alternates sides by position
     * parity.
     */
    private int showType;

    private int textColor;

    private int paddingLeft;
    private int paddingRight;
    private boolean hasItemBackground;

    private boolean textBold;

    /**
     * Number of blank rows at the top of the list; getView also subtracts it from the position to
     * find the string index.
     */
    private int showItemNum;

    /**
     * Scrolling stops once scrollPosition passes maxScrollPosition + showItemNum. In infinite mode
     * it is Integer.MAX_VALUE - showItemNum, so that sum equals Integer.MAX_VALUE and cannot
     * overflow.
     */
    private int maxScrollPosition;
    private ArrayList<String> dataList = new ArrayList<String>();

    private boolean isInfinite;

    public BarrageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        showItemNum = 3;
        // Derived from showItemNum so the stop bound lands exactly on Integer.MAX_VALUE; with the
        // default 3 it is Integer.MAX_VALUE - 3.
        maxScrollPosition = Integer.MAX_VALUE - showItemNum;
        isInfinite = true;
        hasItemBackground = true;
        textBold = false;
        // initView creates the holder list and the inflater, which getView needs before any row
        // can be built.
        initView();
        readAttributes(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        showItemNum = 3;
        maxScrollPosition = Integer.MAX_VALUE - showItemNum;
        isInfinite = true;
        hasItemBackground = true;
        textBold = false;
        initView();
        readAttributes(context, attrs, defStyleAttr);
    }

    public BarrageView(Context context)
    {
        super(context);
        showItemNum = 3;
        maxScrollPosition = Integer.MAX_VALUE - showItemNum;
        isInfinite = true;
        hasItemBackground = true;
        textBold = false;
        initView();
        readAttributes(context, null, 0);
    }

    private void initView()
    {
        holders = new ArrayList<>();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setDividerHeight(0);
        this.setDivider(null);
        this.setFadingEdgeLength(0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // When there are no attributes, as for a view built in code, the defaults apply: no fake
        // bold, textColor 0 (getView then falls back to a gray resource color) and 10dp padding on
        // each side.
        if (context == null || attrs == null)
        {
            textBold = false;
            textColor = 0;
            paddingLeft = DensityUtil.dp2px(10.0F);
            paddingRight = DensityUtil.dp2px(10.0F);
        }
        else
        {
            // The TypedArray is recycled once all four values are read, so it is not used after
            // this block.
            final TypedArray array = context.obtainStyledAttributes(attrs, R2.Styleable.BarrageView, defStyleAttr, 0);
            textBold = array.getBoolean(R2.Styleable.BarrageView_barrageBold, false);
            textColor = array.getColor(R2.Styleable.BarrageView_barrageColor, 0);
            paddingLeft = array.getDimensionPixelSize(R2.Styleable.BarrageView_barragePaddingLeft, DensityUtil.dp2px(10.0F));
            paddingRight = array.getDimensionPixelSize(R2.Styleable.BarrageView_barragePaddingRight, DensityUtil.dp2px(10.0F));
            array.recycle();
        }

    }

    /**
     * startScroll and stopScroll do nothing while this is null, and scrollRunnable posts through
     * it without a check.
     */
    public void setHandler(UiHandler handler)
    {
        this.handler = handler;
    }


    /**
     * One tick of the ticker. It reposts itself with the same 1500 ms delay as the smooth scroll,
     * so each animation ends as the next one starts.
     */
    private Runnable scrollRunnable = new Runnable()
    {
        public void run()
        {
            // With one string, or none, the ticker runs at positions 0 and 1 and then stops at 2.
            if (scrollPosition > 1 && BarrageView.this.dataList.size() <= 1)
            {
                stopScroll();

            }
            else if (scrollPosition > maxScrollPosition + showItemNum)
            {
                stopScroll();
            }
            else
            {
                // setSelection first snaps the list to the row, so any leftover drift from the
                // previous animation is discarded before the next 30dp scroll.
                BarrageView.this.setSelection(scrollPosition);
                BarrageView.this.smoothScrollBy(DensityUtil.dp2px(30.0F), 1500);
                handler.postDelayed(scrollRunnable, 1500);
                scrollPosition++;
            }
        }
    };

    /**
     * Null or empty input returns early, so the previous strings stay shown. Data that gets
     * through is always applied in infinite mode.
     */
    public void setData(ArrayList<String> data)
    {
        if (data == null || data.size() <= 0)
        {
            return;
        }

        applyData(data, true);
    }

    private void applyData(ArrayList<String> data, boolean isInfinite)
    {
        // The caller's list is kept by reference, so later changes the caller makes to it reach
        // the adapter on the next rebind.
        this.dataList = data;
        // The first call creates and attaches the adapter; later calls only ask the existing one
        // to rebind its rows.
        if (adapter == null)
        {
            adapter = new BarrageAdapter();
            setAdapter(adapter);
        } else
        {
            adapter.notifyDataSetChanged();
        }
        this.isInfinite = isInfinite;
        // In finite mode the stop bound becomes the number of strings; getView also hides rows
        // past that bound.
        if (!this.isInfinite)
        {
            maxScrollPosition = data.size();
        }
    }

    /**
     * The new value is read only when a row view is inflated. Rows rebound from convertView keep
     * the background and text style they were created with.
     */
    public void setHasItemBackground(boolean hasItemBackground) {
        this.hasItemBackground = hasItemBackground;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 开始滚动
     */
    public void startScroll()
    {
        // The scrolling flag stops a second call from starting a parallel chain of posts. The
        // first tick comes 1000 ms after the call.
        if (handler != null && !scrolling)
        {
            handler.postDelayed(scrollRunnable, 1000);
            scrolling = true;
        }
    }

    /**
     * 停止滚动
     */
    public void stopScroll()
    {
        // Only pending ticks are removed; scrollPosition keeps its value.
        if (handler != null)
        {
            handler.removeCallbacks(scrollRunnable);
            scrolling = false;
        }
    }

    public void setShowType(int showType)
    {
        this.showType = showType;
    }

    /**
     * In finite mode the stop bound stays at the data size; only infinite mode recomputes it from
     * the new count.
     */
    public void setShowItemNum(int showItemNum)
    {
        this.showItemNum = showItemNum;

        if (isInfinite)
        {
            maxScrollPosition = Integer.MAX_VALUE - this.showItemNum;
        }
    }

    /**
     * Only rows inflated so far are recolored; rows inflated later use textColor or the style for
     * the background case. Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    public void setAllTextColor(String color)
    {
        if (holders != null && holders.size() > 0)
        {
            int len = holders.size();
            for (int i = 0; i < len; i++)
            {
                holders.get(i).textView.setTextColor(Color.parseColor(color));
            }
        }
    }

    /**
     * Takes effect only for rows inflated afterwards, and only when they have no item background,
     * because that branch sets its own color.
     */
    public void setColor(int color)
    {
        textColor = color;
    }


    /**
     * Maps an endless position range onto the stored strings, with blank rows first and alignment
     * chosen per row.
     */
    private final class BarrageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Integer.MAX_VALUE rows let the ticker keep scrolling; getView folds each position
            // back onto the strings by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position)
        {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            BarrageItemHolder holder;

            // With no strings no row view is built.
            if (dataList.size() == 0)
            {
                return null;
            }
            else if (convertView == null)
            {
                holder = new BarrageItemHolder();
                // Inflated without a parent, so the root layout's own layout params are not
                // applied.
                view = inflater.inflate(R2.Layout2.barrage_view_item_layout, null);
                holder.textView = (MessageTextView) view.findViewById(R2.Id.barrage_view_textview);
                holders.add(holder);

                // Rows with a background get white text at the textsize_12 dimension; rows without
                // one get textsize_13 and the configured or default color.
                if (hasItemBackground) {
                    holder.textView.setBackgroundResource(R2.Drawable2.index_guide_textbg);
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R2.Dimen.textsize_12));
                    holder.textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R2.Dimen.textsize_13));
                    // 0 means no color was configured, so fully transparent black can't be chosen
                    // as a text color.
                    if (0 != textColor) {
                        holder.textView.setTextColor(textColor);
                    } else {
                        holder.textView.setTextColor(getContext().getResources().getColor(R2.Color2.text_9b9b9b_color));
                    }
                }
                // Padding and fake bold are set once here at inflation. Later rebinds reuse them
                // as they are.
                holder.textView.setPadding(paddingLeft, 0, paddingRight, 0);
                TextPaint tpaint = holder.textView.getPaint();
                if (tpaint != null) {
                    tpaint.setFakeBoldText(textBold);
                }
                view.setTag(holder);

            }
            else
            {
                view = convertView;
                holder = (BarrageItemHolder) view.getTag();
            }

            // The first showItemNum rows stay blank, so the first string starts below an empty
            // stretch of the ticker.
            if (position < showItemNum)
            {
                holder.textView.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.textView.setVisibility(View.VISIBLE);
                // With 3 blank rows and 4 strings, position 3 shows string 0, position 6 shows
                // string 3 and position 7 wraps back to string 0.
                holder.textView.setText(dataList.get((position - showItemNum) % (dataList.size() == 0 ? 1 : dataList.size())));
            }

            // Applied after the visibility set above, so it wins. In finite mode with 5 strings
            // and 3 blank rows, positions 3 to 7 show the strings and every row from 8 on is
            // blank.
            if (position >= maxScrollPosition + showItemNum)
            {
                holder.textView.setVisibility(View.INVISIBLE);
            }

            // The cast requires the item layout's root to be a LinearLayout; any other root type
            // throws ClassCastException here.
            LinearLayout root = (LinearLayout) view;
            switch (showType)
            {
                //左对齐
                case 1:
                    root.setGravity(Gravity.LEFT);
                    break;
                //右对齐
                case 2:
                    root.setGravity(Gravity.RIGHT);
                    break;
                //自动对齐
                default:
                    // Odd positions sit on the right and even ones on the left, which gives a
                    // zigzag.
                    if (position % 2 == 1)
                    {
                        root.setGravity(Gravity.RIGHT);
                    }
                    else
                    {
                        root.setGravity(Gravity.LEFT);
                    }
                    break;
            }

            return view;
        }
    }


    private final class BarrageItemHolder
    {
        public MessageTextView textView;
    }
}
