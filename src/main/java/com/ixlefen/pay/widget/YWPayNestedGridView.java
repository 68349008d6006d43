/*
 * GridView that measures itself at its full content height, for use inside a scrolling parent.
 */
package com.ixlefen.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 测量时高度不受限制，按内容全部展开的 GridView
 */

public class YWPayNestedGridView extends GridView {

	public YWPayNestedGridView(Context context) {
		super(context);
	}

	public YWPayNestedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YWPayNestedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec;
		// with AT_MOST the GridView measures every row instead of being limited to the parent's
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
