/*
 * Builds the page for paying through a phone operator, in one of two modes picked by chargeType: 0
 * pays by phone message using a phone number, and 1 pays with a card number and password. setDatas
 * sorts the incoming channel data into one product list per operator, shows an operator tab for
 * each non-empty list and picks a default operator. setOperateChecked copies that operator's list
 * into displayList, preselects a remembered amount and fills the shared Products object through
 * fillProductInfo. A product click refills Products; the charge button checks the input, saves the
 * operator and amount through ChargeInfoSetManager for the next visit, and passes Products to
 * chargeListener.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.entity.recharge.MobileCardChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDCheckBox;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.AdView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Mode-specific fields such as mobileChannelType, the goods ids and the phone or card inputs only
 * take effect for the chargeType that uses them.
 */
public class ChargeMobileView extends ChargeBaseView {
    /**
     * Set by parseChannelItem from the Key of the mobile channel. setOperateChecked uses it to
     * pick the tip text, and fillProductInfo copies it into Products in message mode.
     */
    private int mobileChannelType; // 0 charge_channel_mobile_sms_yidong，1 charge_channel_mobile_sms_rdo

    /*运营商*/
    private static final int CHINA_MOBILE = 0;
    /**
     * These three values also match the ChargeProductItem.mobileOperationType codes tested in the
     * row click and in setSelectedList. fillProductInfo sends them as the message charge type.
     */
    private static final int CHINA_UNICOM = 1;
    private static final int CHINA_TELECOM = 2;
    /*选择的是移动、联通或是电信*/
    private int operateType = CHINA_MOBILE;
    /*选择套餐product的类型*/
    private int chargeType; //0 移动短信； 1 移动卡充值
    /*默认选择的金额*/
    private int selectedIndex = 0;


    private EditText phoneEdit;/*手机号码*/
    private EditText cardNumberEdit;/*卡号*/
    private EditText passwordEdit; /*密码*/

    /*运营商选项*/
    private LinearLayout mobileLayout;
    private LinearLayout unicomLayout;
    private LinearLayout telecomLayout;
    private TextView mobileText;
    private TextView unicomText;
    private TextView telecomText;

    private int normalTextColor;
    private int selectedTextColor;



    private ViewStub operationEventStub;

    /**
     * Holds the rows currently shown. setSelectedOperation refills it from one of the three
     * operator lists, and every index used by the adapter and the click handler refers to it.
     */
    private ArrayList<ChargeProductItem> displayList = new ArrayList<>();
    /**
     * Each per-operator list starts empty. parseChannelItem replaces it with the list from the
     * incoming data, and its size decides whether the operator's tab is shown.
     */
    private ArrayList<ChargeProductItem> telecomList = new ArrayList<>();
    private ArrayList<ChargeProductItem> unicomList = new ArrayList<>();
    private ArrayList<ChargeProductItem> mobileList = new ArrayList<>();
    private ChargeProductAdapter productAdapter;
    public String channelName;
    private String bannerPos;

    private QDCheckBox agreeCheckBox;

    private String phoneNumber;
    /**
     * Last amount chosen for each operator in this view; 0.0 means none yet. In message mode this
     * is item.amount / 100, or rmbAmount / 100 for telecom, and in card mode it is qdAmount, the
     * same units isSameAmount compares.
     */
    private double unicomAmount,mobileAmount,telecomAmount;
    /**
     * Card mode only: the channel id of each operator, copied into selectedGoodsId when that
     * operator is picked and sent as the charge type on submit.
     */
    private String mobileGoodsId,unicomGoodsId,telecomGoodsId;
    private String selectedGoodsId;
    /**
     * History loaded by getOperatorInfo: the operator last paid with, its last message price
     * (operatorPrice) and its last card amount (operatorCardAmount). setHistoryRecord uses them to
     * preselect a row.
     */
    private String operatorName;
    private int operatorCardAmount;
    private double operatorPrice;

    public ChargeMobileView(Context context, int type, String bannerPos) {
        super(context);
        chargeType = type;
        this.bannerPos = bannerPos;
        eventLabel = context.getString(R.string.charge_event);
        discountLabel = context.getString(R.string.charge_discount);
        satisfyLabel = context.getString(R.string.charge_satisfy);
        // Formats with at most two decimals and no trailing zeros, so 3.0 prints as "3" and 12.5
        // as "12.5".
        numberFormat = new DecimalFormat("#"
                + "." + "##");
        initViews();
    }

