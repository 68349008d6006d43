package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import org.json.JSONObject;

/**
 * Asks whether to delete the book list named in the "listName" extra and deletes list "listId" on
 * the server. On success the screen returns RESULT_OK with the server's "Message"; a cancel or a
 * failure returns nothing.
 */
public class RecomBookListDeleteActivity extends BaseActivity {
    private long listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listId = getIntent().getLongExtra("listId", -1L);
        String listName = getIntent().getStringExtra("listName");
        DialogUtils.showConfirmDialogWithCancel(this, listName == null ? "" : listName, "",
                getString(R.string.recombooklist_delete_text), getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteList();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    private void deleteList() {
        BookActionApi.postBookListById(this, listId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String message, int subCode) {
                Intent data = new Intent();
                data.putExtra("Message", message);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(QDHttpResp resp, String errorMessage) {
                showSection(errorMessage);
                finish();
            }
        });
    }
}
