/*
 * Shows the recharge tiers as a nested vertical list: one row per fixed product and, when the
 * model supports custom input, one trailing row with an amount edit box. GearsChargeViewHolder
 * builds the inner RecyclerView and forwards bind, the selection getters and the listener to
 * GearsAdapter, which owns the state: the product list, selectedIndex, customFactor and the
 * tracked custom-row holder. Tapping a row sets selectedIndex, rebinds every row through
 * notifyDataSetChanged and reports the tier's amount and money to GearSelectionListener. Typing in
 * the edit box goes through a TextWatcher that normalises the text, converts money to an amount
 * with customFactor and reports on each change. bind must run before the list counts its items,
 * since getItemCount reads the bound model.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.GearsChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsProductInfo;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 档位充值中所有档位部分
 */
public class GearsChargeViewHolder extends RecyclerView.ViewHolder {

    /**
     * Created once per outer holder, so selection and typed amount survive later calls to bind.
     */
    private GearsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Receives the chosen tier's amount and money: fixed rows report their product values, an
     * empty custom row reports 0 and 0 on tap, and the custom edit box reports on each text
     * change.
     */
    public interface GearSelectionListener {
        void onGearSelected(long actStoneNum, double actStoneMoney);
    }

    /**
     * Row for one fixed product; image is shown only on the selected row and set INVISIBLE
     * otherwise, which keeps its space so the row layout does not shift.
     */
    private static class NormalGearViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView productText; // 商品
        private TextView costText; // 价格
        private TextView eventInfo; // 活动、促销相关信息