    /**
     * Builds the scroll container and inflated layout once. Later calls return the same instance.
     */
    @Override
    protected View getChildView() {
        // The null check makes repeated calls cheap and keeps a single copy of the layout inside
        // the scroll view.
        if (scrollView == null) {
            scrollView = new QDScrollView(getContext());
            inflater = LayoutInflater.from(getContext());
            View rootView = inflater.inflate(R.layout.charge_mobile_msg_layout, null);
            disableOverScroll();
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(rootView);
        }
        return scrollView;
    }

    private void disableOverScroll() {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setRefreshEnable(false);
        normalTextColor = ContextCompat.getColor(context, R.color.color_333333);
        selectedTextColor = ContextCompat.getColor(context, R.color.orange_yellow);
        // Every lookup here goes through scrollView, so getChildView must already have built it
        // before initViews runs.
        linearLayout = (LinearLayout) scrollView.findViewById(R.id.charge_view);
        recyclerView = (RecyclerView) scrollView.findViewById(R.id.charge_products);
        relativeLayout = (RelativeLayout) scrollView.findViewById(R.id.charge_way_layout);
        titleView = (TextView) scrollView.findViewById(R.id.charge_way_name);
        iconView = (ImageView) scrollView.findViewById(R.id.charge_way_img);
        subtitleView = (TextView) scrollView.findViewById(R.id.charge_protocol);
        chargeButton = (Button) scrollView.findViewById(R.id.charge_button);


        mobileLayout = (LinearLayout) scrollView.findViewById(R.id.chinaMobileLayout);
        unicomLayout = (LinearLayout) scrollView.findViewById(R.id.chinaUnicomLayout);
        telecomLayout = (LinearLayout) scrollView.findViewById(R.id.chinaTelecomLayout);
        // Operator tabs stay hidden until updateOperatorVisibility finds a non-empty product list
        // for them.
        mobileLayout.setVisibility(GONE);
        unicomLayout.setVisibility(GONE);
        telecomLayout.setVisibility(GONE);


        phoneEdit = (EditText) scrollView.findViewById(R.id.mobileEditText);
        cardNumberEdit = (EditText) scrollView.findViewById(R.id.cardNumEdit);
        passwordEdit = (EditText) scrollView.findViewById(R.id.passWordEdit);
        // The inputs start hidden. setOperateChecked shows the phone field in message mode (except
        // for telecom), or the card and password fields in card mode.
        phoneEdit.setVisibility(GONE);
        cardNumberEdit.setVisibility(GONE);
        passwordEdit.setVisibility(GONE);


        mobileText = (TextView) scrollView.findViewById(R.id.chinaMobileText);
        unicomText = (TextView) scrollView.findViewById(R.id.chinaUnicomText);
        telecomText = (TextView) scrollView.findViewById(R.id.chinaTelecomText);

        operationEventStub = (ViewStub) scrollView.findViewById(R.id.operiationEvent_view);
        // The layout resource must be set before bindAdViews inflates the stub.
        operationEventStub.setLayoutResource(R.layout.charge_operation_event_view);

        tipView = (TextView) scrollView.findViewById(R.id.tip);

        productAdapter = new ChargeProductAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(productAdapter);

        // This lookup goes through the view itself rather than scrollView. The box starts checked,
        // so the agreement check on submit passes unless the user unticks it.
        agreeCheckBox = (QDCheckBox) findViewById(R.id.agree_checkbox);
        agreeCheckBox.setCheck(true);

        pageTitle = CloudConfig.getInstance().getCloudSetting("RechargeAlertUrl");
        String val = context.getString(R.string.charge_protocol);
        SpannableString protocolSpan = new SpannableString(val);
        // The style span covers the text from index 3 to the end, so the first three characters
        // keep the default look.
        protocolSpan.setSpan(new TextAppearanceSpan(context, R.style.charge_protocol), 3, val.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(protocolSpan);
        chargeButton.setText(context.getString(R.string.liji_zhifu));

        // Listeners are bound before any data arrives. getOperatorInfo must fill operatorName
        // before setDatas later calls selectDefaultOperator and setHistoryRecord. At this point
        // all lists are empty, so updateOperatorVisibility leaves every tab hidden.
        bindListeners();
        getOperatorInfo();
        bindAdViews();
        updateOperatorVisibility();
    }

    /**
     * A ViewStub can be inflated only once, so this method must run a single time per view. It
     * fetches a fixed-position ad and a banner at the position given to the constructor.
     */
    private void bindAdViews() {
        View eventView = operationEventStub.inflate();
        AdView trumpetImageView = (AdView) eventView.findViewById(R.id.trumpet);
        trumpetImageView.setPos("newcharge1");
        trumpetImageView.fetchAd(trumpetListener);
        AdView bannerView = (AdView) eventView.findViewById(R.id.banner);
        bannerView.setPos(bannerPos);
        bannerView.fetchAd(bannerListener);
    }

    /**
     * Both ad callbacks ignore the load result; the AdView handles its own display.
     */
    AdView.AdLoadCallback trumpetListener = new AdView.AdLoadCallback() {

        @Override
        public void onLoaded(boolean succ, QDADItem res) {
            //无需关心

        }
    };

    AdView.AdLoadCallback bannerListener = new AdView.AdLoadCallback() {

        @Override
        public void onLoaded(boolean succ, QDADItem res) {
            //无需关心
        }
    };

    /**
     * Message mode reads the saved operator, price and phone number. Card mode reads the saved
     * operator and card amount. Other chargeType values leave these fields unset.
     */
    private void getOperatorInfo() {
        if (chargeType == 0) {
            operatorName = ChargeInfoSetManager.getIntence().getMobileMsgInfo().extra;
            operatorPrice = ChargeInfoSetManager.getIntence().getMobileMsgInfo().amount;
            phoneNumber = ChargeInfoSetManager.getIntence().getMobileMsgInfo().text;
            channelName =AppConfig.getInstance().getChannel();
        } else if (chargeType == 1) {
            operatorName = ChargeInfoSetManager.getIntence().getMobileCardInfo().extra;
            operatorCardAmount = ChargeInfoSetManager.getIntence().getMobileCardInfo().count;
        }
    }

    /**
     * 绑定listener
     */
    private void bindListeners() {
        subtitleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cast needs the hosting context to be a BaseActivity. A failure, including a
                // ClassCastException, is only logged.
                try {
                    ((BaseActivity) context).openBrowser(pageTitle);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        });

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole charge-way row hands control to the other-way listener set on the base
                // view.
                otherChargeWayListener.onOtherWayClick();
            }
        });
        mobileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperateChecked(CHINA_MOBILE);
            }
        });
        unicomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperateChecked(CHINA_UNICOM);
            }
        });
        telecomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperateChecked(CHINA_TELECOM);
            }
        });


        productAdapter.setOnItemClickListener(new ChargeProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The highlight moves before the bounds check, so an out-of-range position still
                // updates the adapter but leaves Products unchanged.
                productAdapter.setSelectedPosition(position);
                productAdapter.notifyDataSetChanged();
                if(position<0 || position>=displayList.size()){
                    return;
                }
                ChargeProductItem temp = displayList.get(position);
                if (chargeType == 0) {
                    if (temp.mobileOperationType == 0) {
                        mobileAmount = (temp.amount / 100);
                        fillProductInfo(mobileAmount, temp.qdAmount, temp.goodsId);
                    } else if (temp.mobileOperationType == 1) {
                        unicomAmount = (temp.amount / 100);
                        fillProductInfo(unicomAmount, temp.qdAmount, temp.goodsId);
                    } else if (temp.mobileOperationType == 2) {
                        // Telecom items carry their price in rmbAmount and their coin count in
                        // amount, and use ServiceId as the product id. The other operators use
                        // amount for price, qdAmount for coins and goodsId for the id.
                        telecomAmount = (temp.rmbAmount / 100);
                        fillProductInfo(telecomAmount, (int) temp.amount, temp.ServiceId);
                    }
                } else if (chargeType == 1) {
                    // Card mode passes amount as the price as-is, with no division.
                    fillProductInfo(temp.amount, temp.qdAmount, temp.goodsId);
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, but only an emptied field is saved. That stores an empty
                // number, so the next visit does not refill the old one.
                String phoneNum = phoneEdit.getText().toString();
                if ("".equals(phoneNum)) {
                    ChargeInfoSetManager.getIntence().saveMobileMsgInfo(phoneNum, getOperatorName(operateType), operatorPrice, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Any text starting with "0" is wiped whole, so a number cannot begin with zero.
                if (temp.startsWith("0")) {
                    s.clear();
                }
            }
        });
        chargeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before the button is disabled. Every later validation
                // failure calls loadData to re-enable it and restore its label.
                if (!NetworkUtil.isNetworkAvailable()) {
                    QDToast.show(context, ErrorCode.getResultMessage(-10004), false);
                    return;
                }
                // The button shows the submitting label and is disabled until chargeListener's
                // flow, or a failed check below via loadData, restores it.
                chargeButton.setText(context.getString(R.string.tijiaozhong));
                chargeButton.setEnabled(false);
                if (chargeType == 0) {
                    phoneNumber = phoneEdit.getText().toString();
                    // Telecom hides the phone field in setOperateChecked, so only the other
                    // operators require a number.
                    if (operateType != CHINA_TELECOM) { //如果不是电信的话，不能为空
                        if ("".equals(phoneNumber)) {
                            QDToast.show(context, context.getString(R.string.forget_pwd_input_phone_edit_hint), 1);
                            loadData();
                            return;
                        }
                    }
                } else if (chargeType == 1) {
                    String cardNum = cardNumberEdit.getText().toString();
                    String passWord = passwordEdit.getText().toString();
                    // Both the card number and the password must be non-empty.
                    if ("".equals(cardNum) || "".equals(passWord)) {
                        QDToast.show(context, context.getString(R.string.xuliehao_no_kong), 5000);
                        loadData();
                        return;
                    }
                }

                if (!agreeCheckBox.isChecked()) {
                    QDToast.show(context, context.getString(R.string.yuedu_bing_tongyitiaokuan), 1);
                    loadData();
                    return;
                }

                if (chargeType == 0) {
                    products.setPhoneNum(phoneNumber);
                    // The price string was written by fillProductInfo from a double, for example
                    // "30.0", so parsing it back gives the same value that findSelectedIndex later
                    // matches against item.amount / 100.
                    ChargeInfoSetManager.getIntence().saveMobileMsgInfo(phoneNumber, getOperatorName(operateType), Double.parseDouble(products.getPrice()), true);
                } else if (chargeType == 1) {
                    products.setCardNum(cardNumberEdit.getText().toString());
                    products.setPassWord(passwordEdit.getText().toString());
                    // Card mode sends the channel id chosen in setOperateChecked as the charge
                    // type.
                    products.setChargeType(selectedGoodsId); // 移动，电信，联通
                    // Drops the last character of the body that fillProductInfo built as qdAmount
                    // followed by the dian_one text. This gives back the number only when that
                    // text is one character long: a body of 500 plus one character parses to 500.
                    int selectAmount = Integer.parseInt(products.getBody().substring(0, products.getBody().length() - 1));
                    ChargeInfoSetManager.getIntence().saveMobileCardInfo(getOperatorName(operateType), selectAmount);
                }
                // Both modes reach this point only after every check passed; each failure above
                // returned after loadData.
                chargeListener.onChargeSelected(products);
            }

        });
    }

    /**
     * 更新产品列表高度
     */
    private void updateListHeight() {
        // Gives each row 56dp, so four products make the list 224dp (in pixels after dp2px) and an
        // empty list gets zero height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(56) * displayList.size());
        recyclerView.setLayoutParams(params);
    }

    /**
     * 重置充值按钮
     */
    @Override
    public void loadData() {
        // Re-enables the charge button and restores its pay label. Each validation failure in the
        // click handler calls this.
        chargeButton.setEnabled(true);
        chargeButton.setText(context.getString(R.string.liji_zhifu));
    }

    /**
     * 设置产品列表
     */
    @Override
    public void setProductList(ArrayList<ChargeProductItem> products, double exchangeRate) {
        // The product list shown always comes from displayList, as filled by operator selection,
        // not from the arguments.
        updateListHeight();
        productAdapter.setProducts(displayList);
    }

    public void refreshProductList() {
        // Lets the base class attach event info to the shown rows, then passes the resulting
        // eventType to the adapter.
        bindEventInfo(displayList);
        if (productAdapter != null) {
            productAdapter.setEventType(eventType);
        }
    }

    public void showSelectedProducts() {
        // Hands displayList to the base class's clearEventInfo.
        clearEventInfo(displayList);
    }

    public void refreshSelectedProducts() {
        // Pushes the current eventType to the adapter and redraws the rows; nothing happens before
        // the adapter exists.
        if (productAdapter != null) {
            productAdapter.setEventType(eventType);
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSupportEdit(boolean supportEdit) {
        // This view keeps supportEdit false whatever value is passed.
        this.supportEdit = false;
    }

    @Override
    public void updateView() {
        // 没用到
    }

    /**
     * 填充充值信息
     */
    protected void fillProductInfo(double price, int body, String ProductId) {
        // Creates Products on first use and then overwrites its fields on each call, so the object
        // always describes the most recently selected row.
        if (products == null) {
            products = new Products();
        }

        products.setBody(body + context.getString(R.string.dian_one));
        // The price is stored as String.valueOf of a double, so 30 becomes "30.0". The charge
        // button parses that string back.
        products.setPrice(String.valueOf(price));
        products.setSubject(body + context.getString(R.string.qidianbi));
        products.setId(ProductId);

        // Only message mode sends the mobile channel type and the selected operator.
        if (chargeType == 0) {
            products.setChinamobile_ChargeType(mobileChannelType);
            products.setMobilemessage_chargeType(operateType);
        }
    }

    /**
     * 为充值框架传来的数据填值
     * 移动手机号的产品充值列表
     * 数据会被装到一个ChargeWayGroupItem对象中，包含了产品可使用的渠道列表
     * 每个ChargeWayItem又有自己充值列表
     */
    public void setDatas(Object object) {
        // Message mode expects a ChargeWayGroupItem whose Modes are channel items. Card mode
        // expects a ReChargeRespItem whose Data is a list of card channel items. Any exception,
        // such as a wrong type or an empty list reaching setSelectedList, is printed, and then
        // linearLayout is not made visible.
        try {
            if (chargeType == 0) {
                ChargeWayGroupItem chargeWayGroupItem = (ChargeWayGroupItem) object;
                ArrayList<ChargeWayItem> channels = chargeWayGroupItem.Modes;
                for (int i = 0; i < channels.size(); i++) {
                    ChargeWayItem channel = channels.get(i);
                    parseChannelItem(channel);
                }
            } else if (chargeType == 1) {
                ReChargeRespItem chargeWayGroupItem = (ReChargeRespItem) object;
                ArrayList<MobileCardChargeProductItem> channels = (ArrayList<MobileCardChargeProductItem>) chargeWayGroupItem.Data;
                for (int i = 0; i < channels.size(); i++) {
                    MobileCardChargeProductItem channel = channels.get(i);
                    parseChannelItem(channel);
                }
            }
            // The order matters: lists are filled first, tab visibility is derived from their
            // sizes, and a default operator is selected only among visible tabs.
            updateOperatorVisibility();
            selectDefaultOperator();
            linearLayout.setVisibility(VISIBLE);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private void parseChannelItem(Object obj) {
        if (chargeType == 0) {
            ChargeWayItem channelItem = (ChargeWayItem) obj;  //转换获得的是最底层的数据
            // Channels are matched by comparing their Name, or Key, with localized string
            // resources, so the data must use those exact texts.
            if (channelItem.Name.equals(context.getString(R.string.china_mobile))) {
                if (channelItem.Key.equals(context.getString(R.string.charge_channel_mobile_sms_rdo))) {
                    mobileChannelType = 1;
                    if (channelItem.Data instanceof ArrayList) {
                        // Whichever mobile channel comes last overwrites mobileList and
                        // mobileChannelType.
                        mobileList = (ArrayList<ChargeProductItem>) channelItem.Data;
                    }
                } else if (channelItem.Key.equals(context.getString(R.string.charge_channel_mobile_sms_yidong))) {
                    mobileChannelType = 0;
                    if (channelItem.Data instanceof ArrayList) {
                        mobileList = (ArrayList<ChargeProductItem>) channelItem.Data;
                    }
                }
            } else if (channelItem.Name.equals(context.getString(R.string.china_unicom))) {
                if (channelItem.Data instanceof ArrayList) {
                    unicomList = (ArrayList<ChargeProductItem>) channelItem.Data;
                }
            } else if (channelItem.Name.equals(context.getString(R.string.china_telecom))) {
                if (channelItem.Data instanceof ArrayList) {
                    telecomList = (ArrayList<ChargeProductItem>) channelItem.Data;
                }
            } else if (channelItem.Key.equals(context.getString(R.string.charge_channel_alipay))) {

            }

        } else if (chargeType == 1) {
            MobileCardChargeProductItem channelItem = (MobileCardChargeProductItem) obj;  //转换获得的是最底层的数据
            // Card channels are matched on payType. Each also records its channel id for use as
            // the charge type.
            if (channelItem.payType.equals(context.getString(R.string.china_mobile))) {
                mobileGoodsId = channelItem.id;
                if (channelItem.goods instanceof ArrayList) {
                    mobileList = (ArrayList<ChargeProductItem>) channelItem.goods;
                }
            } else if (channelItem.payType.equals(context.getString(R.string.china_unicom))) {
                unicomGoodsId = channelItem.id;
                if (channelItem.goods instanceof ArrayList) {
                    unicomList = (ArrayList<ChargeProductItem>) channelItem.goods;
                }
            } else if (channelItem.payType.equals(context.getString(R.string.china_telecom))) {
                telecomGoodsId = channelItem.id;
                if (channelItem.goods instanceof ArrayList) {
                    telecomList = (ArrayList<ChargeProductItem>) channelItem.goods;
                }
            }
        }
    }

    /**
     * 优先选择保存的运营商，否则选择第一个可见的运营商
     */
    private void selectDefaultOperator() {
        // Prefers the saved operator, but only when its tab is visible; a saved operator whose tab
        // is hidden leaves nothing selected. The first visible tab, in the order mobile, unicom,
        // telecom, is chosen only when the saved name matches none of the three.
        if (operatorName.equals(context.getString(R.string.china_mobile))) {
            if (mobileLayout.getVisibility() == VISIBLE) {
                setOperateChecked(CHINA_MOBILE);
            }
        } else if (operatorName.equals(context.getString(R.string.china_unicom))) {
            if (unicomLayout.getVisibility() == VISIBLE) {
                setOperateChecked(CHINA_UNICOM);
            }
        } else if (operatorName.equals(context.getString(R.string.china_telecom))) {
            if (telecomLayout.getVisibility() == VISIBLE) {
                setOperateChecked(CHINA_TELECOM);
            }
        } else {
            if (mobileLayout.getVisibility() == VISIBLE) {
                setOperateChecked(CHINA_MOBILE);
            } else {
                if (unicomLayout.getVisibility() == VISIBLE) {
                    setOperateChecked(CHINA_UNICOM);
                } else {
                    if (telecomLayout.getVisibility() == VISIBLE) {
                        setOperateChecked(CHINA_TELECOM);
                    }
                }
            }
        }
    }

    private void setSelectedOperation(int state) {
        // The list is cleared every time, and refilled only once the adapter exists, which
        // initViews guarantees before any data arrives.
        displayList.clear();
        if (productAdapter != null) {
            switch (state) {
                case CHINA_MOBILE:
                    displayList.addAll(mobileList);
                    break;
                case CHINA_UNICOM:
                    displayList.addAll(unicomList);
                    break;
                case CHINA_TELECOM:
                    displayList.addAll(telecomList);
                    break;
            }
        }
        refreshProductList(); //刷新活动事件
    }

    /**
     * 更新运营商显示
     */
    private void updateOperatorVisibility() {
        // Layouts are only ever switched to VISIBLE here, never hidden again, so a tab stays shown
        // once its list has had items.
        if (mobileList.size() > 0) {
            if (chargeType == 0) {
                if (mobileChannelType != -1) {
                    mobileLayout.setVisibility(VISIBLE);
                }
            } else if (chargeType == 1) {
                mobileLayout.setVisibility(VISIBLE);
            }
        }
        if (unicomList.size() > 0) {
            unicomLayout.setVisibility(VISIBLE);
        }
        if (telecomList.size() > 0) {
            telecomLayout.setVisibility(VISIBLE);
        }
    }





    /**
     * 根据移动 、电信或是联通改变回填电话号码,变更显示布局 ，变更显示充值列表
     */
    private void setOperateChecked(int state) {
        // The order is required: operateType must be set before setSelectedList calls
        // fillProductInfo, displayList must be filled before setHistoryRecord searches it, and
        // setHistoryRecord sets the selectedIndex that setSelectedList then uses.
        operateType = state;
        setSelectedOperation(state);
        setOperateCheckedStatus(state);
        recyclerView.setVisibility(VISIBLE);
        setHistoryRecord(state);
        setSelectedList(selectedIndex);

        Logger.d("dataList:-------" + displayList.size());

        // In message mode the tip text depends on the operator and the mobile channel type. Only
        // telecom hides the phone field.
        if (chargeType == 0) {
            tipView.setVisibility(VISIBLE);
            if (state == CHINA_MOBILE) {
                if (mobileChannelType == 1) {
                    tipView.setText(context.getString(R.string.mobile_msg_chongzhi_tishi_two));
                } else {
                    tipView.setText(context.getString(R.string.mobile_msg_chongzhi_tishi));
                }
                // Refills the saved or last-submitted number so the user need not type it again.
                if (!"".equals(phoneNumber)) {
                    phoneEdit.setText(phoneNumber);
                }
                phoneEdit.setVisibility(View.VISIBLE);
            } else if (state == CHINA_UNICOM) {
                tipView.setText(context.getString(R.string.mobile_msg_chongzhi_tishi));
                if (!"".equals(phoneNumber)) {
                    phoneEdit.setText(phoneNumber);
                }
                phoneEdit.setVisibility(View.VISIBLE);
            } else if (state == CHINA_TELECOM) {
                tipView.setText(context.getString(R.string.mobile_msg_chongzhi_tishi));
                phoneEdit.setVisibility(View.GONE);
            }
        } else if (chargeType == 1) {
            passwordEdit.setVisibility(View.VISIBLE);
            cardNumberEdit.setVisibility(View.VISIBLE);
            switch (state) {
                case CHINA_MOBILE:
                    // Card mode records which operator channel id the submit will send.
                    selectedGoodsId = mobileGoodsId;

                    break;
                case CHINA_UNICOM:
                    selectedGoodsId = unicomGoodsId;

                    break;
                case CHINA_TELECOM:
                    selectedGoodsId = telecomGoodsId;

                    break;

            }
        }

    }

    /**
     * 根据运营商类型，设置历史保存数据记录，达到覆盖的功能
     *
     * @param state
     */
    private void setHistoryRecord(int state) {
        // If the user returns to the operator saved last time, the saved price or card amount
        // picks the row. Otherwise the amount last chosen for this operator in the current view is
        // used.
        if (operatorName.equals(getOperatorName(state))) {
            if (chargeType == 0) {
                findSelectedIndex(state, operatorPrice);
            } else if (chargeType == 1) {
                findSelectedIndex(state, operatorCardAmount);
            }
        } else {
            if (chargeType == 0) {
                setMessageCover(state);
            } else if (chargeType == 1) {
                setMessageCover(state);
            }
        }
    }

    /**
     * 使用该运营商上次选择的金额进行覆盖
     *
     * @param state
     */
    private void setMessageCover(int state) {
        // Looks up the amount last chosen for this operator. 0.0 (none yet, or an unknown state)
        // or an amount missing from the list selects row 0.
        double cardAmount = 0;
        switch (state) {
            case CHINA_MOBILE:
                cardAmount = mobileAmount;
                break;
            case CHINA_UNICOM:
                cardAmount = unicomAmount;
                break;
            case CHINA_TELECOM:
                cardAmount = telecomAmount;
                break;
        }
        if (cardAmount != 0.0) { //如果不是默认值，寻找对应的充值金额
            boolean isFind = false;
            for (int i = 0; i < displayList.size(); i++) {
                isFind = isSameAmount(state, displayList.get(i), cardAmount);
                if (isFind) {
                    selectedIndex = i;
                    break;
                }
            }
            if (!isFind) {  //如果没有找到，默认选择第一个
                selectedIndex = 0;
            }
        } else {
            selectedIndex = 0;
        }
    }

    /**
     * 寻找匹配的充值金额的序号
     */
    private void findSelectedIndex(int state, double cardAmount) {
        // Sets selectedIndex to the first row whose amount equals cardAmount, or to 0 when none
        // matches.
        boolean isFind = false;
        for (int i = 0; i < displayList.size(); i++) {
            isFind = isSameAmount(state, displayList.get(i), cardAmount);
            if (isFind) {
                selectedIndex = i;
                break;
            }
        }
        if (!isFind) {
            selectedIndex = 0;
        }
    }

    /**
     * Converts the row to the units that are stored and compared. In message mode, amount 3000
     * gives 30 for mobile or unicom, and rmbAmount 3000 gives 30 for telecom. In card mode
     * qdAmount is compared directly.
     */
    public boolean isSameAmount(int state, ChargeProductItem item, double cardAmount) {
        double amount = 0;
        if (chargeType == 0) {
            switch (state) {
                case CHINA_MOBILE:
                    amount = item.amount / 100;
                    break;
                case CHINA_UNICOM:
                    amount = item.amount / 100;
                    break;
                case CHINA_TELECOM:
                    amount = item.rmbAmount / 100;
                    break;
            }
        } else if (chargeType == 1) {
            amount = item.qdAmount;
        }
        // This is an exact equality test on doubles, so 30.0 matches only 30.0.
        return Math.abs(amount - cardAmount) == 0;
    }


    /**
     * Maps an operator constant to its localized name, the form stored by ChargeInfoSetManager.
     * Any other state gives an empty string, which matches no saved operator.
     */
    public String getOperatorName(int state) {
        String operator = "";
        switch (state) {
            case CHINA_MOBILE:
                operator = context.getString(R.string.china_mobile);
                break;
            case CHINA_UNICOM:
                operator = context.getString(R.string.china_unicom);
                break;
            case CHINA_TELECOM:
                operator = context.getString(R.string.china_telecom);
                break;
        }
        return operator;
    }

    private void setOperateCheckedStatus(int state) {
        // The chosen tab is disabled so that tapping it again does not rerun setOperateChecked.
        // Its text turns to the selected colour while the others use the normal one.
        switch (state) {
            case CHINA_MOBILE:
                mobileLayout.setEnabled(false);
                unicomLayout.setEnabled(true);
                telecomLayout.setEnabled(true);

                mobileText.setTextColor(selectedTextColor);
                unicomText.setTextColor(normalTextColor);
                telecomText.setTextColor(normalTextColor);
                break;

            case CHINA_UNICOM:
                mobileLayout.setEnabled(true);
                unicomLayout.setEnabled(false);
                telecomLayout.setEnabled(true);
                mobileText.setTextColor(normalTextColor);
                unicomText.setTextColor(selectedTextColor);
                telecomText.setTextColor(normalTextColor);
                break;

            case CHINA_TELECOM:
                mobileLayout.setEnabled(true);
                unicomLayout.setEnabled(true);
                telecomLayout.setEnabled(false);
                mobileText.setTextColor(normalTextColor);
                unicomText.setTextColor(normalTextColor);
                telecomText.setTextColor(selectedTextColor);
                break;

        }
    }

    /**
     * 设置历史保存的充值列表，产品列表默认选择选中的金额，充值对应的金额
     */
    private void setSelectedList(int selectedIndex) {

            // Resizes the list, shows displayList with the row at selectedIndex highlighted, then
            // fills Products from that row exactly as a user tap would.
            updateListHeight();
            productAdapter.setProducts(displayList);
            productAdapter.setSelectedPosition(selectedIndex);
            productAdapter.notifyDataSetChanged();

            ChargeProductItem temp = null;
            NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
            currencyInstance.setMaximumFractionDigits(0);
            currencyInstance.setMinimumFractionDigits(0);
            // Requires displayList to contain selectedIndex. An empty operator list throws here,
            // but that operator's tab is shown only when its list has items.
            temp = displayList.get(selectedIndex);

            if (chargeType == 0) {
                if (temp.mobileOperationType == 0) {
                    mobileAmount = (temp.amount / 100);
                    fillProductInfo(mobileAmount, temp.qdAmount, temp.goodsId);
                } else if (temp.mobileOperationType == 1) {
                    unicomAmount = (temp.amount / 100);
                    fillProductInfo(unicomAmount, temp.qdAmount, temp.goodsId);
                } else if (temp.mobileOperationType == 2) {
                    telecomAmount = (temp.rmbAmount / 100);
                    fillProductInfo(telecomAmount, (int) temp.amount, temp.ServiceId);
                }
            } else if (chargeType == 1) {
                // Card mode remembers qdAmount per operator, the same value findSelectedIndex
                // compares in that mode.
                if (temp.mobileOperationType == 0) {
                    mobileAmount = temp.qdAmount;
                } else if (temp.mobileOperationType == 1) {
                    unicomAmount = temp.qdAmount;
                } else if (temp.mobileOperationType == 2) {
                    telecomAmount = temp.qdAmount;
                }
                fillProductInfo(temp.amount, temp.qdAmount, temp.goodsId);
            }


    }


}
