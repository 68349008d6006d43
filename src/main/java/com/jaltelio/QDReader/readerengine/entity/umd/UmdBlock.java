/*
 * Records where one data block lies in a UMD file as a byte offset and a length, both fixed at
 * construction; nothing here sets title, so getTitle returns null.
 */
package com.jaltelio.QDReader.readerengine.entity.umd;

public class UmdBlock {
    /**  文件偏移位置 */
    private long offset;
    
    /**  块长度 */
    private long length;
    
    /**  块的标题 */
    private String title;

    public UmdBlock(long offset, long length) {
	this.offset = offset;
	this.length = length;
    }

    public long getOffset() {
	return offset;
    }

    public long getLength() {
	return length;
    }

    public String getTitle() {
	return title;
    }
}
