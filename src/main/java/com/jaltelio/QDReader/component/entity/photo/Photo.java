/*
 * Wraps a single file path set at construction; nothing checks that the file exists.
 */
package com.jaltelio.QDReader.component.entity.photo;

/**
 * A picture on the device, by its file path.
 */
public class Photo {
    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
