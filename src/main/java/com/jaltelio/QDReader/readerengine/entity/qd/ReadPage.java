/*
 * Mutable state of one page on screen: its place in the book (chapter, page, line, column), scroll
 * offsets, text, metrics, layout, label and a set of independent status flags. No setter checks a
 * value or updates another field, so each flag changes only when a caller sets it. The page kind
 * is kept in the plain int pageType, and three helper methods test it against fixed numbers rather
 * than a QDRichPageType value.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.graphics.RectF;

public class ReadPage
{
  private int chapterIndex;
  private int pageIndex;
  private int lineIndex;
  private int columnIndex;
  private float offsetY;
  private float offsetX;
  private PageMetrics metrics;
  private String text;
  private boolean loaded;
  private float progress;
  /**
   * Compared with literal numbers in isBlockedWithoutLabel, isBlockedWithLabel and isCover, so
   * renumbering page types means changing those methods as well.
   */
  private int pageType;
  private PageLayout layout;
  private boolean visible;
  /**
   * Whether this is null decides which of the two blocked checks returns true.
   */
  private PageLabel label;
  private int selectionStart;
  private boolean dirty;
  private boolean pending;
  private boolean rendered;
  private boolean locked;
  private boolean selected;
  private RectF bounds;
  private ParaItem annotation;
  private boolean scrolled;
  private boolean highlighted;

  /**
   * Getter for visible; its name does not mirror setVisible.
   */
  public boolean isVisibleFlag()
  {
    return this.visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setChapterIndex(int chapterIndex) {
    this.chapterIndex = chapterIndex;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getChapterIndex() {
    return this.chapterIndex;
  }

  public int getPageIndex() {
    return this.pageIndex;
  }

  public int getLineIndex() {
    return this.lineIndex;
  }

  public void setLineIndex(int lineIndex) {
    this.lineIndex = lineIndex;
  }

  public void setColumnIndex(int columnIndex) {
    this.columnIndex = columnIndex;
  }

  public float getOffsetY() {
    return this.offsetY;
  }

  public void setOffsetY(float offsetY) {
    this.offsetY = offsetY;
  }

  public float getOffsetX() {
    return this.offsetX;
  }

  public void setOffsetX(float offsetX) {
    this.offsetX = offsetX;
  }

  public void setMetrics(PageMetrics metrics) {
    this.metrics = metrics;
  }

  public PageMetrics getMetrics() {
    return this.metrics;
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public float getProgress() {
    return this.progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }

  public int getPageType() {
    return this.pageType;
  }

  public void setPageType(int pageType) {
    this.pageType = pageType;
  }

  public PageLayout getLayout() {
    return this.layout;
  }

  public void setLayout(PageLayout layout) {
    this.layout = layout;
  }

  public PageLabel getLabel() {
    return this.label;
  }

  public void setLabel(PageLabel label) {
    this.label = label;
  }

  /**
   * True only for page types 3 or 4 with no label. Together with isBlockedWithLabel it splits
   * those two types, so exactly one of the pair holds for them and neither holds for any other
   * type; for example, type 4 with a null label makes this true and the other false.
   */
  public boolean isBlockedWithoutLabel() {
    return ((this.pageType == 3) || (this.pageType == 4)) && (this.label == null);
  }

  /**
   * Only type 7 counts as a cover.
   */
  public boolean isCover() {
    return this.pageType == 7;
  }

  public boolean isBlockedWithLabel() {
    return ((this.pageType == 3) || (this.pageType == 4)) && (this.label != null);
  }

  public int getSelectionStart() {
    return this.selectionStart;
  }

  public void setSelectionStart(int selectionStart) {
    this.selectionStart = selectionStart;
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public boolean isPending() {
    return this.pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  public boolean isLocked() {
    return this.locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setRendered(boolean rendered) {
    this.rendered = rendered;
  }

  public boolean isScrolled() {
    return this.scrolled;
  }

  public void setScrolled(boolean scrolled) {
    this.scrolled = scrolled;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isHighlighted() {
    return this.highlighted;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public RectF getBounds() {
    return this.bounds;
  }

  /**
   * Stores the given RectF itself, not a copy, so later changes by the caller move this page's
   * bounds.
   */
  public void setBounds(RectF bounds) {
    this.bounds = bounds;
  }

  public ParaItem getAnnotation() {
    return this.annotation;
  }

  public void setAnnotation(ParaItem annotation) {
    this.annotation = annotation;
  }
}
