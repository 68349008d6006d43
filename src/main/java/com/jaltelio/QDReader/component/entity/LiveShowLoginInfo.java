/*
 * Plain holder of a guid, a key and a login type, with no logic.
 */
package com.jaltelio.QDReader.component.entity;

public class LiveShowLoginInfo {
    public long ywGuid;
    public String ywKey;
    public int loginType;
}
