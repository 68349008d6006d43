/*
 * A LinearLayout shown as its own window that the user drags around the screen. A press records
 * where the touch sits inside the view. The raw screen coordinates are then shifted up by the
 * status bar height, and updateViewPosition clamps the window inside the screen and pushes the new
 * x and y through WindowManager.updateViewLayout. setParams must supply the LayoutParams the
 * window was added with before any touch arrives, because they are read and written on each move.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.lang.reflect.Field;

public class FloatView extends LinearLayout implements Serializable {

	private static final long serialVersionUID = -6224250489791995599L;

	private float xInView;
	private float yInView;
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	/**
	 * Static cache shared by all instances. 0 means not looked up yet, so a failed lookup is
	 * retried on the next call.
	 */
	private static int statusBarHeight;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;

	private int height;
	private int with;

	public FloatView(Context context) {
		super(context);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is taken once here and not updated after rotation.
		with = mWindowManager.getDefaultDisplay().getWidth();
		height = mWindowManager.getDefaultDisplay().getHeight();
	}

	@Override 
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			updateViewPosition();
		case MotionEvent.ACTION_UP:
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				onTap();
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, so follow-up MOVE/UP events
		// arrive here.
		return true;
	}

	private void onTap() {
		
	}

	private void updateViewPosition() {
		// On a 1080 px wide screen with a 200 px window, a drag to x = 950 is pulled back to 880.
		int x = (int) (xInScreen - xInView);
		if(x < 0){
			x = 0;
		}else if(x + mParams.width >= with){
			x = with - mParams.width;
		}
		int y = (int) (yInScreen - yInView);
		if(y < 0){
			y = 0;
		}else if(y + mParams.height >= height - getStatusBarHeight()){
			y = height - mParams.height - getStatusBarHeight();
		}
		mParams.x = x;
		mParams.y = y;
		mWindowManager.updateViewLayout(this, mParams);
	}

	public void setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}

	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal dimen id by reflection. Any failure is logged and
				// the height stays 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return statusBarHeight;
	}

}
