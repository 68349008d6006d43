/*
 * Sends the item's URL as plain text straight to the Facebook app with ACTION_SEND. Every outcome,
 * whether a missing app, a launch or a failed launch, goes to the FacebookCallback set through
 * registerCallback. The ShareCallBack argument is never called, and with no callback registered
 * the outcome is dropped.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares the item's link to the Facebook app (target 8). The outcome goes to the callback given
 * to registerCallback instead of the ShareCallBack.
 */
public class FacebookShare extends ShareBase {

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private FacebookCallback<Sharer.Result> callback;

    public void registerCallback(FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected String getPackageName() {
        return "com.facebook.katana";
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        // Uses the inherited install check; a missing app ends here with an error before any
        // intent is built.
        if (!isInstalled(activity, getPackageName())) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook app not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only the URL is sent, so the title and description are left out, unlike in getShareText.
        intent.putExtra(Intent.EXTRA_TEXT, shareItem.Url);
        intent.setPackage(getPackageName());
        try {
            activity.startActivity(intent);
            if (callback != null) {
                // Success means the app was started, not that a post was made, so the result
                // carries a null post id.
                callback.onSuccess(new Sharer.Result(null));
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
    }
}
