/*
 * Builds and shows the app's dialogs from text and click listeners. The three showConfirmDialog
 * variants all call showConfirmDialogInternal, which fills and shows a TipDialog. createDialog,
 * createEditDialog and createDoubleEditDialog configure a DialogHelper, show it centered and
 * return it, or return null when the host activity is finishing. showCustomDialog places a
 * LoginErrorView inside a DialogHelper. Nothing is kept between calls.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.dialog.LoginErrorView;
import com.jaltelio.QDReader.ui.widget.TipDialog;

public final class DialogUtils {
    /**
     * Plain confirmation dialog with no cancel listener and no tracker.
     */
    public static <T extends CharSequence> void showConfirmDialog(final Context context, final T title, final T subTitle, final T rightText,
                                                                  final T leftText, final DialogInterface.OnClickListener rightListener,
                                                                  final DialogInterface.OnClickListener leftListener) {
        showConfirmDialogInternal(context, title, subTitle,
                rightText, leftText, rightListener, leftListener, null, true, null);
    }

    /**
     * Same as showConfirmDialog, but also attaches the tracker item to the dialog.
     */
    public static <T extends CharSequence> void showConfirmDialogWithTracker(final Context context, final T title, final T subTitle, final T rightText,
                                                                             final T leftText, final DialogInterface.OnClickListener rightListener,
                                                                             final DialogInterface.OnClickListener leftListener,
                                                                             final SingleTrackerItem singleTrackerItem) {
        showConfirmDialogInternal(context, title, subTitle,
                rightText, leftText, rightListener, leftListener, null, true, singleTrackerItem);
    }

    /**
     * Same as showConfirmDialog, but also passes cancelListener to the dialog.
     */
    public static <T extends CharSequence> void showConfirmDialogWithCancel(final Context context, final T title, final T subTitle, final T rightText,
                                                                            final T leftText, final DialogInterface.OnClickListener rightListener,
                                                                            final DialogInterface.OnClickListener leftListener,
                                                                            final DialogInterface.OnCancelListener cancelListener) {
        showConfirmDialogInternal(context, title, subTitle,
                rightText, leftText, rightListener, leftListener, cancelListener, true, null);
    }

    public static <T extends CharSequence> void showConfirmDialogInternal(final Context context, final T title, final T subTitle, final T rightText,
                                                                          final T leftText, final DialogInterface.OnClickListener rightListener,
                                                                          final DialogInterface.OnClickListener leftListener,
                                                                          final DialogInterface.OnCancelListener cancelListener,
                                                                          final boolean canCancel, final SingleTrackerItem singleTrackerItem) {
        // Skips showing when the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (context instanceof BaseActivity && ((BaseActivity) (context)).isFinishing()) {
            return;
        }
        // 左右按钮都有文字时使用双按钮模式
        int mButtonMode = 0;
        // Two-button mode needs both texts non-null. An empty string still counts as present, so
        // ("", "OK") gives mode 1 while (null, "OK") gives mode 0.
        if (null != rightText && null != leftText) {
            mButtonMode = 1;
        }
        // Null texts become empty strings before reaching the builder. rightText is also used as
        // the OK text.
        TipDialog dialog = new TipDialog.TipDialogBuilder(context)
                .setButtonMode(mButtonMode)
                .setTitle(title == null ? "" : title)
                .setSubTitle(subTitle == null ? "" : subTitle)
                .setLeftText(leftText == null ? "" : leftText)
                .setRightText(rightText == null ? "" : rightText)
                .setOkText(rightText == null ? "" : rightText)
                .setOnCancelListener(cancelListener)
                .setLeftListener(new TipDialog.TipLeftClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int keyCode) {
                        // Wrapping each listener lets callers pass null; a click then skips the
                        // callback instead of throwing.
                        if (null != leftListener) {
                            leftListener.onClick(dialog, keyCode);
                        }
                    }
                })
                .setRightListener(new TipDialog.TipRightClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int keyCode) {
                        if (null != rightListener) {
                            rightListener.onClick(dialog, keyCode);
                        }
                    }
                })
                .setDismissListener(new TipDialog.DialogDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                    }
                }).setTracker(singleTrackerItem)
                .build();

        dialog.show();
    }

    public static <T extends CharSequence> DialogHelper createDialog(final Context context, final T title, final T desc, final T desc2,
                                                                     final T PositiveText, final T NegativeText,
                                                                     final DialogInterface.OnClickListener okListener,
                                                                     final DialogInterface.OnClickListener cancelListener) {
        // Returns null without showing anything when the activity is finishing, so callers must
        // null-check the result.
        if (context instanceof BaseActivity && ((BaseActivity) (context)).isFinishing()) {
            return null;
        }
        DialogHelper dialog = new DialogHelper(context);
        dialog.setTitle(title);
        // Each description line is set only when it is non-null and non-empty, so an empty desc
        // leaves that line untouched.
        if (null != desc && desc.length() > 0) {
            dialog.setDesc(desc);
        }
        if (null != desc2 && desc2.length() > 0) {
            dialog.setDesc2(desc2);
        }
        // Width is fixed at 270 dp, converted to pixels for the screen density.
        dialog.setWidth(DensityUtil.dpToPx(270.0F));
        dialog.setPositiveButton(PositiveText, okListener);
        dialog.setNegativeButton(NegativeText, cancelListener);
        dialog.showCentered();
        return dialog;
    }

    public static DialogHelper createEditDialog(final Context context, final String title, final String content, final String hint,
                                                final String PositiveText, final String NegativeText) {
        // Single-field input dialog: returns null when the activity is finishing, otherwise the
        // shown dialog.
        if (context instanceof BaseActivity && ((BaseActivity) (context)).isFinishing()) {
            return null;
        }
        DialogHelper dialog = new DialogHelper(context);
        EditText mEditText = dialog.getEditTextView();
        // An empty or null title hides the title row instead of showing a blank one.
        if (TextUtils.isEmpty(title)) {
            dialog.hideTitle();
        } else {
            dialog.setTitle(title);
        }

        // Only one of content and hint is applied here. With content "abc", the field is prefilled
        // and the hint is not set; with empty content, only the hint is set.
        if (TextUtils.isEmpty(content)) {
            dialog.setEditHint(hint);
        } else {
            mEditText.setText(content);
        }
        // Runs after the text is set, so the cursor lands after the prefilled content, e.g. at
        // position 3 for "abc".
        EditTextUtils.moveCursorToEnd(mEditText);

        // 仅仅展示对话框，不用单独设置确认、取消逻辑
        dialog.setPositiveButton(PositiveText, null);
        dialog.setNegativeButton(NegativeText, null);

        // 展示对话框
        dialog.showKeyboard();
        dialog.showCentered();

        return dialog;
    }

    public static DialogHelper createDoubleEditDialog(final Context context, final String title, final String content,
            final String content2, final String hint, final String hint2) {
        // Two-field variant with the same finishing check and title handling as createEditDialog.
        // Here each text and hint is applied independently, so a field can get both a text and a
        // hint.
        if (context instanceof BaseActivity && ((BaseActivity) (context)).isFinishing()) {
            return null;
        }
        DialogHelper dialog = new DialogHelper(context);
        EditText mEditText = dialog.getEditTextView();
        EditText mEditText2 = dialog.getEditText2View();
        if (TextUtils.isEmpty(title)) {
            dialog.hideTitle();
        } else {
            dialog.setTitle(title);
        }

        if (!FormatUtils.isBlank(content)) {
            dialog.setEditText(content);
        }

        // content2 is written straight into the second field, so both values are kept.
        if (!FormatUtils.isBlank(content2)) {
            mEditText2.setText(content2);
        }

        if (!FormatUtils.isBlank(hint)) {
            dialog.setEditHint(hint);
        }

        if (!FormatUtils.isBlank(hint2)) {
            dialog.setEdit2Hint(hint2);
        }

        // Both cursors move to the end after any prefill, e.g. a prefill of "12" leaves the cursor
        // at 2.
        EditTextUtils.moveCursorToEnd(mEditText);
        EditTextUtils.moveCursorToEnd(mEditText2);

        // 仅仅展示对话框，不用单独设置确认、取消逻辑
        dialog.setPositiveButton("", null);
        dialog.setNegativeButton("", null);

        // 展示对话框
        dialog.showKeyboard();
        dialog.showCentered();

        return dialog;
    }

    /**
     * Shows a dialog whose body is a LoginErrorView bound to the same helper. Unlike the other
     * builders, it has no finishing check and returns nothing.
     */
    public static void showCustomDialog(final Context context) {
        DialogHelper dialog = new DialogHelper(context);
        LoginErrorView view = new LoginErrorView(context, dialog);
        dialog.addCustomView(view);
        dialog.show();

    }
}
