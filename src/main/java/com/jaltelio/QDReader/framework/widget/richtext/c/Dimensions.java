/*
 * Carries a width and a height, converted from int arguments to float fields, and marks itself as
 * Flagged.
 */
package com.jaltelio.QDReader.framework.widget.richtext.c;

/**
 * Holds width and height information.
 */
public class Dimensions implements Flagged {

    private float height;
    private float width;

    public Dimensions(int width, int height){
        this.height=height;
        this.width=width;
    }
}
