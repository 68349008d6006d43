/*
 * Holds one price gear; DaShangItem fills it from each GearList entry.
 */
package com.jaltelio.QDReader.component.entity;

public class DSGradeItem {
    public boolean isDefaultSelect = false;
    public int gradePrice;
    public String gradeText;
    public String gradeUnit;
    public String toastText;
}
