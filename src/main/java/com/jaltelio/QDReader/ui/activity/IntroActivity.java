/*
 * Sets no layout of its own and only calls withParams with an empty map after the base setup.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;

import java.util.HashMap;

public class IntroActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(IntroActivity.this, new HashMap<String, Object>());
    }
}
