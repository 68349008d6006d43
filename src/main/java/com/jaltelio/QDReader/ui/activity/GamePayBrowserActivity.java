/*
 * Behaves as GameBrowserActivity, except that withParams runs again after the parent's onCreate
 * has already called it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;

import java.util.HashMap;

public class GamePayBrowserActivity extends GameBrowserActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        withParams(this, new HashMap<String, Object>());
    }
}
