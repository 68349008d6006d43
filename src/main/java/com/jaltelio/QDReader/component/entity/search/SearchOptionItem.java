/*
 * Shared base of filter and order groups, so one menu can hold both and read KeyName without
 * knowing which it has.
 */
package com.jaltelio.QDReader.component.entity.search;

/**
 * One option group of the search filter menu: a filter group or the sort order. KeyName is the
 * request parameter that the chosen value is sent under.
 */
public class SearchOptionItem {
    public String KeyName;
}
