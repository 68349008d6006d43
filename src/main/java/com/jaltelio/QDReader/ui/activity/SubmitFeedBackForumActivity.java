package com.jaltelio.QDReader.ui.activity;

import android.content.ContentValues;

/**
 * A post into an existing feedback thread: the thread's id comes as the extra "rid" (see
 * FeedBackListAdapter) and is sent with the post.
 */
public class SubmitFeedBackForumActivity extends SubmitFeedBackActivity {
    @Override
    protected void addThreadFields(ContentValues values) {
        values.put("rid", getIntent().getIntExtra("rid", 0));
    }
}
