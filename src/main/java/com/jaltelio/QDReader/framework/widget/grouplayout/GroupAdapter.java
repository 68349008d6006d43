/*
 * Minimal data source for a GroupLayout: it maps a child index to its item, and subclasses supply
 * the lookup.
 */
package com.jaltelio.QDReader.framework.widget.grouplayout;

/**
 * Data behind the children of a {@link GroupLayout}: the item at a child's index.
 */
public abstract class GroupAdapter {

    public abstract Object getItem(int position);
}
