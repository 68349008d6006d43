/*
 * Base for the text styles of a RichEditText. Subclasses toggle a style over the selection through
 * applyToSelection and keep spans growing as text is typed through onTextInsert. StyleSpan-based
 * styles use applyStyle and applyStyleSpan, while the others use the class-keyed applySpan and
 * applySpanClass. Each of these helpers merges adjacent spans of the same kind into one, and the
 * apply helpers split a span when a hole is removed. Spans are set SPAN_EXCLUSIVE_EXCLUSIVE, so
 * typing at an edge is not included automatically; instead, growth at the end comes from
 * shiftSpanEnd, which edits the Editable's private span arrays through reflection.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;
import com.jaltelio.QDReader.framework.widget.richtext.span.BoldItalicSpan;
import com.jaltelio.QDReader.framework.widget.richtext.c.ToggleStateTarget;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class SpanStyle {
    /**
     * Reflective handles to the Editable's private mSpanCount, mSpans and mSpanEnds. They are
     * looked up on the first shiftSpanEnd call and reused after that.
     */
    private Field spanCountField, spansField, spanEndsField;
    RichEditText editText;

    public SpanStyle(RichEditText editText) {
        this.editText = new WeakReference<RichEditText>(editText).get();
    }

    protected abstract void applyStyleRange(boolean applied, int startPos, int endPos);

    public abstract boolean isStyledRange(int startPos, int endPos);

    /* Handle any insertion that might apply to this style */
    public abstract void onTextInsert(int pos, int before, int count);

    public void onTextDelete(int pos, int before, int after) {
    }

    /**
     * Selection ends may arrive in either order. A caret (equal ends) changes only the target flag
     * and leaves the text alone.
     */
    public void applyToSelection(boolean applied, ToggleStateTarget target, int type) {
        int startPos = editText.getSelectionStart();
        int endPos = editText.getSelectionEnd();

        if (endPos < startPos) {
            // swap selection points so they always ascend
            startPos ^= endPos;
            endPos ^= startPos;
            startPos ^= endPos;
        }
        if (startPos < endPos)
            applyStyleRange(applied, startPos, endPos);
        target.setFlag(type, applied);
    }

    public abstract int getStyleType();

    /**
     * Called after size characters were inserted at start. A span of this type ending exactly at
     * start is extended over them, text inserted inside an existing span is left as is, and
     * otherwise a new span is created.
     */
    protected void applyStyleSpan(int type, int start, int size) {
        if (size == 0)
            return;

        StyleSpan span;
        // Position 0 has no preceding character, so a new span is always created here.
        if (start == 0) {
            if (type == Typeface.BOLD_ITALIC)
                span = new BoldItalicSpan();
            else
                span = new StyleSpan(type);
            setSpanSafe(span, start, start + size);
        } else {
            span = findStyleSpan(type, start - 1, start);
            // size > 0 indicates insertion
            if (span == null) {
                if (type == Typeface.BOLD_ITALIC)
                    span = new BoldItalicSpan();
                else
                    span = new StyleSpan(type);
                setSpanSafe(span, start, start + size);
            } else {
                // For example, with bold over 0..3, typing two characters at 3 finds that span
                // through the query 2..3, and shiftSpanEnd moves its end to 5.
                if (start < editText.getEditableText().getSpanEnd(span))
                    // inserting in middle or start
                    return;
                else
                    // appending to end
                    shiftSpanEnd(span, size, editText.getEditableText());
            }
        }

        // Merges with a same-style span that begins right after the inserted text into one span.
        Object prev = findStyleSpan(type, start + size, start + size + 1);
        if (prev != null) {
            int end = getEditable().getSpanEnd(prev);
            getEditable().removeSpan(prev);
            // The merged span keeps the start of the extended or new span and the end of the
            // following one, so 0..5 and 5..8 become 0..8.
            start = getEditable().getSpanStart(span);
            getEditable().removeSpan(span);
            getEditable().setSpan(span, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Class-keyed counterpart of applyStyleSpan for insertions. If reflection fails, the error is
     * printed, and a spanObj left null skips the merge step.
     */
    protected void applySpanClass(Class<?> classObj, int start, int size) {
        if (size == 0)
            return;

        Object spanObj = null;
        try {
            if (start == 0) {
                // inserting at head of text view
                spanObj = classObj.newInstance();
                setSpanSafe(spanObj, start, start + size);
            } else {
                spanObj = findSpanOf(classObj, start - 1, start);
                // size > 0 indicates insertion
                if (spanObj == null) {
                    spanObj = classObj.newInstance();
                    setSpanSafe(spanObj, start, start + size);
                } else {
                    if (start < editText.getEditableText().getSpanEnd(spanObj))
                        // inserting in middle or start
                        return;
                    else
                        // appending to end
                        shiftSpanEnd(spanObj, size, editText.getEditableText());
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (spanObj != null) {
            Object prev = findSpanOf(spanObj.getClass(), start + size, start
                    + size + 1);
            // The lookup may return spanObj itself, so only a different span is merged. The -1
            // checks skip spans that are not attached to the text.
            if (prev != spanObj) {
                int end = getEditable().getSpanEnd(prev);
                if (end != -1) {
                    getEditable().removeSpan(prev);
                    start = getEditable().getSpanStart(spanObj);
                    if (start != -1) {
                        getEditable().removeSpan(spanObj);
                        getEditable().setSpan(spanObj, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Moves only the end of span by shift, writing into the Editable's private span-end array; the
     * start and flags stay unchanged. Fields are cached from the first Editable's class, so later
     * calls must pass the same class. Reflection failures are printed and leave the span as it
     * was.
     */
    protected void shiftSpanEnd(Object span, int shift, Editable text) {
        if (shift == 0)
            return;

        try {
            if (spanCountField == null) {
                Class<?> textClass = text.getClass();
                spanCountField = textClass.getDeclaredField("mSpanCount");
                spansField = textClass.getDeclaredField("mSpans");
                spanEndsField = textClass.getDeclaredField("mSpanEnds");
                spanCountField.setAccessible(true);
                spansField.setAccessible(true);
                spanEndsField.setAccessible(true);
            }

            int numSpans = ((Integer) spanCountField.get(text)).intValue();
            Object spans[] = (Object[]) spansField.get(text);
            int spanEnds[] = (int[]) spanEndsField.get(text);
            for (int i = numSpans - 1; i >= 0; i--) {
                if (spans[i] == span) {
                    spanEnds[i] += shift;
                    break;
                }
            }
            spanEndsField.set(text, spanEnds);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * True when the span starts at or before startPos and ends at or after endPos; for example, a
     * span over 2..9 covers 3..5.
     */
    protected boolean spanCovers(Object spanObj, int startPos, int endPos) {
        return (editText.getEditableText().getSpanStart(spanObj) <= startPos && editText.getEditableText().getSpanEnd(spanObj) >= endPos);
    }

    /**
     * True when the span lies entirely inside startPos..endPos; for example, 3..5 is within 2..9.
     */
    protected boolean spanWithin(Object spanObj, int startPos, int endPos) {
        return (editText.getEditableText().getSpanStart(spanObj) >= startPos && editText.getEditableText().getSpanEnd(spanObj) <= endPos);
    }

    /**
     * Applying removes same-type spans lying wholly inside the range, then absorbs a span touching
     * either edge. For example, bold 0..3 plus applying 3..6 gives one span over 0..6.
     */
    protected void applyStyle(boolean applied, int type, int startPos, int endPos) {
        if (applied) {
            // remove any previous style spans over the range to be styled
            for (StyleSpan span : findStyleSpans(type, startPos, endPos)) {
                if (spanWithin(span, startPos, endPos)) {
                    editText.getEditableText().removeSpan(span);
                }
            }

            // find any styles that directly precede/follow the indicated range
            // and extend the range, removing the existing span (allows
            // concatenation of elements)
            StyleSpan span;
            span = findStyleSpan(type, startPos - 1, startPos);
            if (span != null) {
                startPos = editText.getEditableText().getSpanStart(span);
                editText.getEditableText().removeSpan(span);
            }

            span = findStyleSpan(type, endPos, endPos + 1);
            if (span != null) {
                endPos = editText.getEditableText().getSpanEnd(span);
                editText.getEditableText().removeSpan(span);
            }

            if (type == Typeface.BOLD_ITALIC)
                setSpanSafe(new BoldItalicSpan(), startPos, endPos);
            else
                setSpanSafe(new StyleSpan(type), startPos, endPos);
        } else {
            // split an existing style to remove a hole over the range
            // regardless of how it was originally styled, need to preserve
            // style across ranges
            StyleSpan span = findStyleSpan(type, startPos, endPos);
            // Only the first overlapping span of this type is split. For example, removing 3..5
            // from a span over 0..10 leaves new spans over 0..3 and 5..10.
            int spanStartPos = editText.getEditableText().getSpanStart(span), spanEndPos = editText.getEditableText()
                    .getSpanEnd(span);

            // Keeps the part of the old span before the removed range.
            if (spanStartPos < startPos) {
                if (type == Typeface.BOLD_ITALIC)
                    setSpanSafe(new BoldItalicSpan(), spanStartPos, startPos);
                else
                    setSpanSafe(new StyleSpan(type), spanStartPos, startPos);
            }

            if (spanEndPos > endPos) {
                if (type == Typeface.BOLD_ITALIC)
                    setSpanSafe(new BoldItalicSpan(), endPos, spanEndPos);
                else
                    setSpanSafe(new StyleSpan(type), endPos, spanEndPos);
            }
            editText.getEditableText().removeSpan(span);
        }
    }

    /**
     * Creates a fresh instance of spanClass, which needs an accessible no-argument constructor,
     * and passes it to applySpan. If creation fails, the error is printed and the text is
     * unchanged.
     */
    protected void applyParagraphSpan(boolean applied, Class<? extends LeadingMarginSpan> spanClass, int startPos, int endPos) {
        try {
            applySpan(applied, spanClass.newInstance(), startPos, endPos);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Uses the same merge-and-split steps as applyStyle but keys them on objSpan's class. objSpan
     * itself becomes the new span, or the tail piece when splitting.
     */
    protected void applySpan(boolean applied, Object objSpan, int startPos, int endPos) {
        if (applied) {
            // remove any previous spans over the range to be styled
            for (Object span : getSpansOf(objSpan.getClass(), startPos, endPos)) {
                if (spanWithin(span, startPos, endPos))
                    editText.getEditableText().removeSpan(span);
            }

            // find any spans that directly precede/follow the indicated
            // range and extend the range, removing the existing span (allows
            // concatenation of elements)
            Object span = findSpanOf(objSpan.getClass(), startPos - 1, startPos);
            if (span != null) {
                startPos = editText.getEditableText().getSpanStart(span);
                editText.getEditableText().removeSpan(span);
            }
            span = findSpanOf(objSpan.getClass(), endPos, endPos + 1);
            if (span != null) {
                endPos = editText.getEditableText().getSpanEnd(span);
                editText.getEditableText().removeSpan(span);
            }
            setSpanSafe(objSpan, startPos, endPos);
        } else {
            // split an existing spans to remove a hole over the range
            // regardless of how it was originally styled, need to preserve
            // style across ranges
            Object span = findSpanOf(objSpan.getClass(), startPos, endPos);
            int spanStartPos = editText.getEditableText().getSpanStart(span), spanEndPos = editText.getEditableText()
                    .getSpanEnd(span);

            // The head piece reuses the original span and the tail piece uses objSpan, so both
            // pieces survive.
            editText.getEditableText().removeSpan(span);
            if (spanStartPos < startPos)
                setSpanSafe(span, spanStartPos, startPos);

            if (spanEndPos > endPos)
                setSpanSafe(objSpan, endPos, spanEndPos);
        }
    }

    /**
     * Removes every span of the class that overlaps the range, even where a span extends beyond
     * it.
     */
    protected void removeSpansOf(Class<?> spanClass, int startPos, int endPos) {
        Object spanObjs[] = getSpansOf(spanClass, startPos, endPos);
        for (Object spanObj : spanObjs)
            getEditable().removeSpan(spanObj);
    }

    protected Editable getEditable() {
        return editText.getEditableText();
    }

    /**
     * Returns the first overlapping StyleSpan whose style equals type, or null. Callers pass
     * startPos - 1..startPos to find a span touching the preceding character.
     */
    protected StyleSpan findStyleSpan(int type, int startPos, int endPos) {
        for (StyleSpan span : editText.getEditableText().getSpans(startPos, endPos, StyleSpan.class)) {
            if (span.getStyle() == type)
                return span;
        }
        return null;
    }

    /**
     * Collects each overlapping StyleSpan whose style equals type exactly, so BOLD does not match
     * a BOLD_ITALIC span.
     */
    protected StyleSpan[] findStyleSpans(int type, int startPos, int endPos) {
        StyleSpan spans[] = editText.getEditableText().getSpans(startPos, endPos, StyleSpan.class);
        ArrayList<StyleSpan> typedSpans = new ArrayList<StyleSpan>();
        for (StyleSpan span : spans)
            if (span.getStyle() == type)
                typedSpans.add(span);
        return typedSpans.toArray(new StyleSpan[typedSpans.size()]);
    }

    protected <T> T[] getSpansOf(Class<T> classObject, int startPos, int endPos) {
        return editText.getEditableText().getSpans(startPos, endPos, classObject);
    }

    @SuppressWarnings("unchecked")
    protected <T> T findSpanOf(Class<T> spanClass, int startPos, int endPos) {
        for (Object span : editText.getEditableText().getSpans(startPos, endPos, spanClass)) {
            if (span.getClass().equals(spanClass))
                return (T) span;
        }
        return null;
    }

    /**
     * A negative start is ignored. Otherwise the span is set exclusive at both ends, so typing at
     * its edges does not extend it.
     */
    protected void setSpanSafe(Object objSpan, int startPos, int endPos) {
        if (startPos >= 0)
            editText.getEditableText().setSpan(objSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
