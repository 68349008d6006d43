/*
 * Plain holder for one emoji cell. A new item has code and resId both 0.
 */
package com.jaltelio.QDReader.framework.widget.emoji;

public class EmojiItem {
    /**
     * 编码,值为-1时候表示删除的按钮
     */
    public int code;
    /**
     * 图片的ID
     */
    public int resId;
}
