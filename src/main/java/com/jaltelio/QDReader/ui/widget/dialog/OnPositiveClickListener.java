package com.jaltelio.QDReader.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Click on a tip dialog's positive (right) button.
 */
public interface OnPositiveClickListener extends DialogInterface.OnClickListener {
}
