package com.jaltelio.QDReader.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Click on a tip dialog's negative (left) button.
 */
public interface OnNegativeClickListener extends DialogInterface.OnClickListener {
}
