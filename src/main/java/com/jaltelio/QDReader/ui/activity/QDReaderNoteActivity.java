/*
 * Shows a note editor for a passage the reader selected and hands the typed note back to the
 * caller as an activity result. onCreate reads the intent extras first and then builds the views,
 * because the header is filled from selectedText and noteText. After that it wires the listeners.
 * Every editing view sits in a list header. The list has no rows and only feeds scrolls and drags
 * to the sliding container. Saving a non-empty note finishes directly with noteContent and
 * isUpdate extras. An empty note goes through the handler, which sets the same result and
 * finishes.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDCheckBox;
import com.jaltelio.QDReader.framework.widget.customerview.VerticalSliderLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDEmojiView;

import java.util.HashMap;

import org.json.JSONObject;

public class QDReaderNoteActivity extends BaseActivity
{

	private EditText editText;
	private QDEmojiView emojiView;
	private TextView saveButton;
	private TextView selectedTextView;
	private ImageButton closeButton;
	private ImageView faceButton;
	private ListView listView;
	private NoteListAdapter noteAdapter;

	private VerticalSliderLayout sliderLayout;
	private QDCheckBox publicCheckBox;
	private InputMethodManager inputMethodManager;
	private String selectedText;
	private String noteText;
	private String noteContent;
	private long bookId;
	private long chapterId;
	/**
	 * True only when the caller passed a non-empty noteStr; it is returned unchanged as the
	 * isUpdate extra.
	 */
	private boolean isUpdate;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the window pans rather than resizes when the keyboard opens
		// over the note field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_read_note);
		// Must run before showLoadingMore, which reads selectedText and noteText to fill the
		// header.
		onNoticeClick();
		showLoadingMore();
		withParams(this, new HashMap<>());
	}

	@Override
	protected boolean isStatusBarEnabled()
	{
		return false;
	}

	@Override
	protected boolean isSwipeBackEnabled()
	{
		return false;
	}

	private void onNoticeClick()
	{
		// Missing extras leave these null; later checks use TextUtils.isEmpty, so null and empty
		// behave the same.
		selectedText = getIntent().getStringExtra("selectStr");
		noteText = getIntent().getStringExtra("noteStr");
		if (!TextUtils.isEmpty(noteText))
			isUpdate = true;
		// Both ids default to 0 when the caller omits chapterId or qdbookId.
		chapterId = getIntent().getLongExtra("chapterId", 0);
		bookId = getIntent().getLongExtra("qdbookId",0);
	}

	private void showLoadingMore()
	{
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) findViewById(R.id.mainScrollView);
		// The editor views are looked up from headerView, not from the activity layout, because
		// they live in this header.
		RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.text_read_note_head, null);
		listView.addHeaderView(headerView);

		// The adapter reports zero rows, so the list shows only the header and exists to scroll it
		// and pass gestures to the slider.
		noteAdapter = new NoteListAdapter();
		listView.setAdapter(noteAdapter);
        selectedTextView = (TextView) headerView.findViewById(R.id.text_selected_str);
		if (!TextUtils.isEmpty(selectedText))
			selectedTextView.setText(selectedText);
		closeButton = (ImageButton) headerView.findViewById(R.id.btn_close);
		editText = (EditText) headerView.findViewById(R.id.edit_note);
		// The field and the emoji view get the same 1000-character cap, matching the length check
		// in the save handler.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
		emojiView = (QDEmojiView) headerView.findViewById(R.id.emoji_view);
		emojiView.bindEditText(editText);
		emojiView.setMaxLength(1000);
		if (!TextUtils.isEmpty(noteText))
			emojiView.setEditText(noteText);
		faceButton = (ImageView) headerView.findViewById(R.id.btn_face);
		// The tag records which icon is showing; the face button handler compares it to decide
		// between opening the emoji panel and going back to the keyboard.
		faceButton.setTag(R.drawable.v5_big_smilingface);

		publicCheckBox = (QDCheckBox) headerView.findViewById(R.id.checker_public_note);
		// A stored "0", which is also the default, means public, so the box starts checked; the
		// checkbox listener writes the same mapping back.
		if (QDConfig.getInstance().GetSetting("SettingNotePublic", "0").equals("0"))
		{
			publicCheckBox.setCheck(true);
		} else
			publicCheckBox.setCheck(false);
		saveButton = (TextView) findViewById(R.id.btn_save);

		sliderLayout = (VerticalSliderLayout) findViewById(R.id.content_layout);
		// Dragging the sheet down near the bottom closes the editor, just like the close button.
		sliderLayout.setCallBack(new VerticalSliderLayout.SlideCallback()
		{

			@Override
			public void onNearBottom()
			{
				finish();
			}
		});
		showHeader();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showHeader()
	{

		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});


		faceButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// Any use of the face button first opens the sheet fully so the editor is visible.
				if (!sliderLayout.isFullyOpen())
				{
					sliderLayout.slideTo(1);
				}

				editText.requestFocus();

				// With the smiling-face tag, the keyboard is hidden, the emoji panel is shown and
				// the icon and tag switch to the keyboard; the keyboard tag reverses this.
				if ((Integer) faceButton.getTag() == R.drawable.v5_big_smilingface)
				{
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					faceButton.setImageResource(R.drawable.v5_big_keyboard);
					faceButton.setTag(R.drawable.v5_big_keyboard);

					emojiView.setVisibility(View.VISIBLE);
					// The cursor goes to the end of the text unless the user has already touched
					// the field and placed it.
					if (!emojiView.getEditTouched()) {

						editText.setSelection(editText.getText().length());

					}

				} else if ((Integer) faceButton.getTag() == R.drawable.v5_big_keyboard)
				{
					faceButton.setImageResource(R.drawable.v5_big_smilingface);
					faceButton.setTag(R.drawable.v5_big_smilingface);
					// Brings the keyboard back, since it was hidden when the emoji panel opened.
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					emojiView.setVisibility(View.GONE);
				}


			}
		});

		publicCheckBox.setOnCheckedChangeListener(new QDCheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(QDCheckBox checkBox, boolean isChecked)
			{
				QDConfig.getInstance().SetSetting("SettingNotePublic", isChecked ? "0" : "1");
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stops parent views, including the slider, from taking over this touch so the
				// field can handle it.
				v.getParent().requestDisallowInterceptTouchEvent(true);

				if (!sliderLayout.isFullyOpen())
				{
					sliderLayout.slideTo(1);
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);


				// Marks the field as touched so a later emoji open leaves the cursor where the
				// user put it.
				emojiView.setEditTouched(true);
				emojiView.setVisibility(View.GONE);
				faceButton.setImageResource(R.drawable.v5_big_smilingface);
				faceButton.setTag(R.drawable.v5_big_smilingface);

				// Returning false lets the EditText process the touch normally.
				return false;
			}
		});

		saveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Fast repeat taps are ignored.
				if (!ClickUtil.isFastClick())
				{
					// A public note needs the network; with none, a toast shows ErrorCode's
					// message for -10004 and nothing is saved.
					if (publicCheckBox.isChecked())
					{
						if (!NetworkUtil.isNetworkAvailable())
						{
                             QDToast.show(QDReaderNoteActivity.this,ErrorCode.getResultMessage(-10004),false, ToastUtil.getTag(QDReaderNoteActivity.this));
							return;
						}

						// When isRefreshing() is false, the reward dialog is shown instead and the
						// save stops, so the user has to tap save again.
						if (!isRefreshing())
						{
							showRewardDialog();
							return;
						}
					}

					noteContent = editText.getText().toString();
					// Empty note: noteContent becomes "" and message 401 is posted; its obj is
					// null, so the handler skips the toast and finishes with the empty content.
					if (noteContent.length() <= 0)
					{
						noteContent = "";
						handler.sendEmptyMessage(401);

					} else if (noteContent.length() > 1000)
					{
						QDToast.show(QDReaderNoteActivity.this,R.string.biji_neirong_zishu_chaoxianzhi,0, ToastUtil.getTag(QDReaderNoteActivity.this));
					} else
					{
						saveButton.setText(getString(R.string.baocun));

						Intent intent = new Intent();
						intent.putExtra("noteContent", noteContent);
						intent.putExtra("isUpdate", isUpdate);
						// The caller reads the note from noteContent and isUpdate with RESULT_OK.
						setResult(RESULT_OK, intent);

						finish();
					}

				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change of scroll state opens the sheet fully.
				if (!sliderLayout.isFullyOpen())
				{
					sliderLayout.slideTo(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Gestures reach the slider only while the first list position is visible;
				// returning false keeps normal list handling.
				if (listView.getFirstVisiblePosition() == 0)
				{
					sliderLayout.onGestureTouch(event);
				}
				return false;
			}
		});
	}



	@Override
	public void finish()
	{
		super.finish();

		// Runs after super.finish: it hides the keyboard and plays the downward exit animation.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		overridePendingTransition(R.anim.activity_down_gone, R.anim.activity_down_visible);
	}

	private class NoteListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			switch (msg.what)
			{
				// Codes 720 and 401 share one path: show the Message field of a JSONObject in obj
				// when there is one, then set the result and finish.
				case 720 :
                case 401 :
                    if (msg.obj != null)
						QDToast.show(getApplicationContext(),((JSONObject)msg.obj).optString("Message"),1,ToastUtil.getTag(QDReaderNoteActivity.this));
					saveButton.setText(getString(R.string.baocun));

					Intent intent = new Intent();
					intent.putExtra("noteContent", noteContent);
					intent.putExtra("isUpdate", isUpdate);
					setResult(RESULT_OK, intent);

					finish();
                    break;

			}

			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

}
