/*
 * Pairs a string Key with an int resId, set through the two-argument constructor or left at their
 * defaults.
 */
package com.jaltelio.QDReader.component.entity;

public class UnionLoginItem {
    public String Key;
    public int resId;

    public UnionLoginItem(String Key, int resId) {
        this.Key = Key;
        this.resId = resId;
    }

    public UnionLoginItem() {
    }
}
