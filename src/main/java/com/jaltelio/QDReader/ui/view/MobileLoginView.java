/*
 * Builds the page in code and works directly on the RegisterActivity it casts its context to. It
 * reads countryCode and the stored ValidateParamItem, starts the country picker, and writes a new
 * ValidateParamItem before switching the page. getCountryCodeRequest and turnToCodePage are the
 * two hooks a subclass overrides to reuse the page for another flow. The host must call refresh to
 * show the code, since the constructor leaves the code view empty.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.ValidateParamItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RegisterActivity;
import com.jaltelio.QDReader.ui.activity.RegisterCountryCodeActivity;

/**
 * First page of mobile login: the country code and the mobile number. Next stores them on the
 * activity and turns to the code page (1), which sends the SMS code.
 * The context must be a RegisterActivity.
 */
public class MobileLoginView extends LinearLayout implements View.OnClickListener {
    protected RegisterActivity activity;
    private TextView countryCodeView;
    private EditText mobileInput;
    private Button nextButton;

    public MobileLoginView(Context context) {
        super(context);
        // The cast throws ClassCastException for any other context, so only a RegisterActivity can
        // build this view.
        activity = (RegisterActivity) context;
        setOrientation(VERTICAL);
        // 16 dp is converted to pixels for this screen, e.g. 32 px at a density of 2; the same
        // value also spaces the code from the number.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        countryCodeView = new TextView(context);
        countryCodeView.setId(R.id.mCodeTextView);
        countryCodeView.setPadding(0, 0, padding, 0);
        countryCodeView.setOnClickListener(this);
        row.addView(countryCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mobileInput = new EditText(context);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileInput.setSingleLine(true);
        mobileInput.setHint(R.string.forget_pwd_input_phone_edit_hint);
        row.addView(mobileInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        nextButton = new Button(context);
        nextButton.setText(R.string.queding);
        nextButton.setOnClickListener(this);
        addView(nextButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the activity's current country code and the number entered before.
     */
    public void refresh() {
        countryCodeView.setText(activity.countryCode);
        ValidateParamItem item = activity.getValidateParamItem();
        // The stored number is copied in only when the field is empty, so a refresh never
        // overwrites text the user has typed.
        if (item != null && TextUtils.isEmpty(mobileInput.getText()) && item.mobileCode != null) {
            mobileInput.setText(item.mobileCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == countryCodeView) {
            activity.startActivityForResult(new Intent(activity, RegisterCountryCodeActivity.class), getCountryCodeRequest());
        } else if (v == nextButton) {
            // Whitespace is trimmed, so input of only spaces counts as empty and shows the hint as
            // a toast.
            String mobile = mobileInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(activity, R.string.forget_pwd_input_phone_edit_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            // A fresh item replaces the activity's current one and carries only the country code
            // and the number.
            ValidateParamItem item = new ValidateParamItem();
            item.counrtyCode = activity.countryCode;
            item.mobileCode = mobile;
            activity.setValidateParamItem(item);
            turnToCodePage();
        }
    }

    protected int getCountryCodeRequest() {
        return 113;
    }

    protected void turnToCodePage() {
        activity.setLoginMode(1);
    }
}
