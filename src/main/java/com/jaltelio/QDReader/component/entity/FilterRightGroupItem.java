/*
 * Right-hand filter group with its own id, value, name and selection state, plus the child options
 * nested under it.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class FilterRightGroupItem {
    public int freeType;
    public List<FilterRightChildItem> rightChilds;
    public boolean isSelected;
    public int selecteType;
    public String groupId;
    public String value;
    public String name;
}
