/*
 * One selectable filter option inside a right-hand group, tied back to it by groupId.
 */
package com.jaltelio.QDReader.component.entity;

public class FilterRightChildItem {
    public String groupId;
    public String value;
    public String name;
    public boolean isSelected;
}
