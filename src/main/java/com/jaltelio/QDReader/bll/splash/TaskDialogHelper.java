/*
 * Builds and shows a TipDialog for tag 0, 1 or 2, choosing the icon, subtitle and button text by
 * tag. Its button either opens NewUserTrainingDetailActivity or returns to MainGroupActivity, then
 * closes the dialog; any other tag shows nothing.
 */
package com.jaltelio.QDReader.bll.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;
import com.jaltelio.QDReader.ui.widget.TipDialog;

public class TaskDialogHelper {
    public static void showTaskDialog(final Context _context, final long _tag, String _desc) {
        String str = "";
        String string;
        int i;
        String string2;
        String format;
        // Tag 0 uses _desc as the whole subtitle; tag 1 puts a fixed line above a second line of a
        // resource string followed by _desc; tag 2 appends _desc directly to a resource string on
        // one line.
        if (_tag == 0) {
            string = _context.getString(R.string.zuorenwuzengjiaxianmianshichang);
            i = R.drawable.v693_icon_newuser_free;
            string2 = _desc;
        } else if (_tag == 1) {
            string2 = _context.getString(R.string.wanchengzhaoshurenwu);
            i = R.drawable.v693_icon_newuser_award;
            str = _context.getString(R.string.quanchangxianmianshichang) + _desc;
            string = _context.getString(R.string.qukanshu);
        } else if (_tag == 2) {
            i = R.drawable.v693_icon_qdcoin;
            string = _context.getString(R.string.jixuyuedu);
            string2 = String.format("%1$s%2$s", new Object[]{_context.getString(R.string.wanchengyuedurenwu), _desc});
        } else {
            return;
        }
        // Only tag 1 fills str, so only it gets a two-line subtitle joined by a newline.
        if (!FormatUtils.isBlank(str)) {
            format = String.format("%1$s\n%2$s", new Object[]{string2, str});
        } else {
            format = string2;
        }
        new TipDialog.TipDialogBuilder(_context).setButtonMode(0).setIconRes(i).setSubTitle(format).setOkText(string).setOkListener(new TipDialog.TipOkClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                if (_context != null) {
                    Intent intent;
                    // Tag 0 opens the detail screen unless the dialog's context already is that
                    // activity, which avoids a second copy on top of it.
                    if (_tag == 0) {
                        if (!(_context instanceof NewUserTrainingDetailActivity)) {
                            intent = new Intent();
                            intent.setClass(_context, NewUserTrainingDetailActivity.class);
                            _context.startActivity(intent);
                        }
                    } else {
                        // Tags 1 and 2 go back to MainGroupActivity with both screen extras at 0,
                        // and a BaseActivity context is finished as well.
                        intent = new Intent();
                        intent.setClass(_context, MainGroupActivity.class);
                        // An existing main screen is brought forward and the activities above it
                        // are removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MainScreen", 0);
                        intent.putExtra("ChildScreen", 0);
                        _context.startActivity(intent);
                        if (_context instanceof BaseActivity) {
                            ((BaseActivity) _context).finish();
                        }
                    }
                }
                // The dialog is dismissed on every click, also when no screen was opened.
                if (_dialog != null) {
                    _dialog.dismiss();
                }
            }
        }).build().show();
    }
}
