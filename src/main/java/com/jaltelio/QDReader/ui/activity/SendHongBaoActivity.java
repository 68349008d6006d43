/*
 * Runs the screen where a user sets up and sends a hongbao for one book. The book id, name, type
 * and source page come from the launching intent, and the last count and total are restored from
 * QDConfig. Each edit to the count or total inputs is passed to the presenter through
 * setAmountText, which answers through view callbacks such as updateCounts and showSending; these
 * show range tips and switch the send button. Sending runs a safe-phone check, then a confirm
 * dialog, then presenter.setBlessing. Config data arriving in showBalance fills the help and
 * donate URLs, tips, blessing messages and fee figure that the click handlers and dialogs later
 * read.
 */
package com.jaltelio.QDReader.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.entity.SendHongBaoItem;
import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.SendHongBaoContract;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.presenter.SendHongBaoPresenterImpl;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.KeyboardUtil;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the presenter's view: it is also the text watcher for both amount inputs and the
 * click listener for the title bar and the send, donate and refresh controls.
 */
public class SendHongBaoActivity extends BaseNetworkActivity implements TextWatcher, View.OnClickListener, SendHongBaoContract.SendHongBaoView {
    /**
     * Result dialog, created on first use by showResultDialog and then reused, so only one is ever
     * shown at a time.
     */
    private DialogHelper backDialog;
    private String bookName;
    private long bookId;
    /**
     * Hongbao type from the intent extra "type"; 0, 1 and 2 each pick a title string, and it is
     * also passed to the presenter and into MessageDiscuss.
     */
    private int sendType;
    private EditText numInput;
    private EditText totalInput;
    private TextView tip1Tv;
    /**
     * Range tip; while it is visible, updateSendButton keeps sending disabled and showSendConfirm
     * shows no dialog.
     */
    private TextView dialogTipTv;
    private TextView sendWordTv;
    private TextView qidianbiTv;
    private TextView sendBtn;
    private TextView donateTv;
    private TextView minSumTv;
    private TextView serviceFeeTv;
    private TextView randomMsgTv;
    private ImageView refreshIv;
    /**
     * Created when a send is confirmed and dismissed in showPrepare.
     */
    private ChargeLoadingDialog loadingDialog;
    /**
     * Stays null until showBalance sets it; the help button and showTipDialog read it.
     */
    private String helpUrl;
    private String donateUrl;
    private String serviceFeeMsg;
    /**
     * Refresh animator, built on the first refresh click and reused after that.
     */
    private ValueAnimator va;
    /**
     * Candidate blessing messages from showBalance; showRandomMsg picks from them.
     */
    private List<String> msg;
    /**
     * When this equals "DiscussAreaActivity", showRedEnvelope returns the message as a result
     * instead of opening a new discuss screen.
     */
    private String fromPage;
    private SendHongBaoContract.SendHongBaoPresenter presenter;

