/*
 * Drives the SMS-code step of a register activity. It requests a code for the number held by the
 * activity, runs a resend countdown and submits the typed code. Requests go through
 * LoginHelper.loginWithPlatform with helperCallback, which stores the returned token on the
 * activity. Submits go through loginWithSmsCode with registerCallback, which finishes the activity
 * with RESULT_OK on success. The code field is disabled while a submit is in flight and re-enabled
 * by either outcome, and the submit button stays disabled while the field is empty.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.LoginHelper;
import com.jaltelio.QDReader.component.entity.ValidateParamItem;
import com.jaltelio.QDReader.framework.widget.loadbutton.CircularProgressButton;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RegisterActivity;

/**
 * 手机验证
 */
public class MobileValidateView extends LinearLayout implements View.OnClickListener {

    private EditText mobileInput;
    private EditText validateCodeInput;
    private TextView infoTextView;
    private CircularProgressButton registerButton;
    private RegisterActivity activity;
    private TextView secondTextView;
    private TextView codeTextView;
    private TextView titleView;

    private LoginHelper validateHelper;
    /**
     * Created on the first startCountdown and reused after that.
     */
    SmsCountdownHelper countDown;

    public MobileValidateView(Context context) {
        super(context);
        // The context must be a RegisterActivity; any other context fails this cast.
        activity = (RegisterActivity) context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        validateHelper = new LoginHelper(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Attached straight to this view, so the lookups below search this view's own children.
        inflater.inflate(R.layout.register_mobile_validate_view, this, true);
        secondTextView = (TextView) findViewById(R.id.mSecondTextView);
        codeTextView = (TextView) findViewById(R.id.mCodeTextView);
        mobileInput = (EditText) findViewById(R.id.mMobileValidateInputEditText);
        validateCodeInput = (EditText) findViewById(R.id.mValidateCodeEditText);
        registerButton = (CircularProgressButton) findViewById(R.id.mRegisterValidataTextView);
        infoTextView = (TextView) findViewById(R.id.mValidateInfosTextView);
        titleView = (TextView)findViewById(R.id.title);
        findViewById(R.id.mRegisterValidataTextView).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // The resend link starts non-clickable; only the end of a countdown makes it clickable.
        secondTextView.setClickable(false);
        secondTextView.setOnClickListener(this);
        initListeners();
        registerButton.setEnabled(false);
        infoTextView.setVisibility(View.GONE);
        // The password row is not used on this screen.
        findViewById(R.id.mPwdLayout).setVisibility(GONE);
        titleView.setText(R.string.mobile_login_title);
    }

    private void initListeners() {
        validateCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit while the field has at least one character. Spaces count here,
                // although submitCode trims them.
                if(s.length()>0){
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validateCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // NEXT only drops focus and DONE hides the soft keyboard; returning false for
                // other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateCodeInput.clearFocus();
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        validateCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared once the field gains focus and is not restored when
                    // focus leaves.
                    validateCodeInput.setHint("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            // Hands control back to the activity through setLoginMode(0) instead of finishing it.
            activity.setLoginMode(0);
        } else if (v.getId() == R.id.mRegisterValidataTextView) {
            //提交验证码
            validateCodeInput.clearFocus();
            validateCodeInput.setEnabled(false);
            submitCode();
        } else if (v.getId() == R.id.mSecondTextView) {
            // Resend makes the same request as refreshInfo. The number is mobileCode alone for a
            // home number and counrtyCode followed by mobileCode overseas, so 44 and 7000 give
            // 447000. Without a param item, an empty string is sent.
            String mobile = "";
            if (activity.getValidateParamItem() != null) {
                mobile = !activity.isOverseasCountry() ? activity.getValidateParamItem().mobileCode : activity.getValidateParamItem().counrtyCode + activity.getValidateParamItem().mobileCode;
            }
            if (validateHelper != null) {
                validateHelper.setResultListener(helperCallback);
                validateHelper.setLoginType(1);
                validateHelper.loginWithPlatform(mobile,1);
            }
        }
    }

    /**
     * Fills the fields from the activity's param item, then starts the same code request as the
     * resend link, so calling this triggers a request right away.
     */
    public void refreshInfo() {
        ValidateParamItem figureItem = activity.getValidateParamItem();
        if (figureItem != null) {
            codeTextView.setText(figureItem.counrtyCode);
            mobileInput.setText(figureItem.mobileCode);
        }
        findViewById(R.id.mValidateInfosTextView).setVisibility(View.GONE);

        String mobile = "";
        if (activity.getValidateParamItem() != null) {
            mobile = !activity.isOverseasCountry() ? activity.getValidateParamItem().mobileCode : activity.getValidateParamItem().counrtyCode + activity.getValidateParamItem().mobileCode;
        }
        if (validateHelper != null) {
            validateHelper.setResultListener(helperCallback);
            validateHelper.setLoginType(1);
            validateHelper.loginWithPlatform(mobile,1);
        }
    }

    /**
     * Result of a code request. A token is saved to activity.validateToken and starts the
     * countdown. A failure shows the message in the info line and restores the input and the
     * button.
     */
    LoginHelper.LoginResultListener helperCallback = new LoginHelper.LoginResultListener() {
        @Override
        public void onTokenReceived(String token) {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(activity.getResources().getString(R.string.register_mobile_validate_infos));
            activity.validateToken = token;
            startCountdown();
        }

        @Override
        public void onLoginFailed(String errorMessage) {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(errorMessage);
            validateCodeInput.setEnabled(true);
            registerButton.setButtonNormal();
        }
    };

    private void submitCode() {
        validateCodeInput.setEnabled(false);
        registerButton.setButtonLoading(R.string.tijiaozhong);
        // Trimmed before sending, so " 123 " goes out as "123".
        String authcode = validateCodeInput.getText().toString().trim();
        String mobile = "";
        if (activity.getValidateParamItem() != null) {
            mobile = !activity.isOverseasCountry() ? activity.getValidateParamItem().mobileCode : activity.getValidateParamItem().counrtyCode + activity.getValidateParamItem().mobileCode;
        }
        if (validateHelper != null) {
            // Set before the call so the submit result comes back to registerCallback.
            validateHelper.setViewListener(registerCallback);
            validateHelper.loginWithSmsCode(authcode,mobile);
        }
    }
    LoginHelper.LoginViewListener registerCallback = new LoginHelper.LoginViewListener() {
        @Override
        public void onLoginSuccess(final boolean success) {
            validateCodeInput.setEnabled(true);
            // The field is re-enabled and the success animation plays. The activity closes with
            // RESULT_OK only after the animation ends and only when success is true; otherwise the
            // user stays on this screen.
            registerButton.setButtonSuccess(new CircularProgressButton.AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    if(success) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            });
        }

        @Override
        public void showError(String error) {
            validateCodeInput.setEnabled(true);
            registerButton.setButtonNormal();
            QDToast.show(activity, error, false);
        }

        @Override
        public void showLoading(String msg) {
            // Progress messages appear as toasts, not on the button.
            QDToast.show(activity, msg, 1);
        }

        // Lock and validate shown or dismissed events are ignored on this screen.
        @Override
        public void onPasswordLocked() {

        }

        @Override
        public void onValidateDismissed() {

        }

        @Override
        public void onValidateShown() {

        }
    };


    /**
     * Shows the info line, then sets times, builds and starts the timer only when the helper's
     * enabled flag is set. The text view and finish listener are attached on every call either
     * way.
     */
    public void startCountdown() {
        findViewById(R.id.mValidateInfosTextView).setVisibility(View.VISIBLE);
        if (countDown == null) {
            countDown = new SmsCountdownHelper();
        }
        if(countDown.enabled) {
            countDown.setTimeParams(60, 1);//时间参数，60秒
            countDown.createTimer();
        }
        countDown.setTextView(secondTextView);
        countDown.setListener(new SmsCountdownHelper.CountDownCallback() {
            @Override
            public void onCountdownFinished() {
                // Re-arms the resend link once time runs out.
                secondTextView.setClickable(true);
            }
        });
        if(countDown.enabled) {
            countDown.start();
        }
    }
}
