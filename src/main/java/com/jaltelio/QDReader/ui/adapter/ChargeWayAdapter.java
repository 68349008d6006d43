/*
 * Turns grouped payment-channel data into one flat list sorted by ItemNo and shows it between an
 * ad header and a footer. When channel limits are on, three channel keys are filtered out first.
 * Each content row gets its icon and default name from its Key, and can show a promotion when its
 * PromotionInfo is active. Tapping a row saves the channel as the last one used in QDConfig and
 * opens OldChargeDetailActivity for a result. The context must be a ChargeActivity, and a selected
 * item has to be set before content rows bind, because binding reads selectedItem.Key.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ChargeActivity;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.ChargeListFooterViewHolder;
import com.jaltelio.QDReader.ui.viewholder.ChargeWayViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChargeWayAdapter extends BaseRecyclerAdapter {
	ArrayList<ChargeWayItem> items;
	ChargeActivity activity;
	ChargeWayItem selectedItem;
	ChargeWayItem highlightItem;
	/**
	 * Set to true once loadItems keeps at least one channel. The header asks for an ad only when
	 * this is true.
	 */
	private boolean hasItems = false;
	private LayoutInflater inflater;
	AdView adView;

	/**
	 * The cast throws ClassCastException for any context that is not a ChargeActivity. loadItems
	 * runs before inflater is set, which works because loadItems does not use it.
	 */
	public ChargeWayAdapter(Context context, ArrayList<ChargeWayGroupItem> values) {
		super(context);
		activity = ((ChargeActivity) context);
		loadItems(values);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * When null is passed, items stays an empty list rather than null, so getContentItemCount
	 * never dereferences null. Under channel limits, a channel whose Key equals, ignoring case,
	 * the weixin, qqwallet or alipay channel string is dropped.
	 */
	public void loadItems(ArrayList<ChargeWayGroupItem> values) {
		boolean isBanQD = AppConfig.getInstance().isChargeChannelLimited();
		items = new ArrayList<ChargeWayItem>();
		if (values != null) {
			// 先从分组里面都筛选出来,放到一个数组里面，从小到大进行冒泡排序
			ArrayList<ChargeWayItem> localItems = new ArrayList<ChargeWayItem>();
			if (values.size() > 0) {
				for (int i = 0; i < values.size(); i++) {
					ChargeWayGroupItem groupItem = values.get(i);
					for (int j = 0; j < groupItem.Modes.size(); j++) {
						ChargeWayItem item = groupItem.Modes.get(j);
						if (isBanQD) {
							// 限制渠道
							if (!item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_weixin))
									&& !item.Key.equalsIgnoreCase(
											activity.getString(R.string.charge_channel_qqwallet))
									&& !item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_alipay))) {
								localItems.add(item);
							}
						} else {
							localItems.add(item);
						}
					}
				}

			}

			// 默认充值方式的排序逻辑
			for (int i = localItems.size() - 1; i > 0; i--) {
				// This is a bubble sort. Each outer pass moves the largest ItemNo left in range to
				// the end. Items swap only when the next ItemNo is strictly smaller, so equal
				// ItemNo values keep the order of their groups. For example, [3, 1, 2] becomes [1,
				// 3, 2] and then [1, 2, 3] in the first pass.
				for (int j = 0; j < i; j++) {
					ChargeWayItem curItem = localItems.get(j);
					ChargeWayItem nextItem = localItems.get(j + 1);
					int curItemNo = curItem.ItemNo;
					int nextItemNo = nextItem.ItemNo;
					if (nextItemNo < curItemNo) {
						localItems.set(j, nextItem);
						localItems.set(j + 1, curItem);
					}
				}
			}

			if (localItems.size() > 0) {
				hasItems = true;
			}

			this.items = localItems;
		}
	}

	@Override
	protected int getHeaderItemCount() {
		return 1;
	}

	@Override
	protected int getFooterItemCount() {
		return 1;
	}

	@Override
	protected int getContentItemCount() {
		return items.size();
	}
	
	public Object getContentItem(int position) {
		return getItem(position);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
		// A new AdView is made each time a header holder is created. The field keeps the latest
		// one, which is the one the header bind uses.
		adView = new AdView(activity, "newcharge");
		// attach adView
		return new BaseViewHolder(adView);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.charge_main_listview_footer, parent, false);
		return new ChargeListFooterViewHolder(footerView);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.charge_main_listview_item_icon, parent, false);
		return new ChargeWayViewHolder(itemView);
	}

	@Override
	protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The ad is requested again on every header bind, and only when there are channels.
		// adListener does nothing with the result.
		if (adView != null) {
			if (hasItems) {
				adView.fetchAd(adListener);
			}
		}
	}

	@Override
	protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChargeListFooterViewHolder footerHolder = (ChargeListFooterViewHolder) holder;
		// The footer is shown only when at least one channel is listed.
		if (items.size() > 0) {
			footerHolder.footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerHolder.footerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
		ChargeWayViewHolder t = (ChargeWayViewHolder) holder;
		ChargeWayItem item = getItem(pos);

		// Matching here uses exact, case-sensitive equals on Key, while the icon matching below
		// ignores case.
		if (item.Key.equals(selectedItem.Key)) {
			t.arrowImage.setVisibility(View.VISIBLE);
			t.itemLayout.setSelected(true);
		} else {
			t.itemLayout.setSelected(false);
			t.arrowImage.setVisibility(View.GONE);
		}

		// The tag carries the item to itemClickListener, which reads the channel from the clicked
		// view.
		t.itemLayout.setTag(item);
		t.itemLayout.setOnClickListener(itemClickListener);

		// Both promotion texts are hidden first, so a recycled holder does not keep an earlier
		// row's promotion unless this item's promotion is active.
		t.eventText.setVisibility(View.GONE);
		t.infoText.setVisibility(View.GONE);

		// The icon and default name are chosen by Key, ignoring case. A Key that matches none of
		// these strings sets neither of them here.
		if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_alipay))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_alipay));
			t.nameText.setText(R.string.charge_alipay);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_alipay_debitcard))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_bankcard));
			t.nameText.setText(R.string.charge_debit1);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_alipay_creditcard))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_credit));
			t.nameText.setText(R.string.charge_credit1);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_mobile_sms))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_message));
			t.nameText.setText(R.string.charge_mobilemessage);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_mobile_card))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_phone));
			t.nameText.setText(R.string.charge_mobilecard);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_paypal))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_paypal));
			t.nameText.setText(R.string.charge_paypal);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_weixin))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_wechat));
			t.nameText.setText(R.string.charge_weixin);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_tenpay))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_caifutong));
			t.nameText.setText(R.string.charge_qqpay);
		} else if (item.Key.equalsIgnoreCase(activity.getString(R.string.charge_channel_qqwallet))) {
			t.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_qq));
			t.nameText.setText(R.string.charge_qqwallet);
		}

		/** 充值赠送活动的标题 */
		try {
			JSONObject promotionInfo = item.PromotionInfo;
			if (promotionInfo != null) {
				// The promotion shows only when IsShow is 1 and the current time lies between the
				// two dates. optInt and optLong read missing fields as 0, so a missing EndDate
				// keeps the promotion hidden. Any exception is logged and the rest of the row
				// still binds.
				int isShow = promotionInfo.optInt("IsShow");
				long startDate = promotionInfo.optLong("StartDate"); // 活动开始时间
				long endDate = promotionInfo.optLong("EndDate"); // 活动结束时间

				if (isShow == 1 && isInPromotionPeriod(startDate, endDate)) {
					t.eventText.setText(promotionInfo.optString("Title"));
					t.infoText.setText(promotionInfo.optString("SubTitle"));
					t.eventText.setVisibility(View.VISIBLE);
					t.infoText.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception ex) {
			Logger.exception(ex);
		}

		// Any Name other than the empty string replaces the default name chosen from the Key.
		if (!"".equals(item.Name))
			t.nameText.setText(item.Name);
	}

	public ChargeWayItem getItem(int position) {
		// Returns null only when items is null; otherwise an out-of-range position throws from
		// ArrayList.get.
		return items == null ? null : items.get(position);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before the detail screen opens, the channel's name, URI and key are saved under the
			// last-charge settings. The result comes back to the activity with request code 119,
			// and a tracking event keyed "qd_H_" plus the pinyin of the name is sent once.
			Intent intent = new Intent();
			ChargeWayItem way = (ChargeWayItem) v.getTag();
			if (way != null) {
				Bundle bundle = new Bundle();
				bundle.putString("url", way.Uri);
				bundle.putString("key", way.Key);
				bundle.putString("name", way.Name);
				bundle.putBoolean("isFromChargeActivity", true);
				intent.putExtras(bundle);
				intent.setClass(activity, OldChargeDetailActivity.class);

				QDConfig.getInstance().SetSetting("SettingLastCharge1", way.Name);
				QDConfig.getInstance().SetSetting("SettingLastChargeUrl1", way.Uri);
				QDConfig.getInstance().SetSetting("SettingLastChargeKey1", way.Key);
				activity.startActivityForResult(intent, 119);
				// 点击支付方式
				activity.trackOnce("qd_H_" + EventKeyBuilder.toPinyin(way.Name), false);
			}
		}
	};

	private AdView.AdLoadCallback adListener = new AdView.AdLoadCallback() {

		@Override
		public void onLoaded(boolean isSuccess, QDADItem item) {

		}
	};

	/**
	 * Both bounds are exclusive and are compared with System.currentTimeMillis. With start 1000
	 * and end 2000, a time of 1000 gives false and 1500 gives true.
	 */
	private boolean isInPromotionPeriod(long startDate, long endDate) {
		long currentTime = System.currentTimeMillis();
		return currentTime > startDate && currentTime < endDate;
	}

	public void setHighlightItem(ChargeWayItem item) {
		this.highlightItem = item;
	}

	/**
	 * Only stores the item and does not notify. Rows show the new selection only after they are
	 * rebound.
	 */
	public void setSelectedItem(ChargeWayItem item) {
		this.selectedItem = item;
	}
}
