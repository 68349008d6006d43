package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shown instead of a book list the server no longer shows (results -604/-605 of the detail
 * request). Extras: "Id", "Type", "Collection" (the user still has the list in the collection) and
 * "Message" (the server's reason). A collected list can be taken out of the collection here.
 */
public class RecomBookListDetailAbnormalActivity extends BaseActivity implements View.OnClickListener {
    private long listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        listId = getIntent().getLongExtra("Id", 0L);
        String message = getIntent().getStringExtra("Message");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dpToPx(16), dpToPx(48), dpToPx(16), dpToPx(16));
        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.shudan_deleted) : message);
        layout.addView(messageView);
        if (getIntent().getBooleanExtra("Collection", false)) {
            Button uncollectButton = new Button(this);
            uncollectButton.setText(R.string.quxiaoshoucang);
            uncollectButton.setOnClickListener(this);
            layout.addView(uncollectButton);
        }
        setContentView(layout);
        setTitle(getString(R.string.shudan));
        withParams(this, new HashMap<>());
    }

    @Override
    public void onClick(View v) {
        // Type 1 takes a collected list out of the collection, as the detail page sends it.
        BookActionApi.setBookListType(this, listId, 1, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                if (response.optInt("Result", -1) == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showSection(response.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String message) {
                showSection(message);
            }
        });
    }
}
