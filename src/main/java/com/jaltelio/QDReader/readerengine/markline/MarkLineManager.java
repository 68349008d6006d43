/*
 * Keeps the character-range marks of one book, maps them onto laid-out pages as per-character
 * rectangles, and builds a new mark from a drag selection. Marks are read through BookMarkManager
 * on a pool thread into markItems, and the listener is told when that is done. attachRectItems
 * then clips each mark of a chapter to every page it overlaps and stores per-page rect items on
 * the mark. A selection runs through startPoint, endPoint, reversed and currentMark: the points
 * are placed, a mark is started or set, and updateSelection fills that mark's rects, text and
 * indices. mergeOverlappingItems or mergeMarkItem then folds overlapping stored marks into the new
 * one, while the hit-test helpers map touch coordinates to lines and paragraph ids through each
 * line's PageMetrics.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDMarkLineRectItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.readerengine.callback.StateCallback;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageMetrics;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class MarkLineManager {
    /**
     * All marks of the book. loadMarkLines replaces the whole list from a pool thread, so a caller
     * still holding the old reference keeps reading the old list; addMarkItem and removeMarkItem
     * edit the current list in place.
     */
    protected ArrayList<QDBookMarkItem> markItems = new ArrayList<QDBookMarkItem>();
    /**
     * Selection anchors in page pixels, truncated to int by the setters.
     */
    protected Point startPoint = new Point();
    protected Point endPoint = new Point();
    /**
     * Character rect last hit by updateSelectionPoints. It survives a call that finds no line, and
     * the points are then rebuilt from the previous hit.
     */
    protected Rect selectedRect;
    /**
     * Picks the scan direction in updateSelection.
     */
    protected boolean reversed;

    protected long bookId;
    /**
     * Mark being built or edited. updateSelection and the rect point getters do nothing useful
     * without it, and reset or clearCurrentMark drop it.
     */
    protected QDBookMarkItem currentMark;
    /**
     * Called on the pool thread after the background load, not on the thread that called
     * loadMarkLines.
     */
    protected StateCallback listener;

    public MarkLineManager(long bookId) {
        this.bookId = bookId;
    }

    /**
     * The database read runs off the calling thread. markItems is swapped only after the read
     * completes, and the listener callback is the only signal that the swap has happened.
     */
    public void loadMarkLines() {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                markItems = loadMarkItems();
                Logger.e("loadMarkLine = " + markItems.size());
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        });
    }

    /**
     * Rebuilds the per-page rect items for the marks of one chapter. Each mark's inclusive chapter
     * offset range is clipped to every overlapping page and then mapped to the per-character rects
     * of the lines it covers.
     */
    public void attachRectItems(long chapterId, Vector<PageInfo> chapterPageInfoItems) {
        if (chapterPageInfoItems == null) return;

        // Rect items of every mark in every chapter are cleared here, but only marks whose
        // Position equals chapterId get new ones below.
        clearMarkLineRectItems();

        if (markItems == null || markItems.size() <= 0) return;

        for (int markItemCount = 0; markItemCount < markItems.size(); markItemCount++) {
            QDBookMarkItem markItem = markItems.get(markItemCount);
            if (markItem == null) continue;
            int startIndex = markItem.StartIndex;
            int endIndex = markItem.EndIndex;
            if (markItem.Position != chapterId) continue;
            // Set at the line that holds the clipped start. It stays on for the following lines
            // until pageFlag marks the line that holds the end.
            boolean readyToMapMarkRectWithText = false;
            boolean pageFlag = false;
            for (int pageIndex = 0; pageIndex < chapterPageInfoItems.size(); pageIndex++) {
                PageInfo pageInfo = chapterPageInfoItems.get(pageIndex);
                int pageStartIndex = pageInfo.getStartLine();
                int pageEndIndex = pageInfo.getEndLine();
                ArrayList<Rect> markRects = new ArrayList<Rect>();
                // Both ends are reloaded from the mark for each page because the clipping below
                // overwrites them.
                startIndex = markItem.StartIndex;
                endIndex = markItem.EndIndex;

                // Overlap test on inclusive ranges: a mark 120..260 and a page 100..199 overlap,
                // since 120 ≤ 199 and 260 ≥ 100.
                if (pageInfo != null && (startIndex <= pageEndIndex && endIndex >= pageStartIndex)) {

                    // With mark 120..260, page 100..199 takes this first branch and the end is
                    // clipped to 199. Page 200..299 takes the second branch and starts at 200. A
                    // mark 50..400 takes the third branch on both pages.
                    if ((startIndex >= pageStartIndex) && (startIndex <= pageEndIndex)
                            && (endIndex > pageEndIndex)) {
                        //markItem is cut off at the end
                        endIndex = pageEndIndex;
                    } else if ((endIndex <= pageEndIndex) && (endIndex >= pageStartIndex)
                            && (startIndex < pageStartIndex)) {
                        //markItem is cut off at the beginning
                        startIndex = pageStartIndex;
                        if (pageEndIndex < markItem.EndIndex) {
                            endIndex = pageEndIndex;
                        } else {
                            endIndex = markItem.EndIndex;
                        }
                    } else if ((startIndex < pageStartIndex) && (endIndex > pageEndIndex)) {
                        //markItem covers the whole page
                        startIndex = pageStartIndex;
                        endIndex = pageEndIndex;
                    } else if ((startIndex < pageStartIndex && endIndex < pageStartIndex)
                            || (startIndex > pageStartIndex && endIndex > pageEndIndex)) {
                        continue;
                    }
                } else {
                    continue;
                }

                // Each ReadPage is one line. getChapterIndex() and getPageIndex() are used as its
                // first and last chapter offsets, and metrics.getLineRects() holds one rect per
                // character.
                ArrayList<ReadPage> tIParaRectItems = pageInfo.getLines();
                for (int paraIndex = 0; paraIndex < tIParaRectItems.size(); paraIndex++) {
                    ReadPage tIPara = tIParaRectItems.get(paraIndex);

                    if (tIPara == null) continue;

                    int paraStartIndex = tIPara.getChapterIndex();
                    int paraEndIndex = tIPara.getPageIndex();

                    // Offsets into the line's rect array. Lines after the starting line keep
                    // textStartIndex at 0, so they are taken from their first character.
                    int textStartIndex = 0;
                    int textEndIndex = 0;

                    // Example: a start of 120 on a line spanning 100..129 gives textStartIndex 20.
                    if (startIndex >= paraStartIndex && startIndex <= paraEndIndex) {
                        readyToMapMarkRectWithText = true;
                        textStartIndex = startIndex - paraStartIndex;
                    }

                    if (readyToMapMarkRectWithText) {
                        PageMetrics metrics = tIPara.getMetrics();
                        if (metrics == null) continue;

                        Rect[] tIParaRects = metrics.getLineRects();
                        if (tIParaRects == null) continue;

                        // If the end lies past this line, every rect to the end of the array is
                        // taken. Otherwise the end offset is made relative to the line, and
                        // pageFlag stops the scan after this line. With an end of 135 on a line
                        // spanning 130..159, textEndIndex is 5, so rects 0 to 4 are taken.
                        if (endIndex > paraEndIndex) {
                            textEndIndex = tIParaRects.length;
                        } else {
                            textEndIndex = endIndex - paraStartIndex;
                            pageFlag = true;
                        }

                        int length = textEndIndex - textStartIndex;
                        // The bounds check skips positions outside the array, so a range longer
                        // than the rects yields fewer rects rather than an exception.
                        for (int n = 0; n < length; n++) {
                            if (textStartIndex >= 0 && textStartIndex < tIParaRects.length) {
                                Rect tIParaRect = tIParaRects[textStartIndex];
                                markRects.add(tIParaRect);
                                textStartIndex++;
                            }
                        }
                    }

                    // Resetting both flags ends the mapping for this page once the line holding
                    // the end has been processed.
                    if (pageFlag) {
                        pageFlag = false;
                        readyToMapMarkRectWithText = false;
                        break;
                    }
                }

                // A page whose lines yield no rects gets no rect item. pageIndex is the page's
                // position in chapterPageInfoItems.
                if (markRects.size() > 0) {
                    QDMarkLineRectItem markLineRectItem = createMarkLineRectItem(pageIndex, startIndex, endIndex, markRects);
                    markItem.addMarkLineRectItem(markLineRectItem);
                }
            }
        }
    }

    /**
     * The start rect is the first non-empty rect, skipping empty ones at the head of the list,
     * while the end rect is simply the last rect. markRects must not be empty; attachRectItems
     * checks this before calling.
     */
    private QDMarkLineRectItem createMarkLineRectItem(int pageIndex, int startIndex, int endIndex, ArrayList<Rect> markRects) {
        QDMarkLineRectItem markItem = new QDMarkLineRectItem();
        markItem.setBookPageIndex(pageIndex);
        markItem.setStartIndex(startIndex);
        markItem.setEndIndex(endIndex);
        for (int i = 0; i < markRects.size(); i++) {
            Rect rect = markRects.get(i);
            if (!rect.isEmpty()) {
                markItem.setMarkLineStartRect(rect);
                break;
            }
        }
        markItem.setMarkLineEndRect(markRects.get(markRects.size() - 1));
        markItem.setMarkLineRectList(markRects);
        return markItem;
    }

    /**
     * Hit-tests a press. It finds the first line whose vertical span, getLineCount() to
     * getCharCount() inclusive, contains y, then the character rect under (x, y). Both selection
     * points are placed inside that rect, so the next updateSelection selects one character.
     */
    public void updateSelectionPoints(float x, float y, ArrayList<ReadPage> readPages) {
        if (readPages == null) return;

        for (int i = 0; i < readPages.size(); i++) {
            ReadPage readPage = readPages.get(i);
            PageMetrics metrics = readPage.getMetrics();
            if (metrics != null && y >= metrics.getLineCount() && y <= metrics.getCharCount()) {
                // A hit on a line whose page type is not 1 leaves selectedRect and both points
                // unchanged.
                if (readPage.getPageType() != 1) {
                    return;
                }

                Rect[] readPageLineRects = metrics.getLineRects();
                if (readPageLineRects == null) continue;

                boolean found = false;
                for (int size = readPageLineRects.length, j = 0; j < size; j++) {
                    Rect rect = readPageLineRects[j];
                    if ((rect != null) && rect.contains((int) x, (int) y)) {
                        selectedRect = rect;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // no character hit: take the line's leading or trailing rect
                    Rect startRect = metrics.getHeaderRect();
                    Rect endRect = metrics.getFooterRect();
                    if (x <= startRect.left) {
                        selectedRect = startRect;
                    } else {
                        selectedRect = endRect;
                    }
                }
                // Only the first line whose span contains y is examined.
                break;
            }
        }

        if (selectedRect != null) {
            // The 1 px insets keep both points strictly inside the rect, because Rect.contains
            // excludes the right and bottom edges. A rect spanning x 40..60 yields points at x 41
            // and 59 on its vertical centre.
            int centerY = selectedRect.centerY();
            startPoint.set(selectedRect.left + 1, centerY);
            endPoint.set(selectedRect.right - 1, centerY);
        }
    }

    /**
     * Recomputes currentMark from startPoint and endPoint on one page. The rect list is emptied
     * first and then refilled by the scan for the current direction; that scan also sets
     * StartIndex, EndIndex, Position2 and MarkSelectedContent when some text is selected. Any
     * exception, such as a substring past a line's text, is logged, and the mark keeps whatever
     * the scan had already set.
     */
    public void updateSelection(PageInfo pageInfo) {
        if (currentMark == null || pageInfo == null)
            return;
        currentMark.clearMarkLineRectList();

        try {
            if (!reversed) {
                updateSelectionForward(pageInfo); // Forward selection
            } else {
                updateSelectionReversed(pageInfo); // Backward selection
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Backward selection: the lines are scanned from the bottom of the page,
     * the start point marks the end of the selection and the end point its beginning.
     */
    private void updateSelectionReversed(PageInfo pageInfo) throws Exception {
        // startH and startY record the line and character that hold startPoint. endH and endY move
        // upwards until they reach endPoint, so after the loop they mark the top of the selection.
        boolean isSelected = false;
        int startH = 0;
        int startY = 0;
        int lastBottom = 0;

        int endH = pageInfo.getLines().size() - 1;
        int endY;
        int startIndex;
        int position2;

        // Every branch that leaves this loop sets startIndex, position2 and endY, which is why
        // they need no initial values.
        search:
        while (true) {
            // The scan ran past the first line without meeting endPoint, so the selection is taken
            // from the page's first character.
            if (endH < 0) {
                startIndex = 0;
                endY = 0;
                position2 = 0;
                endH = 0;
                break;
            }
            ReadPage line = pageInfo.getLines().get(endH);
            PageMetrics metrics = line.getMetrics();
            if (metrics != null) {
                Rect[] readPageLineRects = metrics.getLineRects();
                if (readPageLineRects != null) {
                    // Characters are scanned right to left, and rects are added from the
                    // startPoint hit onward. The list is therefore built bottom-up and is reversed
                    // at the end.
                    for (endY = readPageLineRects.length - 1; endY >= 0; endY--) {
                        Rect rect = readPageLineRects[endY];
                        if (rect != null && rect.contains(startPoint.x, startPoint.y)) {
                            currentMark.setMarkLineEndRect(rect);
                            isSelected = true;
                            startH = endH;
                            startY = endY;
                        }
                        if (isSelected) {
                            currentMark.addMarkLineRect(rect);
                        }
                        if (rect != null && rect.contains(endPoint.x, endPoint.y)) {
                            currentMark.setMarkLineStartRect(rect);

                            // The prefix before the hit gives the chapter offset in characters and
                            // Position2 in UTF-8 bytes counted from getLineIndex(). For a prefix
                            // of two 3-byte characters, startIndex grows by 2 while position2
                            // grows by 6.
                            String _text = line.getText().substring(0, endY);
                            startIndex = line.getChapterIndex() + _text.length();
                            position2 = line.getLineIndex() + _text.getBytes("UTF-8").length;
                            break search;
                        }
                    }
                    // The whole line was scanned without meeting endPoint. The start rect falls
                    // back to the line's header or footer rect, depending on which side of the
                    // line's left edge endPoint lies.
                    if (isSelected && readPageLineRects.length > 0) {
                        int x = endPoint.x;
                        int y = endPoint.y;
                        Rect headerRect = metrics.getHeaderRect();
                        Rect footerRect = metrics.getFooterRect();

                        if (x < metrics.getHeaderLeft()) {
                            currentMark.setMarkLineStartRect(headerRect);
                        } else {
                            currentMark.setMarkLineStartRect(footerRect);
                        }

                        // endPoint lies within this line's span but on no character. If it is left
                        // of the line, the selection starts at the first character. Otherwise the
                        // selection starts at the last character, and the other rects from this
                        // line are trimmed away.
                        if (y >= metrics.getLineCount() && y <= metrics.getCharCount()) {
                            if (x <= metrics.getHeaderLeft()) {
                                endY = 0;
                                startIndex = line.getChapterIndex();
                                position2 = line.getLineIndex();
                                break;
                            }
                            endY = readPageLineRects.length - 1;
                            startIndex = line.getPageIndex() - 1;
                            int lineIndex = line.getLineIndex();
                            position2 = line.getText().substring(0, line.getText().length() - 1).getBytes("UTF-8").length + lineIndex;
                            // Example: 15 rects are collected and 10 of them came from this line.
                            // Trimming by 10 keeps the first 6, and the last one kept is this
                            // line's rightmost character.
                            trimMarkLineRects(readPageLineRects.length);
                            break;
                        }

                        // endPoint lies between this line's bottom and the bottom of the line
                        // scanned before it. The selection starts at this line's first character,
                        // and startIndex and position2 are set to 0.
                        if (y < lastBottom && y > metrics.getLineCount()) {
                            endY = 0;
                            startIndex = 0;
                            position2 = 0;
                            break;
                        }
                        // Only lines scanned while selecting update lastBottom, so the gap test
                        // can only succeed from the second selected line onward.
                        lastBottom = metrics.getCharCount();
                    }
                }
            }
            endH--;
        }

        // Arguments are swapped: the top of the selection (endH, endY) is the start, and startH,
        // startY is the end.
        String selectedContent = buildSelectedContent(pageInfo, endY, startY, endH, startH);

        if (!TextUtils.isEmpty(selectedContent)) {
            currentMark.StartIndex = startIndex;
            // EndIndex is startIndex plus the text length. A start of 200 with five characters
            // gives 205, one past the last character.
            currentMark.EndIndex = startIndex + selectedContent.length();
            currentMark.Position2 = position2;
            currentMark.MarkSelectedContent = selectedContent;
            // Reversing the rect list puts it top to bottom, as a forward selection would have it.
            currentMark.reverseMarkLineRectList();
        }
    }

    /**
     * Forward selection: the lines are scanned from the top of the page,
     * from the start point to the end point.
     */
    private void updateSelectionForward(PageInfo pageInfo) throws Exception {
        // startH and startY hold the start hit. endH and endY advance line by line and character
        // by character until endPoint is met.
        boolean isSelected = false;
        int startH = 0;
        int startY = 0;
        int startIndex = 0;
        int position2 = 0;
        int lastBottom = 0;

        int endH = 0;
        int endY;

        search:
        while (true) {
            // The scan ran past the last line. With endH reset to 0, buildSelectedContent returns
            // an empty string whenever the start lies below the first line, and the mark's indices
            // are then left as they were.
            if (endH >= pageInfo.getLines().size()) {
                endY = 0;
                endH = 0;
                break;
            }
            ReadPage line = pageInfo.getLines().get(endH);
            PageMetrics metrics = line.getMetrics();
            if (metrics != null) {
                Rect[] readPageLineRects = metrics.getLineRects();
                if (readPageLineRects != null) {
                    for (endY = 0; endY < readPageLineRects.length; endY++) {
                        Rect rect = readPageLineRects[endY];
                        if (rect.contains(startPoint.x, startPoint.y)) {
                            currentMark.setMarkLineStartRect(rect);

                            // Same offset rule as the reversed scan: the chapter offset counts
                            // characters, and Position2 counts UTF-8 bytes from getLineIndex().
                            String _text = line.getText().substring(0, endY);
                            startIndex = _text.length() + line.getChapterIndex();
                            position2 = line.getLineIndex() + _text.getBytes("UTF-8").length;

                            isSelected = true;
                            startH = endH;
                            startY = endY;
                        }
                        // Rects are added from the start hit up to and including the end hit.
                        if (isSelected) {
                            currentMark.addMarkLineRect(rect);
                        }
                        if (rect.contains(endPoint.x, endPoint.y)) {
                            currentMark.setMarkLineEndRect(rect);
                            break search;
                        }
                    }

                    // The line finished without meeting endPoint. The end rect falls back to the
                    // header rect when endPoint is left of the line, and to the footer rect
                    // otherwise.
                    if (isSelected && readPageLineRects.length > 0) {
                        int x = endPoint.x;
                        int y = endPoint.y;
                        Rect headerRect = metrics.getHeaderRect();
                        Rect footerRect = metrics.getFooterRect();

                        if (x < metrics.getHeaderLeft()) {
                            currentMark.setMarkLineEndRect(headerRect);
                        } else {
                            currentMark.setMarkLineEndRect(footerRect);
                        }

                        // endPoint is within this line's span but on no character. Past the
                        // footer's right edge, the selection ends at the last character. Otherwise
                        // it ends at the character given by metrics.getSectionIndex(), and the
                        // trim keeps only this line's first endY + 1 rects.
                        if (y >= metrics.getLineCount() && y <= metrics.getCharCount()) {
                            if (x >= metrics.getFooterRight()) {
                                endY = readPageLineRects.length - 1;
                                break;
                            }
                            endY = metrics.getSectionIndex();
                            // Example: 25 rects are collected, 12 came from this line, and endY is
                            // 4. Trimming by 8 keeps 18 rects: 13 from earlier lines plus this
                            // line's first 5.
                            trimMarkLineRects(readPageLineRects.length - endY);
                            break;
                        }

                        // endPoint lies between the previous selected line's bottom and this
                        // line's top, so the selection ends with this line's last character.
                        if (y > lastBottom && y < metrics.getLineCount()) {
                            endY = readPageLineRects.length - 1;
                            break;
                        }
                        lastBottom = metrics.getCharCount();
                    }
                }
            }
            endH++;
        }

        // Forward order: startH, startY is the start and endH, endY is the end.
        String selectedContent = buildSelectedContent(pageInfo, startY, endY, startH, endH);

        if (!TextUtils.isEmpty(selectedContent)) {
            currentMark.StartIndex = startIndex;
            currentMark.EndIndex = startIndex + selectedContent.length();
            currentMark.Position2 = position2;
            currentMark.MarkSelectedContent = selectedContent;
        }
    }

    /**
     * Joins the text of lines startLine through endLine. It takes startOffset to the end of the
     * first line, 0 through endOffset of the last line, and whole lines in between; both offsets
     * are inclusive. Lines "abcd", "efgh", "ijkl" with start 0/2 and end 2/1 give "cdefghij". If
     * endLine is before startLine, the result is an empty string.
     */
    private String buildSelectedContent(PageInfo pageInfo, int startOffset,
                                        int endOffset, int startLine, int endLine) {
        StringBuilder buffer = new StringBuilder();
        int heightDiff = endLine - startLine;
        if (heightDiff > 0) {
            buffer.delete(0, buffer.length());
            for (int i = startLine; i < endLine + 1; i++) {
                ReadPage readPage = pageInfo.getLines().get(i);
                String t2 = readPage.getText();
                if (i == startLine)
                    buffer.append(t2.substring(startOffset));
                else if (i == endLine)
                    buffer.append(t2.substring(0, endOffset + 1));
                else
                    buffer.append(t2);
            }
        } else if (heightDiff == 0) {
            ReadPage readPage = pageInfo.getLines().get(startLine);
            String t2 = readPage.getText();
            buffer.append(t2.substring(startOffset, endOffset + 1));
        }
        return buffer.toString();
    }

    /**
     * Drops the tail of currentMark's rect list so that rectSize - size + 1 rects remain; with 10
     * rects and size 4, indices 0..6 stay. Each removal shifts the list, so i steps back to check
     * the same index again. A size of 0 or less removes nothing.
     */
    private void trimMarkLineRects(int size) {
        int rectSize = currentMark.getMarkLineRectList().size();
        int lastKept = rectSize - size;
        for (int i = 0; i < rectSize; i++) {
            if (i > lastKept) {
                currentMark.getMarkLineRectList().remove(i);
                rectSize--;
                i--;
            }
        }
    }

    /**
     * Extends tmpMarkItem with every stored mark that has a rect item on pageIndex and whose whole
     * rect list contains tmpMarkItem's start or end rect. The copy counts come from index
     * differences, one rect per character. Returns the last stored mark merged, or null. An index
     * error is logged, and whatever was merged before it stays.
     */
    public QDBookMarkItem mergeMarkItem(int pageIndex, QDBookMarkItem tmpMarkItem) {
        QDBookMarkItem preMarkItem = null;
        try {
            if (markItems != null) {
                for (QDBookMarkItem markItem : markItems) {
                    for (QDMarkLineRectItem rectItem : markItem.getRectItems()) {
                        if (rectItem.getBookPageIndex() == pageIndex) {

                            ArrayList<Rect> markLineRectList = markItem.getMarkLineRectList();
                            Rect markLineStartRect = markItem.getMarkLineStartRect();

                            if (markLineRectList.contains(tmpMarkItem.getMarkLineStartRect())) {
                                if (markLineStartRect != null) {
                                    tmpMarkItem.setMarkLineStartRect(markLineStartRect);
                                }
                                // Prefix up to the new start: a stored mark 100..120 and a new
                                // start of 110 copy the first 11 rects. StartIndex and Position2
                                // then take the stored mark's values.
                                int mergeMarkRectSize = tmpMarkItem.StartIndex - markItem.StartIndex + 1;
                                ArrayList<Rect> mergeMarkRects = new ArrayList<Rect>();
                                for (int i = 0; i < mergeMarkRectSize; i++) {
                                    mergeMarkRects.add(markLineRectList.get(i));
                                }
                                tmpMarkItem.addMarkLineRectAll(mergeMarkRects, 0);
                                tmpMarkItem.StartIndex = markItem.StartIndex;
                                tmpMarkItem.Position2 = markItem.Position2;
                                preMarkItem = markItem;
                            }

                            Rect markLineEndRect = markItem.getMarkLineEndRect();
                            if (markLineRectList.contains(tmpMarkItem.getMarkLineEndRect())) {
                                if (markLineEndRect != null) {
                                    tmpMarkItem.setMarkLineEndRect(markLineEndRect);
                                }
                                // Suffix past the new end: a stored end of 120 and a new end of
                                // 115 copy the last 5 rects, and EndIndex becomes 120.
                                int mergeMarkRectSize = markItem.EndIndex - tmpMarkItem.EndIndex;
                                ArrayList<Rect> mergeMarkRects = new ArrayList<Rect>();
                                for (int i = markLineRectList.size() - mergeMarkRectSize; i < markLineRectList
                                        .size(); i++) {
                                    mergeMarkRects.add(markLineRectList.get(i));
                                }
                                tmpMarkItem.addMarkLineRectAll(mergeMarkRects);
                                tmpMarkItem.EndIndex = markItem.EndIndex;
                                preMarkItem = markItem;
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.exception(e);
        }
        return preMarkItem;
    }

    /**
     * Performs the same merge as mergeMarkItem, limited to marks of chapterId and using each
     * matching rect item's per-page rect list. Returns positions in the list built by
     * getMarkItemsAt(chapterId), not in markItems, for every stored mark that was merged or lies
     * wholly inside the new mark's rects. tmpMarkItem's default rect item is rewritten for
     * pageIndex. Exceptions are logged, and the set built so far is returned.
     */
    public HashSet<Integer> mergeOverlappingItems(long chapterId, int pageIndex, QDBookMarkItem tmpMarkItem) {
        HashSet<Integer> preMarkItemIndice = new HashSet<Integer>();
        try {
            ArrayList<QDBookMarkItem> chapterMarkItems = getMarkItemsAt(chapterId);

            // original range of the new mark
            int tempStartIndex = tmpMarkItem.StartIndex;
            // These copies are the fallback page range ends when only one side merged, because the
            // merges below overwrite tmpMarkItem.StartIndex and EndIndex.
            int tempEndIndex = tmpMarkItem.EndIndex;
            if (chapterMarkItems != null) {
                int chapterMarkItemCount = chapterMarkItems.size();
                for (int i = 0; i < chapterMarkItemCount; i++) {
                    QDBookMarkItem markItem = chapterMarkItems.get(i);
                    for (QDMarkLineRectItem rectItem : markItem.getRectItems()) {
                        if (rectItem.getBookPageIndex() == pageIndex) {

                            ArrayList<Rect> markLineRectList = rectItem.getMarkLineRectList();
                            Rect markLineStartRect = markItem.getMarkLineStartRect();
                            int mergedStartIndex = -1;

                            if (markLineRectList.contains(tmpMarkItem.getMarkLineStartRect())) {
                                if (markLineStartRect != null) {
                                    tmpMarkItem.setMarkLineStartRect(markLineStartRect);
                                }
                                // Copies the first (new start - stored start + 1) rects of this
                                // page, capped at the list's size. mergedStartIndex takes the page
                                // item's start.
                                int mergeMarkRectSize = tmpMarkItem.StartIndex - markItem.StartIndex + 1;
                                ArrayList<Rect> mergeMarkRects = new ArrayList<Rect>();
                                for (int j = 0; j < mergeMarkRectSize && j < markLineRectList.size(); j++) {
                                    mergeMarkRects.add(markLineRectList.get(j));
                                }
                                tmpMarkItem.addMarkLineRectAll(mergeMarkRects, 0);
                                tmpMarkItem.StartIndex = markItem.StartIndex;
                                tmpMarkItem.Position2 = markItem.Position2;
                                mergedStartIndex = rectItem.getStartIndex();
                                preMarkItemIndice.add(i);
                            }

                            Rect markLineEndRect = markItem.getMarkLineEndRect();
                            int mergedEndIndex = -1;
                            if (markLineRectList.contains(tmpMarkItem.getMarkLineEndRect())) {
                                if (markLineEndRect != null) {
                                    tmpMarkItem.setMarkLineEndRect(markLineEndRect);
                                }
                                // The suffix count uses the page item's end. A page end of 150 and
                                // a new end of 140 copy the page list's last 10 rects, while
                                // EndIndex takes the whole stored mark's end.
                                int mergeMarkRectSize = rectItem.getEndIndex() - tmpMarkItem.EndIndex;
                                ArrayList<Rect> mergeMarkRects = new ArrayList<Rect>();
                                for (int j = markLineRectList.size() - mergeMarkRectSize; j < markLineRectList
                                        .size(); j++) {
                                    mergeMarkRects.add(markLineRectList.get(j));
                                }
                                tmpMarkItem.addMarkLineRectAll(mergeMarkRects);
                                tmpMarkItem.EndIndex = markItem.EndIndex;
                                mergedEndIndex = rectItem.getEndIndex();
                                preMarkItemIndice.add(i);
                            }

                            // A stored mark whose start and end rects both lie inside the new mark
                            // is fully covered, and it is reported even though nothing was copied
                            // from it.
                            if (tmpMarkItem.getMarkLineRectList().contains(markLineStartRect)
                                    && tmpMarkItem.getMarkLineRectList().contains(markLineEndRect)) {
                                preMarkItemIndice.add(i);
                            }

                            // Example: only the start merged, with a page item starting at 80, and
                            // the new mark's original range was 110..140. The page range becomes
                            // 80..140.
                            if (mergedStartIndex != -1 || mergedEndIndex != -1) {
                                QDMarkLineRectItem rectItem2 = tmpMarkItem.getDefaultRectItem();
                                if (mergedStartIndex == -1) {
                                    mergedStartIndex = tempStartIndex;
                                }
                                if (mergedEndIndex == -1) {
                                    mergedEndIndex = tempEndIndex;
                                }
                                rectItem2.setBookPageIndex(pageIndex);
                                rectItem2.setStartIndex(mergedStartIndex);
                                rectItem2.setEndIndex(mergedEndIndex);
                                // As in createMarkLineRectItem, the start rect is the first
                                // non-empty rect and the end rect is the last one.
                                ArrayList<Rect> rects = rectItem2.getMarkLineRectList();
                                if (rects != null && rects.size() > 0) {
                                    int tmpSize = rects.size();
                                    for (int k = 0; k < tmpSize; k++) {
                                        Rect rect1 = rects.get(k);
                                        if (!rect1.isEmpty()) {
                                            rectItem2.setMarkLineStartRect(rect1);
                                            break;
                                        }
                                    }
                                    rectItem2.setMarkLineEndRect(rects.get(tmpSize - 1));
                                }
                                rectItem2.setMarkLineRectList(rects);
                            }
                        }
                    }
                    // The rect items that a merged or covered mark has on other pages move over to
                    // tmpMarkItem, so the combined mark keeps its rects there.
                    if (preMarkItemIndice.contains(i)) {
                        for (QDMarkLineRectItem rectItem : markItem.getRectItems()) {
                            if (rectItem.getBookPageIndex() != pageIndex) {
                                tmpMarkItem.addMarkLineRectItem(rectItem);
                            }
                        }
                    }
                }
            }

            if (preMarkItemIndice.isEmpty()) {//no overlapping mark
                // With no overlap, the default rect item just gets this page and the new mark's
                // own range.
                QDMarkLineRectItem rectItem2 = tmpMarkItem.getDefaultRectItem();
                rectItem2.setBookPageIndex(pageIndex);
                rectItem2.setStartIndex(tempStartIndex);
                rectItem2.setEndIndex(tempEndIndex);
                ArrayList<Rect> rects = rectItem2.getMarkLineRectList();
                if (rects != null && rects.size() > 0) {
                    int tmpSize = rects.size();
                    for (int k = 0; k < tmpSize; k++) {
                        Rect rect1 = rects.get(k);
                        if (!rect1.isEmpty()) {
                            rectItem2.setMarkLineStartRect(rect1);
                            break;
                        }
                    }
                    rectItem2.setMarkLineEndRect(rects.get(tmpSize - 1));
                }
            }

        } catch (Exception e) {
            Logger.exception(e);
        }
        return preMarkItemIndice;
    }

    /**
     * Rebuilds a mark's text from the cached layout of the chapter by appending the part of every
     * line that overlaps [StartIndex, EndIndex). A mark 110..120 on a line spanning 100..130
     * yields substring(10, 20). Returns an empty string when the chapter is not in PageCache.
     */
    public String getSelectedText(long chapterId, QDBookMarkItem markItem) {
        StringBuffer sb = new StringBuffer();
        ChapterContent content = PageCache.getInstance().getChapterContent(chapterId, bookId);
        if (content != null) {
            Vector<PageInfo> pages = content.getLines();
            for (PageInfo pageInfo : pages) {
                ArrayList<ReadPage> readPages = pageInfo.getLines();
                for (ReadPage readPage : readPages) {
                    String paraText = readPage.getText();
                    // Each line falls into one of three cases. If the start is in the line, the
                    // text is cut at the mark's end or the line's end. If only the end is in the
                    // line, its prefix is taken. If the line lies wholly inside the mark, it is
                    // taken whole.
                    if ((markItem.StartIndex >= readPage.getChapterIndex()) && (markItem.StartIndex <= readPage.getPageIndex())) {
                        if (markItem.EndIndex <= readPage.getPageIndex()) {
                            sb.append(paraText.substring(markItem.StartIndex - readPage.getChapterIndex(), markItem.EndIndex - readPage.getChapterIndex()));
                        } else {
                            sb.append(paraText.substring(markItem.StartIndex - readPage.getChapterIndex(), readPage.getPageIndex() - readPage.getChapterIndex()));
                        }
                    } else if ((markItem.EndIndex >= readPage.getChapterIndex()) && (markItem.EndIndex <= readPage.getPageIndex())) {
                        sb.append(paraText.substring(0, markItem.EndIndex - readPage.getChapterIndex()));
                    } else if ((markItem.StartIndex <= readPage.getChapterIndex()) && (markItem.EndIndex >= readPage.getPageIndex())) {
                        sb.append(paraText);
                    }
                }
            }
        }

        return sb.toString();
    }

    public void addMarkItem(QDBookMarkItem markItem) {
        // No duplicate check: adding the same mark twice stores it twice.
        markItems.add(markItem);
    }

    /**
     * Removes only the first mark with an equal ID. If no mark has that ID, the list is unchanged.
     */
    public void removeMarkItem(QDBookMarkItem markItem) {
        int markListSize = markItems.size();
        for (int i = 0; i < markListSize; i++) {
            QDBookMarkItem tmpMarkItem = markItems.get(i);
            if (tmpMarkItem.ID == markItem.ID) {
                markItems.remove(i);
                break;
            }
        }
    }

    private void clearMarkLineRectItems() {
        Logger.e("removeMarkLineRectItems");
        int markItemsSize = markItems.size();
        for (int markItemCount = 0; markItemCount < markItemsSize; markItemCount++) {
            QDBookMarkItem markItem = markItems.get(markItemCount);
            if (markItem == null) continue;

            markItem.getRectItems().clear();
        }
    }

    /**
     * Returns a new list holding the same mark objects, so edits to an item show in markItems
     * while adding to or removing from this list does not.
     */
    public ArrayList<QDBookMarkItem> getMarkItemsAt(long chapterId) {
        ArrayList<QDBookMarkItem> markItemsAt = new ArrayList<QDBookMarkItem>();
        if (markItems != null) {
            for (int markItemCount = 0; markItemCount < markItems.size(); markItemCount++) {
                QDBookMarkItem markItem = markItems.get(markItemCount);
                if (markItem.Position == chapterId) {
                    markItemsAt.add(markItem);
                }
            }
        }
        return markItemsAt;
    }

    public void clearCurrentMark() {
        currentMark = null;
    }

    /**
     * Starts an empty mark of the given type. The previous current mark is only dropped here; it
     * is neither saved nor removed from markItems.
     */
    public void startNewMark(int type) {
        if (currentMark != null) {
            clearCurrentMark();
        }
        currentMark = new QDBookMarkItem(true, type);
    }

    /**
     * Clears the selection state but keeps markItems and their rect items.
     */
    public void reset() {
        selectedRect = null;
        startPoint.set(0, 0);
        endPoint.set(0, 0);
        clearCurrentMark();
    }

    // metric of the text line at the given vertical position, or of the last text line before it
    public float getLineSpacingAt(float y, PageInfo pageInfo) {

        // Returns 0 when pageInfo is null, when no line's span contains y, or when no qualifying
        // line is at or above the hit.
        float stPref = 0;

        if (pageInfo == null) {
            return stPref;
        }

        ReadPage selectedLine = null;

        for (int i = 0; i < pageInfo.getLines().size(); i++) {
            ReadPage line = pageInfo.getLines().get(i);
            // selectedLine follows the scan, so at the hit it holds the nearest qualifying line at
            // or above it.
            if (line.getPageType() == 1 && !line.isLoaded()) selectedLine = line;

            PageMetrics metrics = line.getMetrics();
            if (metrics == null) continue;

            if (y >= metrics.getLineCount() && y <= metrics.getCharCount()) {
                if (line.getPageType() == 1 && !line.isLoaded()) {
                    stPref = metrics.getPageIndex();
                } else {
                    if (selectedLine != null && selectedLine.getMetrics() != null) {
                        stPref = selectedLine.getMetrics().getPageIndex();
                    }
                }
                break;
            }
        }

        return stPref;
    }

    /**
     * Returns the paragraph id of the annotated text line (page type 1) at height y, or -1 when
     * that line reports isLoaded(). Returns -100 when the line is neither or no line spans y. Only
     * the first line whose span contains y is considered.
     */
    public int getClickedItemId(float x, float y, PageInfo pageInfo) {
        for (int i = 0; i < pageInfo.getLines().size(); i++) {
            ReadPage line = pageInfo.getLines().get(i);
            PageMetrics metrics = line.getMetrics();
            if (metrics == null) continue;

            if (y >= metrics.getLineCount() &&
                    y <= metrics.getCharCount()) {

                if (line.isLoaded()) {//mark picture
                    return -1;
                }
                if ((line.getPageType() == 1) && (line.getAnnotation() != null)) {// mark text
                    return line.getAnnotation().getParaId();
                }
                break;
            }
        }
        return -100;
    }

    public Object[] getStartPointAndId(float x, float y, PageInfo pageInfo) {
        // Returns {point, id}. For id -1 or any id ≥ 0, the point is the left edge and
        // metrics.getPageIndex() of the matching line. For -100 the point stays at (0,0).
        Point lineStart = new Point();
        if (pageInfo == null) {
            return new Object[]{lineStart, -100};
        }
        if ((pageInfo.getLines() == null) || (pageInfo.getLines().size() == 0)) {
            return new Object[]{lineStart, -100};
        }

        int id = getClickedItemId(x, y, pageInfo);
        if (id >= 0 || id == -1) {
            int lineX = 0;
            int lineY = 0;
            // The loop runs bottom-up and overwrites on every match, so the topmost line with the
            // id wins.
            for (int i = pageInfo.getLines().size() - 1; i >= 0; i--) {
                ReadPage line = pageInfo.getLines().get(i);
                if (line.getAnnotation() == null) continue;

                if (line.getAnnotation().getParaId() != id) continue;

                PageMetrics metrics = line.getMetrics();
                if (metrics == null) continue;

                if (line.getPageType() != 1) continue;

                lineX = metrics.getHeaderLeft();
                lineY = metrics.getPageIndex();
            }
            lineStart.set(lineX, lineY);
        }
        return new Object[]{lineStart, id};
    }

    /**
     * Like getStartPointAndId, but for a known id and using the line's top, getLineCount(). An id
     * of 0 or any other value below 1 except -1 gives (0,0), as does a page with no matching line;
     * isAtPageEdge reads (0,0) as absence.
     */
    public Point getMarkStartPoint(int chapterIndex, PageInfo pageInfo) {
        Point point = new Point();
        if (pageInfo == null) return point;

        if (chapterIndex > 0 || chapterIndex == -1) {
            int lineX = 0;
            int lineY = 0;
            for (int i = pageInfo.getLines().size() - 1; i >= 0; i--) {
                ReadPage line = pageInfo.getLines().get(i);
                if (line.getAnnotation() == null) continue;

                if (line.getAnnotation().getParaId() != chapterIndex) continue;

                PageMetrics metrics = line.getMetrics();
                if (metrics == null) continue;

                if (line.getPageType() != 1) continue;

                lineX = metrics.getHeaderLeft();
                lineY = metrics.getLineCount();
            }
            point.set(lineX, lineY);
        }
        return point;
    }

    /**
     * Mirror of getStartPointAndId for the end. The forward loop makes the bottommost matching
     * line win, and the point is its right edge and getPageIndex(). Unlike the start variant, id 0
     * leaves the point at (0,0).
     */
    public Object[] getEndPointAndId(float x, float y, PageInfo pageInfo) {
        Point lineStart = new Point();
        if (pageInfo == null) {
            return new Object[]{lineStart, -100};
        }
        if ((pageInfo.getLines() == null) || (pageInfo.getLines().size() == 0)) {
            return new Object[]{lineStart, -100};
        }

        int id = getClickedItemId(x, y, pageInfo);
        if (id > 0 || id == -1) {
            int lineX = 0;
            int lineY = 0;
            for (int i = 0; i < pageInfo.getLines().size(); i++) {
                ReadPage line = pageInfo.getLines().get(i);
                if (line.getAnnotation() == null) continue;

                if (line.getAnnotation().getParaId() != id) continue;

                PageMetrics metrics = line.getMetrics();
                if (metrics == null) continue;

                if (line.getPageType() != 1) continue;

                lineX = metrics.getFooterRight();
                lineY = metrics.getPageIndex();
            }
            lineStart.set(lineX, lineY);
        }
        return new Object[]{lineStart, id};
    }

    /**
     * Right edge and bottom (getCharCount()) of the last line on the page with that paragraph id.
     */
    public Point getMarkEndPoint(int chapterIndex, PageInfo pageInfo) {
        Point point = new Point();
        if (pageInfo == null) return point;

        if (chapterIndex > 0 || chapterIndex == -1) {
            int lineX = 0;
            int lineY = 0;
            for (int i = 0; i < pageInfo.getLines().size(); i++) {
                ReadPage line = pageInfo.getLines().get(i);
                if (line.getAnnotation() == null) continue;

                if (line.getAnnotation().getParaId() != chapterIndex) continue;

                PageMetrics metrics = line.getMetrics();
                if (metrics == null) continue;

                if (line.getPageType() != 1) continue;

                lineX = metrics.getFooterRight();
                lineY = metrics.getCharCount();
            }
            point.set(lineX, lineY);
        }

        return point;
    }

    /**
     * Returns the annotation of the text line spanning y. Returns null when the first line
     * spanning y is not an annotated text line, or when no line spans y.
     */
    public ParaItem getClickedElement(float x, float y, PageInfo pageInfo) {
        if ((pageInfo == null) || (pageInfo.getLines() == null) ||
                (pageInfo.getLines().size() == 0)) {
            return null;
        }

        for (int i = 0; i < pageInfo.getLines().size(); i++) {
            ReadPage line = pageInfo.getLines().get(i);
            PageMetrics metrics = line.getMetrics();
            if (metrics == null) continue;

            if (y >= metrics.getLineCount() && y <= metrics.getCharCount()) {
                if ((line.getPageType() == 1) &&
                        (line.getAnnotation() != null)) {
                    return line.getAnnotation();
                } else {
                    break;
                }
            }
        }

        return null;
    }

    public void setStartPoint(float x, float y) {
        this.startPoint.set((int) x, (int) y);
    }

    /**
     * Returns the live Point, so a caller that changes it moves the selection anchor.
     */
    public Point getStartPoint() {
        return this.startPoint;
    }

    public void setEndPoint(float x, float y) {
        this.endPoint.set((int) x, (int) y);
    }

    /**
     * Live Point as well; writes through it change endPoint.
     */
    public Point getEndPoint() {
        return this.endPoint;
    }

    public Rect getSelectedRect() {
        return selectedRect;
    }

    public void setSelectedRect(Rect rect) {
        selectedRect = rect;
    }

    public void setCurrentMark(QDBookMarkItem currentMark) {
        this.currentMark = currentMark;
    }

    public QDBookMarkItem getCurrentMark() {
        return currentMark;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    /**
     * Top-left corner of the current mark's start rect, or (0,0) when there is no mark or no start
     * rect.
     */
    public Point getMarkStartRectPoint() {
        if (currentMark != null && currentMark.getMarkLineStartRect() != null) {
            return new Point(currentMark.getMarkLineStartRect().left, currentMark.getMarkLineStartRect().top);
        } else {
            return new Point(0, 0);
        }
    }

    /**
     * Bottom-right corner of the current mark's end rect, or (0,0) when there is no mark or no end
     * rect.
     */
    public Point getMarkEndRectPoint() {
        if (currentMark != null && currentMark.getMarkLineEndRect() != null) {
            return new Point(currentMark.getMarkLineEndRect().right, currentMark.getMarkLineEndRect().bottom);
        } else {
            return new Point(0, 0);
        }
    }

    /**
     * db operation method*
     */
    public ArrayList<QDBookMarkItem> loadMarkItems() {
        // Runs the query on the caller's thread, keyed by bookId and the current user id.
        // loadMarkLines calls it from the pool.
        return BookMarkManager.getInstance(bookId, QDUserManager.getInstance().getUserId()).getBookMarks();
    }

    /**
     * Save failures are logged and swallowed, so callers get no signal that the mark was not
     * stored.
     */
    public void saveMarkItem(QDBookMarkItem bookMarkItem) {
        try {
            BookMarkManager.getInstance(bookId, QDUserManager.getInstance().getUserId()).saveBookMark(bookMarkItem);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns the manager's result. Unlike saveMarkItem, exceptions are not caught here.
     */
    public boolean deleteMarkItem(QDBookMarkItem bookMarkItem) {
        return BookMarkManager.getInstance(bookId, QDUserManager.getInstance().getUserId()).removeBookMark(bookMarkItem);
    }

    public boolean canDeleteMarkItem(QDBookMarkItem bookMarkItem) {
        // Returns true for every mark without any check.
        return true;
    }

    /**
     * Tells whether paragraph chapterIndex also has lines on the page before or after pageIndex in
     * the cached chapter. For a paragraph laid out on pages 3 and 4, pageIndex 3 gives true
     * because getMarkStartPoint finds a non-(0,0) point on page 4.
     */
    public boolean isAtPageEdge(int chapterIndex, int pageIndex, long chapterId) {
        PageInfo preCI = null;
        Point prevPoint = null;
        Point nextPoint = null;
        ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookId);
        if (chapterContent != null) {
            Vector<PageInfo> chapterPageInfoItems = chapterContent.getLines();
            // The previous page is examined only when pageIndex is above 0 and within the
            // chapter's page list.
            if (pageIndex > 0 && chapterPageInfoItems.size() > pageIndex) {
                preCI = chapterPageInfoItems.get(pageIndex - 1);
                prevPoint = getMarkStartPoint(chapterIndex, preCI);
            }
            if (chapterPageInfoItems.size() > (pageIndex + 1)) {
                PageInfo nextCI = chapterPageInfoItems.get(pageIndex + 1);
                nextPoint = getMarkStartPoint(chapterIndex, nextCI);
            }
        }
        // A missing neighbour or a (0,0) point means the paragraph is absent there. The result is
        // true when either neighbour holds the paragraph, and false when the chapter is not
        // cached.
        boolean toLeft = ((prevPoint == null) || (prevPoint.x == 0 && prevPoint.y == 0));
        boolean toRight = ((nextPoint == null) || (nextPoint.x == 0 && nextPoint.y == 0));
        return (!toLeft || !toRight);
    }

}
