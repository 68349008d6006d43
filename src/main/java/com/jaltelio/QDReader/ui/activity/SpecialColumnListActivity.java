/*
 * Lists special columns in one of three modes picked by the intent's "type" extra. Each mode sets
 * the title, whether the more menu appears, and whether the write button and its shadow show, then
 * calls loadData. Modes 1 and 2 load only when isRefreshing() returns true; otherwise they call
 * showRewardDialog and finish. The write button opens SpecialColumnEditActivity with request code
 * 1029, and only RESULT_OK results reach the list view.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnListView;

import java.util.HashMap;

//专栏广场
public class SpecialColumnListActivity extends BaseActivity implements View.OnClickListener {
    private View shadowView;
    private SpecialColumnListView specialColumnView;
    private View writeView;
    private int columnType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_list);
        // onNoticeClick binds writeView, shadowView and specialColumnView, so it must run before
        // the mode branches below use them.
        onNoticeClick();
        columnType = getIntent().getIntExtra("type", 0);//0:广场 1:管理的 2:自己的
        // Mode 0 gets the more-menu icon and hides the write entry.
        if (columnType == 0) {
            setTitle(getString(R.string.zhuanlan_guangchang));
            setMoreIcon(R.drawable.v7_icon_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (specialColumnView != null)
                        specialColumnView.showPopupMenu(v);
                }
            });
            specialColumnView.setSpecialColumnType(0);
            writeView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            specialColumnView.loadData(true, true);

        } else if (columnType == 1) {
            // When isRefreshing() returns false, nothing is loaded, and the activity shows the
            // reward dialog and closes at once.
            if (isRefreshing()) {
                setTitle(getString(R.string.wo_chuangjian_de_zhuanlan));
                UedasUidLoader.track("qd_my_zhuanlan", false);
                specialColumnView.setSpecialColumnType(1);
                writeView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                specialColumnView.loadData(true, true);
            } else {
                showRewardDialog();
                finish();
            }
        } else if (columnType == 2) {
            if (isRefreshing()) {
                setTitle(getString(R.string.wode_zhuanlan));
                setMoreIcon(R.drawable.v7_icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (specialColumnView != null)
                            specialColumnView.showPopupMenu(v);
                    }
                });
                UedasUidLoader.track("qd_my_zhuanlan", false);
                specialColumnView.setSpecialColumnType(2);
                // Only mode 2 shows the write entry and shadow at creation.
                writeView.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                specialColumnView.loadData(true, true);
            } else {
                showRewardDialog();
                finish();
            }
        } else {
            // Any other type value loads data without setting a title or a column type, and the
            // write view keeps its layout visibility.
            specialColumnView.loadData(true, true);
        }
        withParams(this, new HashMap());
    }

    @Override
    protected void onDestroy() {
        if (specialColumnView != null)
            specialColumnView.release();
        super.onDestroy();
    }

    private void onNoticeClick() {
        writeView = findViewById(R.id.llWrite);
        shadowView = findViewById(R.id.shadow);
        specialColumnView = (SpecialColumnListView) findViewById(R.id.specialColumnView);
        writeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWrite:
                // The request code 1029 comes back through onActivityResult, which passes it on to
                // the list view.
                startActivityForResult(new Intent(this, SpecialColumnEditActivity.class), 1029);
                UedasUidLoader.track("qd_C198", false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, so the list view sees only successful
        // returns.
        if (resultCode == RESULT_OK) {
            specialColumnView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setWriteVisible(boolean isVisible) {
        // Modes 0 and 1 never show the write entry, so requests there are ignored; mode 2 and any
        // other type toggle both views together.
        if (columnType == 1 || columnType == 0)
            return;
        if (isVisible) {
            writeView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
        } else {
            writeView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports RESULT_OK to the caller before finishing.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
