/*
 * Shows the second step of mobile registration: it displays the country code and number held by
 * the host activity, takes an SMS code and a password, and submits them through
 * LoginConfig.requestWithFields. The register button is enabled only while the code is non-empty
 * and the password is 6 to 18 characters long, and both text watchers check this. One
 * LoginCallback, validateCallback, receives results for submit, resend and image-captcha answers.
 * sendMode records whether the last action was a submit (0) or a resend (1), and onError uses it
 * to decide where an error is shown. When the service asks for an image captcha, the builder it
 * passes is saved and a WebView dialog collects the answer.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.ValidateParamItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.loadbutton.CircularProgressButton;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RegisterActivity;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.EditTextUtils;
import com.jaltelio.QDReader.util.TextValidator;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.login.CaptchaCallback;
import com.ixlefen.ywlogin.login.LoginCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterMobileValidateView extends LinearLayout implements View.OnClickListener {

    /**
     * Set by casting the constructor's Context, so this view can only be created by a
     * RegisterActivity; any other Context throws ClassCastException. The activity holds the shared
     * registration state: the param item, the phone number slot and the risk value.
     */
    private RegisterActivity activity;
    private TextView secondCodeView;
    private EditText validateCodeInput;
    private CircularProgressButton registerButton;
    private TextView validateInfosView;
    private EditText mobileInput;
    private TextView countryCodeView;
    private EditText pwdInput;
    private TextView showPwdView;
    /**
     * True while the password is shown as plain text; togglePwdVisibility flips it, and the
     * password watcher reads it to pick the matching eye icon.
     */
    private boolean pwdVisible = false;

    /**
     * All three constructors cast the context and call initViews; only the one-argument
     * constructor also fetches the InputMethodManager.
     */
    @TargetApi(11)
    public RegisterMobileValidateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (RegisterActivity) context;
        initViews();
    }

    public RegisterMobileValidateView(Context context) {
        super(context);
        activity = (RegisterActivity) context;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    public RegisterMobileValidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (RegisterActivity) context;
        initViews();
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view and
     * findViewById finds them here. The button starts disabled and the info line hidden, until
     * input or a countdown changes them.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.register_mobile_validate_view,
                this, true);
        secondCodeView = (TextView) findViewById(R.id.mSecondTextView);
        countryCodeView = (TextView) findViewById(R.id.mCodeTextView);
        mobileInput = (EditText) findViewById(R.id.mMobileValidateInputEditText);
        validateCodeInput = (EditText) findViewById(R.id.mValidateCodeEditText);
        registerButton = (CircularProgressButton) findViewById(R.id.mRegisterValidataTextView);
        validateInfosView = (TextView) findViewById(R.id.mValidateInfosTextView);
        pwdInput = (EditText) findViewById(R.id.mPwdEditText);
        showPwdView = (TextView) findViewById(R.id.mShowPwdTextView);
        titleView = (TextView) findViewById(R.id.title);

        findViewById(R.id.mRegisterValidataTextView).setOnClickListener(this);
        findViewById(R.id.mShowPwdTextView).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // The resend text starts unclickable and becomes clickable only when the countdown's
        // finish callback fires.
        secondCodeView.setClickable(false);
        secondCodeView.setOnClickListener(this);
        initValidateCodeListeners();
        initPwdListeners();
        registerButton.setEnabled(false);
        validateInfosView.setVisibility(View.GONE);
        titleView.setText(R.string.mobile_register_title);
    }

    /**
     * Copies the country code and number from the activity's param item into the fields; this is
     * skipped when the item is null. The SMS countdown starts only when initRiskHandler returns a
     * non-empty string.
     */
    public void refresh() {
        final ValidateParamItem mobileParamItem = activity.getValidateParamItem();
        if (mobileParamItem != null) {
            countryCodeView.setText(mobileParamItem.counrtyCode);
            mobileInput.setText(mobileParamItem.mobileCode);
        }
        findViewById(R.id.mValidateInfosTextView).setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(activity.initRiskHandler())) {
            startCountdown();
        }
    }

    private void initValidateCodeListeners() {
        validateCodeInput.requestFocus();
        validateCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password is trimmed before its length is measured, so "  abc12  " counts as
                // 5 and keeps the button disabled.
                int pwdLen = pwdInput.getText().toString().trim().length();
                if (s.length() > 0 && pwdLen >= 6 && pwdLen <= 18) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        validateCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // NEXT only clears focus and DONE hides the keyboard; any other action returns
                // false, so default handling still runs.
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
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
    }

    private TextView titleView;


    private void initPwdListeners() {
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password hides the eye toggle and disables the button, whatever the
                // code field holds.
                if (s != null && s.length() > 0) {
                    showPwdView.setVisibility(View.VISIBLE);
                    if (pwdVisible) {
                        showPwdView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.login_show_pwd_icon));
                    } else {
                        showPwdView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.login_hide_pwd_icon));
                    }
                    // The same rule as the code-field watcher, seen from this field: the code is
                    // trimmed, so a code of spaces only does not count, and the password length
                    // here is the raw length of s.
                    if (validateCodeInput.getText().toString().trim().length() > 0 && s.length() >= 6 && s.length() <= 18) {
                        registerButton.setEnabled(true);
                    } else {
                        registerButton.setEnabled(false);
                    }
                } else {
                    showPwdView.setVisibility(View.GONE);
                    registerButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Changes the hint colour only on gaining focus and only when the hint is
                // non-empty.
                if (hasFocus && pwdInput.getHint().toString().length() > 0) {
                    pwdInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.text_nine_color));
                }
            }
        });
    }

    /**
     * Dispatches by view id. Submit sets sendMode to 0 and resend sets it to 1 before the request
     * goes out, because the shared callback's onError reads the mode later to route the error
     * message.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            activity.setMobileMode(0);
        } else if (view.getId() == R.id.mRegisterValidataTextView) {
            sendMode = 0;
            submitRegister();
            activity.trackEvent("qd_O02", false);
        } else if (view.getId() == R.id.mSecondTextView) {
            sendMode = 1;
            // Domestic numbers send mobileCode alone; overseas numbers prefix counrtyCode, so code
            // "1" and number "5550100" become "15550100". The number is "" when the activity has
            // no param item.
            String mobileNumber = activity.getValidateParamItem() != null ? (!activity.isOverseasCountry() ? activity.getValidateParamItem().mobileCode : activity.getValidateParamItem().counrtyCode + activity.getValidateParamItem().mobileCode) : "";
            LoginConfig.bindWithType(mobileNumber, 0, validateCallback);
        } else if (view.getId() == R.id.mShowPwdTextView) {
            togglePwdVisibility();
        }
    }

    /**
     * The helper is created lazily and reused on later calls. Timer setup and start run only when
     * its enabled flag is set, but the text view and finish listener are attached on every call.
     * When the countdown finishes, the resend text becomes clickable again.
     */
    public void startCountdown() {
        validateInfosView.setVisibility(View.VISIBLE);
        if (countdown == null) {
            countdown = new SmsCountdownHelper();
        }
        if (countdown.enabled) {
            countdown.setTimeParams(60, 1);
            countdown.createTimer();
        }
        countdown.setTextView(secondCodeView);
        countdown.setListener(new SmsCountdownHelper.CountDownCallback() {
            @Override
            public void onCountdownFinished() {
                secondCodeView.setClickable(true);
            }
        });
        if (countdown.enabled) countdown.start();
    }

    private InputMethodManager inputMethodManager;

    /**
     * Switches between the visible-password type and the masked text type and updates the eye icon
     * to match. It then calls setSection so editing continues from the end of the text after the
     * type change.
     */
    private void togglePwdVisibility() {
        if (!pwdVisible) {
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdVisible = true;
            showPwdView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.login_show_pwd_icon));
        } else if (pwdVisible) {
            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdVisible = false;
            showPwdView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.login_hide_pwd_icon));
        }
        setSection(pwdInput);
    }

    /**
     * Acts only when the text is Spannable; it puts the cursor at text.length(), so an 8-character
     * password leaves the cursor at 8.
     */
    private void setSection(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Progress is shown before validation, so a failed TextValidator check must reset it before
     * returning. A valid password is sent with the number (prefixed for overseas, as in onClick),
     * the type 101, the code and the activity's risk, header and language values. Nothing is sent
     * when the param item is null.
     */
    private void submitRegister() {
        registerButton.showProgress(R.string.tijiaozhong);
        String mVerifyCode = validateCodeInput.getText().toString().trim();
        String mPwd = pwdInput.getText().toString().trim();
        if (!TextValidator.isValidPassword(mPwd)) {
            QDToast.show(activity, activity.getString(R.string.login_username_password_error_04), Toast.LENGTH_LONG);
            registerButton.resetProgress();
            return;
        }
        ValidateParamItem mobileParamItem = activity.getValidateParamItem();
        if (mobileParamItem != null) {
            String mobileNumber = mobileParamItem.mobileCode;
            LoginConfig.requestWithFields(activity.isOverseasCountry() ? mobileParamItem.counrtyCode + mobileParamItem.mobileCode : mobileNumber, 101, mPwd, mVerifyCode, activity.initRiskHandler(), activity.showHeader(), activity.notifyLanguageChanged(), validateCallback);
        }
    }


    /**
     * Shared by the submit, the resend and both captcha answer paths; sendMode and the fields
     * below carry the state between them.
     */
    private LoginCallback validateCallback = new LoginCallback() {
        @Override
        public void onJson(JSONObject json) {
            // Any non-null JSON object leads to the account-exists dialog with the login-prompt
            // message.
            if (json != null) {
                showAccountExistsDialog(activity.getValidateParamItem(), activity.getString(R.string.user_center_mobile_chongfu_login));
            }
        }

        @Override
        public void onArray(JSONArray array) {

        }

        @Override
        public void onSuccess(String data, String message) {

        }

        @Override
        public void onSuccessWithFlag(String data, String message, boolean flag) {

        }

        @Override
        public void onError(int errorCode, String message) {
            validateInfosView.setVisibility(GONE);
            // Either the code -11001 or a message equal to the account-existed string leads to the
            // same dialog, this time with the duplicate message.
            if (errorCode == -11001 || activity.getString(R.string.register_message_account_existed).equals(message)) {
                showAccountExistsDialog(activity.getValidateParamItem(), activity.getString(R.string.user_center_mobile_chongfu));
            } else {
                // Other errors are shown as message plus code in parentheses, for example
                // "busy(5)". After a resend the text goes to the activity's mobile input; after a
                // submit it is toasted and the button's progress is reset.
                if (sendMode == 1) {
                    activity.setMobileInput(message + "(" + errorCode + ")");
                } else {
                    QDToast.show(activity, message + "(" + errorCode + ")", 1);
                    registerButton.resetProgress();
                }
            }
        }

        @Override
        public void onErrorWithData(int errorCode, String message, JSONObject result) {

        }

        // Treated as the SMS-sent path: message is stored as the phone number and data as the
        // nickname, then the info text is shown and the countdown restarts.
        @Override
        public void onFailure(String data, String message) {
            activity.setPhoneNumber(message);
            activity.setNickName(data);
            setValidateInfosTextView(activity.getResources().getString(R.string.register_mobile_validate_infos));
            startCountdown();
        }

        @Override
        public void onBool(boolean data) {
        }

        // Saves the builder and stores the token in the activity's phone-number slot, where the OK
        // button reads it back. An empty url shows nothing. If the dialog is already showing, only
        // the existing WebView reloads, so a second dialog is not opened.
        @Override
        public void onNestedCallback(CaptchaCallback builder, String url, String token) {
            callback = builder;
            activity.setPhoneNumber(token);
            Logger.d("RegisterMobileValidateView: doValidate  Method-----------imgSrcUrl=" + url);
            if (!TextUtils.isEmpty(url)) {//弹出图片验证码
                if (imageValidateDialog == null || (imageValidateDialog != null && !imageValidateDialog.isShowing())) {
                    showImageValidate(url);
                } else {
                    if (imageValidateWebView != null) {
                        imageValidateWebView.loadUrl(url);
                    }
                }
            }
        }
    };

    /**
     * Package-private and created lazily by startCountdown.
     */
    SmsCountdownHelper countdown;

    /**
     * The builder from the latest onNestedCallback; the WebView tap and the OK button both answer
     * through it.
     */
    private CaptchaCallback callback;

    /**
     * The dialog is reused across captcha prompts, while the WebView field always points at the
     * most recently inflated layout.
     */
    private DialogHelper imageValidateDialog;
    private WebView imageValidateWebView;

    /**
     * Returns early while the activity is finishing. Each call inflates a new layout and adds it
     * to the reused DialogHelper. OK stays disabled until the captcha input holds at least one
     * character.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showImageValidate(String url) {
        if (activity.isFinishing()) {
            return;
        }
        View linyout = LayoutInflater.from(activity).inflate(R.layout.view_login_image_validate, null);
        final EditText input = (EditText) linyout.findViewById(R.id.image_validate_edittext);
        imageValidateWebView = (WebView) linyout.findViewById(R.id.mValidateCodeWebView);
        TextView ok = (TextView) linyout.findViewById(R.id.ok);
        TextView cancel = (TextView) linyout.findViewById(R.id.cancel);


        if (imageValidateDialog == null) {
            imageValidateDialog = new DialogHelper(activity);
        }
        imageValidateDialog.addCustomViewNoMargins(linyout);
        imageValidateDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        imageValidateDialog.showCentered();
        ok.setEnabled(false);
        imageValidateWebView.loadUrl(url);
        imageValidateWebView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the saved builder is asked for a new result through
                // validateCallback. Every touch then focuses the captcha input, and returning
                // false lets the WebView handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (callback != null) {
                            callback.onResult(validateCallback);
                        }
                        break;
                }
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                return false;
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String imgValidateCode = input.getText().toString().trim();
                // The typed captcha is stored on the activity through setPassword, then sent with
                // the captcha token stored by setPhoneNumber through the saved builder.
                activity.setPassword(imgValidateCode);
                if (callback != null)
                    callback.onResultWithArgs(activity.getPhoneNumber(), imgValidateCode, validateCallback);

                // The isShowing check keeps dismiss from running on a dialog that is already
                // closed; the cancel button does the same.
                if (imageValidateDialog.isShowing()) {
                    imageValidateDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageValidateDialog.isShowing()) {
                    imageValidateDialog.dismiss();
                }
            }

        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    input.clearFocus();
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Whenever the captcha input's focus changes, the dialog window is asked to keep
                // the soft keyboard visible.
                if (imageValidateDialog != null)
                    imageValidateDialog.getDialog().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
        EditTextUtils.moveCursorToEnd(input);

    }

    /**
     * Makes the info line visible and sets its text.
     */
    public void setValidateInfosTextView(String text) {
        validateInfosView.setVisibility(View.VISIBLE);
        validateInfosView.setText(text);
    }

    /**
     * 0 after a submit and 1 after a resend; read only by onError.
     */
    private int sendMode = 0;

    /**
     * Confirm passes the number, the country code and screen index 1 to the activity and calls
     * onNoticeClick; cancel finishes the activity.
     */
    private void showAccountExistsDialog(final ValidateParamItem mobileParamItem, String content) {
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.user_center_wenxintishi), content, activity.getString(R.string.queding), activity.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.setVerifyCode(mobileParamItem.mobileCode);
                activity.countryCode = mobileParamItem.counrtyCode;
                activity.screenIndex = 1;
                activity.onNoticeClick();
                dialogInterface.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
    }
}
