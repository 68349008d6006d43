package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's login button (a sign-in SDK, not rebuilt). A click cannot
 * reach Facebook here, so it ends the login as cancelled.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Permissions are ignored here, whereas the Facebook SDK's button passes them on to its login
     * request.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            callback.onCancel();
        }
        return handled;
    }

    @Override
    public boolean callOnClick() {
        boolean handled = super.callOnClick();
        if (callback != null) {
            callback.onCancel();
        }
        return handled;
    }
}
