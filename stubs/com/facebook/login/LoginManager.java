package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt). No Facebook login screen exists
 * here: a login request starts nothing, and log out has nobody to sign out.
 */
public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    }

    public void logOut() {
    }
}
