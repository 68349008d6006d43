/*
 * Hosts a book-list screen with the toolbar enabled and the R.string.main_shudan_action title; its
 * content comes from the activity_recom_booklist_action layout.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;

import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

public class QDRecomBookListActionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_recom_booklist_action);
        setTitle(getString(R.string.main_shudan_action));
        withParams(this, new HashMap<>());
    }
}
