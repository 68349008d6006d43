/*
 * Shared base for line-level styles built on the LeadingMarginSpan subclass that getSpanClass
 * names. applyToSelection widens the selection to whole lines and then adds or removes that span.
 * onTextDelete notes when a whole styled paragraph is deleted. onTextInsert carries the span over
 * inserted text, adds a newline after Enter at the end of a span, and cuts the span at a double
 * newline. applyingEdit is set around this class's own edits, so callbacks arriving during them
 * return at once.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;
import com.jaltelio.QDReader.framework.widget.richtext.span.BlockQuoteSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.OrderedListSpan;
import com.jaltelio.QDReader.framework.widget.richtext.span.ParagraphMarkerSpan;
import com.jaltelio.QDReader.framework.widget.richtext.c.ToggleStateTarget;

public abstract class ParagraphStyle extends SpanStyle {
    /**
     * True only around edits made by this class; while it is set, both text callbacks return
     * immediately.
     */
    protected boolean applyingEdit = false;
    /**
     * Start of a paragraph being wholly deleted, as recorded by onTextDelete. -1 means none, and
     * any later deletion seen in onTextInsert resets it.
     */
    protected int pendingDeletePos = -1;
    protected LeadingMarginSpan span;

    public ParagraphStyle(RichEditText editText) {
        super(editText);
    }

    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {

    }

    @Override
    public void applyToSelection(boolean applied, ToggleStateTarget target,
                                 int type) {
        int startPos = editText.getSelectionStart();
        int endPos = editText.getSelectionEnd();

        if (endPos < startPos) {
            // swap selection points so they always ascend
            startPos ^= endPos;
            endPos ^= startPos;
            startPos ^= endPos;
        }
        target.setFlag(type, applied);

        if (startPos < endPos) {
            // A range selection is widened to full lines. For example, selecting 2..3 in
            // "a\nbc\nd" becomes 2..4, which is the whole second line.
            startPos = findLineStart(startPos);
            endPos = findLineEnd(endPos);

            if (applied) {
                applyParagraphSpan(applied, this.getSpanClass(), startPos, endPos);
            } else {
                // Removal drops every span of this class that overlaps the widened lines,
                // including the parts that reach beyond them.
                removeSpansOf(this.getSpanClass(), startPos, endPos);
            }
        } else {
            if (applied) {
                // leave an empty line at the caret unstyled
                int lineStart = this.findLineStart(startPos);
                int lineEnd = this.findLineEnd(startPos);
                // Returns without styling when the caret sits at the start of an empty line,
                // including an empty end of the text.
                if (lineStart == startPos && (this.getEditable().length() == lineStart || this.getEditable().charAt(lineStart) == '\n')) {
                    return;
                }
                this.applyParagraphSpan(true, this.getSpanClass(), lineStart, lineEnd);
            } else {
                // With a bare caret, removal drops the span found at the caret, then removes any
                // ordered-list marker just before it.
                LeadingMarginSpan span = findSpanOf(this.getSpanClass(), startPos, endPos);
                this.getEditable().removeSpan(span);
                removeBreakAt(startPos);
            }
        }
    }


    // a paragraph marker of this style right before startPos counts as styled
    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        boolean isStyleType = true;
        ParagraphMarkerSpan markerSpans[] = getSpansOf(ParagraphMarkerSpan.class, startPos - 1, startPos);
        for (ParagraphMarkerSpan markerSpan : markerSpans) {
            if (markerSpan.getLeadingMargin().getClass().equals(this.getSpanClass())) {
                return isStyleType;
            }
        }

        LeadingMarginSpan spans[] = this.getEditable().getSpans(startPos - 1, startPos, this.getSpanClass());
        if (spans.length == 0)
            isStyleType = false;
        isStyleType = (isStyleType && spanCovers(spans[0], startPos, endPos));
        return isStyleType;
    }

    /* Handle any insertion that might apply to this style */
    @Override
    public void onTextInsert(int pos, int before, int count) {
        if (applyingEdit)
            return;

        // deletion
        LeadingMarginSpan span;
        // Reached when the edit removed more characters than it inserted. The span is looked up
        // around the old end of the removed text.
        if (before > count) {
            span = findSpanOf(this.getSpanClass(), pos + before - 1, pos + before + 1);
            if (pendingDeletePos >= 0) {
                pendingDeletePos = -1;
            }
            if (span == null)
                return;
            int start = this.getEditable().getSpanStart(span),
                    end = this.getEditable().getSpanEnd(span);
            // delete a span that only covers a lone newline
            if ((end - start) == 1 && this.getEditable().subSequence(start, end).toString().equals("\n")) {
                applyingEdit = true;
                this.getEditable().delete(start, end);
                applyingEdit = false;
            }
        } else {
            // drop an ordered-list marker right before pos
            if (removeBreakAt(pos)) {
                // The marker removal deleted the character before pos, so pos moves back one to
                // point at the inserted text again.
                pos--;
            }

            // find the span ending at pos
            span = findSpanOf(this.getSpanClass(), pos - 1, pos);
            int end = this.getEditable().getSpanEnd(span);

            // extend the list already if the user hits enter when at the
            // end of the list (i.e., before the final \n)
            if ((pos + count) >= 1 && this.getEditable().charAt(pos + count - 1) == '\n'
                    && editText.getSelectionStart() == end + count && !applyingEdit) {
                // If a newline already follows, nothing is added. Otherwise a newline goes in at
                // end + count, with selection-driven status changes off, and the caret returns to
                // pos + count.
                if (this.getEditable().length() > end + count + 1 && this.getEditable().charAt(end + count + 1) == '\n') {
                    // already extended below
                } else {
                    editText.setEnableStatusChangeBySelection(false);
                    this.getEditable().insert(end + count, "\n");
                    editText.setSelection(pos + count);
                    editText.setEnableStatusChangeBySelection(true);
                }
                if(!(span instanceof BlockQuoteSpan)) {
                    // expand the span unless it is a block quote
                    count++;
                }
            }
        }
        // Grows the span that ends at pos over count characters, or starts a new one. It then
        // merges that span with a same-class span starting right after.
        applySpanClass(this.getSpanClass(), pos, count);

        // end the span at pos when a newline follows another newline
        if (pos > 0 && count == 1 && (this.getEditable().charAt(pos) == '\n') && (this.getEditable().charAt(pos - 1) == '\n')) {
            span = findSpanOf(this.getSpanClass(), pos - 1, pos);
            int start = this.getEditable().getSpanStart(span);
            this.getEditable().removeSpan(span);
            this.getEditable().setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onTextDelete(int pos, int before, int after) {
        if (applyingEdit)
            return;

        // Only a pure deletion (after == 0) that starts exactly at a span's start is recorded;
        // every other case returns early.
        if (before > after) {
            final LeadingMarginSpan span = findSpanOf(
                    this.getSpanClass(), pos + before - 1, pos + before + 1);
            if (span == null || this.getEditable().getSpanStart(span) != pos
                    || after != 0)
                // inserting text somewhere in the paragraph or deleting text but
                // not the entire paragraph
                return;
            pendingDeletePos = pos;
        }
    }

    /* Find the top of the current line */
    protected int findLineStart(int startPos) {
        // Scans backwards from startPos - 1 for a newline and returns the index after it, or 0 if
        // none is found. For example, findLineStart(4) in "ab\ncd" is 3.
        int curStart = startPos - 1;
        while (curStart > 0) {
            if (editText.getEditableText().charAt(curStart) == '\n')
                return curStart + 1;
            curStart--;
        }
        return 0;
    }

    /* Find the end of the current line */
    protected int findLineEnd(int startPos) {
        // Returns the first newline index at or after startPos, checking only up to length - 2;
        // otherwise it returns the text length. For example, in "ab\ncd" findLineEnd(0) is 2 and
        // findLineEnd(3) is 5.
        while (startPos < editText.getEditableText().length() - 1) {
            if (editText.getEditableText().charAt(startPos) == '\n')
                return startPos;
            else
                startPos++;
        }
        return editText.getEditableText().length();
    }

    protected boolean removeBreakAt(int pos) {
        // Checks markers touching the character before pos. The first marker wrapping an
        // OrderedListSpan is removed along with that character, and true tells the caller that pos
        // shifted.
        ParagraphMarkerSpan breakSpans[] = getSpansOf(ParagraphMarkerSpan.class, pos - 1, pos);
        for (ParagraphMarkerSpan breakSpan : breakSpans) {
            if (breakSpan.getLeadingMargin() instanceof OrderedListSpan) {
                applyingEdit = true;
                this.getEditable().removeSpan(breakSpan);
                this.getEditable().delete(pos - 1, pos);
                applyingEdit = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Exact LeadingMarginSpan class for this style. It needs a no-argument constructor because
     * applySpanClass and applyParagraphSpan create it with newInstance.
     */
    protected abstract Class<? extends LeadingMarginSpan> getSpanClass();
}
