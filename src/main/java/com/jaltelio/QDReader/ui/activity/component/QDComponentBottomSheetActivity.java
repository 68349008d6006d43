package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.ui.activity.BaseActivity;

/**
 * Demo screen for the half-screen layer: the button opens a bottom sheet with a few rows.
 */
public class QDComponentBottomSheetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        Button button = new Button(this);
        button.setText("半弹层");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });
        setContentView(button);
        setTitle("半弹层");
    }

    private void showBottomSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (String title : new String[]{"选项一", "选项二", "取消"}) {
            TextView row = new TextView(this);
            row.setText(title);
            row.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            rows.addView(row);
        }
        dialog.setContentView(rows);
        dialog.show();
    }
}
