/*
 * Builds a scrollable recharge panel with a list of preset amounts, a free-entry amount field, an
 * agreement checkbox, a pay button and two ad slots. The active choice is kept in selectedIndex,
 * where -1 means the typed amount is active, and in needsAmountInput. Every selection path goes
 * through selectProduct, which rewrites the inherited products object that the pay button later
 * hands to chargeListener. A TextWatcher keeps the field's text in a prefixed form, and each
 * change runs onAmountInputChanged to update the button label, the points label and the promotion
 * tag. initViews reads every view from scrollView, so getChildView must have built it first.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.checkbox.QDCheckBox;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 通用充值视图
 */
public class ChargeCommonView extends ChargeBaseView {

    /**
     * Ad position for the banner AdView in setupAds; the trumpet slot uses a fixed position
     * instead.
     */
    private String adPosition;

    /**
     * A ViewStub can be inflated only once, and setupAds does that inflation.
     */
    private ViewStub operationEventStub;

    /**
     * Row around the custom amount field; its selected state follows editCost focus and preset
     * item clicks.
     */
    private View editItem;
    private ImageView clearIcon;

    /**
     * The handlers expect this text to carry a one-character currency prefix, and they strip it
     * with substring(1) before parsing.
     */
    private EditText editCost;

    /**
     * The adapter gets its selected position and eventType from this view and reports row clicks
     * back through OnItemClickListener.
     */
    private ChargeProductAdapter productAdapter;
    /**
     * setProductList replaces this list, and selectedIndex indexes into it; calls such as
     * get(selectedIndex) assume the list is not empty.
     */
    private ArrayList<ChargeProductItem> productItems = new ArrayList<>();

    private TextView productNameView;
    private TextView eventInfoView;


    /**
     * The pay button refuses to dispatch while this box is unchecked.
     */
    private QDCheckBox agreeCheckBox;

    // 默认0
    private int selectedIndex = 0;

    /**
     * Set when the custom field gains focus, is tapped or changes, and cleared when a preset item
     * is clicked; with an empty field it makes the pay button ask for an amount.
     */
    private boolean needsAmountInput = false;

    // 金额输入框显示逻辑
    private boolean supportEdit2 = true;

    /**
     * The labels and the two-decimal numberFormat are assigned before initViews, which wires the
     * views and runs loadData. With "#.##", 12.5 formats as "12.5" and 6.0 as "6".
     */
    public ChargeCommonView(Context context, String adPosition) {
        super(context);
        this.adPosition=adPosition;
        eventLabel = this.context.getString(R.string.charge_event);
        discountLabel = this.context.getString(R.string.charge_discount);
        satisfyLabel = this.context.getString(R.string.charge_satisfy);
        numberFormat = new DecimalFormat("#.##");
        initViews();
    }
    /**
     * supportEdit2 is stored before initViews because initViews decides from it whether the custom
     * amount row is shown.
     */
    public ChargeCommonView(Context context,String adPosition, boolean supportEdit2) {
        super(context);
        this.supportEdit2 = supportEdit2;
        this.adPosition=adPosition;
        eventLabel = this.context.getString(R.string.charge_event);
        discountLabel = this.context.getString(R.string.charge_discount);
        satisfyLabel = this.context.getString(R.string.charge_satisfy);
        numberFormat = new DecimalFormat("#.##");
        initViews();
    }

