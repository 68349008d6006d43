/*
 * Dialog-style input screen that adds one tag to a role of a book. launch puts the book id, role
 * id and maximum tag length into the intent, and the overridden base-class hooks read those
 * extras, set the allowed length range and label the dialog. onSubmit sends the typed text through
 * RoleTagApi.addRoleTag. AddTagListener locks the input while the request runs; on Result 0 it
 * sets RESULT_OK and finishes, and otherwise it unlocks the input and shows the server's message.
 * Pressing back with unsent text opens a discard confirmation.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import android.view.View;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BookRoleAddTagActivity extends QDBaseDialogInputActivity
{
    private long bookId;
    private long roleId;
    private int roleTagLength;
    private String tagText;

    /**
     * The context is cast to BaseActivity on both paths (for overridePendingTransition), so it
     * must be a BaseActivity even when requestCode is 0 or below.
     */
    public static void launch(Context context, int requestCode, long bookId, long roleId, int roleTagLength)
    {
        Intent intent = new Intent(context, BookRoleAddTagActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("ROLE_ID", roleId);
        intent.putExtra("ROLE_TAG_LENGTH", roleTagLength);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only a positive requestCode starts the screen for a result, so only then does the caller
        // get the RESULT_OK set after a successful add.
        if (requestCode > 0)
        {
            ((BaseActivity)context).startActivityForResult(intent, requestCode);
        }
        else
        {
            context.startActivity(intent);
        }
        ((BaseActivity)context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap());
    }

    @Override
    protected void onNoticeClick()
    {
        super.onNoticeClick();
        Intent intent = getIntent();
        if (intent != null)
        {
            // Missing extras default to 0, which passes the check below; only negative ids, or the
            // -1 set for a null intent, close the screen.
            bookId = intent.getLongExtra("BOOK_ID", 0L);
            roleId = intent.getLongExtra("ROLE_ID", 0L);
            roleTagLength = intent.getIntExtra("ROLE_TAG_LENGTH", 0);
        }
        else
        {
            bookId = -1L;
        }
        if (bookId < 0L || roleId < 0L)
        {
            finish();
        }
    }

    @Override
    protected void showLoadingMore()
    {
        minLength = 1;
        // If the ROLE_TAG_LENGTH extra is missing, roleTagLength is 0, which becomes the maximum
        // here.
        maxLength = roleTagLength;
    }

    @Override
    protected void showHeader()
    {
        super.showHeader();
        titleView.setText(getString(R.string.tianjiabiaoqian));
        editText.setHint(getString(R.string.add_tag_hint));
        emojiIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onSubmit()
    {
        // The text is sent exactly as typed, without trimming.
        tagText = editText.getText().toString();
        RoleTagApi.addRoleTag(this, roleId, tagText, new AddTagListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With unsent text the back key asks for confirmation, except under the monkey test
        // tool.
        if (!ActivityManager.isUserAMonkey() && keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(editText.getText().toString()))
        {
            confirmDiscard();
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void confirmDiscard()
    {
        // Only the exit button has a listener, which clears the text and finishes; the cancel
        // button just closes the dialog.
        DialogUtils.showConfirmDialogInternal(this, getResources().getString(R.string.story_contribute_exit), "", getResources().getString(R.string.tuichu), getResources().getString(R.string.quxiao), new ExitClickListener(), null, null, false, null);
    }


    private class AddTagListener extends ResponseListener
    {

        @Override
        public void onStart()
        {
            super.onStart();
            // The text field and submit button stay disabled until a reply arrives, so a second
            // tap cannot send the same tag again while the request is running.
            editText.setEnabled(false);
            inputMethodManager.showSoftInput(editText, 0);
            submitView.setEnabled(false);
            submitView.setText(R.string.tianjiazhong);
        }

        @Override
        public void onSuccess(QDHttpResp qdhttpresp)
        {
            JSONObject jsonobject = qdhttpresp.toJson();
            // Only Result 0 counts as success; any other code restores the input state and shows
            // the Message field.
            if (jsonobject.optInt("Result") == 0)
            {
                showSection(getString(R.string.yitianjiabiaoqian));
                setResult(RESULT_OK);
                finish();
                return;
            } else
            {
                editText.setEnabled(true);
                submitView.setEnabled(true);
                submitView.setText(R.string.queding);
                showSection(jsonobject.optString("Message"));
                return;
            }
        }

        @Override
        public void onFailure(QDHttpResp qdhttpresp)
        {
            // Transport failures restore the same enabled state and button label as a non-zero
            // Result.
            editText.setEnabled(true);
            submitView.setEnabled(true);
            submitView.setText(R.string.queding);
            showSection(qdhttpresp.getErrorMessage());
        }

        AddTagListener()
        {
        }
    }


    private class ExitClickListener
        implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialoginterface, int i)
        {
            editText.setText("");
            finish();
        }

        ExitClickListener()
        {
        }
    }

}
