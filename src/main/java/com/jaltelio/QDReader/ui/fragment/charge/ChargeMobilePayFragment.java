/*
 * Drives a charge screen that pays through mobile and SMS billing. It builds a ChargeMobileView,
 * loads pay channels and charge info into it, and when the user picks a product it routes payment
 * by the product's type codes to one of four flows. The flows are: a server order whose URL opens
 * in a browser; an order confirmed by a code typed into a dialog; a timed request whose code can
 * be auto-filled from the SMS inbox; and a prepared SMS the user sends from the messaging app.
 * Fields carry state between steps: the chosen product, the SMS target and text, and the request
 * start time. Failures show a toast and reload the view, and several successful paths set the
 * activity result and finish the activity.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.ChargeOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.entity.recharge.RespSMSMessageItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.OldChargeDetailActivity;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeBaseView;
import com.jaltelio.QDReader.ui.fragment.charge.chargess.ChargeMobileView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChargeMobilePayFragment extends ChargeChannelBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChargeBaseView.ChargeListener, ChargeBaseView.OtherChargeWayListener
{
  /**
   * Body and recipient of the outgoing SMS. requestSmsMessage fills both from the server reply,
   * and sendSms reads them later, once the user confirms.
   */
  private String smsContent;
  private String smsTo;
  /**
   * Wall-clock milliseconds, recorded just before the timed payment request. The SMS observer only
   * reads inbox rows dated after this, so older messages holding digits are never taken as the
   * code.
   */
  private long startTime;

  /**
   * Routes the view's pull-to-refresh, product selection and other-way taps to this fragment. It
   * must run after onCreateView has assigned chargeView.
   */
  private void bindListeners()
  {
    this.chargeView.setOnRefreshListener(this);
    this.chargeView.setChargeListener(this);
    this.chargeView.setOtherChargeWayListener(this);
  }

  /**
   * onCreateView builds the view in code and never reads this id.
   */
  @Override
  public int getLayoutId()
  {
    return 0;
  }

  /**
   * Fetches pay channels into the view. On error it stops the refresh spinner and shows the text
   * mapped from the error code. On success, only a zero Result carrying a ChargeWayGroupItem
   * updates the view; any other reply just stops the spinner. An exception thrown while starting
   * the request is logged and swallowed. onRefresh also calls this.
   */
  public void loadChargeWays()
  {
    try
    {
      RechargeApi.loadPayChannels(this.activity, new ChargeCallback(){
        @Override
        public void onError(final int errorCode, final String message){
          ChargeMobilePayFragment.this.chargeView.setRefreshing(false);
          ChargeMobilePayFragment.this.chargeView.setLoadingError(ErrorCode.getResultMessage(errorCode));
        }

        @Override
        public void onSuccess(final ReChargeRespItem resp)
        {
          ChargeMobilePayFragment.this.chargeView.setRefreshing(false);
          if ((resp.Result == 0) && ((resp.Data instanceof ChargeWayGroupItem)))
          {
            ChargeWayGroupItem chargeWayGroup = (ChargeWayGroupItem)resp.Data;
            // The product list is cleared (null, with the current moneyNum) before the channel
            // group is handed to the mobile view.
            ChargeMobilePayFragment.this.chargeView.setProductList(null, ChargeMobilePayFragment.this.moneyNum);
            ((ChargeMobileView)ChargeMobilePayFragment.this.chargeView).setDatas(chargeWayGroup);
          }
        }
      });
      return;
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  /**
   * Builds the view in code so it fills its parent, with the fragment name and a message icon as
   * header. It wires the listeners and then starts two loads: pay channels and charge info.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.chargeView = new ChargeMobileView(this.activity, 0, "newcharge_msgpay");
    this.chargeView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    this.chargeView.setHeader(this.name, ContextCompat.getDrawable(this.activity, R.drawable.payicon_message));
    bindListeners();
    loadChargeWays();
    loadChargeInfo(8);
    return this.chargeView;
  }

  /**
   * Arguments are read in onCreate, which the framework runs before onCreateView builds the view.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    readArguments();
  }

  /**
   * A null activity is skipped. Otherwise the cast requires the host to be OldChargeDetailActivity
   * and throws ClassCastException for any other host.
   */
  @Override
  public void onOtherWayClick()
  {
    if (this.activity != null)
      ((OldChargeDetailActivity)this.activity).onNoticeClick();
  }

  /**
   * Pull-to-refresh reloads only the pay channels, not the charge info loaded at creation.
   */
  @Override
  public void onRefresh()
  {
    loadChargeWays();
  }

  /**
   * The cast relies on chargeView being the ChargeMobileView created in onCreateView.
   */
  @Override
  public void onChargeInfoLoaded(){
    ((ChargeMobileView)this.chargeView).refreshSelectedProducts();
  }

  /**
   * Stores the picked product in the shared products field, which every payment flow reads for its
   * id and phone number, then dispatches.
   */
  @Override
  public void onChargeSelected(Products products){
    this.products = products;
    startPayment();
  }

  /**
   * Asks the user to confirm the SMS prepared by requestSmsMessage. Confirm calls sendSms, which
   * depends on smsTo and smsContent already being stored. Cancel and dismiss both reload the view.
   */
  public void showConfirmDialog(String title, String desc, int paramInt){
    DialogHelper dialogHelper = new DialogHelper(this.activity);
    dialogHelper.setTitle(title);
    dialogHelper.setDesc(desc);
    dialogHelper.setPositiveButton(getStringSafe(R.string.queren), new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which){
        ChargeMobilePayFragment.this.sendSms();
      }
    });
    dialogHelper.setNegativeButton(getStringSafe(R.string.quxiao), new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which){
        ChargeMobilePayFragment.this.chargeView.loadData();
      }
    });
    dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener(){
      @Override
      public void onDismiss(DialogInterface dialog){
        ChargeMobilePayFragment.this.chargeView.loadData();
      }
    });
    dialogHelper.showCentered();
  }

  /**
   * Chooses a flow from two type codes. For example, mobilemessage 0 with chinamobile 0 goes to
   * submitMobileCharge, and with chinamobile 1 to requestSmsPay. Mobilemessage 1 starts the timed
   * pay and mobilemessage 2 the prepared SMS. Mobilemessage 0 with chinamobile -1, or any other
   * unlisted combination, does nothing. Each branch taken first tracks the same event, whose key
   * is "qd_H_" plus the pinyin of the two joined resource strings.
   */
  public void startPayment(){
    if (this.products.getMobilemessage_chargeType() == 0)
    {
      if (this.products.getChinamobile_ChargeType() == -1)
        return;
      if (this.products.getChinamobile_ChargeType() == 0){
        UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(new StringBuilder().append(getStringSafe(R.string.charge_mobilemessage)).append(getStringSafe(R.string.queding)).toString()), false);
        submitMobileCharge();
      }
      else if (this.products.getChinamobile_ChargeType() == 1) {
        UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(new StringBuilder().append(getStringSafe(R.string.charge_mobilemessage)).append(getStringSafe(R.string.queding)).toString()), false);
        requestSmsPay();
      }
    }
    else if (this.products.getMobilemessage_chargeType() == 1){
      UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(new StringBuilder().append(getStringSafe(R.string.charge_mobilemessage)).append(getStringSafe(R.string.queding)).toString()), false);
      startTimedPay();
    }
    else if (this.products.getMobilemessage_chargeType() == 2){
      UedasUidLoader.track("qd_H_" + EventKeyBuilder.toPinyin(new StringBuilder().append(getStringSafe(R.string.charge_mobilemessage)).append(getStringSafe(R.string.queding)).toString()), false);
      requestSmsMessage();
    }
  }

    /**
     *
     * 短信验证码
     *
     */
    private void requestSmsPay(){
        // Submits an order for the product id and phone number. On success, only a zero Result
        // whose Message is exactly "SMSVerification" continues: its Data is taken as the order id
        // string for the code dialog. A zero Result with any other message reloads the view and
        // shows the generic failure toast. A nonzero Result leaves the screen as it is.
        RechargeApi.submitGoodsOrder(this.activity, new ChargeCallback() {
            @Override
            public void onError(final int paramAnonymousInt, final String paramAnonymousString) {
                Logger.d("" + paramAnonymousInt);
                ChargeMobilePayFragment.this.chargeView.loadData();
                // Error code -9 shows the generic failure text. Any other code shows the server
                // message with the code appended; for example, message "busy" with code 3 shows
                // "busy(3)".
                if (paramAnonymousInt != -9)
                    QDToast.show(ChargeMobilePayFragment.this.activity, paramAnonymousString + "(" + paramAnonymousInt + ")", false);
                else {
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
                }
            }

            @Override
            public void onSuccess(ReChargeRespItem paramAnonymousReChargeRespItem) {
                if (paramAnonymousReChargeRespItem.Result == 0)
                    if ((paramAnonymousReChargeRespItem.Message != null) && (paramAnonymousReChargeRespItem.Message.equals("SMSVerification"))) {
                        final String str = (String) paramAnonymousReChargeRespItem.Data;
                        ChargeMobilePayFragment.this.showVerificationDialog(str);
                    } else {
                        ChargeMobilePayFragment.this.chargeView.loadData();
                        QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
                    }
            }
        }, this.products.getId(), "c", this.products.getPhoneNum());
    }

    /**
     * Builds a one-field dialog in code: an EditText capped at 8 characters, placed in a
     * RelativeLayout and added as the DialogHelper custom view. The captured orderId is sent along
     * with whatever code is entered. Cancel closes the dialog and reloads, dismiss also reloads,
     * and the dialog is marked not cancelable before it is shown.
     */
    private void showVerificationDialog(final String orderId){
        final DialogHelper dialogHelper = new DialogHelper(this.activity);
        RelativeLayout layout = new RelativeLayout(this.activity);
        final EditText editText = new EditText(this.activity);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(15);
        editText.setLayoutParams(layoutParams);
        layout.addView(editText);
        editText.setHint(getStringSafe(R.string.qingshuruyanzhengma));
        dialogHelper.addCustomView(layout);
        DialogInterface.OnClickListener inputListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty entry raises the prompt toast, and the text is then passed to
                // submitVerificationCode.
                String code = editText.getText().toString();
                if (code.equals(""))
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.qingshuruyanzhengma), 5000);
                ChargeMobilePayFragment.this.submitVerificationCode(orderId, code);
            }
        };
        dialogHelper.setPositiveButton(getString(R.string.queding), inputListener);
        dialogHelper.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                ChargeMobilePayFragment.this.chargeView.loadData();
            }
        });
        dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ChargeMobilePayFragment.this.chargeView.loadData();
            }
        });
        dialogHelper.setCancelable(false);
        dialogHelper.showCentered();
    }

    /**
     * Sends the order id and entered code for verification, with null as the third argument. A
     * zero Result reloads the view, logs order id and pay type, and, if the activity is still
     * attached, sets result -1 (RESULT_OK) and finishes it. A nonzero Result does nothing. Errors
     * are reported as in requestSmsPay and reload the view.
     */
    private void submitVerificationCode(final String orderId,final String paramString){
        RechargeApi.submitVerifyCode(this.activity, new ChargeCallback()
        {
            @Override
            public void onError(final int paramAnonymousInt, final String paramAnonymousString)
            {
                ChargeMobilePayFragment.this.chargeView.loadData();
                if (paramAnonymousInt != -9)
                    QDToast.show(ChargeMobilePayFragment.this.activity, paramAnonymousString + "(" + paramAnonymousInt + ")", false);
                else
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
            }

            @Override
            public void onSuccess(ReChargeRespItem paramAnonymousReChargeRespItem)
            {
                if (paramAnonymousReChargeRespItem.Result == 0)
                {
                    ChargeMobilePayFragment.this.chargeView.loadData();
                    Logger.d(paramAnonymousReChargeRespItem.OrderId + "," + paramAnonymousReChargeRespItem.PayType);
                    if (ChargeMobilePayFragment.this.activity != null)
                    {
                        ChargeMobilePayFragment.this.activity.setResult(-1);
                        ChargeMobilePayFragment.this.activity.finish();
                    }
                }
            }
        }
                , orderId, paramString, null);
    }

    private void startTimedPay(){
        // The observation window for incoming code messages starts here, before the request is
        // sent.
        this.startTime = System.currentTimeMillis();
        // Calls payByUser with phone first and product id second. A zero Result passes Data as a
        // string amount to the code dialog, which later sends that amount to validatePayment.
        // Errors show the bare message, without the code appended as in other flows.
        RechargeApi.payByUser(this.activity, new ChargeCallback()
        {
            @Override
            public void onError(final int errorCode, final String message)
            {
                if (errorCode != -9)
                    QDToast.show(ChargeMobilePayFragment.this.activity, message, false);
                else
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
                ChargeMobilePayFragment.this.chargeView.loadData();
            }
            @Override
            public void onSuccess(ReChargeRespItem resp)
            {
                if (resp.Result == 0)
                    ChargeMobilePayFragment.this.showOtherMoneyDialog(resp.Data.toString());
                else
                {
                    QDToast.show(ChargeMobilePayFragment.this.activity, resp.Message, false);
                    ChargeMobilePayFragment.this.chargeView.loadData();
                }
            }
        }
                , this.products.getPhoneNum(), this.products.getId());
    }

    /**
     * Reuses the other-amount popup layout as a code-entry dialog. It hides the info and agreement
     * parts, retitles the dialog, makes the amount field a text field and relabels the start
     * button. While the dialog is open, an SMS observer may fill in the code. Confirm validates
     * the code together with the amount, and every dismissal unregisters the observer and reloads
     * the view.
     */
    private void showOtherMoneyDialog(final String amount){
        View localView = LayoutInflater.from(this.activity).inflate(R.layout.charge_othermoney_popwindow_layout, null);
        // Hides the info text, the agreement checkbox and its labels, leaving title, field, button
        // and close icon.
        localView.findViewById(R.id.chargeInfoText).setVisibility(8);
        localView.findViewById(R.id.agreeCheckBox).setVisibility(8);
        localView.findViewById(R.id.agree_txt).setVisibility(8);
        localView.findViewById(R.id.end).setVisibility(8);
        localView.findViewById(R.id.tongyi).setVisibility(8);
        ((TextView) localView.findViewById(R.id.title)).setText(getString(R.string.shuruyanzhengma));
        final EditText localEditText = (EditText) localView.findViewById(R.id.chargeOther);
        localEditText.setInputType(1);
        localEditText.setBackgroundDrawable(ContextCompat.getDrawable(this.activity, R.drawable.edit_text_bg));
        final Button localButton = (Button) localView.findViewById(R.id.startChargeBtn);
        localButton.setText(getString(R.string.queding));
        ImageView localImageView = (ImageView) localView.findViewById(R.id.close_icon);
        /************************************************
         * edit变化监听
         ***********************************************/
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable paramAnonymousEditable)
            {
                try
                {
                    String str = paramAnonymousEditable.toString();
                    byte[] arrayOfByte = str.getBytes("UTF-8");
                    if (arrayOfByte.length != paramAnonymousEditable.length())
                        paramAnonymousEditable.delete(-1 + str.length(), str.length());
                    return;
                }
                catch (Exception localException)
                {
                    Logger.exception(localException);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg1, int arg2, int arg3, int arg4)
            {
            }

            @Override
            public void onTextChanged(CharSequence paramAnonymousCharSequence, int arg2, int arg3, int arg4)
            {
                if (TextUtils.isEmpty(paramAnonymousCharSequence))
                {
                    localButton.setEnabled(false);
                    return;
                }
                localButton.setEnabled(true);
            }
        };
        localEditText.addTextChangedListener(textWatcher);
        // The dialog is shown before its window receives the custom view. getWindow may return
        // null, so content, flags and soft input mode are set only when a window exists.
        final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setContentView(localView);
            window.clearFlags(131080);
            window.setSoftInputMode(4);
        }
        localEditText.requestFocus();

        // The observer below delivers onChange through this handler, so the EditText is updated on
        // this handler's looper thread.
        Handler localHandler = new Handler()
        {
            @Override
            public void handleMessage(Message paramAnonymousMessage)
            {
                super.handleMessage(paramAnonymousMessage);
            }
        };

        /**************************************************
         * 短信接收监听
         **************************************************/
        final ContentObserver contentObserver = new ContentObserver(localHandler)
        {
            // Runs on any change under the sms URI. It queries inbox rows newer than startTime,
            // newest first, reading address and body. Rows whose sender lacks the "10655" prefix,
            // or whose body has no digit run, are skipped; the first row that passes ends the
            // loop. The code is written only while the dialog shows and the trimmed field is
            // blank, so text the user has typed is never replaced.
            @Override
            public void onChange(boolean paramAnonymousBoolean){
                super.onChange(paramAnonymousBoolean);
                // A change can arrive after the activity is gone; nothing is read then.
                if ((ChargeMobilePayFragment.this.activity == null) || (ChargeMobilePayFragment.this.activity.getContentResolver() == null)){
                    return;
                }
                try{
                    ContentResolver localContentResolver = ChargeMobilePayFragment.this.activity.getContentResolver();
                    String[] arrayOfString = { "body", "address" };
                    // For example, startTime 1000 gives the selection " date >  1000".
                    String str1 = " date >  " + ChargeMobilePayFragment.this.startTime;
                    Cursor localCursor = localContentResolver.query(Uri.parse("content://sms/inbox"), arrayOfString, str1, null, "date desc");
                    if (localCursor == null)
                        return;
                    try{
                        while (localCursor.moveToNext()){
                            String str2 = localCursor.getString(localCursor.getColumnIndex("address"));
                            String str3 = localCursor.getString(localCursor.getColumnIndex("body"));
                            if (!str2.startsWith("10655"))
                                continue;
                            // The first run of three or more digits in the body is taken as the
                            // code. For example, "code 482915" yields "482915".
                            Matcher localMatcher = Pattern.compile("\\d{3,}").matcher(str3);
                            if (!localMatcher.find())
                                continue;
                            if ((dialog.isShowing()) && ("".equals(localEditText.getText().toString().trim()))){
                                localEditText.setText(localMatcher.group());
                                // Moves the cursor to the end of the filled-in code.
                                localEditText.setSelection(localEditText.getText().toString().length());
                            }
                            break;
                        }
                    }finally{
                        // The cursor is closed in finally, whether the loop breaks, continues to
                        // the end or throws.
                        localCursor.close();
                    }
                }catch (Exception localException){
                    Logger.exception(localException);
                }
            }
        };
        // Registered on the whole sms tree with descendants included, so inserts into the inbox
        // notify it. The dismiss listener below unregisters it, so each dialog owns one observer.
        if (this.activity != null)
            this.activity.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, contentObserver);

        // Every dismissal path (confirm button, close icon or otherwise) runs this, removing the
        // observer and reloading the view.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface paramAnonymousDialogInterface)
            {
                if (ChargeMobilePayFragment.this.activity.getContentResolver() != null)
                    ChargeMobilePayFragment.this.activity.getContentResolver().unregisterContentObserver(contentObserver);
                ChargeMobilePayFragment.this.chargeView.loadData();
            }
        });

        /*************************************************
         * 请求支付,确定按钮
         *************************************************/
        localButton.setOnClickListener(new View.OnClickListener()
        {
            // Dismisses first, which unregisters the observer; the field's text can still be read
            // afterwards for the request. It then calls validatePayment with the entered code and
            // the amount from payByUser. A zero Result shows the server message, reloads, sets the
            // OK result and finishes; any other Result shows the message and reloads.
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (dialog.isShowing()){
                    dialog.dismiss();
                    ChargeMobilePayFragment.this.chargeView.loadData();
                }
                //支付接口
                RechargeApi.validatePayment(ChargeMobilePayFragment.this.activity,new ChargeCallback()
                    {
                        @Override
                        public void onError(final int paramAnonymousInt, final String paramAnonymousString)
                        {
                            ChargeMobilePayFragment.this.chargeView.loadData();
                            if (paramAnonymousInt != -9)
                                QDToast.show(ChargeMobilePayFragment.this.activity, paramAnonymousString, false);
                            else
                                QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
                        }

                        @Override
                        public void onSuccess(ReChargeRespItem paramAnonymousReChargeRespItem)
                        {
                            if (paramAnonymousReChargeRespItem.Result == 0)
                            {
                                QDToast.show(ChargeMobilePayFragment.this.activity, paramAnonymousReChargeRespItem.Message, 0);
                                ChargeMobilePayFragment.this.chargeView.loadData();
                                ChargeMobilePayFragment.this.activity.setResult(-1);
                                ChargeMobilePayFragment.this.activity.finish();
                            }else{
                                QDToast.show(ChargeMobilePayFragment.this.activity, paramAnonymousReChargeRespItem.Message, 0);
                                ChargeMobilePayFragment.this.chargeView.loadData();
                            }
                        }
                    },localEditText.getText().toString(),amount);
            }
        });

        // The close icon only dismisses; the dismiss listener does the cleanup.
        localImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    private void submitMobileCharge()
    {
        // Here "c" comes first, then product id and phone, in a different order from
        // submitGoodsOrder. On a zero Result, Data is a ChargeOrderItem whose own Data string is
        // the URL handed to openBrowser, and the activity stays open. A nonzero Result does
        // nothing.
        RechargeApi.queryByParams(this.activity, new ChargeCallback()
        {
            @Override
            public void onError(final int errorCode, final String message)
            {
                ChargeMobilePayFragment.this.chargeView.loadData();
                if (errorCode != -9)
                    QDToast.show(ChargeMobilePayFragment.this.activity, message + "(" + errorCode + ")", false);
                else
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
            }

            @Override
            public void onSuccess(ReChargeRespItem resp){
                if (resp.Result == 0)
                {
                    String url = ((ChargeOrderItem)resp.Data).Data;
                    ChargeMobilePayFragment.this.chargeView.loadData();
                    if (ChargeMobilePayFragment.this.activity != null)
                        ChargeMobilePayFragment.this.activity.openBrowser(url);
                }
            }
        }
                , "c", this.products.getId(), this.products.getPhoneNum());
    }

    /**
     *
     * 查询短信接口
     */
    private void requestSmsMessage(){
        // Queries with "9165", the product id and "c"; nothing is sent at this stage. A zero
        // Result carries a RespSMSMessageItem, whose To and Content are stored for sendSms and
        // whose Description is shown in the confirm dialog. Errors show the bare message, or the
        // generic text for -9.
        RechargeApi.queryServiceStatus(this.activity, new ChargeCallback(){
            @Override
            public void onError(final int errorCode, final String message){
                Logger.d("" + errorCode);
                ChargeMobilePayFragment.this.chargeView.loadData();
                if (errorCode != -9)
                    QDToast.show(ChargeMobilePayFragment.this.activity, message, false);
                else
                    QDToast.show(ChargeMobilePayFragment.this.activity, ChargeMobilePayFragment.this.getString(R.string.pay_result_fail), false);
            }

            @Override
            public void onSuccess(ReChargeRespItem resp)
            {
                if (resp.Result == 0)
                {
                    RespSMSMessageItem smsMessage = (RespSMSMessageItem)resp.Data;
                    ChargeMobilePayFragment.this.smsTo = smsMessage.To;
                    ChargeMobilePayFragment.this.smsContent = smsMessage.Content;
                    ChargeMobilePayFragment.this.showConfirmDialog(ChargeMobilePayFragment.this.getStringSafe(R.string.tishi), smsMessage.Description, 0);
                }
            }
        }
                , "9165", this.products.getId(), "c");
    }

    /**
     * The "phone" service is TelephonyManager. A phone type of 0 (PHONE_TYPE_NONE) means the
     * device cannot send SMS, so the user gets a toast, the view reloads and the method stops.
     */
    private void sendSms(){
        TelephonyManager localTelephonyManager = null;
        if(activity != null){
            localTelephonyManager = (TelephonyManager)this.activity.getSystemService("phone");
        }
        if ((localTelephonyManager != null) && (localTelephonyManager.getPhoneType() == 0)){
            QDToast.show(this.activity, getStringSafe(R.string.gaishebei_buneng_faduanxin), 0);
            this.chargeView.loadData();
            return;
        }
        this.chargeView.loadData();
        // SENDTO with an smsto URI and an sms_body extra opens the messaging app with recipient
        // and text filled in, and the user sends it there. A launch failure is only logged.
        try{
            Intent localIntent = new Intent();
            localIntent.setAction("android.intent.action.SENDTO");
            localIntent.setData(Uri.parse("smsto: " + this.smsTo));
            localIntent.putExtra("sms_body", this.smsContent);
            startActivity(localIntent);
        }catch (Exception localException){
            Logger.exception(localException);
        }
        // The result is set and the activity finished whether or not the launch threw.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
