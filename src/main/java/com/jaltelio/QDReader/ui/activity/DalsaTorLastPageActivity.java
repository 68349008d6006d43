/*
 * Shows the end page after a comic's last section, with text for a completed or an ongoing comic.
 * start picks the slide-in animation from the read mode, and finish plays the matching slide-out,
 * so both directions stay paired.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

public class DalsaTorLastPageActivity extends BaseActivity {

    private long comicId;
    private int comicStatus;
    private int readMode;

    private TextView statusView;

    public static void start(Activity context, long comicId, int status, int readMode) {
        Intent intent = new Intent(context, DalsaTorLastPageActivity.class);
        intent.putExtra("comicId", comicId);
        intent.putExtra("comicStatus", status);
        intent.putExtra("comicReadMode", readMode);
        context.startActivity(intent);
        // Read mode 1 slides in from the right; any other mode slides up.
        context.overridePendingTransition(readMode == 1 ? R.anim.slide_in_right : R.anim.slide_in_up , R.anim.fake_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_last_page);

        comicId = getIntent().getLongExtra("comicId", 0L);
        comicStatus = getIntent().getIntExtra("comicStatus", 0);
        readMode = getIntent().getIntExtra("comicReadMode", 0);

        statusView = (TextView) findViewById(R.id.tvComicStatus);

        // Status 2 shows the wanben text; every other value shows weiwandaixu.
        if (comicStatus == 2) {
            statusView.setText(getString(R.string.wanben));
        } else {
            statusView.setText(getString(R.string.weiwandaixu));
        }

        Map<String, Object> additionalInfo = new HashMap<>();
        additionalInfo.put("comicId", String.valueOf(comicId));
        withParams(this, additionalInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit slide mirrors the entry chosen in start: mode 1 slides right, any other mode
        // slides to the bottom.
        overridePendingTransition(R.anim.fake_anim, readMode == 1 ? R.anim.slide_out_right : R.anim.slide_out_bottom);
    }
}
