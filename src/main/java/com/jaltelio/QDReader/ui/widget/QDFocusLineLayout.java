/*
 * Wraps an inflated layout into a vertical form row: an underline view on top and an error label
 * below, with the underline color following the state of a bound EditText. setEditText hooks focus
 * changes into updateLineState, and setError routes through the same method. updateLineState takes
 * a status code: 1 for the idle color, 2 for the focused color, 3 for the focused color plus an
 * error message. Any other code falls back to the idle color. Each call rewrites both the
 * underline and the error label's visibility.
 */
package com.jaltelio.QDReader.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

public class QDFocusLineLayout extends LinearLayout {

    private TextView errorText;

    private Context context;

    private EditText editText;

    private LinearLayout lineView;

    /**
     * Both constructors keep the Context for color lookups and inflate the children at once, so
     * the widget is usable right after construction.
     */
    public QDFocusLineLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QDFocusLineLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initView();
    }

    /**
     * A null argument is ignored and the previous EditText stays bound; otherwise the EditText's
     * existing focus listener is replaced by one that switches between status 2 on focus and
     * status 1 on blur.
     */
    public void setEditText(EditText et) {
        if (et != null) {
            editText = et;
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateLineState(2, null);
                    } else {
                        updateLineState(1, null);
                    }
                }
            });
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Attaching to this layout makes the inflated views its children, which is why the
        // findViewById calls that follow resolve them.
        LayoutInflater.from(context).inflate(R.layout.focus_line_view, this, true);
        lineView = (LinearLayout) findViewById(R.id.line);
        errorText = (TextView) findViewById(R.id.error_txt);
    }

    /**
     * Example: status 3 with "Too short" shows the focused color and the label with that text,
     * while status 3 with an empty or null string shows the focused color and hides the label.
     */
    public void updateLineState(int status, String errorStr) {
        int lineColor = 0;
        boolean needErrorMsg = false;

        switch (status) {
            case 1: {
                lineColor = ContextCompat.getColor(context, R.color.edit_text_bottom_line_normal);
            }
            break;
            case 2: {
                lineColor = ContextCompat.getColor(context, R.color.search_edit_text_bottom_line_normal);
            }
            break;
            case 3: {
                lineColor = ContextCompat.getColor(context, R.color.search_edit_text_bottom_line_normal);
                if (!TextUtils.isEmpty(errorStr)) {
                    needErrorMsg = true;
                }
            }
            break;
            default: {
                lineColor = ContextCompat.getColor(context, R.color.edit_text_bottom_line_normal);
            }
        }

        // A color that resolves to zero leaves the underline untouched; otherwise its height is
        // reset to 1 dp on every update.
        if (lineColor != 0) {
            lineView.setBackgroundColor(lineColor);
            lineView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1)));
        }

        if (needErrorMsg) {
            errorText.setVisibility(VISIBLE);
            errorText.setText(errorStr);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row's height does not
            // jump when errors come and go.
            errorText.setVisibility(INVISIBLE);
        }
    }

    public void setErrorTextSize(int size) {
        errorText.setTextSize(size);
    }

    /**
     * Empty messages are dropped, so clearing an error needs updateLineState with status 1 or 2.
     */
    public void setError(String errorStr) {
        if (!TextUtils.isEmpty(errorStr)) {
            updateLineState(3, errorStr);
        }
    }
}
