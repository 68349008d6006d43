/*
 * Caches the icon, name and two promotion text views of a channel row, each looked up by id once.
 * ChannelAdapter creates this holder from yw_pay_channels_item_layout and fills these fields on
 * every bind.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class ChannelViewHolder extends BaseViewHolder {

	public ImageView icon;
	public TextView name, promText, promInfoText;
	
	public ChannelViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		icon = ((ImageView) itemView.findViewById(Id.imgChannelIcon));
		name = ((TextView) itemView.findViewById(Id.txvChannelName));
		promText = ((TextView) itemView.findViewById(Id.txvChannelProm));
		promInfoText = ((TextView) itemView.findViewById(Id.txvChannelPromInfo));
	}
}
