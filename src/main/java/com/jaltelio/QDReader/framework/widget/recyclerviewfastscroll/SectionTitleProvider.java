/*
 * FastScroller calls this with the adapter position a drag lands on, and the returned text fills
 * the bubble.
 */
package com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll;

/**
 * Implemented by an adapter whose rows have a title to show in the fast scroller's bubble.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
