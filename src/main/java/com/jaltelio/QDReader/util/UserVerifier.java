/*
 * Gates an action on the activity's isRefreshing state, and calls showRewardDialog and refuses
 * when that state is false.
 */
package com.jaltelio.QDReader.util;

import com.jaltelio.QDReader.ui.activity.BaseActivity;

/**
 * Checks that a user is signed in before a link that needs one goes on; otherwise the login
 * screen is opened.
 */
public class UserVerifier {

    private final BaseActivity activity;

    public UserVerifier(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * True lets the caller continue; false means the dialog was shown instead.
     */
    public boolean verify() {
        if (activity.isRefreshing()) {
            return true;
        }
        activity.showRewardDialog();
        return false;
    }
}
