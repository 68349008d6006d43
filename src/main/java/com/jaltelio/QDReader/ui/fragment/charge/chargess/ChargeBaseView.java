/*
 * Provides the base for a recharge page built on a pull-to-refresh layout. It holds the header,
 * tip, list and button widgets, and it holds the promotion state that callers supply through
 * setters: event type, show flag, start and end time, page subtitle and the promotion list. Once
 * that state is set, bindEventInfo walks the products and attaches to each one the first promotion
 * whose amount condition matches. getEventText turns a promotion into a label line for the current
 * event type, and clearEventInfo resets both the products and the state. Subclasses supply the
 * list content, edit support, loading and view refresh through the abstract methods.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class ChargeBaseView extends QDRefreshLayout
{
    protected Context context;
    protected NumberFormat numberFormat;
    protected boolean supportEdit = true;
    protected String eventLabel;
    protected String discountLabel;
    protected String satisfyLabel;
    protected ChargeListener chargeListener;
    protected OtherChargeWayListener otherChargeWayListener;
    /**
     * Selects the branch in getEventText. The default 0, like any value other than 1 to 5, yields
     * empty text.
     */
    int eventType = 0;

    protected TextView titleView;
    protected ImageView iconView;

    protected LayoutInflater inflater;
    protected RecyclerView recyclerView;

    protected LinearLayout linearLayout;
    protected RelativeLayout relativeLayout;
    protected TextView subtitleView;
    protected TextView tipView;
    protected QDScrollView scrollView;
    protected Button chargeButton;

    protected Products products;
    //活动
    protected String pageTitle;
    String pageLittleTitle;
    /**
     * bindEventInfo attaches promotions only while this equals 1.
     */
    int eventShow = 0;//是否显示活动折扣
    /**
     * Milliseconds, compared inclusively with System.currentTimeMillis() in bindEventInfo.
     */
    long startTime;//活动开始时间
    long endTime;//活动结束时间
    /**
     * findPromotion scans this list in order and returns the first entry that matches.
     */
    ArrayList<GearsPromotionInfo> eventInfoList=new ArrayList<>();//折扣活动数据列表
    /**
     * Only stored here; nothing in this class reads it.
     */
    int moneyType;

    public ChargeBaseView(Context context)
    {
        super(context);
        this.context = context;
    }

    public ChargeBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ChargeBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setChargeListener(ChargeListener listener)
    {
        this.chargeListener = listener;
    }

    public void setOtherChargeWayListener(OtherChargeWayListener otherChargeWayListener) {
        this.otherChargeWayListener = otherChargeWayListener;
    }

    /**
     * Both views are null-checked, so this may run before the header widgets exist; a missing view
     * is simply skipped.
     */
    public void setHeader(String title, Drawable icon)
    {
        if (iconView != null)
            iconView.setImageDrawable(icon);
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * tipView is not null-checked, so it must be assigned before this is called.
     */
    public void setTip(String tip)
    {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches any promotion from every product and resets the event type, subtitle, show flag and
     * promotion list. A null or empty list still resets the state. After this, getEventText
     * returns "" and bindEventInfo attaches nothing until new values are set.
     */
    public void clearEventInfo(ArrayList<ChargeProductItem> products){
        if(products!=null&&products.size()>0){
            for(int i=0;i<products.size();i++){
                products.get(i).setEventInfo(null);
            }
        }

        eventType = 0;
        pageLittleTitle="";
        eventShow = 0;
        eventInfoList=new ArrayList<>();
    }
    /**
     * Products keep whatever promotion they already had when the flag is not 1 or the time is
     * outside the window. Call clearEventInfo first to remove stale promotions.
     */
    public void bindEventInfo(ArrayList<ChargeProductItem> products){
        long nowTime=System.currentTimeMillis();
        boolean inTime=false;
        // Both bounds are inclusive. With startTime 1000 and endTime 2000, a now of 2000 counts as
        // in time and 2001 does not.
        if(nowTime>=startTime&&nowTime<=endTime){
            inTime=true;
        }
        if(eventShow==1&&inTime){
            for(int j=0;j<products.size();j++){
                ChargeProductItem product=products.get(j);
                GearsPromotionInfo promotionInfo=findPromotion(product);
                // Overwrites the previous value, so an unmatched product ends up with null.
                product.setEventInfo(promotionInfo);
            }
        }
    }
    /**
     * A product matches when its QD amount equals qdAmountCondition or its money amount equals
     * amountCondition. Which money field is used depends on productType and, for type 6, on
     * mobileOperationType. It returns null for an empty or null list and for types such as 4 that
     * no case handles.
     */
    protected GearsPromotionInfo findPromotion(ChargeProductItem product){
        if(eventInfoList!=null&&eventInfoList.size()>0){
            int len=eventInfoList.size();
            switch (product.productType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    for(int i=0;i<len;i++){
                        GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                        if(product.qdAmount==promotionInfo.qdAmountCondition||product.rmbAmount==promotionInfo.amountCondition){
                            return promotionInfo;
                        }
                    }
                    break;
                case 5:
                    for(int i=0;i<len;i++){
                        GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                        if(product.qdAmount==promotionInfo.qdAmountCondition||product.pamount==promotionInfo.amountCondition){
                            return promotionInfo;
                        }
                    }
                    break;
                case 6:
                    switch (product.mobileOperationType){
                        case 0:
                            for(int i=0;i<len;i++){
                                GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                                // Money for type 6 with operation type 0 or 1 is amount divided by
                                // 100, so an amount of 600 is compared as 6.
                                // MobileProductViewHolder shows the same figure as the price.
                                double rmbResult=product.amount/100;
                                if(product.qdAmount==promotionInfo.qdAmountCondition||rmbResult==promotionInfo.amountCondition){
                                    return promotionInfo;
                                }
                            }
                            break;
                        case 1:
                            for(int i=0;i<len;i++){
                                GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                                double rmbResult=product.amount/100;
                                if(product.qdAmount==promotionInfo.qdAmountCondition||rmbResult==promotionInfo.amountCondition){
                                    return promotionInfo;
                                }
                            }
                            break;
                        case 2:
                            for(int i=0;i<len;i++){
                                GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                                double rmbResult=product.rmbAmount/100;
                                // Operation type 2 compares the ChargeHelper.roundToInt result of
                                // amount against the QD condition, and rmbAmount divided by 100
                                // against the money condition. These match the amount and price
                                // that MobileProductViewHolder displays for this case.
                                if(ChargeHelper.roundToInt(product.amount,2)==promotionInfo.qdAmountCondition||rmbResult==promotionInfo.amountCondition){
                                    return promotionInfo;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    for(int i=0;i<len;i++){
                        GearsPromotionInfo promotionInfo=eventInfoList.get(i);
                        // Type 7 compares amount unscaled, as MobileProductViewHolder also shows
                        // it.
                        double rmbResult=product.amount;
                        if(product.qdAmount==promotionInfo.qdAmountCondition||rmbResult==promotionInfo.amountCondition){
                            return promotionInfo;
                        }
                    }
                    break;
            }

        }
        return null;
    }

    /**
     * Builds "label : detail" from the promotion for the current eventType and returns "" for null
     * or unhandled types. numberFormat is never assigned in this class, so it must be set before
     * types 1 or 2 reach here. A non-numeric value makes Double.parseDouble throw
     * NumberFormatException.
     */
    protected String getEventText(GearsPromotionInfo eventInfo){
        String text = "";
        if (eventInfo != null) {
            switch (eventType) {
                case 3:
                case 5:
                    String award = String.format(context.getString(R.string.event_award_dian), eventInfo.value);
                    text = String.format("%1$s : %2$s", eventLabel, award);
                    break;
                case 1:
                    double d_discount = Double.parseDouble(eventInfo.value);
                    // The stored value is divided by 10 for display, so a value of "85" is shown
                    // as 8.5.
                    d_discount = d_discount / 10D;
                    String d_cut_down = String.format(context.getString(R.string.event_discount_info), numberFormat.format(d_discount));
                    text = String.format("%1$s : %2$s", discountLabel, d_cut_down);
                    break;
                case 2://满减
                    double d_reduce = Double.parseDouble(eventInfo.value);
                    // Both the threshold (amountCondition) and the reduction are shown. With 30
                    // and "5", the string gets "30" and "5".
                    String reduce = String.format(context.getString(R.string.event_satisfy_info), numberFormat.format(eventInfo.amountCondition), numberFormat.format(d_reduce));
                    text = String.format("%1$s : %2$s", satisfyLabel, reduce);
                    break;
                case 4: //购买多少金额，赠送用户
                    String zeng = String.format(context.getString(R.string.zeng_), eventInfo.userTypeName);
                    text = String.format("%1$s : %2$s", eventLabel, zeng);
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
    /**
     * Only 1 enables bindEventInfo; any other value disables it.
     */
    public void setIsShow(int eventShow){
        this.eventShow=eventShow;
    }
    public abstract void setProductList(ArrayList<ChargeProductItem> productList, double balance);

    public abstract void setSupportEdit(boolean supportEdit);

    public abstract void loadData();

    public abstract void updateView();

    /**
     * Receives the chosen Products. This class stores the listener but never invokes it.
     */
    public interface ChargeListener
    {
        void onChargeSelected(Products products);
    }

    public interface OtherChargeWayListener {
        /**
         * 第三方充值点击
         */

        void onOtherWayClick();
    }

    public void setStartTime(long startTime){
        this.startTime=startTime;
    }
    public void setEndTime(long endTime){
        this.endTime=endTime;
    }
    public void setMoneyType(int moneyType){
        this.moneyType=moneyType;
    }

    public void setPageLittleTitle(String title){
        pageLittleTitle=title;
    }
    /**
     * Stores the given list itself. Null is accepted, because findPromotion checks for it.
     */
    public void setEventInfoList(ArrayList<GearsPromotionInfo> infoList){
        eventInfoList=infoList;
    }
}
