/*
 * Button-style FrameLayout that overlays a centered label and a centered spinner and swaps between
 * them. initView builds both children in code over the main button background, and setLoading
 * flips which of the two is visible.
 */
package com.ixlefen.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.utils.PayDrawables;
import com.ixlefen.pay.core.utils.PayLogger;

public class YWLoadingButton extends FrameLayout {

	private TextView textView;
	private ProgressBar progressBar;
	private boolean loading;

	public YWLoadingButton(Context context) {
		super(context);
		initView();
	}

	public YWLoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public YWLoadingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		try {
			this.setBackgroundDrawable(PayDrawables.createMainButtonBackground(getContext()));

			textView = new TextView(getContext());

			// Both children are centered in the frame, so the spinner takes the label's place.
			LayoutParams textLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLp.gravity = Gravity.CENTER;
			textView.setLayoutParams(textLp);
			textView.setTextColor(getContext().getResources().getColor(ResourceIds.Colors.yw_pay_color_ffffff));
			// getDimension returns pixels, so the size is applied in px units to avoid scaling it
			// twice.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(ResourceIds.Dimens.textsize_16));
			textView.setSingleLine();

			this.addView(textView);

			progressBar = new ProgressBar(getContext());
			// The spinner is a square whose side is the length_24 dimension in pixels.
			int size = getResources().getDimensionPixelSize(ResourceIds.Dimens.length_24);
			LayoutParams progressLp = new LayoutParams(size, size);
			progressLp.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(progressLp);
			progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(ResourceIds.Drawable2.ywpay_progress_small));
			// Starts hidden, so the label shows first.
			progressBar.setVisibility(View.INVISIBLE);

			this.addView(progressBar);

		} catch (Exception e) {
			// Errors are only logged; textView or progressBar may then be null.
			PayLogger.logException(e);
		}
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;

		// INVISIBLE rather than GONE keeps both children measured, so the button does not change
		// size when loading starts or ends.
		progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		textView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

}
