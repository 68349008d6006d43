/*
 * Plain holder pairing a class name and a stamp string with a book id, all kept in public, mutable
 * fields.
 */
package com.jaltelio.QDReader.component.entity.msg.sokect;

public class MsgPosition {
    public String mClassName;
    public String mStamp;
    public long mQDbookid;

    public MsgPosition(String className, String stamp, long bookid) {
        mClassName = className;
        mStamp = stamp;
        mQDbookid = bookid;
    }
}
