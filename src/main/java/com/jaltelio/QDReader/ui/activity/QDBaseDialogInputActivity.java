/*
 * Base class for a text-entry dialog that is pinned to the bottom of the screen. It shows a length
 * counter, enables a submit button only within set bounds, and switches between the soft keyboard
 * and an emoji panel. onCreate anchors the window, inflates the layout and calls onNoticeClick and
 * then initDialog. initDialog sets the length bounds before showHeader wires the views, so the
 * counter shows the right maximum. Text changes drive the counter and the submit state through
 * onTextChanged. The emoji icon's tag records whether the panel is open, and showEmojiPanel,
 * hideEmojiPanel and toggleEmojiPanel all use it. finish plays a slide-out animation before the
 * real finish. Subclasses supply onSubmit and may override confirmDiscard.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDEmojiView;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.util.HashMap;

/**
 * Acts as its own text watcher, click listener and touch listener for the dialog's views, so all
 * input events go through the methods below.
 */
public abstract class QDBaseDialogInputActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {
    protected InputMethodManager inputMethodManager;
    protected Animation enterAnimation;
    protected ImageView backView;
    protected TextView titleView;
    protected TextView submitView;
    protected MessageTextView replyView;
    protected EditText editText;
    protected QDEmojiView emojiView;
    protected ImageView emojiIcon;
    protected TextView lengthView;
    /**
     * Inclusive length bounds for enabling submit. showLoadingMore sets them before showHeader
     * reads maxLength.
     */
    protected int minLength;
    protected int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparent(true);
        Window window = getWindow();
        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        // Dialog sits at the bottom and spans the full width
        wmLayoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        setContentView(R.layout.activity_input_dialogmode);

