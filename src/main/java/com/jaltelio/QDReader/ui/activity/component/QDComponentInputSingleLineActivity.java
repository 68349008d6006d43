/*
 * A demo screen for the single-line input layout: it sets the toolbar and titles, then looks up
 * the layout's text field. Nothing else reads the field here.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.widget.EditText;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.HashMap;

public class QDComponentInputSingleLineActivity extends BaseActivity{

	private EditText editText;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarEnabled(true);
		setContentView(R.layout.activity_component_input_single_line);

		setTitle("单行输入框");
		setSubTitle("SingleLineInput");

		// Only looks up editText, so it must run after setContentView, or the lookup finds no
		// view.
		onNoticeClick();
		withParams(QDComponentInputSingleLineActivity.this, new HashMap());
	}

	private void onNoticeClick() {
		editText = (EditText) findViewById(R.id.edittext);
	}
}
