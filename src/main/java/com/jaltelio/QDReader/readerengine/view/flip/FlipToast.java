/*
 * Shows a custom toast for the end-of-scroll hint. It inflates a layout, sets a fixed up-scroll
 * icon and the caller's text, and places the toast near the bottom centre. The caller's toastType
 * is passed straight to setDuration.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.readerengine.ReaderResources;

public class FlipToast {

	/**
	 * Show the flip-end hint toast with the given text.
	 *
	 * @param toastType  the toast duration
	 */
	public static void showFlipEndToast(Context context, String text, int toastType){

		TextView textView;
		ImageView imageView;
		View contentView = LayoutInflater.from(context).inflate(ReaderResources.LayoutIds.scroll_flip_end_toast_layout, null);
		imageView = (ImageView)contentView.findViewById(ReaderResources.ViewIds.toast_iv);
		imageView.setImageResource(ReaderResources.DrawableIds.reader_engine_up_scroll);
		textView = (TextView)contentView.findViewById(ReaderResources.ViewIds.toast_tv);
		textView.setText(text);

		Toast toast = new Toast(context);
		// The toast sits at the bottom, centred horizontally and lifted 70 pixels. Because setView
		// supplies the content, the toast has no default text view.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
		toast.setDuration(toastType);
		toast.setView(contentView);
		toast.show();
	}

}
