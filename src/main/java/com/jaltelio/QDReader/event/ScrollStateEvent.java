/*
 * Immutable event holding a page id and that page's scroll state, 1 when away from the top and 0
 * when at it.
 */
package com.jaltelio.QDReader.event;

/**
 * Posted by a main tab's page when its list scrolls away from the top (state 1) or back to it
 * (state 0), so the tab strip can show or hide its back-to-top state for that page.
 */
public class ScrollStateEvent {
    private int pageId;
    private int state;

    public ScrollStateEvent(int pageId, int state) {
        this.pageId = pageId;
        this.state = state;
    }

    public int getPageId() {
        return pageId;
    }

    public int getState() {
        return state;
    }
}
