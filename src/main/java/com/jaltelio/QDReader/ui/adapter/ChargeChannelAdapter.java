/*
 * Lists payment channels on a recharge screen in a RecyclerView made of one header row holding an
 * ad view, the channel rows and one footer row. setChannels filters and stores the list, then
 * refreshes. Each channel row gets an icon and name chosen by its numeric channel type. It shows
 * the arrow and selected state when its type equals selectedChannelType, and shows a promotion
 * title and subtitle only while the current time lies inside the promotion window. A tap saves the
 * channel as the last used one in QDConfig, opens ChargeDetailActivity for a result and records a
 * tracking event.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.bll.helper.ChargeChannelHelper;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.recharge.ChannelItem;
import com.jaltelio.QDReader.component.entity.recharge.ChannelPromotionInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ChargeDetailActivity;
import com.jaltelio.QDReader.ui.activity.ChargeSdkActivity;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.ChargeListFooterViewHolder;
import com.jaltelio.QDReader.ui.viewholder.ChargeWayViewHolder;

import java.util.List;

public class ChargeChannelAdapter extends BaseRecyclerAdapter {
    /**
     * Created with each header holder and read again by adListener to restyle the ad once it
     * loads.
     */
    AdView adView;
    ChargeSdkActivity activity;
    private LayoutInflater inflater;
    // 充值的渠道列表
    private List<ChannelItem> channelItems;

    // 默认选择的渠道
    private int defaultChannelType = 1001;
    // 当前选中的渠道，默认选中微信
    private int selectedChannelType = 1001;

    /**
     * Set only when a non-empty list arrives; nothing in this adapter sets it back to false.
     */
    private boolean hasChannels = false;

    public ChargeChannelAdapter(Context context) {
        super(context);
        // The cast throws ClassCastException for any context that is not a ChargeSdkActivity.
        this.activity = (ChargeSdkActivity)context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setChannels(List<ChannelItem> items) {
        // When domestic pay is hidden, types 1000, 1001 and 1003 are dropped from the passed list
        // itself. Walking from the end keeps indices valid while removing: [1000, 1002, 1001]
        // loses 1001 at i=2, keeps 1002 at i=1, loses 1000 at i=0, leaving [1002].
        if (AppConfig.getInstance().isDomesticPayHidden() && items != null) {
            for (int i = items.size() - 1; i >=0; i--) {
                switch (items.get(i).getChannelType()) {
                    case 1003:
                    case 1000:
                    case 1001:
                        items.remove(i);
                        break;
                }
            }
        }
        this.channelItems = items;
        if (channelItems != null && channelItems.size() > 0) {
            hasChannels = true;
        }
        // Rebinds the header as well, so the ad fetch can start once channels exist.
        notifyDataSetChanged();
    }

    @Override
    protected int getHeaderItemCount() {
        // One header and one footer are always counted, so the list has at least two rows even
        // with no channels.
        return 1;
    }

    @Override
    protected int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        return channelItems == null ? 0 : channelItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Each new header holder replaces the adView field, so the ad callback always works on the
        // latest view.
        adView = new AdView(activity, "newcharge");
        return new BaseViewHolder(adView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout footerLayout = (LinearLayout)inflater.inflate(R.layout.charge_main_listview_footer,parent,false);
        return new ChargeListFooterViewHolder(footerLayout);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.charge_main_listview_item_icon,parent,false);
        return new ChargeWayViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad is requested on every header bind, but only after channels have arrived.
        if (adView != null && hasChannels) {
            adView.fetchAd(adListener);
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeListFooterViewHolder footerHolder = (ChargeListFooterViewHolder)holder;
        // With no channels the footer is hidden, leaving only the header visible.
        if (channelItems != null && channelItems.size() > 0) {
            footerHolder.footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerHolder.footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeWayViewHolder wayHolder = (ChargeWayViewHolder)holder;
        // position is used directly as an index into channelItems, here and in the divider check
        // below.
        ChannelItem item = getChannel(position);
        // 标记选中的渠道
        if (item.getChannelType() == selectedChannelType) {
            wayHolder.arrowImage.setVisibility(View.VISIBLE);
            wayHolder.itemLayout.setSelected(true);
        } else {
            wayHolder.arrowImage.setVisibility(View.GONE);
            wayHolder.itemLayout.setSelected(false);
        }
        // The last channel row hides its divider.
        if (channelItems != null && position == channelItems.size() - 1) {
            wayHolder.divider.setVisibility(View.GONE);
        } else {
            wayHolder.divider.setVisibility(View.VISIBLE);
        }
        // The item is stored as the row's tag so the shared click listener can tell which channel
        // was tapped.
        wayHolder.itemLayout.setTag(item);
        // 绑定事件
        wayHolder.itemLayout.setOnClickListener(onChannelClickListener);
        // 初始化内容
        wayHolder.eventText.setVisibility(View.GONE);
        // Both promotion texts start hidden because holders are recycled; the promotion block
        // below shows them again only when a promotion is active.
        wayHolder.infoText.setVisibility(View.GONE);
        // A type not listed here leaves the icon and name from whatever channel the recycled
        // holder showed before.
        switch (item.getChannelType()) {
            case 1000:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_alipay));
                wayHolder.nameText.setText(R.string.charge_alipay);
                break;
            case 1001:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_wechat));
                wayHolder.nameText.setText(R.string.charge_weixin);
                break;
            case 1002:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_caifutong));
                wayHolder.nameText.setText(R.string.charge_qqpay);
                break;
            case 1003:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_qq));
                wayHolder.nameText.setText(R.string.charge_qqwallet);
                break;
            case 1004:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_union));
                wayHolder.nameText.setText(activity.getString(R.string.charge_union));
                break;
            case 1005:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_message));
                wayHolder.nameText.setText(R.string.charge_mobilemessage);
                break;
            case 1006:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_phone));
                wayHolder.nameText.setText(R.string.charge_mobilecard);
                break;
            case 1007:
                wayHolder.logoImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.payicon_paypal));
                wayHolder.nameText.setText(R.string.charge_paypal);
                break;
        }
        // 渠道活动
        ChannelPromotionInfo info = item.getPromotionInfo();
        // A missing promotion and one outside its time window look the same: both texts stay
        // hidden.
        if (info != null) {
            boolean isActive = isPromotionActive(info.startTime, info.endTime);
            if (isActive) {
                wayHolder.eventText.setText(info.title);
                wayHolder.infoText.setText(info.subTitle);
                wayHolder.eventText.setVisibility(View.VISIBLE);
                wayHolder.infoText.setVisibility(View.VISIBLE);
            } else {
                wayHolder.eventText.setVisibility(View.GONE);
                wayHolder.infoText.setVisibility(View.GONE);
            }
        } else {
            wayHolder.eventText.setVisibility(View.GONE);
            wayHolder.infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Only when the load succeeded and the view has children does the ad get a transparent
     * background and 12dp of bottom padding before the channel rows.
     */
    private AdView.AdLoadCallback adListener = new AdView.AdLoadCallback() {
        @Override
        public void onLoaded(boolean isSuccess, QDADItem adItem) {
            if (isSuccess && adView != null && adView.getChildCount() > 0) {
                adView.setBackgroundColor(Color.TRANSPARENT);
                adView.setPadding(0, 0, 0, DensityUtil.dp2px(12f));
            }
        }
    };

    public ChannelItem getChannel(int position) {
        // Null only when no list has been set; an out-of-range position throws
        // IndexOutOfBoundsException.
        return channelItems == null ? null : channelItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    private boolean isPromotionActive(long startTime, long endTime) {
        // Both bounds are exclusive: with start 1000 and end 2000 ms, times 1001 to 1999 count as
        // active, and exactly 1000 or 2000 do not.
        long current = System.currentTimeMillis();
        return current > startTime && current < endTime;
    }

    public void setDefaultChannelWay(ChargeWayItem item) {
        if (item != null) {
            // The channel type is parsed from the way's Key by ChargeChannelHelper; a null item
            // keeps the current value.
            defaultChannelType = ChargeChannelHelper.parseChannelId(activity, item.Key);
        }
    }

    public void setSelectedChannelWay(ChargeWayItem item) {
        if (item != null) {
            // Only the stored type changes; rows move the highlight at their next bind, so the
            // list must be refreshed to show it.
            selectedChannelType = ChargeChannelHelper.parseChannelId(activity, item.Key);
        }
    }

    View.OnClickListener onChannelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            ChannelItem item = (ChannelItem)v.getTag();
            if (item != null) {
                Bundle bundle = new Bundle();
                // The channel type is turned back into a key name; it is passed on as "key" and
                // also saved, together with the display name, as the last used charge settings.
                String chargeKey = ChargeChannelHelper.getChannelName(activity, item.getChannelType());
                bundle.putString("key", chargeKey);
                bundle.putString("name", item.getChannelName());
                bundle.putBoolean("isFromChargeActivity", true);
                intent.putExtras(bundle);
                intent.setClass(activity, ChargeDetailActivity.class);
                QDConfig.getInstance().SetSetting("SettingLastCharge1", item.getChannelName());
                QDConfig.getInstance().SetSetting("SettingLastChargeKey1", chargeKey);
                // Request code 119 identifies this launch when the result comes back to
                // ChargeSdkActivity.
                activity.startActivityForResult(intent, 119);
                // The event key is built from the pinyin form of the channel name.
                activity.trackOnce("qd_H_" + EventKeyBuilder.toPinyin(item.getChannelName()), false);
            }
        }
    };
}
