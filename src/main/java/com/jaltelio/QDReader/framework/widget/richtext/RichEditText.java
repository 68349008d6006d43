/*
 * Connects a fixed list of span styles to the editor's text changes and cursor moves through one
 * shared toggle-state object. Before each change, every style is told about the replaced range.
 * After a change that inserted characters, only the styles whose flag is set apply themselves to
 * the new text. When the selection moves, each style's flag is set to whether the selected range
 * already carries that style, so typing continues the formatting under the cursor.
 */
package com.jaltelio.QDReader.framework.widget.richtext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.jaltelio.QDReader.framework.widget.richtext.c.ToggleStateTarget;
import com.jaltelio.QDReader.framework.widget.richtext.style.BlockQuoteStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.BoldStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.BulletListStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.ItalicStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.OrderedListStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.SpanStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.StrikethroughStyle;
import com.jaltelio.QDReader.framework.widget.richtext.style.UnderlineStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit text with toggled styles. Each style owns one flag of the toggle state: typed text takes
 * the styles whose flags are on, and moving the selection sets the flags from the styles found
 * there (unless that is turned off while a style edits the text itself).
 */
public class RichEditText extends AppCompatEditText {

    public interface OnFlagChangeListener {
        void onFlagChanged(int flag, boolean state);
    }

    /**
     * Shared state: read in onTextChanged and written in onSelectionChanged, one flag per style
     * type.
     */
    private final ToggleStateTarget toggleState = new ToggleStateTarget();
    private List<SpanStyle> styles;
    private boolean enableStatusChangeBySelection = true;

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        styles = new ArrayList<>();
        styles.add(new BoldStyle(this));
        styles.add(new ItalicStyle(this));
        styles.add(new UnderlineStyle(this));
        styles.add(new StrikethroughStyle(this));
        styles.add(new OrderedListStyle(this));
        styles.add(new BulletListStyle(this));
        styles.add(new BlockQuoteStyle(this));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                for (SpanStyle style : styles) {
                    // Every style is told about the change, whether or not its flag is set.
                    style.onTextDelete(start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so a pure deletion stops here.
                if (count <= 0) {
                    return;
                }
                for (SpanStyle style : styles) {
                    if (toggleState.isFlagSet(style.getStyleType())) {
                        style.onTextInsert(start, before, count);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setEnableStatusChangeBySelection(boolean enable) {
        // While this is false, onSelectionChanged leaves every flag as it is.
        enableStatusChangeBySelection = enable;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // called from the super constructor before the styles exist
        if (styles == null || !enableStatusChangeBySelection) {
            return;
        }
        for (SpanStyle style : styles) {
            // The range is put in order, so a backward selection such as (8, 3) is checked as
            // 3..8.
            toggleState.setFlag(style.getStyleType(), style.isStyledRange(Math.min(selStart, selEnd), Math.max(selStart, selEnd)));
        }
    }
}
