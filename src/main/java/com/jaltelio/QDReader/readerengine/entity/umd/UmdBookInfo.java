/*
 * Plain mutable holder with public fields and no checks; any field not assigned stays at its
 * default of 0 or null.
 */
package com.jaltelio.QDReader.readerengine.entity.umd;

/**
 * The header fields of a UMD book file, filled in by UmdReader as it reads the file.
 */
public class UmdBookInfo {
    public byte bookType;
    public short checkCode;
    public String title;
    public String author;
    public String year;
    public String month;
    public String day;
    public String category;
    public String publisher;
    public String vendor;
    public int contentId;
    public byte[] coverData;
}
