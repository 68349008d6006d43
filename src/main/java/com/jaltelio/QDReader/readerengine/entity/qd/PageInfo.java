/*
 * Holds everything known about one laid-out reader page: its lines, owning chapter, start and end
 * positions, text, highlight data, and several rectangles for the page and its parts. It computes
 * nothing beyond small guards. Other code fills it through the setters and reads the lists back by
 * reference, so changing a returned list changes the page. inRange ties pageIndex, ranges and
 * rangeIndex together: a range counts only on the matching page, and only once rangeIndex points
 * inside ranges.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;

import java.util.ArrayList;

public class PageInfo {
    /**
     * The page's lines as ReadPage items; addLine, insertLines and removeLine edit this list in
     * place.
     */
    private ArrayList<ReadPage> lines = new ArrayList();
    private long chapterId;
    private String chapterName;
    private int startLine;
    private int endLine;
    private int paragraphIndex;
    private int charOffset;
    private int pageIndex;
    private QDRichPageType pageType;
    private String summary;
    private int wordCount;
    private String text;
    /**
     * Candidate ranges. rangeIndex picks the active one and stays at -1, meaning none, until it is
     * set.
     */
    private ArrayList<SelectionInfo> ranges = new ArrayList();
    private int rangeIndex = -1;
    /**
     * Starts at -1 and is only stored and returned by this class.
     */
    private int endIndex = -1;
    private QDPageCategory category;
    private ArrayList<TextMetrics> highlights = new ArrayList<>();
    private Rect bounds;
    private Rect contentBounds;
    private RectF floatBounds;
    /**
     * Margin and header rects start as (-1, -1, -1, -1), which sets an unset rect apart from a
     * real one at the origin.
     */
    private RectF marginRect = new RectF(-1.0F, -1.0F, -1.0F, -1.0F);
    private ArrayList<RectF> lineRects = new ArrayList();
    private RectF headerRect = new RectF(-1.0F, -1.0F, -1.0F, -1.0F);
    private ArrayList<RectF> footerRects = new ArrayList();
    private String headerText;
    private String footerText;
    /**
     * Unlike the other lists, lineBounds stays null until setLineBounds is called.
     */
    private ArrayList<Rect> lineBounds;
    private boolean isFirstPage;
    private boolean isLastPage;
    private boolean selected = false;

    public PageInfo() {
    }

    public boolean inRange(int index, int page) {
        if (page != this.pageIndex) {
            return false;
        } else {
            // Both range ends are inclusive. With range 10..20 and pageIndex 3, inRange(20, 3) is
            // true, inRange(21, 3) is false, and any call for page 4 is false. A rangeIndex of -1
            // or past the end of ranges also yields false.
            return this.rangeIndex < 0 || this.rangeIndex >= this.ranges.size() ? false : index >= this.ranges.get(this.rangeIndex).getStartIndex() && index <= this.ranges.get(this.rangeIndex).getEndIndex();
        }
    }

    public void addLine(ReadPage line) {
        this.lines.add(line);
    }

    public void insertLines(int position, ArrayList<ReadPage> newLines) {
        // Calls ArrayList.addAll directly, so a position outside 0..size throws
        // IndexOutOfBoundsException, whereas removeLine ignores bad positions.
        this.lines.addAll(position, newLines);
    }

    public void removeLine(int position) {
        if (position >= 0 && position < this.lines.size()) {
            this.lines.remove(position);
        }
    }

    public ArrayList<ReadPage> getLines() {
        return this.lines;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public int getStartLine() {
        return this.startLine;
    }

    public int getEndLine() {
        return this.endLine;
    }

    public long getChapterId() {
        return this.chapterId;
    }

    public int getParagraphIndex() {
        return this.paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getCharOffset() {
        return this.charOffset;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public QDRichPageType getPageType() {
        return this.pageType;
    }

    public void setPageType(QDRichPageType pageType) {
        this.pageType = pageType;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getText() {
        // Null and empty text both come back as an empty string, so this never returns null.
        return TextUtils.isEmpty(this.text) ? "" : this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<SelectionInfo> getRanges() {
        return this.ranges;
    }

    public void setRanges(ArrayList<SelectionInfo> ranges) {
        // Replaces the list without touching rangeIndex. An index that was valid for the old list
        // may now point past the end, which inRange treats as no match.
        this.ranges = ranges;
    }

    public int getRangeIndex() {
        return this.rangeIndex;
    }

    public void setRangeIndex(int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public QDPageCategory getCategory() {
        return this.category;
    }

    public void setCategory(QDPageCategory category) {
        this.category = category;
    }

    public ArrayList<TextMetrics> getHighlights() {
        return this.highlights;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public ReadPage getLastLine() {
        // Returns null instead of throwing when there are no lines.
        return this.lines != null && this.lines.size() != 0 ? this.lines.get(this.lines.size() - 1) : null;
    }

    public Rect getContentBounds() {
        return this.contentBounds;
    }

    public void setContentBounds(Rect contentBounds) {
        this.contentBounds = contentBounds;
    }

    public RectF getFloatBounds() {
        return this.floatBounds;
    }

    public void setFloatBounds(RectF floatBounds) {
        this.floatBounds = floatBounds;
    }

    public RectF getMarginRect() {
        return this.marginRect;
    }

    public void setMarginRect(RectF marginRect) {
        this.marginRect = marginRect;
    }

    public ArrayList<RectF> getLineRects() {
        return this.lineRects;
    }

    public void setLineRects(ArrayList<RectF> lineRects) {
        this.lineRects = lineRects;
    }

    public RectF getHeaderRect() {
        return this.headerRect;
    }

    public void setHeaderRect(RectF headerRect) {
        this.headerRect = headerRect;
    }

    public ArrayList<RectF> getFooterRects() {
        return this.footerRects;
    }

    public void setFooterRects(ArrayList<RectF> footerRects) {
        this.footerRects = footerRects;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getFooterText() {
        return this.footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public ArrayList<Rect> getLineBounds() {
        return this.lineBounds;
    }

    public void setLineBounds(ArrayList<Rect> lineBounds) {
        this.lineBounds = lineBounds;
    }

    public boolean isFirstPage() {
        return this.isFirstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.isFirstPage = firstPage;
    }

    public boolean isLastPage() {
        return this.isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.isLastPage = lastPage;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
