/*
 * Shows a screen for a book given by the QDBookId extra, with one button. That button opens the
 * main group screen with MainScreen set to 1 and closes this one. The book id defaults to 0 when
 * the extra is absent, and it is only passed on as a string under qdBookId in the params given to
 * withParams.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

public class ShowLostBookActivity extends BaseActivity {
    private long bookId;
    private TextView storeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);

        setContentView(R.layout.activity_show_lostbook);

        bookId = getIntent().getLongExtra("QDBookId", 0);//书籍Id

        onNoticeClick();

        Map<String, Object> params = new HashMap<>();
        params.put("qdBookId", String.valueOf(bookId));
        withParams(this, params);
    }

    private void onNoticeClick() {
        storeButton = (TextView) findViewById(R.id.tvGotoBookStore);
        storeButton.setOnClickListener(storeClickListener);
    }

    private View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvGotoBookStore:
                    Intent intent = new Intent();
                    intent.setClass(ShowLostBookActivity.this, MainGroupActivity.class);
                    intent.putExtra("MainScreen", 1);
                    startActivity(intent);
                    // Finishing right after starting the main screen takes this screen off the
                    // back stack, so Back does not return to it.
                    finish();
                    break;
            }
        }
    };
}
