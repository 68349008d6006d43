/*
 * Drives a payment detail screen built on a sectioned list adapter: an optional banner row, a
 * detail section whose rows depend on the selected channel, and a footer holding the pay button
 * and agreement checkbox. setPayInfo must run first. Until it finds a channel, the detail and
 * footer counts are zero. Clicks, touches, grid taps and text watchers write shared fields: the
 * selected amount index, the custom amount, phone, code and card values. They then call
 * notifySectionChanged(0) or notifyDetailItemChanged so that bind methods re-read those fields.
 * Payment goes out through PayManager.placeOrder, or through PayManager.confirmPay for channel 20,
 * and payInProgress blocks repeat taps until a result or error clears it.
 */
package com.ixlefen.pay.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.YWPayBrowserActivity;
import com.ixlefen.pay.YWPayChannelsActivity;
import com.ixlefen.pay.YWPayDetailActivity;
import com.ixlefen.pay.core.OrderCallback;
import com.ixlefen.pay.core.PayManager;
import com.ixlefen.pay.core.utils.PayLogger;
import com.ixlefen.pay.core.model.AmountItem;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.utils.PayDrawables;
import com.ixlefen.pay.widget.SimpleTextWatcher;
import com.ixlefen.pay.widget.ToastHelper;
import com.ixlefen.pay.widget.YWCheckBox;
import com.ixlefen.pay.widget.listview.BaseListAdapter;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayDetailAdapter extends BaseListAdapter implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, YWCheckBox.OnCheckedChangeListener {

    /**
     * Created on first bind of the phone row and reused on later binds, so one instance writes
     * phoneNum.
     */
    private PhoneWatcher phoneWatcher;
    private FieldWatcher verCodeWatcher;
    private ColorStateList priceColor;
    /**
     * Holds the running 60-second code-button countdown so a rebind of the code row or
     * cancelCountDown can stop it.
     */
    private CountDownTimer countDownTimer;
    private PayConfig payInfo;
    private PayChannel selectedChannel;
    private Handler handler;
    /**
     * -999 means nothing chosen yet, which setPayInfo uses to apply the server preselection only
     * once; values from 0 index into the channel's amount list.
     */
    private int selectedIndex = -999; // 当前选择的金额下标，-1 表示自定义金额
    /**
     * The typed amount already multiplied by the channel rate and rounded to 2 places, while
     * customAmountText keeps the raw typed text.
     */
    private double customAmount;      // 自定义金额
    private String customAmountText = ""; // 自定义金额
    /**
     * 切换回自定义金额时需清空输入框的标记
     */
    private boolean clearAmountPending;
    /**
     * Set when an order is sent; the footer shows loading while true, and onClick ignores further
     * pay taps.
     */
    private boolean payInProgress;   // 是否正在支付

    // 用户
    private String phoneNum;
    private String verCode;
    private String cardNum;
    private String cardPassword;

    /**
     * Starts true, so the pay button can be enabled before the user touches the agreement
     * checkbox.
     */
    private boolean agreeChecked = true;

    private String payKey;
    private String guid;
    private FieldWatcher cardNumWatcher;
    private FieldWatcher cardPwdWatcher;
    private AmountWatcher amountWatcher;

    /**
     * Failures building the colour list or handler are only logged; bind code checks priceColor
     * for null before use.
     */
    public PayDetailAdapter(Context context) {
        super(context);
        try {
            priceColor = PayDrawables.createTextColorList(this.context);
            handler = new Handler();
        } catch (Exception e) {
            PayLogger.logException(e);
        }
    }

    /**
     * The preselected amount is read only while selectedIndex is still -999, so a later call keeps
     * the user's choice. If the selected channel has no amount list but allows custom input, the
     * custom row is chosen. Otherwise, if no item is marked selected, the index falls back to 0.
     * If payInfo is null, nothing changes.
     */
    public void setPayInfo(int payChannelId, String ywKey, String ywGuid, PayConfig payInfo) {
        this.payInfo = payInfo;
        payKey = ywKey;
        guid = ywGuid;

        if (this.payInfo != null) {
            // 更新当前渠道项
            for (PayChannel ch : this.payInfo.getChannelList()) {
                // If no channel has this id, selectedChannel keeps whatever it held before, which
                // may be null and leaves the detail section empty.
                if (ch.getChannelId() == payChannelId) {
                    selectedChannel = ch;
                    break;
                }
            }
            // 更新列表项
            if (selectedIndex == -999 && selectedChannel != null && selectedChannel.getAmountList() != null) {
                // The loop does not break, so the last item flagged selected wins; with flags on
                // items 0 and 2, selectedIndex ends as 2.
                for (int i = 0; i < selectedChannel.getAmountList().size(); i++) {
                    if (selectedChannel.getAmountList().get(i).isSelected()) {
                        selectedIndex = i;
                    }
                }
            }
            if (selectedIndex == -999) {
                ArrayList<AmountItem> list = selectedChannel != null ? selectedChannel.getAmountList() : null;
                // Example: a custom-only channel with a null or empty list gets -1 (custom row); a
                // channel with amounts but none flagged gets 0.
                selectedIndex = (list == null || list.isEmpty()) && selectedChannel != null && selectedChannel.isCustom() ? -1 : 0;
            }
        }
    }

    @Override
    protected int getAdCount() {
        // One banner row when the config carries banner data, otherwise none.
        return payInfo != null && payInfo.getBanner() != null ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createAdHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(new YWPayAdView(context));
    }

    @Override
    protected void bindAdHolder(RecyclerView.ViewHolder holder, int position) {
        ((YWPayAdView) ((BaseViewHolder) holder).getItemView()).setADData(payInfo.getBanner());
    }

    @Override
    protected int getDetailCount() {

        // 无当前支付渠道
        if (selectedChannel == null) {
            return 0;
        }

        // 充值卡（渠道 12）
        if (selectedChannel.getChannelId() == 12) {
            return 3; // 充值详情 + 卡面值 + 充值卡信息 数量为3
        }

        // 充值详情 + 额度列表 + 输入框 + 手机号 + 验证码
        int size = 1;
        // The order here must match getItemType: info row first, then amounts, then the custom
        // row, then the phone and code rows at the end.
        ArrayList<AmountItem> amountList = selectedChannel.getAmountList();
        if (amountList != null) {
            size += amountList.size();
        }
        if (selectedChannel.isCustom()) {
            size++;
        }
        if (selectedChannel.getChannelId() == 20) {
            // 短信支付：添加手机号+验证码
            size += 2;
        }

        // Example: channel 20 with 3 amounts and custom input gives 1 + 3 + 1 + 2 = 7 rows; a
        // plain channel with 3 amounts and no custom gives 4.
        return size;
    }

    /**
     * 将逻辑index转换为adapter里面的index
     * <p>
     * 一般情况下是将"-1"转成"最后一项"
     */
    private int toAdapterPosition(int index) {
        // The custom row sits last, or third from last on channel 20 where phone and code rows
        // follow it. With 7 rows on channel 20, -1 maps to 4; with 5 rows elsewhere, it maps to 4
        // as well.
        if (index == -1) {
            return selectedChannel.getChannelId() == 20 ? getDetailCount() - 3 : getDetailCount() - 1;
        }
        // Amount rows start after the single channel-info row, so amount index 2 maps to position
        // 3.
        return getHeaderCount() + index;
    }

    private int getHeaderCount() {
        return selectedChannel == null ? 0 : 1;
    }

    /**
     * 视图类型：0 渠道信息，1 金额项，2 自定义金额，3 充值卡面值，
     * 4 充值卡卡号密码，5 运营商，6 手机号，7 验证码
     */
    @Override
    protected int getItemType(int position) {
        // Traced for channel 20 with 3 amounts and custom (7 rows): 0 info, 1 to 3 amounts, 4
        // custom, 5 phone, 6 code. For channel 12 (3 rows): 0 info, 1 amount grid, 2 card input.
        // The checks run in order, so position 1 on channel 12 becomes the grid before the tail
        // checks apply.
        int itemType = 1;
        if (position == 0) {
            // 渠道信息
            itemType = 0;
        } else if (position == 1 && isPhoneCardSelected()) {
            // 充值卡面值
            itemType = 3;
        } else if (position == getDetailCount() - 3 && selectedChannel.getChannelId() == 20 && selectedChannel.isCustom()) {
            // 自定义充值项
            itemType = 2;
        } else if (position == getDetailCount() - 2 && selectedChannel.getChannelId() == 20) {
            // 输入手机号
            itemType = 6;
        } else if (position == getDetailCount() - 1) {
            if (selectedChannel.getChannelId() == 20) {
                // 输入验证码
                itemType = 7;
            } else if (selectedChannel.getChannelId() == 12) {
                // 输入卡号和密码
                itemType = 4;
            } else if (selectedChannel.isCustom()) {
                // 自定义充值项
                itemType = 2;
            }
        } else {
            // 充值详情
            itemType = 1;
        }
        return itemType;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // A view type with no matching case returns a null holder.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inf = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                viewHolder = new com.ixlefen.pay.views.ChannelViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_info_item_layout, parent, false));
                break;
            case 1:
                viewHolder = new com.ixlefen.pay.views.AmountItemViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_layout, parent, false));
                break;
            case 2:
                viewHolder = new com.ixlefen.pay.views.AmountInputViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_custom_layout, parent, false));
                break;
            case 3:
                viewHolder = new com.ixlefen.pay.views.AmountGridViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_simple, parent, false));
                break;
            case 4:
                viewHolder = new com.ixlefen.pay.views.CardInputViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_phone_card_layout, parent, false));
                break;
            case 5:
                viewHolder = new com.ixlefen.pay.views.ChannelListViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_phone_type_layout, parent, false));
                break;
            case 6:
                viewHolder = new com.ixlefen.pay.views.MobileViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_phone_num_layout, parent, false));
                break;
            case 7:
                viewHolder = new com.ixlefen.pay.views.VerifyCodeViewHolder(inf.inflate(ResourceIds.Layout2.yw_pay_detail_amount_phone_ver_code_layout, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected void bindItemHolder(final RecyclerView.ViewHolder holder, int position) {
        // Recomputes the row type from the position rather than reading it from the holder, so the
        // type rules here must match createItemHolder.
        switch (getItemType(position)) {
            case 0: {
                com.ixlefen.pay.views.ChannelViewHolder h = (com.ixlefen.pay.views.ChannelViewHolder) holder;

                switch (selectedChannel.getChannelId()) {
                    case 1: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_alipay);
                        break;
                    }
                    case 2: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_wx);
                        break;
                    }
                    case 3: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_tenpay);
                        break;
                    }
                    case 4: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_qpay);
                        break;
                    }
                    case 10: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_paypal);
                        break;
                    }
                    case 11: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_unionpay);
                        break;
                    }
                    case 12: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_phone_card);
                        break;
                    }
                    case 20: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_phone_sms);
                        break;
                    }
                    default: {
                        h.icon.setImageResource(ResourceIds.Drawable2.ywpay_channel_icon_default);
                        break;
                    }
                }

                // 无子渠道则显示渠道名
                if (!selectedChannel.isGroupChannel()) {
                    // Chooses between the group name and the channel name according to
                    // isGroupChannel; activity texts below are set only for group channels.
                    h.name.setText(selectedChannel.getGroupChannelName());
                } else {
                    h.name.setText(selectedChannel.getChannelName());
                }

                // 活动
                if (selectedChannel.isGroupChannel()) {
                    if (!TextUtils.isEmpty(selectedChannel.getActivityTitle())) {
                        h.promText.setVisibility(View.VISIBLE);
                        h.promText.setText(selectedChannel.getActivityTitle());
                    } else {
                        h.promText.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(selectedChannel.getActivitySubTitle())) {
                        h.promInfoText.setVisibility(View.VISIBLE);
                        h.promInfoText.setText(selectedChannel.getActivitySubTitle());
                    } else {
                        h.promInfoText.setVisibility(View.GONE);
                    }
                }

                h.getItemView().setOnClickListener(this);
                break;
            }
            case 1: {
                if (selectedChannel.getAmountList() == null) {
                    return;
                }
                final AmountItemViewHolder h = (AmountItemViewHolder) holder;

                // 列表内部下标
                int idx = position - getHeaderCount();
                final ArrayList<AmountItem> datas = selectedChannel.getAmountList();
                // idx is the position minus the info row; rows outside the list bounds are left
                // unbound.
                if (datas.size() <= 0 || idx < 0 || idx >= datas.size()) {
                    return;
                }

                // 当前数据项
                final AmountItem item = datas.get(idx);

                if (priceColor != null) {
                    h.ywAmountText.setTextColor(priceColor);
                }
                h.ywAmountText.setText(formatAmount(item.getYwAmount()));
                // The amount texts and the check icon all follow selectedIndex, so changing the
                // selection needs this row rebound to show it.
                h.ywAmountText.setSelected(selectedIndex == idx);

                // 活动文本
                if (selectedChannel.isGroupChannel() && !TextUtils.isEmpty(item.getActivityText())) {
                    h.amountPromText.setVisibility(View.VISIBLE);
                    h.amountPromText.setText(item.getActivityText());
                } else {
                    h.amountPromText.setVisibility(View.INVISIBLE);
                }
                if (priceColor != null) {
                    h.amountText.setTextColor(priceColor);
                }
                h.amountText.setText(formatSelectedAmount(item.getAmount()));
                h.amountText.setSelected(selectedIndex == idx);
                h.selectedIcon.setVisibility(selectedIndex == idx ? View.VISIBLE : View.INVISIBLE);

                // The list index stored as the tag is what onClick reads back as the new
                // selectedIndex.
                h.getItemView().setTag(idx);
                h.getItemView().setOnClickListener(this);
                break;
            }
            case 2: {
                final AmountInputViewHolder h = (AmountInputViewHolder) holder;

                // Outside custom mode the converted amount is forced to 0, so the footer's
                // custom-amount check cannot pass on a stale value.
                if (selectedIndex != -1 || customAmount < 0) {
                    customAmount = 0;
                }

                if (priceColor != null) {
                    h.amountText.setTextColor(priceColor);
                }
                h.amountText.setText(formatAmountValue(customAmount));
                h.amountText.setSelected(selectedIndex == -1);
                if (amountWatcher == null) {
                    amountWatcher = new AmountWatcher();
                }

                // Only the active custom row gets the shared watcher, focus and the keyboard. The
                // watcher is pointed at this holder first because it writes the converted amount
                // into holder.amountText.
                if (selectedIndex == -1) {
                    amountWatcher.setHolder(h);
                    h.customInput.addTextChangedListener(amountWatcher);
                    h.customInput.requestFocus();

                    // The clear requested in onClick runs once, on the first bind after returning
                    // to custom mode, and the flag is then dropped.
                    if (clearAmountPending) {
                        h.customInput.getText().clear();
                        clearAmountPending = false;
                    }

                    showKeyboard(h.customInput, context);
                } else {
                    h.customInput.removeTextChangedListener(amountWatcher);
                    h.getItemView().requestFocus();
                    hideKeyboard(context);
                }

                h.customInput.setOnTouchListener(this);
                break;
            }
            case 3: {
                final AmountGridViewHolder h = (AmountGridViewHolder) holder;
                com.ixlefen.pay.views.AmountAdapter adapter = new com.ixlefen.pay.views.AmountAdapter(context);
                adapter.setData(selectedChannel.getAmountList(), selectedChannel.getClientCuryId());
                h.amountGrid.setAdapter(adapter);
                h.amountGrid.setOnItemClickListener(this);
                // Focus and selection are posted so they run on a later main-loop turn, after the
                // grid has received its new adapter in this bind.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        h.amountGrid.requestFocusFromTouch();
                        h.amountGrid.setSelection(selectedIndex);
                    }
                });
                break;
            }
            case 4: {
                CardInputViewHolder h = (CardInputViewHolder) holder;

                // Each watcher remembers its field's view id, and FieldWatcher uses that id to
                // decide which field it writes.
                if (cardNumWatcher == null) {
                    cardNumWatcher = new FieldWatcher(h.cardNumInput.getId());
                }
                if (cardPwdWatcher == null) {
                    cardPwdWatcher = new FieldWatcher(h.passwordInput.getId());
                }
                h.cardNumInput.addTextChangedListener(cardNumWatcher);
                h.passwordInput.addTextChangedListener(cardPwdWatcher);
                break;
            }
            case 5: {
                ChannelListViewHolder h = (ChannelListViewHolder) holder;
                h.yidongLayout.setOnClickListener(this);
                h.liantongLayout.setOnClickListener(this);
                h.dianxinLayout.setOnClickListener(this);

                h.dianxinLayout.setSelected(selectedChannel.getChannelId() == 15);
                h.liantongLayout.setSelected(selectedChannel.getChannelId() == 13);
                h.yidongLayout.setSelected(selectedChannel.getChannelId() == 14);
                break;
            }
            case 6: {
                final MobileViewHolder h = (MobileViewHolder) holder;

                if (phoneWatcher == null) {
                    phoneWatcher = new PhoneWatcher();
                }
                h.mobileInput.addTextChangedListener(phoneWatcher);
                // A rebind discards a stored phone number; the visible text is cleared on a later
                // loop turn, and the watcher then sets phoneNum to "".
                if (!TextUtils.isEmpty(phoneNum)) {
                    phoneNum = "";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            h.mobileInput.getText().clear();
                        }
                    });
                }
                break;
            }
            case 7: {
                final VerifyCodeViewHolder h = (VerifyCodeViewHolder) holder;
                h.verCodeButton.setOnClickListener(this);
                h.verCodeButton.setTextColor(PayDrawables.createDisabledColorList(context));

                // Rebinding the code row stops a running countdown and restores the button's
                // initial text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                    h.verCodeButton.setText(ResourceIds.Strings.ywpay_mobile_ver_code_get);
                }

                // The get-code button is usable only while phoneNum holds an accepted 11-character
                // number.
                h.verCodeButton.setEnabled(!TextUtils.isEmpty(phoneNum));
                if (verCodeWatcher == null) {
                    verCodeWatcher = new FieldWatcher(h.verCodeInput.getId());
                }
                h.verCodeInput.addTextChangedListener(verCodeWatcher);

                if (!TextUtils.isEmpty(verCode)) {
                    verCode = "";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            h.verCodeInput.getText().clear();
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected int getFooterCount() {
        return payInfo != null && selectedChannel != null ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        return new PayButtonViewHolder(LayoutInflater.from(context)
                .inflate(ResourceIds.Layout2.yw_pay_detail_footer_layout, parent, false));
    }

    @Override
    protected void bindFooterHolder(RecyclerView.ViewHolder holder, int position) {
        PayButtonViewHolder h = (PayButtonViewHolder) holder;

        h.pactText.setText(payInfo.getPactText());
        h.pactText.setOnClickListener(this);
        h.pactCheckBox.setCheck(agreeChecked);
        h.pactCheckBox.setOnCheckedChangeListener(this);

        String text;
        // The label uses the chosen list amount when selectedIndex is a valid index; otherwise it
        // uses the raw custom text, which formatSelectedAmount turns into "" when the text is zero
        // or unparseable, leaving a label that trim() tidies.
        if (selectedChannel.getAmountList() != null && selectedChannel.getAmountList().size() > 0 &&
                selectedIndex >= 0 && selectedIndex < selectedChannel.getAmountList().size()) {
            text = String.format(context.getResources().getString(ResourceIds.Strings.ywpay_start_pay), formatSelectedAmount(selectedChannel.getAmountList().get(selectedIndex).getAmount()));
        } else {
            text = String.format(context.getResources().getString(ResourceIds.Strings.ywpay_start_pay), formatSelectedAmount(customAmountText));
        }
        h.payButton.setText(text.trim());
        h.payButton.setOnClickListener(this);

        // Enabled
        boolean enabled = agreeChecked && (selectedIndex >= 0 || customAmount > 0);

        // 如果是短信支付
        if (selectedChannel.getChannelId() == 20) {
            // Base rule: agreement checked and either a list amount chosen or a positive custom
            // amount. Channel 20 also needs a phone and a code, and channel 12 needs both card
            // fields.
            enabled &= !TextUtils.isEmpty(phoneNum);
            enabled &= !TextUtils.isEmpty(verCode);
        }

        // 如果是充值卡
        if (selectedChannel.getChannelId() == 12) {
            enabled &= !TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(cardPassword);
        }

        h.payButton.setEnabled(enabled);
        // The loading state follows payInProgress, so every notify after it changes also refreshes
        // the spinner.
        h.payButton.setLoading(payInProgress);

        // 渠道备注
        if (!TextUtils.isEmpty(selectedChannel.getChannelMemo())) {
            h.extraInfoText.setText(selectedChannel.getChannelMemo());
            h.extraInfoText.setVisibility(View.VISIBLE);
        } else {
            h.extraInfoText.setVisibility(View.GONE);
        }

        // PayPal用户信息
        if (selectedChannel.getChannelId() == 10 && !TextUtils.isEmpty(payInfo.getPaypalUser())) {
            // The user name is wrapped in a colour tag and rendered through Html.fromHtml before
            // being put into the formatted string.
            String info = String.format(context.getString(ResourceIds.Strings.ywpay_paypal_userinfo), "<font color=\"#2e9de7\">" + payInfo.getPaypalUser() + "</font>");
            h.paypalUserInfoText.setText(Html.fromHtml(info));
            h.paypalUserInfoText.setVisibility(View.VISIBLE);
        } else {
            h.paypalUserInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(YWCheckBox check, boolean value) {

        // Rebinds so the footer recomputes whether the pay button is enabled.
        agreeChecked = value;
        notifySectionChanged(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The grid was filled from the channel's amount list, so the tapped grid position is used
        // directly as the amount index.
        view.setSelected(true);
        selectedIndex = position;
        notifySectionChanged(0);
    }

    @Override
    public void onClick(final View view) {

        int vid = view.getId();
        if (vid == ResourceIds.Id.layoutDetailInfo) {

            // 切换支付渠道
            Intent it = new Intent(context, YWPayChannelsActivity.class);
            // Passes the current key, guid and config to the channel picker and finishes this
            // screen; context must be an Activity for the cast.
            it.putExtra("ywKey", payKey);
            it.putExtra("ywGuid", guid);
            it.putExtra("payInfo", payInfo);
            context.startActivity(it);
            ((Activity) context).finish();
        } else if (vid == ResourceIds.Id.layoutDetailAmount) {

            // Leaving custom mode zeroes both custom values and marks the input for clearing on
            // its next custom bind.
            int lastIndex = selectedIndex;
            if (lastIndex == -1) {
                clearAmountPending = true;
                customAmountText = "";
                customAmount = 0;
            }

            // The tag was set in bindItemHolder case 1 and holds the list index of the tapped row.
            selectedIndex = (Integer) (view.getTag());
            notifySectionChanged(0);

            // Old and new rows are both rebound so that only the new row shows as selected. An old
            // index of -1 maps to the custom row through toAdapterPosition.
            notifyDetailItemChanged(toAdapterPosition(lastIndex));
            notifyDetailItemChanged(toAdapterPosition(selectedIndex));
        } else if (vid == ResourceIds.Id.btnPay) {
            // Ignores taps while an order is pending; with the agreement unchecked nothing is sent
            // either.
            if (payInProgress) {
                return;
            }
            if (agreeChecked) {
                if (selectedChannel.getChannelId() != 20) {
                    submitPay();
                } else {
                    submitDetailPay();
                }
            }
        } else if (vid == ResourceIds.Id.txvPact) {
            Intent webIntent = new Intent(context, YWPayBrowserActivity.class);
            webIntent.putExtra("Url", payInfo.getPactUrl());
            context.startActivity(webIntent);
        } else if (vid == ResourceIds.Id.txvMobileVerCode) {
            // Disables the button and counts 60 seconds in one-second ticks, showing the remaining
            // seconds. On finish it restores the button and also clears payInProgress.
            view.setEnabled(false);
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ((TextView) view).setText(String.format(context.getString(ResourceIds.Strings.ywpay_mobile_ver_code_reget), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    ((TextView) view).setText(ResourceIds.Strings.ywpay_mobile_ver_code_get);
                    view.setEnabled(true);
                    payInProgress = false;
                    notifySectionChanged(0);
                }
            }.start();
            // Asking for a code goes through submitPay. Channel 20 skips the progress flag there,
            // so the pay button stays usable while the code arrives.
            submitPay();
        }
    }

    private void submitPay() {
        try {
            // Channel 20 reaches this method only from the code button, so only other channels
            // mark the order as in progress here.
            if (selectedChannel.getChannelId() != 20) {
                payInProgress = true;
                notifySectionChanged(0);
            }
            long ywAmount;
            String amountText;
            if (selectedIndex >= 0) {
                ywAmount = selectedChannel.getAmountList().get(selectedIndex).getYwAmount();
                amountText = selectedChannel.getAmountList().get(selectedIndex).getAmount();
            } else { // customAmount
                // The cast truncates the converted amount, e.g. 12.75 becomes 12, while the float
                // amount below comes from the raw text.
                ywAmount = (long) customAmount;
                amountText = String.valueOf(customAmountText);
                hideKeyboard(context);
            }
            // Example: "12.345" becomes 12.35 with HALF_UP. Empty or non-numeric text throws here,
            // and the catch clears the progress state.
            BigDecimal bigDecimal = new BigDecimal(amountText);
            float amount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            // Phone and card values go on every order and may be null or empty for channels that
            // never ask for them.
            OrderInfo orderInfo = new OrderInfo(payKey, guid, selectedChannel.getChannelId(), 2, ywAmount, amount);
            orderInfo.setNote(phoneNum);
            orderInfo.setTags(cardNum, cardPassword);
            PayManager.placeOrder(context, orderInfo);

        } catch (Exception e) {
            PayLogger.logException(e);
            payInProgress = false;
            notifySectionChanged(0);
        }
    }

    private void submitDetailPay() {
        // Marks the order in progress. Success hands off to the activity without clearing the
        // flag; an error clears it, rebinds and shows the message.
        payInProgress = true;
        notifySectionChanged(0);

        final YWPayDetailActivity activity = ((YWPayDetailActivity) context);
        // Context is cast to the detail activity, which supplies the channel-20 request parameters
        // along with the typed code.
        PayManager.confirmPay(activity, payKey, guid, selectedChannel.getChannelId(), activity.getSmsPayParam(), verCode, new OrderCallback() {
            @Override
            public void onResult(int channelId, PayResultItem payResultItem) {
                (((YWPayDetailActivity) context)).onPaySuccess();
            }

            @Override
            public void onError(int errorCode, String msg) {
                payInProgress = false;
                notifySectionChanged(0);
                ToastHelper.show(context, msg, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int vid = view.getId();
        if (vid == ResourceIds.Id.editCustom) {
            // Tapping the input switches to custom mode on finger-up, rebinding the previous row,
            // the custom row and section 0.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedIndex != -1) {
                    int lastIndex = selectedIndex;
                    selectedIndex = -1;

                    notifyDetailItemChanged(toAdapterPosition(lastIndex));
                    notifyDetailItemChanged(toAdapterPosition(selectedIndex));
                    notifySectionChanged(0);
                }
            }
        }

        // Returning false leaves the touch unconsumed, so the EditText still receives it for focus
        // and cursor handling.
        return false;
    }

    private class PhoneWatcher extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            final String text = s.toString();
            // Only input of exactly 11 characters is kept; anything shorter or longer resets
            // phoneNum to "".
            if (text.length() == 11) {
                phoneNum = text;
            } else {
                phoneNum = "";
            }

            // 短信渠道，更新获取验证码按钮
            if (selectedChannel.getChannelId() == 20) {
                // Rebinds the code row, the last detail row on channel 20, so its button can
                // become enabled.
                if (!TextUtils.isEmpty(phoneNum)) {
                    notifyDetailItemChanged(getDetailCount() - 1);
                }
            }

            notifySectionChanged(0);
        }
    }

    private class FieldWatcher extends SimpleTextWatcher {

        private int fieldId;

        FieldWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field id captured at construction picks which shared field this text goes into.
            if (fieldId == ResourceIds.Id.editMobileVerCode) {
                verCode = s.toString();
            } else if (fieldId == ResourceIds.Id.editCardNum) {
                cardNum = s.toString();
            } else if (fieldId == ResourceIds.Id.editCardPassword) {
                cardPassword = s.toString();
            }

            notifySectionChanged(0);
        }
    }

    private class AmountWatcher implements TextWatcher {
        AmountInputViewHolder holder;

        void setHolder(AmountInputViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int
                count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 不允许输入小数点和首位的0
            String sT = s.toString();
            // A dot is not allowed: the final character is deleted, and that edit re-enters this
            // watcher with the shorter text.
            if (sT.contains(".")) {
                s.delete(s.length() - 1, s.length());
            } else {
                if (s.toString().trim().length() > 1) {

                    String trimmed = s.toString().trim();
                    // A leading zero is dropped, e.g. "05" becomes "5". The delete re-enters this
                    // watcher, so the method returns rather than going on with stale text.
                    if (trimmed.length() > 1 && (trimmed.startsWith("0") && !(trimmed.substring(1, 2).equals(".")))) {
                        s.delete(0, 1);
                        return;
                    }
                }

                // Text arriving while the input is not focused is wiped, and the wipe re-enters
                // this watcher with empty text.
                if (!holder.customInput.isFocused()) {
                    s.clear();
                }

                // Recalculation is skipped when the text is unchanged, and also when the current
                // amount is 0 and a zero value such as "0" was typed.
                String amountstr = s.toString();
                // 输入未变化，或当前金额为0且输入值为0时不重新计算
                if (!amountstr.equals(customAmountText)
                        && (customAmount != 0 || amountstr.trim().length() <= 0 || Double.valueOf(amountstr) != 0)) {
                    customAmountText = amountstr;
                    if (!TextUtils.isEmpty(customAmountText)) {
                        try {
                            // Example: text "10" at rate 1.5 gives 15.00, stored as 15.0. The rate
                            // goes through Double.toString so the BigDecimal holds its short
                            // decimal form.
                            BigDecimal bigDecimal = new BigDecimal(customAmountText).multiply(new BigDecimal(Double.toString(selectedChannel.getRate()))).setScale(2, BigDecimal.ROUND_HALF_UP);
                            customAmount = bigDecimal.doubleValue();
                        } catch (Exception e) {
                            try {
                                // Fallback path if the BigDecimal step throws: parse as a double,
                                // multiply and round to 2 places through formatting; any further
                                // failure sets 0.
                                String formatted = String.format("%.2f", Double.parseDouble(customAmountText.trim()) * selectedChannel.getRate());
                                customAmount = Double.parseDouble(formatted);
                            } catch (Exception ee) {
                                customAmount = 0;
                            }

                        }

                    } else {
                        customAmount = 0;
                    }
                    // Updates the converted amount on the bound custom row directly, then rebinds
                    // section 0.
                    holder.amountText.setText(formatAmountValue(customAmount));
                    notifySectionChanged(0);
                }
            }
        }
    }

    public void resetPayState() {
        // Clears the pending-pay state only when a payment is in progress and the adapter has a
        // channel and rows.
        if (payInProgress && payInfo != null && selectedChannel != null && getTotalItemCount() > 0) {
            payInProgress = false;
            notifySectionChanged(0);
        }
    }

    private void showKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Requests the keyboard for the field, then forces it to show with toggleSoftInput.
            imm.showSoftInput(editText, 0);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // The window token comes from this adapter's own context cast to an Activity; the
            // parameter is used only to look up the input service.
            imm.hideSoftInputFromWindow(((Activity) this.context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private String formatAmount(long amount) {
        return amount + " " + payInfo.getCuryName();
    }

    private String formatAmountValue(double amount) {
        // Whole values drop the decimal part: 15.0 shows as "15" plus the currency name, while
        // 12.5 keeps "12.5".
        return amount % 1 == 0 ? formatAmount((long) amount) : (amount + " " + payInfo.getCuryName());
    }

    private String formatSelectedAmount(String amount) {
        double amt = 0;
        try {
            amt = Double.valueOf(amount);
        } catch (Exception e) {

        }
        // Returns "" for zero, negative or unparseable text; otherwise it prefixes the channel's
        // client currency id, e.g. "6" gives that id, a space and "6".
        return amt <= 0 ? "" :
                (selectedChannel.getClientCuryId() + " " + amount);
    }

    private boolean isPhoneCardSelected() {
        return selectedChannel != null && selectedChannel.getChannelId() == 12;
    }

    public void cancelCountDown() {
        // Stops the code-button countdown; calling it with no timer running does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
