/*
 * Editor for the user's self-introduction. It receives the current text in the Introduction extra,
 * caps it at 100 characters with a live counter, and sends the trimmed text through
 * UserApi.updateIntro. A text watcher updates the save button's enabled state and color after each
 * edit. Toolbar navigation closes at once, while the back key goes through showLoadingMore, which
 * may ask whether to save. The new text goes back to the caller only in the onFailure branch of
 * the update callback, as result code 60002 with an Introduction extra.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.UserApi;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class QDModifySelfIntroActivity extends BaseActivity {
    private EditText introEdit;
    private TextView countView;
    /**
     * initialIntro and originalIntro both start as the Introduction extra; the watcher and the
     * back-key check compare the edited text against originalIntro.
     */
    private String initialIntro;
    private String originalIntro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.activity_qd_modify_selfintro);

        Intent data = getIntent();
        String intro = data.getStringExtra("Introduction");
        originalIntro = intro;
        initialIntro = intro;

        // onNoticeClick binds introEdit and the toolbar, so it must run before setKeyboardVisible
        // uses introEdit.
        onNoticeClick();
        setKeyboardVisible(true);

        withParams(this, new HashMap<>());
    }

    private void onNoticeClick() {
        introEdit = (EditText) findViewById(R.id.editSelfIntro);
        countView = (TextView) findViewById(R.id.tvNums);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyboardVisible(false);
                finish();
            }
        });

        setTitle(getString(R.string.edit_self_intro));

        // Save hides the keyboard and submits through showHeader.
        setMoreButton(getResources().getString(R.string.btn_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyboardVisible(false);
                showHeader();
                trackEvent("qd_D86", false);
            }
        });
        // Save starts disabled; the steps below may enable it again once the initial text is
        // loaded.
        moreTextView.setEnabled(false);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This branch enables save when the text differs from originalIntro and
                // originalIntro is not the tianjiagerenjianjie string, and disables it for empty
                // text. The length check below always runs afterwards, so it sets the final state.
                if (s.length() < 0 || TextUtils.equals(s, originalIntro) || TextUtils.equals(originalIntro, getString(R.string.tianjiagerenjianjie))) {
                    if (s.length() == 0) {
                        unvalidateConfirmBtn();
                    }
                } else   {
                    validateConfirmBtn();
                }

                String chars = introEdit.getText().toString();
                // Over 100 characters the count turns red and save is disabled; for example 101
                // characters shows "101/100". Up to 100 it shows a plain "n/100", and save is
                // enabled.
                if (chars.length() > 100) {
                    countView.setText(Html.fromHtml("<font color='red'>" + chars.length() + "</font>" + "/100"));
                    unvalidateConfirmBtn();
                } else {
                    countView.setText(chars.length() + "/" + "100");
                    validateConfirmBtn();
                }
            }

            private void validateConfirmBtn() {
                moreTextView.setEnabled(true);
                moreTextView.setTextColor(ContextCompat.getColor(QDModifySelfIntroActivity.this, R.color.color_3b3f47));
            }

            private void unvalidateConfirmBtn() {
                moreTextView.setEnabled(false);
                moreTextView.setTextColor(ContextCompat.getColor(QDModifySelfIntroActivity.this, R.color.color_7fd43c33));
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // The tianjiagerenjianjie string is not copied into the editor. setText fires
        // onTextChanged, so the counter and button are updated for the loaded text.
        if (originalIntro != null && !originalIntro.equals(getString(R.string.tianjiagerenjianjie))) {
            introEdit.setText(originalIntro);
            moreTextView.setEnabled(true);
        }

        // Both fields come from the same extra. A non-empty intro such as "Hi" is enabled by the
        // watcher (2 is within 100) and then disabled here until the first edit. An empty or
        // missing intro leaves save enabled.
        if (!TextUtils.isEmpty(initialIntro) && TextUtils.equals(initialIntro, originalIntro)) {
            // 签名没有变化不允许点击保存按钮
            moreTextView.setEnabled(false);
            moreTextView.setTextColor(ContextCompat.getColor(this, R.color.color_7fd43c33));
        } else {
            moreTextView.setEnabled(true);
            moreTextView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
        }
        // Puts the caret after the loaded text, or at 0 when there is none.
        introEdit.setSelection(introEdit.getText() == null ? 0 : introEdit.getText().length());
    }

    @Override
    protected void onPause() {
        setKeyboardVisible(false);
        super.onPause();
    }

    /**
     * Back-key handler. It closes at once when there is no intro, the trimmed text equals it, or
     * originalIntro equals the edit_self_intro string. Otherwise a confirm dialog offers to save
     * through showHeader or to leave without saving. The keyboard is hidden either way.
     */
    private void showLoadingMore() {
        if ((originalIntro == null) || (originalIntro.equals(introEdit.getText().toString().trim())) || originalIntro.equals(getString(R.string.edit_self_intro))) {
            finish();
        }
        else {
            DialogUtils.showConfirmDialog(QDModifySelfIntroActivity.this,
                    null, getString(R.string.is_save), getString(R.string.modify_name), getString(R.string.quxiao),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showHeader();
                        }

                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        setKeyboardVisible(false);
    }

    private void showHeader() {
        // Only trimmed text is sent, so all-whitespace input counts as empty; it shows a hint
        // toast and never calls the API.
        final String intro = introEdit.getText().toString().trim();
        if (TextUtils.isEmpty(intro)) {
            QDToast.show(QDModifySelfIntroActivity.this, getString(R.string.recom_booklist_introduce_self), 1);
        } else {
            UserApi.updateIntro(this, intro, new UserApi.UserInfoCallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    // onResult only shows the Message field from the response and keeps the screen
                    // open.
                    if (jsonObject != null) {
                        final String message = jsonObject.optString("Message");
                        QDToast.show(QDModifySelfIntroActivity.this, message, false);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // This branch toasts update_success, returns the trimmed intro with result
                    // code 60002 and closes.
                    QDToast.show(QDModifySelfIntroActivity.this, getString(R.string.update_success), 1);
                    Intent i = new Intent();
                    i.putExtra("Introduction", intro);
                    setResult(60002, i);
                    finish();

                }
            });
        }
    }

    private void setKeyboardVisible(boolean show) {
        if (show) {
            KeyboardUtil.showKeyboard(introEdit, this);
        } else {
            KeyboardUtil.hideEditTextKeyboard(introEdit, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. showLoadingMore decides whether to close, so the default
        // back handling never runs.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLoadingMore();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
