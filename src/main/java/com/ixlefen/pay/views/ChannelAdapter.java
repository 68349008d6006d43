/*
 * Feeds the payment channel list with an optional banner row plus one row per channel, through the
 * count and create/bind hooks that BaseRecyclerAdapter declares. setData takes the banner and
 * click listener from a PayConfig and builds the channel list. Group channels are kept as they
 * are, and all other channels are collapsed to one entry per group id. Each bound row gets a
 * height, icon, name and optional promotion lines, and carries its channel id as a tag so the one
 * shared click listener can tell rows apart.
 */
package com.ixlefen.pay.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.pay.ResourceIds.Dimens;
import com.ixlefen.pay.ResourceIds.Drawable2;
import com.ixlefen.pay.ResourceIds.Layout2;
import com.ixlefen.pay.core.model.Banner;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.widget.listview.BaseRecyclerAdapter;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

import java.util.ArrayList;

public class ChannelAdapter extends BaseRecyclerAdapter {

	private ArrayList<PayChannel> channels;
	private View.OnClickListener clickListener;
	private Banner adData;
	
	public ChannelAdapter(Context context) {
		super(context);
	}

	public void setData(PayConfig config, View.OnClickListener listener) {
		// config must not be null: it is read here before buildChannels checks it.
		adData = config.getBanner();
		clickListener = listener;
		buildChannels(config);
	}

	private void buildChannels(PayConfig config) {
		// With an empty channel list the previous channels are kept, because the list is only
		// replaced after this check; getChannelList must not return null.
		if (config == null || config.getChannelList().size() == 0)
			return;

		channels = new ArrayList<PayChannel>();
		// Keyed by group id; SparseArray keeps its keys sorted, so collapsed channels are appended
		// after all group channels, in ascending group id order.
		SparseArray<PayChannel> tmpChannels = new SparseArray<PayChannel>(); 
		//按分组节目去重复，并优先取id与默认一致的项（即高亮）
		for(PayChannel channel : config.getChannelList()) {
			if(channel.isGroupChannel())
				channels.add(channel);
			else {
				// Members of group 1000 are never shown.
				if(channel.getGroupChannelId() == 1000) 
					continue;
				// selectedId is the channel's own id when it is selected, else 0. The first member
				// of a group is stored, and a later member replaces it only when selected. For
				// example, in group 5, A (not selected) then B (selected) keeps B, and B then A
				// also keeps B. A later unselected member whose channel id is 0 also matches and
				// replaces the stored one.
				int selectedId = channel.isSelected() ? channel.getChannelId() : 0;
				if(tmpChannels.indexOfKey(channel.getGroupChannelId()) < 0)
					tmpChannels.put(channel.getGroupChannelId(), channel);
				else if(channel.getChannelId() == selectedId)
					tmpChannels.put(channel.getGroupChannelId(), channel);
			}
		}
		for(int i = 0; i < tmpChannels.size(); i++) {
			channels.add(tmpChannels.get(tmpChannels.keyAt(i)));
		}
	}
		
	@Override
	protected int getAdCount() {
		// At most one banner row, and only when the config had a banner.
		return adData != null ? 1 : 0;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateAdViewHolder(ViewGroup parent, int viewType) {
		// The ad view is built in code, so no layout is inflated; its banner is supplied at bind
		// time.
		BaseViewHolder holder = new BaseViewHolder(new YWPayAdView(context));
		return holder;
	}

	@Override
	protected void onBindAdViewHolder(RecyclerView.ViewHolder adViewHolder,
			int position) {
		BaseViewHolder holder = (BaseViewHolder) adViewHolder;
		YWPayAdView adView = (YWPayAdView) holder.getItemView();
		adView.setADData(adData);
	}
	
	@Override
	protected int getChannelCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateChannelViewHolder(
			ViewGroup parent, int position) {
		View itemView = LayoutInflater.from(context).inflate(Layout2.yw_pay_channels_item_layout, parent, false);
		return new ChannelViewHolder(itemView);
	}

	@Override
	protected void onBindChannelViewHolder(RecyclerView.ViewHolder channelViewHolder,
			int position) {
		
		PayChannel channel = channels.get(position);
		ChannelViewHolder holder = (ChannelViewHolder) channelViewHolder;
		
		// A null entry keeps its place in the list, but its row is hidden.
		if (channel == null) {
			holder.getItemView().setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
			// Group channels with a subtitle get the taller length_65 row to fit the second
			// promotion line; every other row uses length_57.
			if (channel.isGroupChannel()
					&& !TextUtils.isEmpty(channel.getActivitySubTitle())) {
				lp.height = context.getResources().getDimensionPixelSize(Dimens.length_65);
			} else {
				lp.height = context.getResources().getDimensionPixelSize(Dimens.length_57);
			}
			holder.getItemView().setLayoutParams(lp);

			// The icon is chosen by channel id, and any id not listed gets the default icon.
			switch (channel.getChannelId()) {
			case 1:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_alipay);
				break;
			case 11:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_unionpay);
				break;
			case 20:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_phone_sms);
				break;
			case 12:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_phone_card);
				break;
			case 2:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_wx);
				break;
			case 3:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_tenpay);
				break;
			case 4:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_qpay);
				break;
			case 10:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_paypal);
				break;
			default:
				holder.icon.setImageResource(Drawable2.ywpay_channel_icon_default);
				break;
			}
			
			// Group channels show their own name; a collapsed member shows its group's name, since
			// the row stands for the whole group.
			holder.name.setText(channel.isGroupChannel() ? channel.getChannelName() : channel.getGroupChannelName());
			
			// Promotion lines are set only for group channels; on other rows these views are left
			// as they were.
			if (channel.isGroupChannel()) {
				if (!TextUtils.isEmpty(channel.getActivityTitle())) {
					holder.promText.setVisibility(View.VISIBLE);
					holder.promText.setText(channel.getActivityTitle());
				} else {
					holder.promText.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(channel.getActivitySubTitle())) {
					holder.promInfoText.setVisibility(View.VISIBLE);
					holder.promInfoText.setText(channel.getActivitySubTitle());
				} else {
					holder.promInfoText.setVisibility(View.GONE);
				}
			}
			
			// The tag is the channel id, boxed as an Integer, so the shared listener can identify
			// which channel was tapped.
			holder.getItemView().setTag(channel.getChannelId());
			holder.getItemView().setOnClickListener(clickListener);
		}
	}
}
