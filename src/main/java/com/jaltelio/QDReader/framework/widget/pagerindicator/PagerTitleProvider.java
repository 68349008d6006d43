/*
 * Subclasses map a page position to its title, which may be any object type.
 */
package com.jaltelio.QDReader.framework.widget.pagerindicator;

/**
 * Title of each page of an indicator; click tracking reads the tab's title from here.
 */
public abstract class PagerTitleProvider {

    public abstract Object getTitle(int position);
}
