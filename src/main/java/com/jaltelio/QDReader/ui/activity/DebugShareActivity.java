/*
 * Debug screen whose handlers build a ShareItem with ShareType 5 and open ShareMoreDialog with the
 * share grid shown. The item comes from the text field, used as a title or as a link, or from a
 * fixed image URL. A fourth handler sends a test message through MyFirebaseMessagingService. Each
 * handler takes a View parameter, the signature Android requires for onClick handlers declared in
 * layout XML.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v7.app.QDFontEditText;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.firebase.MyFirebaseMessagingService;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;

import java.util.HashMap;

public class DebugShareActivity extends BaseActivity {

    private QDFontEditText inputEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_debug_share);
        setTitle("分享（Debug）");


        inputEditText = findViewById(R.id.editText);
        withParams(this, new HashMap<>());
    }

    public void shareText(View view) {
        // The input is trimmed first, so text made only of whitespace counts as empty and shows a
        // toast instead of sharing.
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            QDToast.show(this, "不能为空", 1);
        } else {
            ShareItem shareItem = new ShareItem();
            shareItem.ShareType = 5;
            shareItem.Title = text;
            // The text becomes the Title; Description and Url are set to empty strings.
            shareItem.Description = "";
            shareItem.Url = "";
            new ShareMoreDialog(this, shareItem, false).setShowShareGrid(true).show();
        }
    }

    public void shareLink(View view) {
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            QDToast.show(this, "不能为空", 1);
        } else if (!text.startsWith("http")) {
            QDToast.show(this, "必须是链接", 1);
        } else {
            ShareItem shareItem = new ShareItem();
            shareItem.ShareType = 5;
            shareItem.Url = text;
            new ShareMoreDialog(this, shareItem, false).setShowShareGrid(true).show();
        }
    }

    public void shareImage(View view) {
        ShareItem shareItem = new ShareItem();
        shareItem.ShareType = 5;
        // Image sharing ignores the text field.
        shareItem.ImageUrl = "https://www.baidu.com/img/bd_logo1.png";
        new ShareMoreDialog(this, shareItem, false).setShowShareGrid(true).show();
    }

    public void testUpdateBook(View view) {
        MyFirebaseMessagingService.sendTestMessage(this);
    }
}
