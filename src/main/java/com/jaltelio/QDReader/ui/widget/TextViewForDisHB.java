/*
 * Marks each occurrence of the hongbaotag string resource as a clickable, link-coloured span and
 * reports taps to an OnTagClickListener. setContent builds the spans, and the inner span calls the
 * listener when one is set.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;

public class TextViewForDisHB extends AppCompatTextView {

    private OnTagClickListener listener;

    public TextViewForDisHB(Context context) {
        super(context);
    }

    public TextViewForDisHB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewForDisHB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null input leaves the current text unchanged.
     */
    public void setContent(String str) {
        if (str != null) {
            SpannableString spannableString = new SpannableString(str);
            boolean flag = false;

            // the search begins after the first character
            for (int start = 1; ; ++start) {
                // Each pass searches from one past the last match through the loop's ++start, so
                // overlapping occurrences are also found. A miss returns -1 and ends the loop.
                start = str.indexOf(AppContext.getInstance().getString(R.string.hongbaotag), start);

                if (start < 0) {
                    break;
                }
                flag = true;

                // The span always covers exactly two characters from the match, whatever the tag's
                // length.
                spannableString.setSpan(new ClickableTagSpan(), start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Link movement is installed only when a tag was found, because clickable spans
            // receive no taps without it.
            if (flag) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }

            setText(spannableString);
        }
    }

    private class ClickableTagSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTagClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the link colour; super is not called, so the parent's underline is not
            // applied.
            ds.setColor(ds.linkColor);
        }
    }

    public interface OnTagClickListener {

        void onTagClick();
    }
}
