package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.DialogUtils;

/**
 * Demo screen for the dialog: the button opens the app's two-button confirm dialog.
 */
public class QDComponentDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        Button button = new Button(this);
        button.setText("弹窗");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(QDComponentDialogActivity.this, "标题", "内容",
                        getString(R.string.queding), getString(R.string.quxiao), null, null);
            }
        });
        setContentView(button);
        setTitle("弹窗");
    }
}
