/*
 * Builds and drives a dialog whose whole UI comes from one inflated layout: the constructor
 * inflates it, applies the night mask from ThemeManager and wires the close button, then wraps the
 * root view in a DialogWindow. Setters fill in title, description, edit fields, up to three
 * buttons or custom views and return this for chaining; they make the needed views visible, most
 * of them show the close button while adding a custom view hides it, so the last such call
 * decides. Gravity, width, animation and transparency are stored on the DialogWindow and take
 * effect only when a show method runs, which also applies the round-corner background and the top
 * spacing.
 */
package com.jaltelio.QDReader.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;

public class DialogHelper {
    /**
     * Value for setStyle that makes the show methods give the lin container the rounded
     * background.
     */
    public static final int DIALOG_STYLE_ROUND_CORNER = 1;

    protected Context context;
    protected View rootView;
    protected DialogWindow dialog;
    private View contentLayout;//弹窗内容视图
    private View nightMask;//弹窗夜间模式遮罩
    private View buttonLayout;//弹窗确定、取消、中间按钮所在布局
    private View buttonBar;//随确定、取消按钮一并显示
    private View closeButton;//关闭按钮
    private int style = 0; // 默认无圆角
    /**
     * Public because BaseDialogBuilder reads it to choose between the custom_view and custom_view2
     * containers.
     */
    public boolean transparentBackground = false;
    /**
     * Read when the layout is inflated, where it is still false, so only setHideNightMask hides
     * the mask afterwards.
     */
    private boolean hideNightMask = false;

    /**
     * initView must run first: the DialogWindow takes rootView, which initView inflates.
     */
    public DialogHelper(Context context) {
        initView(context);
        dialog = new DialogWindow(context, rootView);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.qd_alertdialog, null);
        contentLayout = rootView.findViewById(R.id.lin);
        buttonLayout = rootView.findViewById(R.id.sureOrNeutralLayout);
        buttonBar = rootView.findViewById(R.id.linOprateBtn);
        nightMask = rootView.findViewById(R.id.night);
        closeButton = rootView.findViewById(R.id.cancelImgBtn);

        //是否显示黑色背景
        if(ThemeManager.isNightVisible() && !hideNightMask) {
            // Reached when ThemeManager reports the night mask visible; the mask is then tinted
            // with its night color.
            nightMask.setVisibility(View.VISIBLE);
            nightMask.setBackgroundColor(ThemeManager.getNightColor());
        } else {
            nightMask.setVisibility(View.GONE);
        }