    /**
     * Lazily builds scrollView once by wrapping the inflated layout, and returns the same instance
     * on later calls.
     */
    @Override
    protected View getChildView() {
        if (scrollView == null){
            scrollView = new QDScrollView(getContext());
            inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.charge_fragment_common_layout, null);
            // Build.VERSION.SDK is a string, so it is parsed before the comparison;
            // setOverScrollMode exists from API level 9.
            if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
                disableOverScroll();
            }
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(view);
        }
        return scrollView;
    }

    private void disableOverScroll() {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Looks up every view, attaches the product adapter, sets the default checkbox and protocol
     * text, then runs ads, listeners and initial button text in that order.
     */
    private void initViews() {
        setRefreshEnable(false);

        linearLayout = (LinearLayout) scrollView.findViewById(R.id.charge_view);
        recyclerView = (RecyclerView) scrollView.findViewById(R.id.charge_products);
        operationEventStub = (ViewStub) scrollView.findViewById(R.id.operiationEvent_view);
        operationEventStub.setLayoutResource(R.layout.charge_operation_event_view);
        relativeLayout = (RelativeLayout) scrollView.findViewById(R.id.charge_way_layout);
        titleView = (TextView) scrollView.findViewById(R.id.charge_way_name);
        iconView = (ImageView) scrollView.findViewById(R.id.charge_way_img);
        subtitleView = (TextView) scrollView.findViewById(R.id.charge_protocol);
        chargeButton = (Button) scrollView.findViewById(R.id.charge_button);
        editItem = scrollView.findViewById(R.id.edit_Item);
        clearIcon = (ImageView) scrollView.findViewById(R.id.img);
        editCost = (EditText) scrollView.findViewById(R.id.edit_cost);
        productNameView = (TextView) scrollView.findViewById(R.id.charge_product);
        eventInfoView = (TextView) scrollView.findViewById(R.id.event_info);
        tipView = (TextView) scrollView.findViewById(R.id.tip);

        productAdapter = new ChargeProductAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(productAdapter);

        // Unlike the other lookups, this one searches this view rather than scrollView.
        agreeCheckBox = (QDCheckBox) findViewById(R.id.agree_checkbox);

        editItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        clearIcon.setVisibility(View.INVISIBLE);

        // 默认为打勾状态
        agreeCheckBox.setCheck(true);

        // pageTitle holds the cloud setting "RechargeAlertUrl", which the protocol line opens when
        // it is clicked.
        pageTitle = CloudConfig.getInstance().getCloudSetting("RechargeAlertUrl");

        String text = context.getString(R.string.charge_protocol);
        SpannableString spannableString = new SpannableString(text);
        // Styles characters from index 3 to the end, so the first three keep the default look; the
        // string must have at least three characters.
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.charge_protocol), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableString);
        chargeButton.setText(context.getString(R.string.liji_zhifu));

        // Hiding the row with GONE removes its space from the layout, so users without custom
        // entry see only the presets.
        if (supportEdit2) {
            editItem.setVisibility(View.VISIBLE);
        } else {
            editItem.setVisibility(View.GONE);
        }

        // listeners must exist before loadData so later text and focus changes are handled;
        // loadData only enables the button and sets its text.
        setupAds();
        bindListeners();
        loadData();

    }

    /**
     * Re-applies the current choice: a preset index reselects that item, while -1 either refocuses
     * the custom field or, when custom entry is off, falls back to item 0. An empty list does
     * nothing.
     */
    @Override
    public void updateView() {
        if (productItems!=null&&productItems.size()>0) {
            if (selectedIndex != -1) {
                final ChargeProductItem selectedItem = productItems.get(selectedIndex);
                setSelectedList(selectedIndex);
                selectProduct(selectedItem.rmbAmount, selectedItem.goodsId);
                setButtonText(selectedItem.rmbAmount);
            } else {
                if (supportEdit2) {
                    editCost.requestFocus();
                } else {
                    selectedIndex = 0;
                    final ChargeProductItem selectedItem = productItems.get(selectedIndex);
                    setSelectedList(selectedIndex);
                    selectProduct(selectedItem.rmbAmount, selectedItem.goodsId);
                    setButtonText(selectedItem.rmbAmount);
                }
            }
        }
    }

    /**
     * Both AdViews live in the inflated stub. Each reports an impression on a successful load and
     * a click to AutoTracker, tagged with the host context's simple class name and a "topic" or
     * "banner" label.
     */
    private void setupAds() {
        final String className = getContext().getClass().getSimpleName();
        View view = operationEventStub.inflate();
        AdView trumpetAd = (AdView) view.findViewById(R.id.trumpet);
        trumpetAd.setPos("newcharge1");
        trumpetAd.fetchAd(new AdView.AdLoadCallback() {

            @Override
            public void onLoaded(boolean success, QDADItem item) {
                if (success && item != null) {
                    AutoTracker.trackImpression(className, null, null, item.ActionUrl, "5", "topic", null);
                }
            }
        });
        trumpetAd.setClickListener(new AdView.AdItemClickListener() {

            @Override
            public void onItemClick(QDADItem item) {
                AutoTracker.trackClick(className, null, "layoutAD", null, item.ActionUrl, "5", null, "topic", null);
            }
        });

        AdView bannerAd = (AdView) view.findViewById(R.id.banner);
        bannerAd.setPos(adPosition);
        bannerAd.fetchAd(new AdView.AdLoadCallback() {

            @Override
            public void onLoaded(boolean success, QDADItem item) {
                if (success && item != null) {
                    AutoTracker.trackImpression(className, null, null, item.ActionUrl, "5", "banner", null);
                }
            }
        });
        bannerAd.setClickListener(new AdView.AdItemClickListener() {

            @Override
            public void onItemClick(QDADItem item) {
                if (item != null) {
                    AutoTracker.trackClick(className, null, "layoutAD", null, item.ActionUrl, "5", null, "banner", null);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {

        // The cast needs a BaseActivity context; any exception, a failed cast included, is logged
        // and the click does nothing.
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((BaseActivity) context).openBrowser(pageTitle);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the inherited otherChargeWayListener, which has to be set before
                // the row is tapped.
                otherChargeWayListener.onOtherWayClick();
            }
        });

        // Gaining focus switches to custom mode: selectedIndex -1 clears the list highlight, and
        // the button shows its plain text. Losing focus empties the field, which runs the watcher
        // again.
        editCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editItem.setSelected(true);
                    clearIcon.setVisibility(View.VISIBLE);
                    selectedIndex = -1;
                    setSelectedList(selectedIndex);
                    setButtonText(-1);

                    // setButtonText always enables the button, so the disable has to come after
                    // it; an empty field keeps the button disabled until something is typed.
                    if (editCost.getText().length() == 0 && editItem.isSelected()) {
                        needsAmountInput = true;
                        chargeButton.setEnabled(false);
                    }
                } else {
                    editItem.setSelected(false);
                    clearIcon.setVisibility(View.INVISIBLE);
                    editCost.setText("");
                }
            }
        });

        // Returning false lets the EditText go on handling the touch itself.
        editCost.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCost.requestFocus();
                KeyboardUtil.showKeyboard(editCost, context);
                // Re-applies selectedIndex, which is already -1 once the focus handler has run.
                setSelectedList(selectedIndex);
                setButtonText(-1);

                // As in the focus handler, an empty field disables the button after setButtonText
                // has re-enabled it.
                if (editCost.getText().length() == 0) {

                    needsAmountInput = true;
                    chargeButton.setEnabled(false);
                }
            }
        });

        // Every editCost.setText inside onTextChanged runs this watcher again, nested, so each
        // rule below sees text already normalised by the inner call.
        editCost.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newText;
                needsAmountInput = true;
                if (s.toString().contains(".")) {
                    // Limits the amount to two decimals. "¥12.345" has length 7 and its dot at
                    // index 3, so 7-1-3=3 is over 2, and the text is cut to index 6, giving
                    // "¥12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editCost.setText(s);
                        editCost.setSelection(editCost.getText().length());
                    }
                }

                // Text without the prefix is reformatted through the _rmb string. Otherwise, if
                // the trimmed text is a single character, which means only the prefix is left, the
                // field is emptied so deleting the last digit clears it.
                if (!s.toString().startsWith("\u00a5") && s.length() > 0) {
                    editCost.setText(String.format(context.getString(R.string._rmb), s.toString()));
                    editCost.setSelection(editCost.getText().length());

                } else if (s.toString().trim().length() == 1) {
                    editCost.setText("");
                    editCost.setSelection(0);
                }

                // A lone dot after the prefix gets a leading zero, so "¥." becomes the _rmb format
                // of "0.".
                if (s.length() > 1 && s.toString().substring(1).trim().equals(".")) {
                    newText = "0" + s.toString().substring(1)
                            .trim();
                    newText = String.format(context.getString(R.string._rmb), newText);
                    editCost.setText(newText);
                    editCost.setSelection(editCost.getText().length());
                }

                // Drops one leading zero unless a dot follows it. "¥05" gives "05", which becomes
                // "5", while "¥0.5" is left alone.
                if (s.toString().trim().length() > 1) {
                    String subString = s.toString().substring(1).trim();
                    if (subString.length() > 1 && subString.startsWith("0") && !subString.substring(1, 2).equals(".")) {
                        Logger.d(subString);
                        String firstDeleted = subString.substring(1);
                        editCost.setText(String.format(context.getString(R.string._rmb), firstDeleted));
                        editCost.setSelection(editCost.getText().length());
                    }
                }

                // Reads the field back after the rewrites above, so the amount matches the
                // normalised text; an empty field or a bare prefix counts as "0".
                String cur = editCost.getText().toString();
                String money = "";
                if (cur.length() != 0 && !(cur.trim().length() == 1 && cur.startsWith("\u00a5"))) {
                    money = cur.substring(1).trim();
                } else {
                    money = "0";
                }
                onAmountInputChanged(money);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // An empty field resets the button and disables it. A zero amount in a field that has
            // lost focus is cleared, so a stray "¥0" is not left behind.
            @Override
            public void afterTextChanged(Editable editable) {
                String remake = editable.toString();
                double preFix = 0.0;
                if (TextUtils.isEmpty(remake)) {
                    chargeButton.setText(context.getString(R.string.liji_zhifu));
                    chargeButton.setEnabled(false);
                } else {
                    String cur = remake.substring(1).trim();
                    preFix = parseAmount(cur);
                }
                if (preFix == 0 && !editCost.isFocused()) {
                    editable.clear();
                }
            }
        });

        // Order of checks: network, then the typed amount, then a zero price, then the agreement
        // box, then dispatch. The button is disabled with the submitting text first, and each
        // early exit restores it.
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    // The toast text comes from ErrorCode for the code passed here.
                    QDToast.show(context, ErrorCode.getResultMessage(-10004), false);
                    return;
                }
                chargeButton.setEnabled(false);
                chargeButton.setText(context.getString(R.string.tijiaozhong));

                String money = editCost.getText().toString();
                // An empty field counts only in custom mode; otherwise the products already set by
                // a preset selection go through.
                if ("".equals(money)) {
                    if (needsAmountInput) {
                        QDToast.show(context, context.getString(R.string.qing_tianxie_jiner), 5000);
                        chargeButton.setText(context.getString(R.string.liji_zhifu));
                        chargeButton.setEnabled(true);
                        return;
                    }
                } else {
                    // A typed amount replaces products, with a null goodsId marking it as custom;
                    // an amount that parses to zero, which includes text that cannot be parsed,
                    // asks for an amount instead.
                    double preFix = parseAmount(money.substring(1).trim());
                    if (preFix == 0) {
                        QDToast.show(context, context.getString(R.string.qing_tianxie_jiner), 5000);
                        chargeButton.setText(context.getString(R.string.liji_zhifu));
                        chargeButton.setEnabled(true);
                        return;
                    }
                    selectProduct(preFix,null);
                }

                // The comparison is against the exact string "0"; in that case the user is asked
                // to choose an amount.
                if (products != null && "0".equals(products.getPrice())) {
                    QDToast.show(context, context.getString(R.string.qing_xuanze_jiner), 5000);
                    chargeButton.setText(context.getString(R.string.liji_zhifu));
                    chargeButton.setEnabled(true);
                } else {
                    // When the box is unchecked, the button text is rebuilt from the current
                    // products price before it is enabled again.
                    if (!agreeCheckBox.isChecked()) {
                        QDToast.show(context, context.getString(R.string.yuedu_bing_tongyitiaokuan), Toast.LENGTH_LONG);
                        double price = parseAmount(products.getPrice());
                        setButtonText(price);
                        chargeButton.setEnabled(true);
                        return;
                    }
                    // After dispatch the button stays disabled with the submitting text; nothing
                    // in this handler enables it again.
                    chargeListener.onChargeSelected(products);
                    if (products != null) {
                        AutoTracker.trackClick("OldChargeDetailActivity", null, "btnCharge", null, products.getId(), "21", null, null, null);
                    }
                }
            }
        });

        // A preset click takes focus to the RecyclerView, so a focused custom field loses focus
        // and is emptied by its focus handler. Items that carry event info show the plain button
        // text, because setButtonText(0) falls to the non-positive branch.
        productAdapter.setOnItemClickListener(new ChargeProductAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                KeyboardUtil.hideEditTextKeyboard(editCost, context);
                editItem.setSelected(false);
                recyclerView.requestFocus();
                productAdapter.setSelectedPosition(position);
                productAdapter.notifyDataSetChanged();
                needsAmountInput = false;
                selectedIndex = position;
                final ChargeProductItem chargeProductItem = productItems.get(position);
                selectProduct(chargeProductItem.rmbAmount, chargeProductItem.goodsId);
                if (chargeProductItem.getEventInfo() != null) {
                    setButtonText(0);
                } else {
                    setButtonText(chargeProductItem.rmbAmount);
                }
            }
        });
    }

    /**
     * The height is the row count times 56dp, for example 4 items give 224dp, so the nested
     * RecyclerView shows every row inside the scroll view. setMonNum then picks the initial choice
     * from price.
     */
    @Override
    public void setProductList(ArrayList<ChargeProductItem> productList, double price) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, productList.size() * DensityUtil.dp2px(56.0F));
        recyclerView.setLayoutParams(layoutParams);

        productItems.clear();
        productItems = productList;

        refreshProductList();
        productAdapter.setProducts(productItems);
        setMonNum(price);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the current inherited eventType to the adapter and redraws the rows.
     */
    public void refreshAdapter() {
        if (productAdapter!=null){
            productAdapter.setEventType(eventType);
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds event info to the items. Setting the field's own non-blank text back into it runs the
     * watcher again, which recomputes the button label and the promotion tag for the new event
     * data.
     */
    public void refreshProductList() {
        bindEventInfo(productItems);
        if (productAdapter!=null) {
            productAdapter.setEventType(eventType);
        }

        String money = editCost.getText().toString();
        if (editCost != null && !FormatUtils.isBlank(money)) {
            editCost.setText(money);
        }
    }

    /**
     * 刷新商品列表但是保留充值金额
     */
    public void refreshProductListKeepInput() {
        // Uses clearEventInfo on the items instead of bindEventInfo; the text that follows runs
        // the watcher again in the same way.
        clearEventInfo(productItems);
        String money = editCost.getText().toString();
        if (editCost != null && !FormatUtils.isBlank(money)) {
            editCost.setText(money);
        }
    }

    /**
     * Rewrites the shared products object, creating it on first use. deer is floor(money*100), so
     * 6.0 gives 600 for body and subject, and the price becomes "6.0". goodsId is null for typed
     * amounts.
     */
    protected void selectProduct(double money, String goodsId) {
        if (products == null) {
            products = new Products();
        }
        int deer = (int) Math.floor(money * 100);
        products.setBody(deer + context.getString(R.string.dian_one));
        products.setPrice(String.valueOf(money));
        products.setSubject(deer + context.getString(R.string.qidianbi));
        products.setId(goodsId);
    }

    /**
     * Enables the button and labels it from the current products price, or uses the plain text
     * when nothing has been selected yet.
     */
    @Override
    public void loadData() {
        chargeButton.setEnabled(true);
        if (products!=null){
            setButtonText(Double.parseDouble(products.getPrice()));
        }else {
            setButtonText(-1);
        }
    }

    /**
     * A positive amount is shown with zero to two fraction digits in the default locale, so 6.0
     * shows "6" and 12.5 shows "12.5". Zero or less shows the plain label. The button is always
     * enabled afterwards, so callers that need it disabled must disable it after this call.
     */
    protected void setButtonText(double money) {

        if (money > 0) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(0);
            chargeButton.setText(String.format(context.getString(R.string.lijizhifu_yuan), format.format(money)));
        } else {
            chargeButton.setText(context.getString(R.string.liji_zhifu));
        }
        chargeButton.setEnabled(true);
    }

    /**
     * 选中当前条目
     */
    private void setSelectedList(int selectedPosition) {
        // selectedIndex is -1 when the custom field is active, and the adapter gets that value as
        // its selected position.
        productAdapter.setSelectedPosition(selectedPosition);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * A non-zero price picks the first item whose rmbAmount equals it exactly; with items 6, 30
     * and 98, a price of 30 gives index 1. With no match, the value goes into the custom field, or
     * item 0 is used when custom entry is off. A zero price shows a zero-points label and
     * reapplies the current item, unless the custom field is active. The list highlight is updated
     * last in every case.
     */
    private void setMonNum(double mon) {

        Logger.d("setMonNum");
        if (mon != 0) {
            boolean selectSet = false;
            for (int i = 0; i < productItems.size(); i++) {
                if (mon == productItems.get(i).rmbAmount) {
                    selectedIndex = i;
                    final ChargeProductItem selectedItem = productItems.get(selectedIndex);
                    setButtonText(selectedItem.rmbAmount);
                    selectProduct(selectedItem.rmbAmount, selectedItem.goodsId);
                    selectSet = true;
                    break;
                }
            }

            if (!selectSet) {
                if (supportEdit2) {
                    // String.valueOf gives a value such as "50.0", and the watcher then adds the
                    // prefix and updates the labels.
                    editCost.setText(String.valueOf(mon));
                    editCost.requestFocus();
                } else {
                    selectedIndex = 0;

                    final ChargeProductItem selectedItem = productItems.get(selectedIndex);
                    setButtonText(selectedItem.rmbAmount);
                    selectProduct(selectedItem.rmbAmount, selectedItem.goodsId);
                }
            }
        } else {
            if (selectedIndex != -1) {

                final String bp = String.valueOf(0);
                final String str = String.format(context.getString(R.string.event_dian), bp);
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                productNameView.setText(spannableString);

                final ChargeProductItem selectedItem = productItems.get(selectedIndex);
                setButtonText(selectedItem.rmbAmount);
                selectProduct(selectedItem.rmbAmount, selectedItem.goodsId);
            }
        }

        setSelectedList(selectedIndex);
    }

    /**
     * Parses the typed amount, then derives the points count bp by flooring
     * ChargeHelper.multiply(money, 100, 0). It updates the button and the points label, which is
     * bold only for a positive amount, and then shows or hides the promotion tag for a matching
     * tier.
     */
    protected void onAmountInputChanged(String input) {
        double money = parseAmount(input);

        int bp = (int) Math.floor(ChargeHelper.multiply(money, 100, 0));
        // 设置充值按钮文字
        setButtonText(money);

        String temp = String.format(context.getString(R.string._dian), String.valueOf(bp));
        SpannableString spannableString = new SpannableString(temp);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (money > 0) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        productNameView.setText(spannableString);

        GearsPromotionInfo promotionInfo = findMatchingGears(bp, money);
        if (promotionInfo != null) {
            String event = getEventText(promotionInfo);
            SpannableString eventSpan = null;
            // Each eventType sets its own text color and stroke background, and 3, 4 and 5 all use
            // createRedSpan with the same background. Type 0 hides the tag. Any other value leaves
            // eventInfoView with its old visibility and text.
            switch (eventType) {
                case 0:
                    eventInfoView.setVisibility(View.GONE);
                    break;
                case 1:
                    eventSpan = createColoredSpan(event, R.color.color_45a25c);
                    eventInfoView.setBackgroundResource(R.drawable.rectangle_stroke_45a25c_radius_2_shape);
                    eventInfoView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    eventSpan = createColoredSpan(event, R.color.color_ffa018);
                    eventInfoView.setBackgroundResource(R.drawable.rectangle_stroke_ffa018_radius_2_shape);
                    eventInfoView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                case 5:
                    eventSpan = createRedSpan(event);
                    eventInfoView.setBackgroundResource(R.drawable.rectangle_stroke_ed424b_radius_2_shape);
                    eventInfoView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    eventSpan = createRedSpan(event);
                    eventInfoView.setBackgroundResource(R.drawable.rectangle_stroke_ed424b_radius_2_shape);
                    eventInfoView.setVisibility(View.VISIBLE);
                    break;
            }

            if (eventSpan != null) {
                eventInfoView.setText(eventSpan);
            }
        } else {
            eventInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first tier whose qdAmountCondition equals bp or whose amountCondition equals
     * money. For example money 50 with bp 5000 matches a tier whose qdAmountCondition is 5000. It
     * returns null for a non-positive amount, when eventShow is not 1, or when the list is empty.
     */
    private GearsPromotionInfo findMatchingGears(int bp, double money) {

        if (money <= 0) {
            return null;
        }

        int size = eventInfoList.size();
        if (eventShow == 1 && size > 0) {
            for (int i = 0; i < eventInfoList.size(); i++) {
                GearsPromotionInfo gearsPromotionInfo = eventInfoList.get(i);
                boolean b = (bp == gearsPromotionInfo.qdAmountCondition || money == gearsPromotionInfo.amountCondition);
                if (b) {
                    return gearsPromotionInfo;
                }
            }
        }
        return null;
    }

    /**
     * Colors the whole string with color_ed424b.
     */
    protected SpannableString createRedSpan(String str) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)),
                0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colors the whole string with the given color resource id.
     */
    protected SpannableString createColoredSpan(String str, int color) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)),
                0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Only stores the flag. The custom row's visibility, set in initViews, stays as it was, but
     * later updateView and setMonNum calls take their branches from the new value.
     */
    @Override
    public void setSupportEdit(boolean supportEdit) {
        this.supportEdit2 = supportEdit;
    }

    /**
     * Returns 0 for empty input. Otherwise it rounds half-up to two places, so "12.345" gives
     * 12.35. Text that BigDecimal rejects is logged and passed to parseDoubleSafe.
     */
    private double parseAmount(String money) {

        double bp = 0;

        if (TextUtils.isEmpty(money)) {
            return 0;
        }

        try {
            BigDecimal bigDecimal = new BigDecimal(money);
            bp = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception ex) {
            Logger.exception(ex);
            bp = parseDoubleSafe(money);
        }
        return bp;
    }

    /**
     * Parses the trimmed text and rounds it through "%.2f" in the default locale. If the first
     * parse fails the result is 0; if only the second parse fails, the unrounded first value is
     * returned.
     */
    private double parseDoubleSafe(String num) {
        double temp = 0;
        try {
            temp = Double.parseDouble(num.trim());
            temp = Double.parseDouble(String.format("%.2f", temp));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return temp;
    }
}
