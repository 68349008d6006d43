/*
 * Reads the book id, name and type from the intent, opens the book comments screen through
 * ActivityLauncher and finishes at once. Missing extras default to 0, null and the text book type.
 * Any exception is logged, and the activity finishes in that path too.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.util.ActivityLauncher;

/**
 * 作品互动入口
 *
 */
public class InteractionActivity extends Activity {

	private long bookId;
	private String bookName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		openBook();
	}

	
	private void openBook() {
		try{
			Intent intent = getIntent();

			bookId = intent.getLongExtra("qdbookid", 0);
			bookName = intent.getStringExtra("qdbookname");
			int bookType = intent.getIntExtra("bookType", QDBookType.TEXT.getValue());

			ActivityLauncher.openBookComments(InteractionActivity.this, bookId, bookName, bookType, 1, false);

			finish();

		} catch (Exception e) {
			Logger.exception(e);
			
			finish();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
