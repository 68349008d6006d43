/*
 * Pairs a menu text with an int key, both set once. The constructor takes the text before the key.
 */
package com.jaltelio.QDReader.component.entity;

/**
 * An entry of a popup menu: its icon resource (the key, -1 for none) and its text.
 */
public class MenuItemEntry {
    private int key;
    private String value;

    public MenuItemEntry(String value, int key) {
        this.value = value;
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