        //设置关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is looked up at click time, after the constructor has created it;
                // cancel() runs any OnCancelListener before dismissing.
                if (getDialog() != null) {
                    getDialog().cancel();
                }
            }
        });
    }

    public void setGravity(int gravity) {
        if (dialog != null) {
            dialog.setGravity(gravity);
        }
    }

    public void setWidth(int width) {
        if (dialog != null) {
            dialog.setWidth(width);
        }
    }

    public void setAnimation(int animation) {
        if (dialog != null) {
            dialog.setAnimation(animation);
        }

    }

    public void setTransparentBackground(boolean transparent) {
        this.transparentBackground = transparent;
        if (dialog != null) {
            dialog.setTransparentBackground(transparent);
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Unlike the CharSequence version, this shows the title whatever text the resource holds; both
     * versions make the close button visible.
     */
    public DialogHelper setTitle(int textId) {
        TextView title = rootView.findViewById(R.id.title);
        if (title != null) {
            title.setText(textId);
            title.setVisibility(View.VISIBLE);
        }

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Empty or null text leaves the title untouched but still shows the close button.
     */
    public DialogHelper setTitle(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            TextView title = rootView.findViewById(R.id.title);
            if (title != null) {
                title.setText(text);
                title.setVisibility(View.VISIBLE);
            }
        }

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void hideCloseButton() {
        if (closeButton != null && closeButton.getVisibility() != View.GONE) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the title and, if the top spacer is not yet visible, gives it a 23 dp bottom margin
     * and shows it; the cast requires the spacer's layout params to be LinearLayout ones.
     */
    public void hideTitle() {
        TextView titleTextView = rootView.findViewById(R.id.title);
        View topmargin = rootView.findViewById(R.id.topmargin);
        if (titleTextView != null && titleTextView.getVisibility() == View.VISIBLE) {
            titleTextView.setVisibility(View.GONE);
        }
        if (topmargin != null && topmargin.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)topmargin.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DensityUtil.dpToPx(23.0f));
            topmargin.setLayoutParams(layoutParams);
            topmargin.setVisibility(View.VISIBLE);
        }
    }

    public TextView getTitleView() {
        return rootView.findViewById(R.id.title);
    }

    public TextView getDescView() {
        return rootView.findViewById(R.id.desc);
    }

    public DialogHelper setDesc(int textId) {
        TextView desc = rootView.findViewById(R.id.desc);
        if (desc != null) {
            // ScrollingMovementMethod lets long text scroll inside the TextView when its height is
            // limited.
            desc.setMovementMethod(new ScrollingMovementMethod());
            desc.setText(textId);
            desc.setVisibility(View.VISIBLE);
        }

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setDesc(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            TextView desc = rootView.findViewById(R.id.desc);
            if (desc != null) {
                desc.setMovementMethod(new ScrollingMovementMethod());
                desc.setText(text);
                desc.setVisibility(View.VISIBLE);
            }
        }

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same as setDesc(CharSequence) but for the second description view, desc2.
     */
    public DialogHelper setDesc2(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            TextView desc = rootView.findViewById(R.id.desc2);
            if (desc != null) {
                desc.setMovementMethod(new ScrollingMovementMethod());
                desc.setText(text);
                desc.setVisibility(View.VISIBLE);
            }
        }

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setEditHint(CharSequence hint) {
        EditText editText = rootView.findViewById(R.id.mEditText);
        editText.setHint(hint);
        editText.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setEdit2Hint(CharSequence hint) {
        EditText editText = rootView.findViewById(R.id.mEditText2);
        editText.setHint(hint);
        editText.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setEditText(CharSequence text) {
        EditText editText = rootView.findViewById(R.id.mEditText);
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns an empty string rather than null when the layout has no mEditText.
     */
    public String getEditText() {
        EditText editText = rootView.findViewById(R.id.mEditText);
        return editText == null ? "" : editText.getText().toString();
    }

    public String getEditText2() {
        EditText editText = rootView.findViewById(R.id.mEditText2);
        return editText == null ? "" : editText.getText().toString();
    }

    /**
     * Makes the field visible as a side effect, so calling this also reveals it in the dialog.
     */
    public EditText getEditTextView() {
        EditText editText = rootView.findViewById(R.id.mEditText);
        if (editText != null) {
            editText.setVisibility(View.VISIBLE);
        }
        return editText;
    }

    public EditText getEditText2View() {
        EditText editText = rootView.findViewById(R.id.mEditText2);
        if (editText != null) {
            editText.setVisibility(View.VISIBLE);
        }
        return editText;
    }

    /**
     * getEditTextView makes the field visible first, so the keyboard request goes ahead whenever
     * mEditText exists; showSoftInput is posted so it runs on a later pass of the UI thread, after
     * requestFocus.
     */
    public DialogHelper showKeyboard() {
        final EditText editText = getEditTextView();
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            editText.requestFocus();
            editText.post(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, 0);
                    }
                }
            });
        }
        return this;
    }

    public DialogHelper setReserved(int textId) {
        return this;
    }

    /**
     * Shows the positive button and both button rows; after the listener runs, the click closes
     * the dialog unless keepOpenOnClick is set.
     */
    public DialogHelper setPositiveButton(int textId, final OnClickListener listener) {
        TextView sure = rootView.findViewById(R.id.sure);
        sure.setText(textId);
        sure.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);

        bindButtonClick(sure, listener, Dialog.BUTTON_POSITIVE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setPositiveButton(CharSequence text, final OnClickListener listener) {
        setPositiveButton(text, listener, true);
        return this;
    }

        /**
         * With dismiss false the dialog stays open after the listener runs, whatever
         * keepOpenOnClick says.
         */
        public DialogHelper setPositiveButton(CharSequence text, final OnClickListener listener, boolean dismiss) {
        TextView sure = rootView.findViewById(R.id.sure);
        sure.setText(text);
        sure.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);

        bindButtonClick(sure, listener, Dialog.BUTTON_POSITIVE, dismiss);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setNegativeButton(int textId, final OnClickListener listener) {
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setText(textId);
        cancel.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);

        bindButtonClick(cancel, listener, Dialog.BUTTON_NEGATIVE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setNegativeButton(CharSequence text, final OnClickListener listener) {
        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);

        bindButtonClick(cancel, listener, Dialog.BUTTON_NEGATIVE);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Unlike the positive and negative setters, this shows only buttonLayout and leaves buttonBar
     * as it is.
     */
    public DialogHelper setNeutralButton(int textId, final OnClickListener listener) {
        TextView neutral = rootView.findViewById(R.id.neutral);
        neutral.setText(textId);
        neutral.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);

        bindButtonClick(neutral, listener, Dialog.BUTTON_NEUTRAL);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogHelper setNeutralButton(CharSequence text, final OnClickListener listener) {
        TextView neutral = rootView.findViewById(R.id.neutral);
        neutral.setText(text);
        neutral.setVisibility(View.VISIBLE);

        buttonLayout.setVisibility(View.VISIBLE);

        bindButtonClick(neutral, listener, Dialog.BUTTON_NEUTRAL);

        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * When true, the positive button leaves the dialog open; it is read at click time, so it also
     * applies to buttons bound before it was set.
     */
    private boolean keepOpenOnClick = false;

    private void bindButtonClick(View view, final OnClickListener listener, final int which) {
        bindButtonClick(view, listener, which, true);
    }

    /**
     * The listener gets the DialogWindow and the Dialog.BUTTON_* constant; then the dialog closes
     * only if dismiss is true, it is still showing, and the button is not a positive one with
     * keepOpenOnClick set. Example: with keepOpenOnClick true, positive stays open and negative
     * closes.
     */
    private void bindButtonClick(View view, final OnClickListener listener, final int which, final boolean dismiss) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                if (dismiss && dialog.isShowing() && !(keepOpenOnClick && which == Dialog.BUTTON_POSITIVE)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Delegates to the DialogWindow; with false, the back key does not cancel the dialog.
     */
    public DialogHelper setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public DialogHelper setOnCancelListener(OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public DialogHelper setOnKeyListener(OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
        return this;
    }

    // 点击空白处是否可以取消
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public DialogHelper addCustomView(View view) {
        // getDimension returns pixels as a float, truncated here; the left margin uses length_24
        // and the right one length_20.
        addCustomViewWithMargins(view, (int)context.getResources().getDimension(R.dimen.length_24),
                (int)context.getResources().getDimension(R.dimen.length_20));
        return this;
    }

    public DialogHelper addCustomViewNoMargins(View view) {
        addCustomViewWithMargins(view, 0, 0);
        return this;
    }

    public DialogHelper addCustomViewWithMargins(View view, int marginsLeft, int marginsRight) {
        // This local contentLayout is the custom_view container, not the field of the same name.
        ViewGroup contentLayout = (ViewGroup)rootView.findViewById(R.id.custom_view);
        // Each call appends another child with full width and wrapped height; the RelativeLayout
        // params carry the left and right margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginsLeft;
        params.rightMargin = marginsRight;
        contentLayout.addView(view, params);

        contentLayout.setVisibility(View.VISIBLE);

        // A custom view hides the close button; a later setTitle, setDesc or button setter shows
        // it again.
        closeButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * 只限于第二个布局的时候使用
     */
    public DialogHelper addSecondCustomViewWithMargins(View view, int marginsLeft, int marginsRight) {
        // Same as addCustomViewWithMargins but into custom_view2; BaseDialogBuilder picks it when
        // transparentBackground is true.
        ViewGroup contentLayout = (ViewGroup)rootView.findViewById(R.id.custom_view2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginsLeft;
        params.rightMargin = marginsRight;
        contentLayout.addView(view, params);

        contentLayout.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * When a description shows without a title, the top spacer is made visible. The round-corner
     * background goes on the lin container only for DIALOG_STYLE_ROUND_CORNER; gravity, width and
     * animation are whatever was set earlier, otherwise DialogWindow's defaults.
     */
    public DialogHelper show() {
        TextView desc = rootView.findViewById(R.id.desc);
        TextView title = rootView.findViewById(R.id.title);
        if (desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE){
            View topmargin = rootView.findViewById(R.id.topmargin);
            topmargin.setVisibility(View.VISIBLE);
        }

        if (style == DIALOG_STYLE_ROUND_CORNER) {
            contentLayout.setBackgroundResource(R.drawable.qd_dialog_background);
        }
        dialog.show();
        return this;
    }

    /**
     * Forces center gravity, the custom_dialog_width dimension in pixels, the round-corner style
     * and the system dialog animation before showing, overriding earlier setter calls.
     */
    public DialogHelper showCentered(){
        TextView desc = rootView.findViewById(R.id.desc);
        TextView title = rootView.findViewById(R.id.title);
        if (desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE){
            View topmargin = rootView.findViewById(R.id.topmargin);
            topmargin.setVisibility(View.VISIBLE);
        }

        setGravity(Gravity.CENTER);
        setWidth((int)context.getResources().getDimension(R.dimen.custom_dialog_width));
        setStyle(DIALOG_STYLE_ROUND_CORNER);
        setAnimation(android.R.style.Animation_Dialog);
        if (style == DIALOG_STYLE_ROUND_CORNER) {
            contentLayout.setBackgroundResource(R.drawable.qd_dialog_background);
        }
        dialog.show();
        return this;
    }

    /**
     * widthRes is handed to DialogWindow unchanged as the width, so it acts as a pixel value or a
     * LayoutParams constant; the rest matches showCentered.
     */
    public DialogHelper showWithWidth(int widthRes){
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        if (desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE){
            View topmargin = rootView.findViewById(R.id.topmargin);
            topmargin.setVisibility(View.VISIBLE);
        }

        setGravity(Gravity.CENTER);
        setWidth(widthRes);
        setStyle(DIALOG_STYLE_ROUND_CORNER);
        setAnimation(android.R.style.Animation_Dialog);
        if (style == DIALOG_STYLE_ROUND_CORNER) {
            contentLayout.setBackgroundResource(R.drawable.qd_dialog_background);
        }
        dialog.show();
        return this;
    }

    /**
     * Returns this unchanged; BaseDialogBuilder calls it once in its constructor.
     */
    public DialogHelper build() {
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Does nothing when not showing; exceptions from dismissing are caught and printed, so callers
     * never see them.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * rootView is inflated in the constructor, so the fallback inflation only runs if it has been
     * set to null since.
     */
    public View getContentView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.qd_alertdialog, null);
        }

        return rootView;
    }

    public DialogWindow getDialog() {
        return dialog;
    }

    public void setKeepOpenOnClick(boolean keepOpenOnClick) {
        this.keepOpenOnClick = keepOpenOnClick;
    }

    /**
     * Replaces the night mask background with a rounded drawable in the night color, the radius
     * converted from dp to px; on failure it logs and falls back to a plain color. The mask's
     * visibility is left as it was.
     */
    public void setBackgroundRadius(int radius){
        if (nightMask != null) {
            int nightColor = ThemeManager.getNightColor();
            RoundBorderDrawable drawable = new RoundBorderDrawable(nightColor,
                    1f, nightColor, DensityUtil.dpToPx(radius));
            try {
                nightMask.setBackgroundColor(Color.TRANSPARENT);
                nightMask.setBackgroundDrawable(drawable);
            } catch (Exception e) {
                Logger.exception(e);
                nightMask.setBackgroundColor(Color.parseColor("#7F000000"));
            }
        }
    }

    /**
     * Only true has a visible effect; false sets the flag but leaves the mask as it is.
     */
    public void setHideNightMask(boolean hideNightMask) {
        this.hideNightMask = hideNightMask;
        if (this.hideNightMask && nightMask != null) {
            nightMask.setVisibility(View.GONE);
        }
    }
}
