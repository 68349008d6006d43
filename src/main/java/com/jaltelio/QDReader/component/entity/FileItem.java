/*
 * Plain holder for one file entry's name, path, full name, type and size text.
 */
package com.jaltelio.QDReader.component.entity;

public class FileItem {
    public String FileName;
    public String Path;
    public String FullName;
    public int Type;
    public String FileSize;
}
