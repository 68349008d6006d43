/*
 * Screen for publishing a short post with optional images, built on QDImageInputActivity's header,
 * text box and image-picker hooks. It sets a text length of 1 to 150 characters, this screen's
 * texts, and a confirmation dialog before discarding. Submitting uploads the text and the selected
 * image paths through DynamicApi. While the upload runs, the text box and submit button are
 * disabled. On success the screen shows a message, returns RESULT_OK with the server's
 * IsFirstCreate flag, and closes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaltelio.QDReader.component.api.DynamicApi;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class QDUserDynamicPublishActivity extends QDImageInputActivity {

    private static final String TAG = QDUserDynamicPublishActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<String, Object>());
    }

    @Override
    protected void showLoadingMore() {
        // Calls super first so that the limits of 1 and 150 replace any the base class set.
        super.showLoadingMore();
        minLength = 1;
        maxLength = 150;
    }

    @Override
    protected void showHeader() {
        // Once super has run, the base class's title, submit button and text box get this screen's
        // texts.
        super.showHeader();
        titleView.setText(getString(R.string.user_dynamic_publish_title));
        submitView.setText(getString(R.string.user_dynamic_publish_submit));
        editText.setHint(getString(R.string.user_dynamic_publish_hint));
    }

    @Override
    protected void confirmDiscard() {
        // The confirm action empties the text box before finishing. The cancel button has no
        // listener, so it only closes the dialog.
        DialogUtils.showConfirmDialogInternal(this,
            getString(R.string.user_dynamic_publish_exit_message),
            null,
            getString(R.string.user_dynamic_publish_exit),
            this.getResources().getString(R.string.quxiao),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editText.setText("");
                    finish();
                }
            }, null, null, false, null);
    }

    @Override
    protected void onSubmit() {
        // With no network, a message is shown and nothing is read or sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            showSection(getString(R.string.network_error));
            return;
        }

        String content = editText.getText().toString();
        List<Uri> images = getSelectedImages();

        // Stays null when no images are selected, so the API receives null rather than an empty
        // array.
        String[] paths = null;
        if (images != null && !images.isEmpty()) {
            int length = images.size();
            paths = new String[length];

            for (int i = 0; i < length; i++) {
                paths[i] = images.get(i).getPath();
            }
        }

        // Each delivered event is delayed by 500 ms. observeOn moves the callbacks to the main
        // thread so they can touch views. onStart runs at subscribe time, before the upload
        // starts.
        DynamicApi.publishDynamicWithImages(this, content, paths, getTempImageDir())
            .delay(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ServerResponse<JSONObject>>() {
            @Override
            public void onStart() {
                editText.setEnabled(false);
                submitView.setEnabled(false);
                submitView.setText(getString(R.string.user_dynamic_publishing));
            }

            @Override
            public void onCompleted() {
                editText.setEnabled(true);
                submitView.setEnabled(true);
                submitView.setText(getString(R.string.user_dynamic_publish_submit));
            }

            @Override
            public void onError(Throwable e) {
                editText.setEnabled(true);
                submitView.setEnabled(true);
                submitView.setText(getString(R.string.user_dynamic_publish_submit));

                showSection(getString(R.string.user_dynamic_publish_failed));
                Logger.exception(e);
            }

            @Override
            public void onNext(ServerResponse<JSONObject> response) {
                // A post counts as published only when the code is 0 and data is present.
                // Otherwise the server's message is shown, or the default failure text if that
                // message is blank.
                if (response.code == 0 && response.data != null) {
                    String message = response.message;
                    // Defaults to 0 when the field is missing. The value is returned to the caller
                    // as the "isFirstCreate" extra.
                    int firstCreate = response.data.optInt("IsFirstCreate", 0);

                    showSection(FormatUtils.isBlank(message)
                        ? getString(R.string.user_dynamic_publish_success)
                        : message);

                    Intent intent = new Intent();
                    intent.putExtra("isFirstCreate", firstCreate);

                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {
                    showSection(FormatUtils.isBlank(response.message)
                        ? getString(R.string.user_dynamic_publish_failed)
                        : response.message);
                }
            }
        });
    }
}
