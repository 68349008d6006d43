package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK (a sign-in SDK, not rebuilt): hands activity results to the
 * login or share that started them. No Facebook screen is ever started here, so no result is
 * one of them and false is answered.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
