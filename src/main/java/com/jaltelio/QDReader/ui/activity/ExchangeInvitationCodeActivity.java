/*
 * Lets the user redeem an invitation code. The screen wires an input field, a clear icon and a
 * submit button. Submitting checks connectivity and a non-blank code before sending the code
 * through InviteApi. The response's data string is parsed with Gson into
 * ExchangeInvitationCodeModel: a Result of 0 opens a TipDialog whose subtitle is the award text,
 * and any other Result shows the server's Message as a toast. The field's underline drawable
 * follows its focus, and the clear icon follows whether the field holds text.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.QDFontAppCompatButton;
import android.support.v7.app.QDFontEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.api.InviteApi;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.TipDialog;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 兑换邀请码页面
 */
public class ExchangeInvitationCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in onNoticeClick and null before it runs; the focus, text and click listeners below
     * all read these fields.
     */
    private QDFontEditText codeEditText;
    private Button submitButton;
    private ImageView clearImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_activity_exchange_invitation_code);
        // View lookup and listener setup must come after setContentView, because findViewById only
        // finds views in the inflated layout.
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Starts the screen with no extras; the activity reads nothing from its Intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeInvitationCodeActivity.class);
        context.startActivity(intent);
    }

    private void onNoticeClick() {
        setTitle(getString(R.string.yaoqingma));

        if (!isRefreshing()) {
            showRewardDialog();
        }
        codeEditText = (QDFontEditText) findViewById(R.id.exchangeInvitationCodeEditText);
        submitButton = (QDFontAppCompatButton) findViewById(R.id.exchangeInvitationCodeButton);
        clearImageView = (ImageView) findViewById(R.id.cancelImageView);
        // Starts with the unselected underline and no focus, so the field's look matches the focus
        // listener's no-focus state until the user taps it.
        codeEditText.setBackgroundResource(R.drawable.et_underline_unselected);
        codeEditText.clearFocus();
        submitButton.setOnClickListener(this);
        clearImageView.setOnClickListener(this);
        //设置观察点下划线颜色改变点监听方法
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeEditText.setBackgroundResource(hasFocus ?
                        R.drawable.et_underline_selected :
                        R.drawable.et_underline_unselected);
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // Runs after every edit: for example, typing "A" shows the clear icon, and
                    // deleting back to "" hides it again.
                    clearImageView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelImageView:
                // Clearing the text triggers afterTextChanged, which hides the clear icon again.
                codeEditText.setText("");
                break;
            case R.id.exchangeInvitationCodeButton:
                // Submit goes through showLoadingMore, which validates the code and sends it.
                showLoadingMore();
                break;
        }
    }


    private void showLoadingMore() {
        // Checks run in order. Without network, the network-error toast is shown and nothing is
        // sent. Next, a code that is empty after trim, such as "   ", shows the empty-code toast.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(this, getString(R.string.wangluo_yichang_qingjiancha), Toast.LENGTH_LONG);
            return;
        }
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            QDToast.show(this, getString(R.string.duihuanma_weikong), Toast.LENGTH_LONG);
            return;
        }

        InviteApi.sendInviteCode(this, code, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                // A null response is reported as a failed redemption rather than parsed.
                if (result == null) {
                    QDToast.show(ExchangeInvitationCodeActivity.this, getString(R.string.duihuan_shibai), Toast.LENGTH_LONG);
                    return;
                }

                Log.e("yw.qd", "onSuccess: " + result.getData());
                Gson gson = new Gson();
                // Gson returns null for null or empty input, which the next check reports as a
                // failed redemption.
                ExchangeInvitationCodeModel model = gson.fromJson(result.getData(), ExchangeInvitationCodeModel.class);
                if (model == null) {
                    QDToast.show(ExchangeInvitationCodeActivity.this, getString(R.string.duihuan_shibai), Toast.LENGTH_LONG);
                    return;
                }
                // Result 0 means success. Any other value toasts the server's Message as is; for
                // example, Result 1 with Message "invalid" shows "invalid".
                if (model.getResult() == 0) {
                    showSuccessDialog(model);
                } else {
                    QDToast.show(ExchangeInvitationCodeActivity.this, model.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                // A null error gets the generic network toast; a non-null error is only logged,
                // and no toast is shown.
                if (error == null) {
                    QDToast.show(ExchangeInvitationCodeActivity.this, getString(R.string.wangluo_yichang_qingjiancha), Toast.LENGTH_LONG);
                    return;
                }

                Log.e("yw.qd", "onError: " + error.getData());


            }
        });
    }

    /**
     * Builds a single-button dialog (mode 0), 290dp wide in pixels, titled with the success string
     * and subtitled with the award. If the response omits Data, mData keeps its empty ExchangeData
     * default, so getAward() returns null rather than getData() failing.
     */
    private void showSuccessDialog(ExchangeInvitationCodeModel model) {
        TipDialog.TipDialogBuilder tipDialogBuilder = new TipDialog.TipDialogBuilder(this);
        tipDialogBuilder.setButtonMode(0)
                .setTitle(getString(R.string.duanhuangchenggong))
                .setSubTitle(model.getData().getAward())
                .setOkText(getString(R.string.wozhidaole))
                .setOkListener(
                        new TipDialog.TipOkClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ClickUtil.isFastClick() decides whether this tap followed the
                                // previous one too quickly; such taps return early and leave the
                                // dialog open.
                                if (ClickUtil.isFastClick()) {
                                    return;
                                }
                                if (dialog != null)
                                    dialog.dismiss();

                            }
                        })
                .setDismissListener(new TipDialog.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .setWidth(DensityUtil.dpToPx(290.0F));
        TipDialog tipDialog = tipDialogBuilder.build();
        tipDialog.show();
    }

    public static class ExchangeInvitationCodeModel implements Serializable {
        @SerializedName(value = "Message")
        private String mMessage;
        @SerializedName(value = "Result")
        private int mResult;
        @SerializedName(value = "Data")
        private ExchangeData mData = new ExchangeData();

        public String getMessage() {
            return mMessage;
        }

        public int getResult() {
            return mResult;
        }

        public ExchangeData getData() {
            return mData;
        }

        /**
         * Holds the Award text that becomes the success dialog's subtitle.
         */
        public static class ExchangeData {
            @SerializedName(value = "Award")
            private String award;

            public String getAward() {
                return award;
            }
        }
    }


}
