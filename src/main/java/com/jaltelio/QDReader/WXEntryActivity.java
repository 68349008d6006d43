/*
 * An activity that finishes as soon as it is created and reads nothing from its intent, so the
 * screen is gone at once. requestType and authFrom are public statics that nothing here reads.
 */
package com.jaltelio.QDReader;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat's callback screen for sign-in and share results. WeChat is a sign-in service that is not
 * rebuilt here: its stand-in SDK never calls back, so this screen closes at once. requestType and
 * authFrom tell which request a result would belong to.
 */
public class WXEntryActivity extends Activity {
    public static int requestType;
    public static int authFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
