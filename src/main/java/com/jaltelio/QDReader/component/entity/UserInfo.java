/*
 * Plain holder of a user id, name and icon URL.
 */
package com.jaltelio.QDReader.component.entity;

public class UserInfo {
    public long UserId;
    public String UserName;
    public String UserIcon;
}
