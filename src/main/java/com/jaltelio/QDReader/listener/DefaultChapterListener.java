/*
 * Connects the reader's authorization hook to the notification settings. isAuthorized only reads
 * whether notifications are enabled. authorize opens the app's notification dialog with a single
 * declared item and relays the result, passing on only the enabled flag and dropping the cancelled
 * one.
 */
package com.jaltelio.QDReader.listener;

import android.app.Activity;
import android.content.Context;

import com.jaltelio.QDReader.readerengine.session.AuthHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.DialogUtil;
import com.jaltelio.QDReader.util.NotificationCallbackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the reader's AuthHelper (registered by ReaderEngineHelper): the reader's update
 * notice needs the system notifications on, so it is authorized when they are, and authorizing
 * asks the user to turn them on with the reader's reason as the prompt's point.
 */
public class DefaultChapterListener implements AuthHelper {

    @Override
    public boolean isAuthorized(Context ctx) {
        return DialogUtil.areNotificationsEnabled(ctx);
    }

    @Override
    public void authorize(Activity activity, String sourcePage, final AuthCallback callback) {
        List<TipDialog.DeclareInfo> declareInfos = new ArrayList<>();
        // The one declaration pairs a fixed drawable with sourcePage as its text.
        declareInfos.add(new TipDialog.DeclareInfo(R.drawable.v7_ic_xuanzhong_hongse, sourcePage));
        // The simple class name of the activity is given to the dialog as its second argument.
        DialogUtil.showNotificationDialog(activity, activity.getClass().getSimpleName(), declareInfos,
                new NotificationCallbackManager.DialogCallback() {
                    @Override
                    public void onResult(boolean enabled, boolean cancelled) {
                        // A cancelled dialog reaches the callback like any other result, carrying
                        // whatever enabled holds.
                        callback.onResult(enabled);
                    }
                });
    }
}
