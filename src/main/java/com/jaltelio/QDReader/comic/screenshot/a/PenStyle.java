/*
 * Holds one pen style for the doodle tools: name, title and description text, the stroke colour
 * (opaque black by default), and whether shapes are filled and with which fill colour (opaque
 * white by default). Two styles are equal only when all six of these fields match.
 */
package com.jaltelio.QDReader.comic.screenshot.a;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class PenStyle {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * 样式名称
     */
    public String name = "";
    /**
     * 样式标题
     */
    public String title = "";
    /**
     * 样式描述
     */
    public String description = "";
    /**
     * 画笔颜色
     */
    public int color = Color.parseColor("#ff000000");
    /**
     * 是否填充
     */
    public boolean filled = false;
    /**
     * 填充颜色
     */
    public int fillColor = Color.parseColor("#ffffffff");

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once, before any field is compared.
        if (this == obj) return true;
        if (obj == null || !(obj instanceof PenStyle)) return false;
        PenStyle other = (PenStyle)obj;
        boolean eq = true;
        eq = eq && this.name.equals(other.name);
        // Title and description are compared null-safely, so two nulls count as equal.
        eq = eq && ((this.title == null && other.title == null) || (this.title != null && this.title.equals(other.title)));
        eq = eq && ((this.description == null && other.description == null) || (this.description != null && this.description.equals(other.description)));
        eq = eq && this.color == other.color;
        eq = eq && this.filled == other.filled;
        eq = eq && this.fillColor == other.fillColor;
        return eq;
    }
}
