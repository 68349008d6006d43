/*
 * Shows a RegisterCountryCodeView inside the mContainer layout and closes the screen when the
 * cancel text is tapped.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.RegisterCountryCodeView;

import java.util.HashMap;

public class RegisterCountryCodeActivity extends BaseActivity implements View.OnClickListener {
    private RegisterCountryCodeView countryCodeView;
    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_countrycode_activity);

        onNoticeClick();

        withParams(this, new HashMap<>());
    }

    private void onNoticeClick() {
        container = (RelativeLayout) findViewById(R.id.mContainer);
        // The view is built only if not yet made, then added to the container; onCreate runs this
        // once per activity instance.
        if (countryCodeView == null) {
            countryCodeView = new RegisterCountryCodeView(this);
        }

        container.addView(countryCodeView);

        // The activity itself is the click listener; onClick finishes it on cancel and ignores
        // other ids.
        findViewById(R.id.mCancelTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCancelTextView:
                finish();
                break;
            default:
                break;
        }
    }
}