        private NormalGearViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            productText = (TextView) itemView.findViewById(R.id.charge_product);
            costText = (TextView) itemView.findViewById(R.id.charge_cost);
            eventInfo = (TextView) itemView.findViewById(R.id.event_info);
        }
    }

    /**
     * Row for the custom amount; costEdit holds the currency symbol followed by the typed number,
     * kept in that form by the adapter's TextWatcher.
     */
    private static class EditableGearViewHolder extends RecyclerView.ViewHolder {

        private TextView productText; // 商品
        private EditText costEdit; // 价格输入框
        private ImageView image;
        private TextView eventInfo; // 活动、促销相关信息
        private TextView hintText; // 输入为空时的提示文字
        private View anchorFocus; // 锚点，用于失去焦点，收起软键盘

        private EditableGearViewHolder(View itemView) {
            super(itemView);
            anchorFocus = itemView.findViewById(R.id.anchor_focus);
            image = (ImageView) itemView.findViewById(R.id.img);
            productText = (TextView) itemView.findViewById(R.id.charge_product);
            costEdit = (EditText) itemView.findViewById(R.id.edit_cost);
            eventInfo = (TextView) itemView.findViewById(R.id.event_info);
            hintText = (TextView) itemView.findViewById(R.id.text_hint_holder);
        }
    }

    /**
     * The custom row, when present, is always at position products.size(), one past the last
     * product.
     */
    private static class GearsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private RecyclerView recyclerView;
        private GearsChargeViewModel chargeViewModel;
        private List<GearsProductInfo> products; // 档位商品列表
        private TextWatcher textWatcher;
        private int selectedIndex; // 当前选中档位的索引
        private DecimalFormat decimalFormat;
        /**
         * Multiplier from money to amount, 100 until bindData copies the model's value; e.g. 6.5
         * entered with factor 100 gives 650.
         */
        private double customFactor;
        private GearsChargeViewHolder.GearSelectionListener listener;
        /**
         * The most recently created custom-row holder, read by the touch and click listeners, the
         * TextWatcher and the getSelected methods; null until a custom row is created.
         */
        private EditableGearViewHolder editableHolder;

        GearsAdapter(Context context, RecyclerView recyclerView) {
            super();
            this.customFactor = 100;
            // "#.##" prints at most two decimals and drops trailing zeros, so 6.0 shows as 6 and
            // 6.5 as 6.5.
            this.decimalFormat = new DecimalFormat("#.##");

            this.context = context;
            this.recyclerView = recyclerView;
        }

        /**
         * 返回选中项
         *
         * @return products中选中项，选中的不是固定档位时为null
         */
        @Nullable
        GearsProductInfo getSelectedProduct() {
            // selectedIndex equal to products.size() means the custom row is chosen, which yields
            // null here.
            return products != null && selectedIndex < products.size() ? products.get(selectedIndex) : null;
        }

        void bindData(GearsChargeViewModel gearsChargeViewModel) {
            this.chargeViewModel = gearsChargeViewModel;
            // selectedIndex is not reset, so the selection stays on the same position across
            // rebinds.
            this.customFactor = gearsChargeViewModel.getCustomFactor();
            this.products = gearsChargeViewModel.getProductInfos();
            // Dropping the watcher reference when custom input is off lets a later custom-row bind
            // create and attach a fresh one.
            if (!gearsChargeViewModel.isSupportCustom()) {
                textWatcher = null;
            }
            notifyDataSetChanged();
        }

        void setListener(@Nullable GearSelectionListener listener) {
            this.listener = listener;
        }

        int getSelectedAmount() {
            // Fixed row: the product's qdAmount. Custom row: the edit box text parsed to two
            // decimals, times customFactor, truncated to int. With no custom holder created yet
            // the result is 0.
            return products != null && selectedIndex < products.size() ? products.get(selectedIndex).qdAmount : editableHolder != null ? (int) (ChargeHelper.parseRoundedDouble(editableHolder.costEdit.getText().toString(), 2) * customFactor) : 0;
        }

        double getSelectedMoney() {
            // Same selection rule as getSelectedAmount, returning money instead: the product's
            // amount, else the parsed edit box value, else 0.
            return products != null && selectedIndex < products.size() ? products.get(selectedIndex).amount : editableHolder != null ? ChargeHelper.parseRoundedDouble(editableHolder.costEdit.getText().toString(), 2) : 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder; // 返回的holder

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // View type 1 is the custom row; the new holder replaces the editableHolder field, and
            // the listeners below read that field when they fire rather than a captured instance.
            if (viewType == 1) {
                editableHolder = new EditableGearViewHolder(inflater.inflate(R.layout.item_charge_gears_editable_child, parent, false));
                editableHolder.costEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Acts on finger lift only; it selects the custom row and rebinds every
                        // row so the previous selection loses its highlight.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            int position = editableHolder.getAdapterPosition();
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                // For the custom row the position equals products.size(), so the
                                // product branch is skipped; an empty box reports 0 and 0, and a
                                // non-empty box reports nothing here because the TextWatcher
                                // already reported its value.
                                if (products != null && position < products.size()) {
                                    GearsProductInfo selectedEditableItem = products.get(position);
                                    notifySelection(editableHolder.itemView, selectedEditableItem.qdAmount, selectedEditableItem.amount);
                                } else if (TextUtils.isEmpty(editableHolder.costEdit.getText())) {
                                    notifySelection(editableHolder.itemView, 0, 0);
                                }
                            }
                        }
                        // Returning false leaves the touch unconsumed so the EditText still takes
                        // focus and places the cursor.
                        return false;
                    }
                });
                // Tapping elsewhere on the row always opens the keyboard on the edit box;
                // selection and reporting follow the touch listener's rules, but only when the row
                // was not already selected.
                editableHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = editableHolder.getAdapterPosition();

                        KeyboardUtil.showKeyboard(editableHolder.costEdit, context);
                        editableHolder.costEdit.requestFocus();

                        if (position != selectedIndex) {
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                if (products != null && position < products.size()) {
                                    GearsProductInfo selectedEditableItem = products.get(position);
                                    notifySelection(editableHolder.itemView, selectedEditableItem.qdAmount, selectedEditableItem.amount);
                                } else if (TextUtils.isEmpty(editableHolder.costEdit.getText())) {
                                    notifySelection(editableHolder.itemView, 0, 0);
                                }
                            }
                        }
                    }
                });
                holder = editableHolder;
            } else {
                holder = new NormalGearViewHolder(inflater.inflate(R.layout.item_charge_gears_normal_child, parent, false));
            }
            return holder;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Context context = holder.itemView.getContext();

            final int itemViewType = getItemViewType(position);
            // products is non-null here, since type 0 only occurs for positions below
            // products.size().
            if (itemViewType == 0) { // 固定档位
                GearsProductInfo product = products.get(position);
                NormalGearViewHolder normalHolder = (NormalGearViewHolder) holder;

                String qdProduct = context.getString(R.string.event_dian, String.valueOf(product.qdAmount));
                Spannable spannable = new SpannableString(qdProduct);
                // Selected row: image shown, darker price colour and a bold span over the whole
                // label; the else branch undoes the image and colour because holders are reused.
                if (selectedIndex == position) {
                    normalHolder.image.setVisibility(View.VISIBLE);

                    normalHolder.costText.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
                    // 当前选中，设置成加粗
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    spannable.setSpan(boldSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    normalHolder.image.setVisibility(View.INVISIBLE);

                    normalHolder.costText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
                }
                normalHolder.productText.setText(spannable);

                // Price text is the model's currency symbol followed by the amount in "#.##" form.
                String productCost = chargeViewModel.getMoneySymbol() + decimalFormat.format(product.amount);
                normalHolder.costText.setText(productCost);
                // The badge needs both the model's promotion flag and a promotion on this product;
                // otherwise it is hidden.
                if (chargeViewModel.isShowPromotion() && product.getGearsPromotionInfo() != null) {
                    bindPromotion(normalHolder.eventInfo, product.getGearsPromotionInfo());
                } else {
                    normalHolder.eventInfo.setVisibility(View.GONE);
                }

                // A new listener is set on every bind; it reads the position at click time, since
                // positions can shift after notifyDataSetChanged.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        // Re-tapping the selected row does nothing. Otherwise the custom row's
                        // keyboard is hidden, the selection moves, all rows rebind and the
                        // product's values are reported; an out-of-range position, such as -1 for
                        // a holder being removed, reports 0 and 0.
                        if (position != selectedIndex) {
                            if (editableHolder != null) {
                                KeyboardUtil.hideEditTextKeyboard(editableHolder.costEdit, GearsAdapter.this.context);
                            }
                            selectedIndex = position;
                            notifyDataSetChanged();

                            if (listener != null) {
                                if (products != null && position >= 0 && position < products.size()) {
                                    GearsProductInfo selectedItem = products.get(position);
                                    notifySelection(holder.itemView, selectedItem.qdAmount, selectedItem.amount);
                                } else {
                                    notifySelection(holder.itemView, 0, 0);
                                }
                            }
                        }
                    }
                });

            } else { // 自定义档位
                // This local holder shadows the editableHolder field.
                final EditableGearViewHolder editableHolder = (EditableGearViewHolder) holder;
                if (selectedIndex == position) {
                    editableHolder.image.setVisibility(View.VISIBLE);

                    editableHolder.costEdit.requestFocus();

                    String amount = editableHolder.costEdit.getText().toString();
                    // The first character is dropped as the currency symbol the TextWatcher
                    // prepends; e.g. the symbol followed by "12.5", with factor 100, gives 1250.
                    int qdAmount = (int) (ChargeHelper.parseRoundedDouble(amount.isEmpty() ? amount : amount.substring(1), 2) * customFactor);
                    Spannable spannable = new SpannableString(context.getString(R.string.event_dian, String.valueOf(qdAmount)));
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    spannable.setSpan(boldSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    editableHolder.productText.setText(spannable);
                } else {
                    // An unselected custom row is cleared, loses focus to anchorFocus and hides
                    // the keyboard. Once the watcher is attached, clearing the text fires it with
                    // an empty value, which shows the hint and calls the listener directly.
                    editableHolder.image.setVisibility(View.INVISIBLE);

                    editableHolder.costEdit.setText("");
                    editableHolder.costEdit.clearFocus();
                    editableHolder.anchorFocus.requestFocus();
                    KeyboardUtil.hideEditTextKeyboard(editableHolder.costEdit, this.context);

                    String qdProduct = context.getString(R.string.event_dian, String.valueOf(0));
                    Spannable spannable = new SpannableString(qdProduct);
                    editableHolder.productText.setText(spannable);
                }

                // Created and attached only while textWatcher is null, so repeated binds of the
                // same edit box do not stack watchers.
                if (textWatcher == null) {
                    textWatcher = createTextWatcher();

                    editableHolder.costEdit.addTextChangedListener(textWatcher);
                }
            }
        }

        private void notifySelection(View view, final long qdAmount, final double amount) {
            // The listener is called through view.post, so it runs on a later pass of the UI
            // thread's queue, after the current touch or click handling returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGearSelected(qdAmount, amount);
                    }
                }
            });
        }

        // 用于处理editable档位的输入处理
        private TextWatcher createTextWatcher() {
            return new TextWatcher() {
                // Set before the watcher rewrites its own text; that setText calls onTextChanged
                // again at once, and the flag makes the nested call reset it and return instead of
                // reprocessing.
                private boolean ignoreChange;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (ignoreChange) {
                        ignoreChange = false;
                        return;
                    }
                    EditableGearViewHolder holder = getEditableHolder();
                    if (holder != null) {
                        EditText editText = holder.costEdit;
                        String val;
                        boolean hasDollarSymbol = false;
                        // hasDollarSymbol records that the text already starts with the symbol,
                        // which decides below whether the symbol must be put back.
                        if (s.length() > 0 && String.valueOf(s.charAt(0)).equals(chargeViewModel.getMoneySymbol())) { // 第一个字符是货币符号，去掉
                            val = s.toString().substring(1);
                            hasDollarSymbol = true;
                        } else {
                            if (s.toString().contains(chargeViewModel.getMoneySymbol())) { // 非首位出现货币符号，去掉
                                val = s.toString().replace(chargeViewModel.getMoneySymbol(), "");
                                ignoreChange = true;
                            } else {
                                val = s.toString();
                            }
                        }
                        // 首位输入0，把无效字符去掉
                        if (val.startsWith("0") && val.length() > 1) {
                            // 右移index，去掉
                            int length = val.length();
                            // index skips the leading zeros: "007" stops at 2 and becomes "7";
                            // "00.5" stops at the dot, steps back to 1 and becomes "0.5"; "000"
                            // runs to the end and is left as is; "0.5" ends at 0 and is unchanged.
                            int index = 1;
                            while (index < length && val.charAt(index) == '0') {
                                index++;
                            }
                            if (index >= length) {
                                // 全是0，不处理
                                index = 0;
                            } else if (val.charAt(index) == '.') {
                                // 小数点前保留一个0
                                index--;
                            }
                            if (index > 0) {
                                val = val.substring(index);
                                ignoreChange = true;
                            }
                        }
                        // 首位输入小数点时，改成0.
                        if (val.startsWith(".")) {
                            val = "0" + val;
                            ignoreChange = true;
                        }
                        // 超过2位小数，保留2位小数即可
                        if (val.contains(".")) {
                            int dotIndex = val.indexOf(".");
                            // Counts the digits after the dot: "1.234" has 3, so it is cut to
                            // "1.23"; the cut truncates rather than rounds.
                            if (val.length() - 1 - dotIndex > 2) {
                                val = val.substring(0, val.indexOf(".") + 3);
                                ignoreChange = true;
                            }
                        }
                        String inputValue; // 不含货币符号的金额
                        // Symbol present and nothing rewritten: the text stays as typed unless
                        // only the symbol remains, e.g. the last digit was deleted, in which case
                        // the box is emptied so the hint can show.
                        if (hasDollarSymbol && !ignoreChange) { // 单独删除货币符号
                            if (s.length() == 1) {
                                inputValue = "";
                                val = "";
                                ignoreChange = true;
                            } else {
                                inputValue = val;
                            }
                        } else {
                            // Without a leading symbol, or after any rewrite, a non-empty value
                            // gets the symbol back in front; typing "5" into an empty box becomes
                            // the symbol followed by "5".
                            if (!val.isEmpty()) { // 补上货币符号
                                inputValue = val;
                                val = chargeViewModel.getMoneySymbol() + val;
                                ignoreChange = true;
                            } else {
                                inputValue = val;
                            }
                        }
                        // The cursor is moved to the end because setText would otherwise leave it
                        // at the start.
                        if (ignoreChange) {
                            editText.setText(val);
                            // 光标移到尾部
                            editText.setSelection(editText.getText().length());
                        }

                        /* 提示文字显示 */
                        if (val.length() == 0) {
                            // The hint shows only when the box is fully empty, symbol included.
                            holder.hintText.setVisibility(View.VISIBLE);
                        } else {
                            holder.hintText.setVisibility(View.INVISIBLE);
                        }

                        // inputValue never carries the symbol, so it parses straight to money; the
                        // amount is customFactor times money truncated to long, e.g. 12.5 with
                        // factor 100 gives 1250.
                        double inputMoney = ChargeHelper.parseRoundedDouble(inputValue, 2);
                        long qdAmount = (long) (customFactor * inputMoney);
                        String qdProduct = context.getString(R.string.event_dian, String.valueOf(qdAmount));
                        Spannable spannable = new SpannableString(qdProduct);
                        // Bold only while the custom row is the selected one.
                        if (selectedIndex == holder.getAdapterPosition()) {
                            // 当前选中，设置成加粗
                            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                            spannable.setSpan(boldSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.productText.setText(spannable);

                        // When promotions are off the badge is not touched here.
                        if (chargeViewModel.isShowPromotion()) {
                            showPromotion(holder.eventInfo, qdAmount, inputMoney);
                        }

                        // Called directly, not through notifySelection, on every processed change,
                        // deletions to empty included.
                        if (listener != null) {
                            listener.onGearSelected(qdAmount, inputMoney);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }

        @Nullable
        private EditableGearViewHolder getEditableHolder() {
            return editableHolder;
        }

        private void showPromotion(TextView eventInfo, long qdAmount, double amount) {
            // 按照档位中金额找对应促销信息
            GearsPromotionInfo promotionInfo = findPromotion(qdAmount, amount);
            // A null match from findPromotion hides the badge through bindPromotion.
            bindPromotion(eventInfo, promotionInfo);
        }

        private void bindPromotion(TextView eventInfo, GearsPromotionInfo promotionInfo) {
            if (promotionInfo != null) {
                // Each known type sets a border drawable and a matching text colour and builds
                // "label : description" with the same two-part format.
                switch (promotionInfo.promotionType) {
                    case 2000: // 折扣
                    {
                        eventInfo.setVisibility(View.VISIBLE);
                        eventInfo.setBackgroundResource(R.drawable.rectangle_stroke_45a25c_radius_2_shape);

                        // promotionInfo.value is parsed as a number here and for 2001, so a
                        // non-numeric value makes Double.parseDouble throw; e.g. "85" becomes 8.5
                        // after the division below.
                        double value = Double.parseDouble(promotionInfo.value);
                        value = value / 10; // 折扣是8，表示8折
                        String description = String.format(context.getString(R.string.event_discount_info)
                                , decimalFormat.format(value));
                        description = String.format("%1$s : %2$s", context.getString(R.string.charge_discount)
                                , description);
                        Spannable spannable = colorText(description, R.color.color_45a25c);
                        eventInfo.setText(spannable);
                        break;
                    }
                    case 2001: // 满减
                    {
                        eventInfo.setVisibility(View.VISIBLE);
                        eventInfo.setBackgroundResource(R.drawable.rectangle_stroke_ffa018_radius_2_shape);

                        double value = Double.parseDouble(promotionInfo.value);
                        String description = String.format(context.getString(R.string.event_satisfy_info)
                                , decimalFormat.format(promotionInfo.amountCondition)
                                , decimalFormat.format(value));
                        description = String.format("%1$s : %2$s", context.getString(R.string.charge_satisfy)
                                , description);
                        Spannable spannable = colorText(description, R.color.color_ffa018);
                        eventInfo.setText(spannable);
                        break;
                    }
                    case 2002:
                    case 2004: // 赠币
                    {
                        eventInfo.setVisibility(View.VISIBLE);
                        eventInfo.setBackgroundResource(R.drawable.rectangle_stroke_ed424b_radius_2_shape);

                        // Here the value string is inserted as it is, without parsing.
                        String description = String.format(context.getString(R.string.event_award_dian)
                                , promotionInfo.value);
                        description = String.format("%1$s : %2$s", context.getString(R.string.charge_event), description);
                        Spannable spannable = colorText(description, R.color.color_ed424b);
                        eventInfo.setText(spannable);
                        break;
                    }
                    case 2003: // 赠送XXX
                    {
                        eventInfo.setVisibility(View.VISIBLE);
                        eventInfo.setBackgroundResource(R.drawable.rectangle_stroke_ed424b_radius_2_shape);

                        // Uses userTypeName rather than value.
                        String description = String.format(context.getString(R.string.zeng_)
                                , promotionInfo.userTypeName);
                        description = String.format("%1$s : %2$s", context.getString(R.string.charge_event)
                                , description);
                        Spannable spannable = colorText(description, R.color.color_ed424b);
                        eventInfo.setText(spannable);
                        break;
                    }
                    default:
                        // 促销类型不存在，隐藏
                        eventInfo.setVisibility(View.GONE);
                        break;
                }
            } else {
                eventInfo.setVisibility(View.GONE);
            }
        }


        // colorResId为非background类的color资源id
        private SpannableString colorText(String description, @ColorRes int colorResId) {
            SpannableString spannable = new SpannableString(description);
            // The colour is resolved from the adapter's context, and the span covers the whole
            // text.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, colorResId));
            spannable.setSpan(colorSpan, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        @Nullable
        private GearsPromotionInfo findPromotion(long qdAmount, double amount) {
            List<GearsPromotionInfo> promotionInfos = chargeViewModel.getPromotionInfos();
            if (promotionInfos != null && !promotionInfos.isEmpty()) {
                for (GearsPromotionInfo item :
                        promotionInfos) {
                    // Returns the first promotion matching either the amount or the money; money
                    // is compared with ==, so 6.5 matches only a condition of exactly 6.5.
                    if (item.qdAmountCondition == qdAmount || item.amountCondition == amount) {
                        return item;
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // One extra row for the custom amount when supported; this reads chargeViewModel, so
            // bindData must have run first.
            int itemCount = products == null ? 0 : products.size();
            return chargeViewModel.isSupportCustom() ? itemCount + 1 : itemCount;
        }

        /**
         * @return ItemViewType 0:固定档位， 1:自定义档位
         */
        @Override
        public int getItemViewType(int position) {
            // Type 1 only for the slot right after the products, or position 0 when there is no
            // list; together with getItemCount this puts the custom row last.
            return (products != null && position == products.size()) || (products == null && position == 0) ? 1 : 0;
        }
    }

    /**
     * The inner list and its adapter are built once here; bind only swaps the model.
     */
    public GearsChargeViewHolder(View itemView) {
        super(itemView);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new GearsAdapter(itemView.getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    public GearsProductInfo getSelectedProduct() {
        // Null when the custom row is selected.
        return adapter != null ? adapter.getSelectedProduct() : null;
    }

    public void bind(GearsChargeViewModel gears) {
        adapter.bindData(gears);
    }

    public void setSelectionListener(@Nullable GearSelectionListener listener) {
        // The listener is kept on the adapter and receives both posted and direct calls.
        adapter.setListener(listener);
    }

    public int getSelectedAmount() {
        // These getters read the adapter's live state, so they reflect the latest typing without a
        // rebind.
        return adapter.getSelectedAmount();
    }

    public double getSelectedMoney() {
        return adapter.getSelectedMoney();
    }
}
