/*
 * Plain holder for three integer flags (status, blacklist membership and newness), set and read
 * only through its getters and setters.
 */
package com.jaltelio.QDReader.component.entity;

public class FreshManItem {

    private int Status;
    private int IsInBlackList;
    private int IsNew;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getIsInBlackList() {
        return IsInBlackList;
    }

    public void setIsInBlackList(int isInBlackList) {
        IsInBlackList = isInBlackList;
    }

    public int getIsNew() {
        return IsNew;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }
}
