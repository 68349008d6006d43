package com.jaltelio.QDReader.comic.screenshot.c;

/**
 * One step drawn on a screenshot by a doodle tool.
 */
public interface DoodleAction {
}
