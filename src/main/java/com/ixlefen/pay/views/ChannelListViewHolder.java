/*
 * Holds three RelativeLayouts found by the ids layoutChannelYidong, layoutChannelLiantong and
 * layoutChannelDianxin, looked up once at construction. The constructor and the fields are
 * package-private.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class ChannelListViewHolder extends BaseViewHolder {

	RelativeLayout yidongLayout, dianxinLayout, liantongLayout;
	
	ChannelListViewHolder(View itemView) {
		super(itemView);
		
		bindViews();
	}

	private void bindViews() {
		yidongLayout = (RelativeLayout) itemView.findViewById(Id.layoutChannelYidong);
		liantongLayout = (RelativeLayout) itemView.findViewById(Id.layoutChannelLiantong);
		dianxinLayout = (RelativeLayout) itemView.findViewById(Id.layoutChannelDianxin);
	}
}
