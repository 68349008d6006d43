/*
 * Shows the gift offer as a dialog built in code: a close icon at the right, then the gift
 * picture, then the receive button. The receive button only forwards to the listener set by
 * setReceiveListener and leaves the dialog open, so that listener decides whether to dismiss it.
 * The result field records how the dialog ended, for the host to read once it is gone.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.traditional.R;

/**
 * The new user's gift offer: the gift picture, a receive button and a close button. getResult
 * tells how the dialog ended: 1 closed with the close button, 2 cancelled (back key or a touch
 * outside), 0 otherwise, such as after receiving.
 */
public class BookShelfNewUserDialog extends Dialog {
    private View.OnClickListener receiveListener;
    /**
     * The result is never reset, so a dialog shown again keeps its last outcome until a new one is
     * set.
     */
    private int result = 0;

    public BookShelfNewUserDialog(Context context, int themeResId) {
        super(context, themeResId);
        // This is the dialog's only cancel listener; a later setOnCancelListener from outside
        // replaces it, and result would then no longer become 2.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result = 2;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.cancel_icon);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = 1;
                // dismiss, unlike cancel, does not fire the cancel listener, so result stays 1.
                dismiss();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.RIGHT;
        root.addView(closeView, closeParams);

        ImageView giftView = new ImageView(getContext());
        giftView.setImageResource(R.drawable.v693_icon_newuser_award);
        root.addView(giftView);

        Button receiveButton = new Button(getContext());
        receiveButton.setText(R.string.lijilingqu);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing.
                if (receiveListener != null) {
                    receiveListener.onClick(v);
                }
            }
        });
        root.addView(receiveButton);
        setContentView(root);
    }

    public void setReceiveListener(View.OnClickListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public int getResult() {
        return result;
    }
}
