/*
 * Wraps TipDialog's own builder. Each setter forwards one value under the dialog's name for it and
 * returns this for chaining, and create hands back what the wrapped builder builds.
 */
package com.jaltelio.QDReader.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.jaltelio.QDReader.ui.widget.TipDialog;

/**
 * Builds a TipDialog in terms of a message with a negative and a positive button: the message is
 * the dialog's subtitle, the negative button its left one, the positive button its right one.
 * The type is the dialog's button mode (0 one button, 1 two buttons, 2 none).
 */
public class TipDialogBuilder {
    /**
     * Every setter writes into this one builder, so all values set before create reach the dialog.
     */
    private final TipDialog.TipDialogBuilder builder;

    public TipDialogBuilder(Context context) {
        builder = new TipDialog.TipDialogBuilder(context);
    }

    /**
     * type goes straight through as the button mode; this class does not check the range.
     */
    public TipDialogBuilder setType(int type) {
        builder.setButtonMode(type);
        return this;
    }

    public TipDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public TipDialogBuilder setMessage(CharSequence message) {
        builder.setSubTitle(message);
        return this;
    }

    public TipDialogBuilder setNegativeText(CharSequence text) {
        builder.setLeftText(text);
        return this;
    }

    public TipDialogBuilder setPositiveText(CharSequence text) {
        builder.setRightText(text);
        return this;
    }

    public TipDialogBuilder setNegativeListener(final OnNegativeClickListener listener) {
        // Adapts the listener to TipDialog's left-button type, passing dialog and which through
        // unchanged. listener is called without a null check when the button is tapped.
        builder.setLeftListener(new TipDialog.TipLeftClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        });
        return this;
    }

    public TipDialogBuilder setPositiveListener(final OnPositiveClickListener listener) {
        // The same adapter for the right button.
        builder.setRightListener(new TipDialog.TipRightClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        });
        return this;
    }

    public TipDialogBuilder setWidth(int width) {
        builder.setWidth(width);
        return this;
    }

    public TipDialog create() {
        return builder.build();
    }
}
