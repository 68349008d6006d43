/*
 * Runs the SMS phone recharge page on top of ChargeDetailFragment's item list and delegates
 * requests to an SmsChargePresenter created in onCreate. When the adapter binds the
 * phone-validation row, bindItemView keeps its phone field, code field and send button. Tapping
 * send places an order for the selected item with the phone number and starts a 60-second
 * countdown; submitPayment later sends the typed code. The timer, the phone watcher and showError
 * share the counting flag, so the send button is not re-enabled mid-countdown.
 */
package com.jaltelio.QDReader.ui.fragment.charge;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChargeListAdapter;
import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.ui.presenter.SmsChargePresenter;
import com.jaltelio.QDReader.ui.viewholder.recharge.PhoneValidateViewHolder;

/**
 * 手机短信充值页面
 */
public class ChargePhoneFragment extends ChargeDetailFragment {
    private SmsChargePresenter presenter;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private CountDownTimer countDownTimer;
    private boolean counting;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        presenter = new SmsChargePresenter(getContext(), this, getPayType());
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Payment is allowed while the row is not bound yet, meaning either field is null. Once
        // the row is bound, both fields must be non-empty, since && binds tighter than ||.
        adapter.setPayChecker(new ChargeListAdapter.PayEnableChecker() {
            @Override
            public boolean canPay() {
                return ChargePhoneFragment.this.phoneInput == null || ChargePhoneFragment.this.codeInput == null
                        || !TextUtils.isEmpty(ChargePhoneFragment.this.phoneInput.getText())
                        && !TextUtils.isEmpty(ChargePhoneFragment.this.codeInput.getText());
            }
        });
        // Items load only after the base views and the pay checker exist.
        presenter.loadChargeItems();
    }

    /**
     * A failed request ends any countdown early. The button is re-enabled with its normal label,
     * counting is cleared, and the timer is cancelled so onFinish does not run later.
     */
    @Override
    public void showError(String msg) {
        super.showError(msg);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.charge_get_validate_code);
            counting = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    @Override
    protected boolean bindItemView(int position, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof PhoneValidateViewHolder) {
            PhoneValidateViewHolder holder = (PhoneValidateViewHolder) viewHolder;
            phoneInput = holder.phoneNumberEdit;
            codeInput = holder.validateCodeEdit;
            sendCodeButton = holder.getValidateCodeText;
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button first stops repeated taps from placing a second order
                    // while the request and countdown run.
                    sendCodeButton.setEnabled(false);
                    presenter.placeOrderWithPhone(adapter.getSelectedId(), adapter.getSelectedAmount(),
                            phoneInput.getText().toString());
                    // Ticks every 1000 ms for 60000 ms. The label shows whole seconds left by
                    // integer division, so 42500 ms remaining shows 42.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendCodeButton.setText(getString(R.string.charge_get_validate_code_retry,
                                    String.valueOf(millisUntilFinished / 1000)));
                        }

                        @Override
                        public void onFinish() {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(R.string.charge_get_validate_code);
                            counting = false;
                        }
                    };
                    // Set before start so the phone watcher leaves the button disabled until
                    // onFinish or showError clears it.
                    counting = true;
                    countDownTimer.start();
                }
            });
            // The watchers are attached only after the fields and the button are captured, since
            // phoneWatcher touches sendCodeButton.
            phoneInput.addTextChangedListener(phoneWatcher);
            codeInput.addTextChangedListener(codeWatcher);

            return true;
        }
        return false;
    }

    @Override
    protected void submitPayment() {
        // Does nothing until the validation row has been bound.
        if (phoneInput != null && codeInput != null) {
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();
            presenter.payWithAuthCode(adapter.getSelectedId(), adapter.getSelectedAmount(), phone, code);
        }
    }

    @Override
    public ChargeContract.ChargePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled when the view is destroyed, so its ticks stop updating the old
        // button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            counting = false;
            countDownTimer = null;
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While counting, edits to the phone number neither change the button nor refresh the
            // selected item. Otherwise the button is enabled only for a non-empty number.
            if (!counting) {
                if (s.length() > 0) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
                adapter.refreshSelectedItem();
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Code edits always refresh the selected item, even during a countdown.
            adapter.refreshSelectedItem();
        }
    };
}
