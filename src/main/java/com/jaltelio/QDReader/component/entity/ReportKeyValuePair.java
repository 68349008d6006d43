/*
 * Holds an id and its label, both fixed at construction; nothing here checks that the id is one
 * the server knows.
 */
package com.jaltelio.QDReader.component.entity;

/**
 * An option of a report or setting list: the id sent to the server and the text shown.
 */
public class ReportKeyValuePair {
    private int id;
    private String desc;

    public ReportKeyValuePair(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