    @Override
    public void setPresenter(SendHongBaoContract.SendHongBaoPresenter presenter) {
        // Stores the presenter through bindPresenter; every presenter call in this class reads the
        // field set here.
        bindPresenter((SendHongBaoContract.SendHongBaoPresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate and its reference is not kept here, so the
        // field is filled only through setPresenter or bindPresenter.
        new SendHongBaoPresenterImpl(this, this);
        super.onCreate(savedInstanceState);
        withParams(SendHongBaoActivity.this, new HashMap<>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus clearing the field afterwards means the presenter call runs at most
        // once per instance.
        if (this.presenter != null) {
            presenter.loadComments();
            this.presenter = null;
        }
    }

    public void bindPresenter(SendHongBaoContract.SendHongBaoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void showLoadingMore() {
        // A missing book id extra defaults to 0, which ends the screen just below.
        Intent intent = getIntent();
        if (intent != null) {
            bookName = intent.getStringExtra("bookName");
            bookId = intent.getLongExtra("bookId", 0L);
            sendType = intent.getIntExtra("type", 0);
            fromPage = intent.getStringExtra("from");
        }

        if (bookId == 0) {
            // finish does not return from this method; the fields simply keep their defaults.
            finish();
        }
    }

    @Override
    protected TitleConfig showFooter() {
        // Stays empty for any type other than 0, 1 or 2; the book name is formatted into the
        // chosen string.
        String hongbaoTitle = "";
        if (sendType == 0) {
            hongbaoTitle = String.format(getString(R.string.putonghongbao_), bookName);
        } else if (sendType == 1) {
            hongbaoTitle = String.format(getString(R.string.yuepiaohongbao_), bookName);
        } else if (sendType == 2) {
            hongbaoTitle = String.format(getString(R.string.tuijianpiaohongbao_), bookName);
        }
        // The right button is labelled help, and this activity is its listener, so onClick handles
        // it.
        return new TitleConfig(hongbaoTitle, getString(R.string.help), this);
    }

    @Override
    protected int showHeader() {
        return R.layout.activity_send_hongbao;
    }

    @Override
    protected void notifyLanguageChanged() {
        // Loads the data for this book and type; onActivityResult runs this again to reload.
        presenter.setHongBaoId(bookId);
        presenter.setHongBaoCount(bookId, sendType);
    }

    @Override
    protected void onNoticeClick() {
        applyTitleBarStyle(lightStatusMode);

        dialogTipTv = (TextView) findViewById(R.id.hongbao_dialog);
        numInput = (EditText) findViewById(R.id.hongbao_num);
        // The keyboard is hidden first, so the count input takes focus without opening it.
        KeyboardUtil.hideKeyboard(SendHongBaoActivity.this, numInput);
        numInput.requestFocus();
        tip1Tv = (TextView) findViewById(R.id.hongbao_tip1);
        totalInput = (EditText) findViewById(R.id.total_sum);
        minSumTv = (TextView) findViewById(R.id.min_sum);
        sendWordTv = (TextView) findViewById(R.id.send_word);
        qidianbiTv = (TextView) findViewById(R.id.qidianbi);
        TextViewUtil.applyRegularFont(qidianbiTv);
        serviceFeeTv = (TextView) findViewById(R.id.shouxufei);
        sendBtn = (TextView) findViewById(R.id.send_hongbao);
        randomMsgTv = (TextView) findViewById(R.id.randomSelectMsgTv);
        refreshIv = (ImageView) findViewById(R.id.jiyuRefreshIv);

        // Sending stays disabled until updateSendButton finds valid input.
        sendBtn.setEnabled(false);

        donateTv = (TextView) findViewById(R.id.wlq);

        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMaximumIntegerDigits(3);
        percentInstance.setMaximumFractionDigits(2);

        // Restore settings
        String hongbaoNumStr = QDConfig.getInstance().GetSetting("SettingHongbaoNum", "0");
        if (FormatUtils.isAllDigits(hongbaoNumStr)) {
            if (Integer.parseInt(hongbaoNumStr) > 0) {
                numInput.setText(String.valueOf(Integer.parseInt(hongbaoNumStr)));
            }
        }

        String totalNumStr = QDConfig.getInstance().GetSetting("SettingHongbaoTotal", "0");
        if (FormatUtils.isAllDigits(totalNumStr)) {
            if (Integer.parseInt(totalNumStr) > 0) {
                totalInput.setText(String.valueOf(Integer.parseInt(totalNumStr)));
            }
        }

        // Listeners are attached after the restored text is set, so restoring does not trigger
        // onTextChanged and the presenter.
        bindListeners();
    }

    private void bindListeners() {
        numInput.addTextChangedListener(this);
        totalInput.addTextChangedListener(this);
        sendBtn.setOnClickListener(this);
        donateTv.setOnClickListener(this);
        randomMsgTv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 reloads only on RESULT_OK, and only when no load is already running.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && !refreshLayout.getIsLoading()) {
                refreshLayout.showLoadingView();
                notifyLanguageChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
            case R.id.tvRightBtn:
                if (helpUrl != null) {
                    DeepLinkRouter.updateConfig(this, Uri.parse(helpUrl));
                } else {
                    QDToast.show(this, getString(R.string.jiazai_shibai_jianchawangluo), false, ToastUtil.getToastParam(this));
                }
                break;
            case R.id.send_hongbao:
                // The confirm dialog opens only when the safe-phone check reports success.
                SafePhoneHelper.checkSafePhone(SendHongBaoActivity.this, new ConfigApi.ConfigCallback() {
                    @Override
                    public void onResult(boolean success, JSONObject result) {
                        if (success) {
                            showSendConfirm();
                        }
                    }
                });
                break;
            case R.id.jiyuRefreshIv:
            case R.id.randomSelectMsgTv:
                // Built once: three full turns (0 to 1080 degrees) in 500 ms, and a new random
                // blessing is picked when the spin ends.
                if (va == null) {
                    va = ValueAnimator.ofFloat(0f, 1080f);
                    va.setDuration(500);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            refreshIv.setRotation(value);
                        }
                    });

                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showRandomMsg();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                // Taps during a spin are ignored, so each spin gives exactly one new message.
                if (!va.isRunning()) {
                    va.start();
                }
                break;
            case R.id.wlq:
                if (donateUrl != null) {
                    DeepLinkRouter.updateConfig(this, Uri.parse(donateUrl));
                } else {
                    QDToast.show(this, getString(R.string.jiazai_shibai_jianchawangluo), false, ToastUtil.getToastParam(this));
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both inputs share this watcher, so either edit reports both values; the count is trimmed
        // and the total is not. The presenter then calls updateCounts or showSending.
        presenter.setAmountText(numInput.getText().toString().trim(),totalInput.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void showSendConfirm() {
        // Blocks repeat taps while the dialog is being built; clickability comes back in the
        // dismiss listener, or in the else branch when no dialog is shown.
        sendBtn.setClickable(false);
        //  输入合法
        int hongbaiCount = parseAmount(numInput, true);
        int hongbaoTotal = parseAmount(totalInput, false);
        // A dialog appears only when both amounts parse to non-zero values and no range tip is
        // visible.
        if (hongbaiCount != 0 && hongbaoTotal != 0
                && dialogTipTv.getVisibility() != View.VISIBLE) {
            final DialogHelper dialog = new DialogHelper(this);
            dialog.setTitle(getString(R.string.tishi));
            //手续费
            dialog.setDesc(String
                    .format(getString(R.string.hongbaokoufeiqueren), presenter.getItemIndex(hongbaoTotal), hongbaiCount));
            dialog.setPositiveButton(R.string.queren,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();

                            if (presenter.isValid()) {
                                QDToast.show(SendHongBaoActivity.this, getString(R.string.hongbaocanshucuowu), false, ToastUtil.getToastParam(SendHongBaoActivity.this));
                            } else {
                                if (!TextUtils.isEmpty(presenter.getTitle())) {
                                    String sendWord = "";
                                    // Uses the blessing text when there is some; otherwise the
                                    // blessing sent is an empty string.
                                    if (!TextUtils.isEmpty(sendWordTv.getText())) {
                                        sendWord = sendWordTv.getText().toString();
                                    } else if (!TextUtils.isEmpty(sendWordTv.getText())) {
                                        sendWord = sendWordTv.getText().toString();
                                    }
                                    // Kept in the field so that showPrepare can dismiss it when
                                    // the presenter reports back.
                                    loadingDialog = new ChargeLoadingDialog(SendHongBaoActivity.this);
                                    loadingDialog.setMessage(getString(R.string.hongbaofasongzhong));
                                    // Hands the blessing to the presenter, which continues the
                                    // send.
                                    presenter.setBlessing(sendWord);
                                } else {
                                    QDToast.show(SendHongBaoActivity.this, getString(R.string.hongbaocanshucuowu), false, ToastUtil.getToastParam(SendHongBaoActivity.this));
                                }
                            }
                        }
                    });
            dialog.setNegativeButton(R.string.quxiao,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            // Cancelling resets both saved values to "0", so the next visit starts
                            // with empty inputs.
                            QDConfig.getInstance().SetSetting(
                                    "SettingHongbaoNum", "0");
                            QDConfig.getInstance().SetSetting(
                                    "SettingHongbaoTotal", "0");
                        }
                    });
            // Runs after either button dismisses the dialog, so the send button always becomes
            // clickable again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //防止增加次不松手造成多次弹框
                    if (sendBtn != null) {
                        sendBtn.setClickable(true);
                    }
                }
            });
            dialog.showCentered();
        } else {
            sendBtn.setClickable(true);
        }
    }

    /**
     * Type 0 colours the count input and its title and unit labels, type 1 does the same for the
     * total; any other value changes nothing.
     */
    private void setTipColor(int type, int color) {
        if (type == 0) {
            numInput.setTextColor(color);
            TextView tv = (TextView) findViewById(R.id.hongbao_num_title_textview);
            tv.setTextColor(color);
            tv = (TextView) findViewById(R.id.hongbao_num_unit_textview);
            tv.setTextColor(color);
        } else if (type == 1) {
            totalInput.setTextColor(color);
            TextView tv = (TextView) findViewById(R.id.total_sum_title_textview);
            tv.setTextColor(color);
            tv = (TextView) findViewById(R.id.total_sum_unit_textview);
            tv.setTextColor(color);
        }
    }


    /**
     * Enabled only when no range tip is shown, both amounts are non-zero and the blessing text is
     * not empty.
     */
    private void updateSendButton() {
        if (dialogTipTv.getVisibility() != View.VISIBLE
                && parseAmount(numInput, true) != 0 && parseAmount(totalInput, false) != 0
                && (!TextUtils.isEmpty(sendWordTv.getText().toString()) || !TextUtils
                .isEmpty(sendWordTv.getText().toString()))) {
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setEnabled(false);
        }
    }

    /**
     * Skipped while finishing. The first button opens actionUrl; the second clears both inputs and
     * reports the empty values to the presenter again, so tips and the send button reset.
     */
    private void showActionDialog(String title, String dialogTip, String dialogTip2, String firstBtnText, final String actionUrl) {
        if (!isFinishing()){
            DialogUtils.createDialog(this, title, dialogTip, dialogTip2, firstBtnText, getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeepLinkRouter.updateConfig(SendHongBaoActivity.this, Uri.parse(actionUrl));
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    numInput.setText("");
                    totalInput.setText("");
                    presenter.setAmountText(numInput.getText().toString().trim(), totalInput.getText()
                            .toString());
                    dialog.dismiss();
                }
            });
        }
    }

    private void showResultDialog(String title,String tip, String tip2, String firstBtnText, final String actionUrl) {
        // Returns early when the screen is finishing or the dialog is already up, so the reused
        // dialog is never shown twice.
        if (isFinishing() || (backDialog != null && backDialog.isShowing())) {
            return;
        }
        if (backDialog == null) {
            backDialog = new DialogHelper(this);
        }
        backDialog.setTitle(title);
        backDialog.setDesc(tip);
        backDialog.setDesc2(tip2);
        backDialog.setPositiveButton(firstBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeepLinkRouter.updateConfig(SendHongBaoActivity.this, Uri.parse(actionUrl));
            }
        }, false);
        // Back leaves the whole screen, not just the dialog.
        backDialog.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });

        // The dialog cannot be closed by touching outside it, and the back key also finishes the
        // activity, so the user must pick an action or leave.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handle = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && backDialog != null
                        && backDialog.isShowing()) {
                    finish();
                    handle = true;
                }
                return handle;
            }
        });
        backDialog.hideCloseButton(); // 不显示“x”
        backDialog.showCentered();
    }

    private void showTipDialog(String tip, String actionText) {
        // Always uses helpUrl as the action, so its result depends on showBalance having run.
        showResultDialog(getString(R.string.tishi), tip, null, actionText, helpUrl);
    }

    /**
     * Empty text gives 0. With trim set, the input " 5 " parses as 5; the total input is read
     * untrimmed.
     */
    private int parseAmount(EditText editText, boolean trim) {
        String numStr = trim ? (editText != null ? editText.getText().toString().trim() : "") : (editText != null ? editText.getText().toString() : "");
        return numStr.length() > 0 ? Integer.valueOf(numStr) : 0;
    }

    @Override
    public void showJson(JSONObject jsonObject) {
        // Delegates to the base class risk handler and ignores the JSON.
        super.initRiskHandler();
    }

    @Override
    public void showFailure(QDHttpResp response) {
        super.showError(response.getErrorMessage());
        // The error is shown first; a 401 code then also opens the reward dialog.
        if (response.getCode() == 401) {
            showRewardDialog();
        }
    }

    @Override
    public void showRedEnvelope(long hongbaoId, String sendName) {
        String userId = String.valueOf(QDUserManager.getInstance().getUserId());
        String imgUrl = QDUserManager.getInstance().getUserHeadIcon();
        // Falls back to the hint when no blessing was typed.
        String hint = TextUtils.isEmpty(sendWordTv.getText()) ? sendWordTv.getHint().toString() : sendWordTv.getText().toString();
        MessageDiscuss md = new MessageDiscuss(userId, imgUrl, hongbaoId, hint, sendName, bookId, sendType);
        // Coming from the discuss area, the message is returned as the result. Otherwise the
        // screen finishes and opens the discuss area for this book with the message.
        if ("DiscussAreaActivity".equals(fromPage)) {
            Intent intent = new Intent();
            intent.putExtra("msg_discuss", md);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
            Intent intent = new Intent(this, DiscussAreaActivity.class);
            intent.putExtra("BookName", bookName);
            intent.putExtra("QDBookId", bookId);
            intent.putExtra("msg_discuss", md);
            startActivity(intent);
        }
    }

    @Override
    public void showSendResult(SendHongBaoItem item) {
        // Passes each field of the send result to showActionDialog.
        showActionDialog(item.getTitle(), item.getMessage(), item.getGiftMsg(), item.getBtnText(), item.getActionUrl());
    }

    @Override
    public void showMessage(String message) {
        // A blank message is replaced with the generic failure string.
        if (FormatUtils.isBlank(message)) {
            message = getString(R.string.failure);
        }
        QDToast.show(this, message, false, ToastUtil.getToastParam(this));
    }

    @Override
    public void updateCounts(int type, int position) {
        // The tip is made visible before any check, so it blocks sending even when no tip text is
        // set.
        dialogTipTv.setVisibility(View.VISIBLE);
        // The tip text and colour are set only when presenter.isValid is false; types 0 and 1
        // refer to the count, types 2 and 3 to the amount per hongbao.
        if (!presenter.isValid()) {
            switch (type) {
                case 0:    //红包个数最小
                    dialogTipTv.setText(String.format(getString(R.string.zuishaohongbaogeshu), position));
                    setTipColor(0, Color.RED);
                    break;
                case 1:    //红包个数最大
                    dialogTipTv.setText(String.format(getString(R.string.zuiduohongbaogeshu), position));
                    setTipColor(0, Color.RED);
                    break;
                case 2:    //单个红包最小值
                    dialogTipTv.setText(String.format(getString(R.string.dangehongbaozuishao), position));
                    setTipColor(1, Color.RED);
                    break;
                case 3:    //单个红包最大值
                    // Values from 1 to 9999 are shown as they are, and larger values in units of
                    // 10000; for example 25000 is shown as 2.5. Exactly 10000, or 0 and below,
                    // leaves the text and colours unchanged.
                    if (position > 0 && position < 10000) {
                        dialogTipTv.setText(String.format(getString(R.string.dangehongbaozuiduo_type1), position));
                    } else if (position > 10000) {
                        dialogTipTv.setText(String.format(getString(R.string.dangehongbaozuiduo_type2), position / 10000f));
                    } else {
                        break;
                    }
                    setTipColor(1, Color.RED);
                    break;
            }
        }
        // The tip is now visible, so this call disables the send button.
        updateSendButton();
    }

    @Override
    public void showPrepare() {
        // Dismisses the loading dialog from the confirm step, if it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showShareText(String shareText) {
        // Setting the text fires the watcher, so the presenter validates the new count.
        numInput.setText(shareText);
    }

    @Override
    public void showSubtitle(String subtitle) {
        // Also fires the watcher, so the presenter validates the new total.
        totalInput.setText(subtitle);
    }

    @Override
    public void showButtonText(String qidianbi) {
        qidianbiTv.setText(qidianbi);
    }

    @Override
    public void showSending() {
        // Hiding the tip is what allows updateSendButton to enable sending again.
        dialogTipTv.setVisibility(View.GONE);
        updateSendButton();

        // Restores the normal colour on both input groups after any earlier red tip.
        setTipColor(0, ContextCompat.getColor(this, R.color.btn_black));
        setTipColor(1, ContextCompat.getColor(this, R.color.btn_black));
        updateSendButton();
    }

    @Override
    public void showSent() {
        showRewardDialog();
    }

    @Override
    public void showBalance(JSONObject result, String jieGuo, String extraMsg, float serviceFee) {
        // Users whose PowerType marks them as blacklisted cannot edit the blessing.
        if (DiscussAreaUserItem.isBlackListUser(result.optInt("PowerType"))) {
            sendWordTv.setEnabled(false);
            sendWordTv.setFocusable(false);
        }
        helpUrl = result.optString("AddHongBaoHelpActionUrl");
        donateUrl = result.optString("AddHongBaoAddDonateActionUrl");
        donateTv.setText(result.optString("AddHongBaoHelpText"));
        serviceFeeMsg = result.optString("ServiceFeeMsg");

        // A blank tip hides the tip line instead of showing an empty one.
        String tip = result.optString("UseHongBaoTip");
        if (FormatUtils.isBlank(tip)) {
            tip1Tv.setVisibility(View.GONE);
        } else {
            tip1Tv.setText(tip);
            tip1Tv.setVisibility(View.VISIBLE);
        }

        JSONArray HongBaoMsgList = result.optJSONArray("HongBaoMsgList");
        // The server's default blessing is set first; showRandomMsg then replaces it with a random
        // entry from the list, if there is one.
        sendWordTv.setText(result.optString("HongBaoMsg"));
        if (HongBaoMsgList != null && HongBaoMsgList.length() > 0) {
            if (msg == null) {
                msg = new ArrayList<>();
            }
            // Blank entries are skipped; entries are appended on every call, so repeated calls add
            // to the list rather than replace it.
            for (int i = 0; i < HongBaoMsgList.length(); i++) {
                String temp = HongBaoMsgList.optString(i);
                if (!FormatUtils.isBlank(temp)) {
                    msg.add(temp);
                }
            }
        }
        showRandomMsg();

        minSumTv.setText(String.format(getString(R.string.dangehongbaojinebudiyu_qidianbi), result.optInt("SingleMinMoney")));

        // The tip dialog opens only when both the action text and the message are present.
        if (!FormatUtils.isBlank(jieGuo) && !FormatUtils.isBlank(extraMsg)) {
            showTipDialog(extraMsg, jieGuo);
        }

        // The untrimmed total and the service fee go to presenter.calcRate, and the result is
        // shown as the coin amount.
        int textAmount = parseAmount(totalInput, false);
        int amount = presenter.calcRate(textAmount, serviceFee);
        qidianbiTv.setText(String.valueOf(amount));
        serviceFeeTv.setText(serviceFeeMsg);
        // Re-checks the current inputs so tips and the send button match the newly loaded limits.
        presenter.setAmountText(numInput.getText().toString().trim(), totalInput.getText()
                .toString());
    }

    private void showRandomMsg() {
        try {
            if (msg != null && !msg.isEmpty()) {
                // Each index is equally likely; any exception is logged and the current text
                // stays.
                Random random = new Random();
                int randomMsgIndex = random.nextInt(msg.size());
                sendWordTv.setText(msg.get(randomMsgIndex));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
