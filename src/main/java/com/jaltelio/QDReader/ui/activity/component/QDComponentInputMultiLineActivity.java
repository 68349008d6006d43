/*
 * A demo of a multi-line comment box with a length counter, an emoji panel and a switchable
 * preview area. showHeader looks up the views and showFooter attaches the listeners, so showHeader
 * must run first. The text watcher enables submit only for lengths from 5 to 150 inclusive. The
 * emoji icon's tag holds the input mode: null means keyboard mode, and non-null means the emoji
 * panel is showing. Clicking the icon toggles between the two modes, and lifting a finger on the
 * text field returns to keyboard mode. The radio group chooses whether a quote preview, the
 * flowers layout or neither is shown.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.QDEmojiView;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;

import java.util.HashMap;

public class QDComponentInputMultiLineActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private ImageView backButton;
	private TextView titleInfo;
	private TextView submitButton;
	private RelativeLayout topLayout;
	private MessageTextView replyContent;
	private EditText editText;
	private TextView lengthText;
	private ImageView emojiIcon;
	private LinearLayout contentLayout;
	private LinearLayout emojiLayout;
	private QDEmojiView emojiView;

	private LinearLayout flowersLayout;

	/**
	 * Fetched in onCreate and used only by toggleEmojiPanel to hide or show the soft keyboard for
	 * editText.
	 */
	protected InputMethodManager inputMethodManager;

	private QDFlowRadioGroup radioGroup;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private RadioButton radioButton5;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarEnabled(true);
		setContentView(R.layout.activity_component_input_multi_line);

		setTitle("多行输入框");
		setSubTitle("Multi-InputLine");

		this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// showFooter registers listeners on radioGroup, editText and emojiIcon, which stay null
		// until showHeader has found them.
		showHeader();
		showFooter();

		withParams(QDComponentInputMultiLineActivity.this, new HashMap());
	}

	private void showHeader() {
		backButton = (ImageView) findViewById(R.id.back);
		titleInfo = (TextView) findViewById(R.id.title_info);
		submitButton = (TextView) findViewById(R.id.submitBtn);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// The layout's own top bar is hidden here, and the toolbar enabled in onCreate shows the
		// titles instead.
		topLayout.setVisibility(View.GONE);

		replyContent = (MessageTextView) findViewById(R.id.tvReplyContent);

		editText = (EditText) findViewById(R.id.edittext);
		emojiIcon = (ImageView) findViewById(R.id.emoji_icon);

		flowersLayout = (LinearLayout) findViewById(R.id.flowers);

		lengthText = (TextView) findViewById(R.id.tvLength);

		emojiLayout = (LinearLayout) findViewById(R.id.emoji);
		emojiView = (QDEmojiView) findViewById(R.id.emoji_view);
		emojiView.bindEditText(editText);
		emojiView.setBackgroundColor(ContextCompat.getColor(this, R.color.f6f6f6));

		contentLayout = (LinearLayout) findViewById(R.id.layoutContent);

		radioButton0 = (RadioButton) findViewById(R.id.rb0);
		radioButton1 = (RadioButton) findViewById(R.id.rb1);
		radioButton2 = (RadioButton) findViewById(R.id.rb2);
		radioButton3 = (RadioButton) findViewById(R.id.rb3);
		radioButton4 = (RadioButton) findViewById(R.id.rb4);
		radioButton5 = (RadioButton) findViewById(R.id.rb5);
		radioGroup = (QDFlowRadioGroup) findViewById(R.id.radio_group);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showFooter() {
		radioGroup.setOnCheckedChangeListener(this);

		editText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A null sequence counts as length 0, which falls into the too-short branch.
				int length = s == null ? 0 : s.length();
				// Examples: 3 characters disables submit and shows "3/150"; 150 enables it and
				// shows "150/150"; 151 disables it and shows the count inside a font colour tag.
				if (length < 5) {
					setSubmitEnabled(false);
					lengthText.setText(String.format("%1$d/%2$d", length, 150));
				} else if (length > 150) {
					setSubmitEnabled(false);
					// Html.fromHtml turns the font tag into a colour span, so only the number is
					// tinted and "/150" keeps the normal colour.
					lengthText.setText(Html.fromHtml(String.format("<font color='#ed424b'>%1$d</font>/%2$d", length, 150)));
				} else {
					setSubmitEnabled(true);
					lengthText.setText(String.format("%1$d/%2$d", length, 150));
				}
			}

			@Override public void afterTextChanged(Editable editable) {

			}
		});

		// On finger lift, the parent is stopped from intercepting the rest of the gesture,
		// emojiView is marked as touched, and the screen switches to keyboard mode. Returning
		// false lets the EditText still handle the touch itself, such as placing the cursor.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override public boolean onTouch(View p_v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					p_v.getParent().requestDisallowInterceptTouchEvent(true);
					emojiView.setEditTouched(true);
					showLoadingMore();
				}
				return false;
			}
		});

		emojiIcon.setOnClickListener(this);
	}

	/**
	 * A disabled button is drawn at half opacity, and an enabled one at full opacity.
	 */
	protected void setSubmitEnabled(boolean enabled) {
		this.submitButton.setEnabled(enabled);

		float alpha = enabled ? 1.0f : 0.5f;
		this.submitButton.setAlpha(alpha);
	}

	/**
	 * The tag tells the current mode. When it is null (keyboard mode), the keyboard is hidden and
	 * the panel is opened. When it is non-null (panel mode), editText gets focus, the keyboard is
	 * shown and the panel is hidden.
	 */
	protected void toggleEmojiPanel(Object tag) {
		if (tag == null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
			onNoticeClick();
		} else {
			this.editText.requestFocus();
			this.inputMethodManager.showSoftInput(editText, 0);
			showLoadingMore();
		}
	}

	protected void onNoticeClick() {
		// The panel is shown 100 ms after the keyboard hide request, not in the same call.
		emojiView.postDelayed(new Runnable() {
			@Override public void run() {
				emojiView.startAnimation(
						AnimationUtils.loadAnimation(QDComponentInputMultiLineActivity.this, R.anim.reader_menu_bottom_enter));
				emojiView.setVisibility(View.VISIBLE);
				// Any non-null tag marks panel mode, and the emoji_view id serves as that marker.
				// The icon also swaps to the other drawable.
				emojiIcon.setTag(R.id.emoji_view);
				emojiIcon.setImageResource(R.drawable.v7_ic_jianpan_huise);
			}
		}, 100);
	}

	protected void showLoadingMore() {
		emojiView.setVisibility(View.GONE);
		// A null tag marks keyboard mode, so the next icon click opens the panel again.
		emojiIcon.setTag(null);
		emojiIcon.setImageResource(R.drawable.v7_ic_biaoqing_huise_24dp);
	}

	@Override public void  onClick(View v) {
		// Only emojiIcon registers this activity as its click listener, so it is the only case
		// handled.
		switch (v.getId()) {
			case R.id.emoji_icon:
				toggleEmojiPanel(v.getTag());
				break;
		}
	}

	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each id selects one preview state. An id not listed leaves the current preview
		// unchanged.
		switch (group.getCheckedRadioButtonId()) {
			case R.id.rb1:
				showShortQuote();
				break;
			case R.id.rb2:
				showMediumQuote();
				break;
			case R.id.rb3:
				showQuoteText();
				break;
			case R.id.rb4:
				showLongQuote();
				break;
			case R.id.rb5:
				showFlowers();
				break;
			case R.id.rb0:
				showNoQuote();
				break;
			default:
				break;
		}
	}

	/**
	 * The quote is set to GONE, so it takes no space, while flowersLayout is INVISIBLE and still
	 * keeps its space.
	 */
	private void showNoQuote() {
		replyContent.setVisibility(View.GONE);
		flowersLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * All four quote states make replyContent visible, limit it to two lines and end any overflow
	 * with an ellipsis. They differ only in the text. This one builds a bold name prefix followed
	 * by the body through Html.fromHtml.
	 */
	private void showShortQuote() {
		replyContent.setVisibility(View.VISIBLE);
		replyContent.setMaxLines(2);
		replyContent.setEllipsize(TextUtils.TruncateAt.END);

		SpannableString spannableString = new SpannableString(Html.fromHtml(String.format("<b>%1$s：</b>%2$s", "示例用户","在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭。")));
		replyContent.setText(spannableString);
		flowersLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The same bold-prefix format is used with the body repeated twice, and the two-line limit can
	 * cut it with an ellipsis.
	 */
	private void showMediumQuote() {
		replyContent.setVisibility(View.VISIBLE);
		replyContent.setMaxLines(2);
		replyContent.setEllipsize(TextUtils.TruncateAt.END);

		SpannableString spannableString = new SpannableString(Html.fromHtml(String.format("<b>%1$s：</b>%2$s", "示例用户","在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭。在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭。")));
		replyContent.setText(spannableString);
		flowersLayout.setVisibility(View.INVISIBLE);
	}

	private void showQuoteText() {
		replyContent.setVisibility(View.VISIBLE);
		replyContent.setMaxLines(2);
		replyContent.setEllipsize(TextUtils.TruncateAt.END);

		// Plain text with no HTML, so no span is applied.
		replyContent.setText("“在破败中崛起，在寂灭中复苏。”");
		flowersLayout.setVisibility(View.INVISIBLE);
	}

	private void showLongQuote() {
		replyContent.setVisibility(View.VISIBLE);
		replyContent.setMaxLines(2);
		replyContent.setEllipsize(TextUtils.TruncateAt.END);

		replyContent.setText("“在破败中崛起，在寂灭中复苏。沧海成尘，雷电枯竭，那一缕幽雾又一次临近大地，世间的枷锁被打开了，一个全新的世界就…”");
		flowersLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The only state that shows the flowers layout. The quote is removed entirely.
	 */
	private void showFlowers() {
		replyContent.setVisibility(View.GONE);
		flowersLayout.setVisibility(View.VISIBLE);
	}
}
