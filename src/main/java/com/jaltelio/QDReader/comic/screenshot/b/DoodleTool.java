/*
 * The contract for a screenshot doodle tool: its selection state, a timestamp, and the action it
 * produced for keeping or undoing.
 */
package com.jaltelio.QDReader.comic.screenshot.b;

import com.jaltelio.QDReader.comic.screenshot.c.DoodleAction;

/**
 * A tool that draws on a screenshot.
 */
public interface DoodleTool {
    boolean isSelected();

    void setSelected(boolean selected);

    long getTimestamp();

    /**
     * What the tool drew, to be kept or undone; null when it drew nothing.
     */
    DoodleAction getAction();
}
