/*
 * Left-hand filter group: a titled, selectable entry that owns its list of right-hand groups.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class FilterLeftGroupItem {
    public String title;
    public String name;
    public List<FilterRightGroupItem> rightGroups;
    public boolean isSelected;
    public int selectType;
}
