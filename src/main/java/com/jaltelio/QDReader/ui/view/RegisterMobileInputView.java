/*
 * Reuses the login page's layout and checks, changing only the country picker's request code to
 * 104 and switching the activity's mobile mode, not its login mode, to 1.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;

/**
 * First page of mobile registration: the country code and the mobile number, as on the login
 * page. Next stores them on the activity and turns to the validation page (1), which sends the SMS
 * code. The context must be a RegisterActivity.
 */
public class RegisterMobileInputView extends MobileLoginView {
    public RegisterMobileInputView(Context context) {
        super(context);
    }

    @Override
    protected int getCountryCodeRequest() {
        return 104;
    }

    @Override
    protected void turnToCodePage() {
        activity.setMobileMode(1);
    }
}