        boolean refreshing = isRefreshing();
        if (!refreshing) {
            showRewardDialog();
            finish();
        }
        onNoticeClick();
        initDialog();
        // The slide-up enter animation on layoutContent runs only when notifyLanguageChanged (true
        // by default) and isRefreshing both return true.
        if (notifyLanguageChanged() && refreshing) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_enter);
            findViewById(R.id.layoutContent).startAnimation(anim);
        }
        final HashMap<String, Object> params = new HashMap<>();
        withParams(this, params);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean notifyLanguageChanged() {
        return true;
    }

    protected boolean showPrepare() {
        return true;
    }

    protected void onNoticeClick() {
    }

    @Override
    public void finish() {
        // With showPrepare true (the default), the exit animation hides the keyboard when it
        // starts and finishes the activity when it ends. overridePendingTransition(0, 0)
        // suppresses the default window transition so the two don't overlap. If loading or
        // starting the animation throws, the activity finishes at once instead.
        if (showPrepare()) {
            try {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_exit);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        KeyboardUtil.hideEditTextKeyboard(editText, QDBaseDialogInputActivity.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        QDBaseDialogInputActivity.super.finish();
                        QDBaseDialogInputActivity.this.overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                findViewById(R.id.layoutContent).startAnimation(anim);
            } catch (Exception e) {
                Logger.exception(e);
                super.finish();
                overridePendingTransition(0, 0);
            }
        } else {
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The order matters: showLoadingMore must set maxLength before showHeader formats the counter,
     * otherwise the counter would read "0/0".
     */
    protected void initDialog() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        showLoadingMore();
        showHeader();
    }

    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
    protected void showHeader() {
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.reader_menu_bottom_enter);
        backView = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title_info);
        submitView = (TextView) findViewById(R.id.submitBtn);
        replyView = (MessageTextView) findViewById(R.id.tvReplyContent);
        replyView.setMaxLines(2);
        editText = (EditText) findViewById(R.id.edittext);
        emojiIcon = (ImageView) findViewById(R.id.emoji_icon);
        emojiView = (QDEmojiView) findViewById(R.id.emoji_view);
        lengthView = (TextView) findViewById(R.id.tvLength);

        // With the default bounds this shows "0/20".
        lengthView.setText(String.format("%1$d/%2$d", 0, maxLength));

        emojiView.bindEditText(editText);
        emojiView.setBackgroundColor(ContextCompat.getColor(this, R.color.f6f6f6));

        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Submit starts disabled because empty text is below minLength.
        setSubmitEnabled(false);
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(this);
        emojiIcon.setOnClickListener(this);
    }

    /**
     * Defaults are 5 to 20 characters. Subclasses override this to change the bounds.
     */
    protected void showLoadingMore() {
        minLength = 5;
        maxLength = 20;
    }

    protected void showEmojiPanel() {
        // The panel appears after a 100 ms delay. By then toggleEmojiPanel has already asked the
        // keyboard to hide.
        emojiView.postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiView.startAnimation(enterAnimation);
                emojiView.setVisibility(View.VISIBLE);
                // A non-null tag marks the emoji panel as shown
                emojiIcon.setTag(R.id.emoji_view);
                emojiIcon.setImageResource(R.drawable.v7_ic_jianpan_huise);
            }
        }, 100);
    }

    /**
     * Clearing the tag makes the next icon click open the panel again.
     */
    protected void hideEmojiPanel() {
        emojiView.setVisibility(View.GONE);
        emojiIcon.setTag(null);
        emojiIcon.setImageResource(R.drawable.v7_ic_biaoqing_huise_24dp);
    }

    protected void confirmDiscard() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With bounds 5..20: length 3 disables submit and shows "3/20"; length 25 disables submit
        // and shows "25" in red through Html.fromHtml; length 12 enables submit. A null sequence
        // counts as length 0.
        int len = s == null ? 0 : s.length();
        if (len < minLength) {
            setSubmitEnabled(false);
            lengthView.setText(String.format("%1$d/%2$d", len, maxLength));
        } else if (len > maxLength) {
            setSubmitEnabled(false);
            lengthView.setText(Html.fromHtml(String.format("<font color='#ed424b'>%1$d</font>/%2$d", len, maxLength)));
        } else {
            setSubmitEnabled(true);
            lengthView.setText(String.format("%1$d/%2$d", len, maxLength));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // The back button goes through initRiskHandler, so typed text is not dropped silently.
        switch (v.getId()) {
            case R.id.back:
                initRiskHandler();
                break;
            case R.id.submitBtn:
                onSubmit();
                break;
            case R.id.emoji_icon:
                toggleEmojiPanel(v.getTag());
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting a finger on the edit text closes the emoji panel and stops the parent from
        // intercepting the gesture. Returning false lets the EditText still handle the touch for
        // cursor placement and the keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            emojiView.setEditTouched(true);
            hideEmojiPanel();
        }
        return false;
    }

    /**
     * Empty text closes the dialog at once. Non-empty text calls confirmDiscard, which does
     * nothing here, so a subclass must override it for back to close the dialog in that case.
     */
    protected void initRiskHandler() {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            confirmDiscard();
        } else {
            finish();
        }
    }

    /**
     * A null tag means the panel is hidden, so this hides the keyboard and shows the panel.
     * Otherwise it refocuses the edit text, shows the keyboard and hides the panel.
     */
    protected void toggleEmojiPanel(Object tag) {
        if (tag == null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            showEmojiPanel();
        } else {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
            hideEmojiPanel();
        }
    }

    @Override
    protected void showSection(String message) {
        // Blank messages produce no toast.
        if (!FormatUtils.isBlank(message)) {
            QDToast.show(this, message, Toast.LENGTH_LONG);
        }
    }

    protected void setSubmitEnabled(boolean enabled) {
        submitView.setEnabled(enabled);
        // A disabled submit button is drawn at half opacity.
        submitView.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Called when the submit button is clicked. The button is enabled only when the text length is
     * within minLength..maxLength.
     */
    protected abstract void onSubmit();
}
