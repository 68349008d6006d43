/*
 * Holds an integer data-type tag, exposed as getType and setType.
 */
package com.jaltelio.QDReader.component.entity;

public class QDCommonItem {
    protected int dataType;

    public int getType() {
        return dataType;
    }

    public void setType(int type) {
        dataType = type;
    }
}
