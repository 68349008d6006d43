/*
 * Text field that suggests email address endings. It loads a string array from resources, starts
 * filtering after one character, and feeds the filter only the text from the first '@' onward, or
 * just "@" when no '@' has been typed yet. Picking a suggestion keeps what was typed before the
 * '@', appends the suggestion, and moves focus to a linked password field if one is set. Every
 * constructor runs init, which also applies the theme fonts and reopens suggestions when a
 * non-empty field gets focus again.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.ThemeManager;

public class QDAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
    private String[] emailSuffixes = null;
    private EditText passwordField;
    /**
     * 0, the default, shows suggestions for a bare username before any '@' is typed; any other
     * value shows them only after an '@'.
     */
    private int filterMode = 0;

    public QDAutoCompleteTextView(Context context)
    {
        super(context);
        init(context);
    }

    public QDAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public QDAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void applyFontStyle()
    {
        Typeface tf = getTypeface();
        int style = Typeface.NORMAL;
        if (tf != null)
        {
            style = tf.getStyle();
        }
        if (style == Typeface.NORMAL)
        {
            if (ThemeManager.getTitleTypeface() != null)
            {
                setTypeface(ThemeManager.getTitleTypeface());
            }

            setLineSpacing(0, 1.1f);
        }
        else if (style == Typeface.BOLD)
        {
            Typeface typeface = ThemeManager.getBodyTypeface();
            if (typeface != null)
            {
                setTypeface(typeface);
            }
            setLineSpacing(0, 0.9f);
        }
    }

    /**
     * Only a non-empty array replaces the stored one, so null or empty input keeps the array
     * loaded in init.
     */
    public void setAdapterString(String[] adap)
    {
        if (adap != null && adap.length > 0)
        {
            emailSuffixes = adap;
        }
    }

    public void setPwdText(EditText pwd)
    {
        passwordField = pwd;
    }

    public void setType(int type)
    {
        filterMode = type;
    }

    private void init(Context context)
    {
        emailSuffixes = context.getResources().getStringArray(R2.Raw.email);
        applyFontStyle();
        // A threshold of 1 lets a single typed character start filtering.
        this.setThreshold(1);

        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    String text = QDAutoCompleteTextView.this.getText().toString();
                    // Refocusing a field that already has text reopens the suggestions without
                    // waiting for a key press; a field without an adapter has no filter to run.
                    if (!"".equals(text) && QDAutoCompleteTextView.this.getFilter() != null)
                    {
                        QDAutoCompleteTextView.this.performFiltering(text, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void replaceText(CharSequence text)
    {
        try
        {
            String target = this.getText().toString();
            int pos = target.indexOf("@");
            target = pos != -1 ? target.substring(0, pos) : target;

            // The password field is made focusable first, since requestFocus has no effect on a
            // view that cannot take focus.
            if (passwordField != null)
            {
                passwordField.setFocusable(true);
                passwordField.setFocusableInTouchMode(true);
                passwordField.requestFocus();
            }

            super.replaceText(target + text);
        }
        catch (Exception ex)
        {
            // On failure the exception is logged and the text is left as typed.
            Logger.exception(ex);
        }

    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        String textStr = text.toString();

        // Example: "bob" in mode 0 filters on "@", "bo b" closes the dropdown because of the
        // space, and "bob@ya" filters on "@ya".
        int pos = textStr.indexOf("@");
        if (pos == -1)
        {
            if (filterMode == 0)
            {
                // Only letters, digits and underscores count as a username here; an empty string
                // does not match.
                if (textStr.matches("^[a-zA-Z0-9_]+$"))
                {
                    super.performFiltering("@", keyCode);
                }
                else
                {
                    dismissDropDown();
                }
            }
            else
            {
                dismissDropDown();
            }
        }
        else
        {
            super.performFiltering(textStr.substring(pos), keyCode);
        }
    }
}
