/*
 * Vertical banner view that inflates yw_pay_ad_view_layout into itself on construction. Once given
 * a Banner, it shows the banner's text, and a tap opens YWPayBrowserActivity with the banner URL
 * as the Url extra. With no banner it hides itself.
 */
package com.ixlefen.pay.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.ResourceIds.Layout2;
import com.ixlefen.pay.YWPayBrowserActivity;
import com.ixlefen.pay.core.model.Banner;

public class YWPayAdView extends LinearLayout {

	private Banner adInfo;
	
	public YWPayAdView(Context context) {
		super(context);
		initView();
	}

	public YWPayAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public YWPayAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {

		setOrientation(VERTICAL);
		// Gives the view full-width, wrap-content params before any parent supplies its own, for
		// example when ChannelAdapter creates it in code.
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// attachToRoot true adds the layout's views as children of this LinearLayout, which is why
		// the findViewById calls on this view succeed later.
		inflater.inflate(Layout2.yw_pay_ad_view_layout, this, true);
	}
	
	public void setADData(Banner adData) {
		this.adInfo = adData;
		updateAdView();
	}
	
	private void updateAdView() {
		// A null banner hides the whole view, so a row without banner data collapses.
		if(adInfo == null) {
			setVisibility(View.GONE);
			return;
		}
		
		setVisibility(View.VISIBLE);
		TextView textView = (TextView)findViewById(Id.txtADInfo);
		textView.setText(adInfo.getText());
		// The listener reads adInfo when tapped, so it always opens the most recently set banner's
		// URL; each call also installs a fresh listener.
		findViewById(Id.layoutAD).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								YWPayBrowserActivity.class);
						intent.putExtra("Url", adInfo.getUrl());
						getContext().startActivity(intent);
					}
				});
	}
	
}
