package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;

import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

/**
 * Demo screen for the empty page: a list that shows its empty state.
 */
public class QDComponentEmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        QDRefreshLayout refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle("空页面");
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setEmptyData(true);
    }
}
