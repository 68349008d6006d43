/*
 * Plain holder of a user's id, avatar URL, nickname and balance.
 */
package com.jaltelio.QDReader.component.entity;

public class LiveShowUserInfo {
    public long userId;
    public String avatarUrl;
    public String nickName;
    public long balance;
}
