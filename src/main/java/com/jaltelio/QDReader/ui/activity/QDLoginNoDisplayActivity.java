/*
 * Invisible login entry that starts one login flow chosen by the LoginOption extra and closes as
 * soon as that flow reports back. Options 1, 2 and 3 start LINE, Facebook and mobile registration;
 * any other value, or no extra, finishes at once. Most view callbacks from QDLoginBaseActivity are
 * overridden to run the base behavior and then finish. The back key on the activity or on its
 * loading dialog also finishes. finish is guarded by isFinishing, so the several paths that may
 * close it in one call chain close it only once.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;

import java.util.HashMap;

public class QDLoginNoDisplayActivity extends QDLoginBaseActivity implements Handler.Callback {
    private UiHandler handler;
    /**
     * -1 means no option was given, which startLoginByOption treats as an immediate finish.
     */
    private int loginOption = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparent(true);
        // An empty transparent FrameLayout is the whole UI; only toasts and the loading dialog are
        // ever visible.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(frameLayout);
        Intent state = getIntent();
        if (state != null) {
            if (state.hasExtra("LoginOption")) {
                loginOption = state.getIntExtra("LoginOption", -1);
            }
        }
        // The handler must exist before startLoginByOption, which posts the delayed LINE and
        // Facebook starts on it.
        handler = new UiHandler(this);
        startLoginByOption();
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears everything still queued on handler, including a login runnable posted less
            // than 100 ms earlier, so it does not run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean isNoTitle() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base onActivityResult already calls finish for this class after every result. With
        // the isFinishing guard, the extra finish for non-OK results of requests 11101 and 110
        // does nothing further.
        if (requestCode == 11101 && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == 110 && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Several callbacks can call finish in one chain, such as a base method followed by an
        // override. Only the first call reaches the real finish.
        if (!isFinishing()) {
            super.finish();
        }
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
        finish();
    }

    @Override
    public void showErrorMessageWithRetry(int code, String msg, boolean showToast) {
        super.showErrorMessageWithRetry(code, msg, showToast);
        // Closes only when showToast is true. With code 0 that same flag already made
        // finishWithResult finish.
        if (showToast) {
            finish();
        }
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        super.showErrorMessage(code, msg);
        finish();
    }

    @Override
    protected void showFooter() {
        super.showFooter();
        finish();
    }

    @Override
    public void showCodeMessage(int code, String message) {
        super.showCodeMessage(code, message);
        finish();
    }

    private void startLoginByOption() {
        if (loginOption == 1) {
            startLineLogin();
        } else if (loginOption == 2) {
            startFacebookLogin();
        } else if (loginOption == 3) {
            startMobileLogin();
        } else {
            finish();
        }
    }

    private void startLineLogin() {
        // LINE and Facebook are started 100 ms later on handler rather than inside onCreate;
        // mobile registration starts immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QDLoginNoDisplayActivity.this.presenter.loginWithLine();
            }
        }, 100);
    }

    private void startFacebookLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QDLoginNoDisplayActivity.this.presenter.loginWithFacebook();
            }
        }, 100);
    }

    private void startMobileLogin() {
        presenter.openRegister();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Back always closes this activity and is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    public void showLoading(String text) {
        // The back-key listener is attached only when the dialog is first created. The base
        // showLoading then finds a non-null dialog and reuses it, so the listener stays for every
        // later show.
        if (loadingDialog == null) {
            loadingDialog = new ChargeLoadingDialog(this);
            DialogHelper dialogHelper = loadingDialog.getBuilder();
            if (dialogHelper != null) {
                dialogHelper.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean processed = false;
                        // Back while the dialog is showing dismisses it and closes the activity;
                        // otherwise the key is left unprocessed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (dialogHelper.isShowing()) {
                                QDLoginNoDisplayActivity.this.showPrepare();
                                finish();
                                processed = true;
                            }
                        }
                        return processed;
                    }
                });
            }
        }
        super.showLoading(text);
    }
}
