/*
 * Packs the fields of one feedback report into strings, filling defaults for a missing record id
 * or reference id, and keeps the report text in a static field shared by every instance.
 */
package com.jaltelio.QDReader.component.entity;

public class QDFeedbackBugEntry {
    public static String UserContent;
    public String userTitle;
    public static int userExpValue = 0;
    public String userRecordId;
    public String userRefId;
    public String userRefKindID;
    public String userPhoneSetting;
    public String userQQ;
    public String userImei;
    public String userUrls;

    public String userModelId;
    public String userChildId;

    public String versionName;

    /**
     * The second argument s is the report text; it goes to static UserContent, so each new entry
     * replaces the text seen through every earlier one.
     */
    public QDFeedbackBugEntry(String userTitle, String s, String userModelId, String userChildId, String userRefId, String userRecordId, String userRefKindID, String userPhoneSetting, String userQQ, String userImei, String userUrls, String versionName) {
        // A null title leaves userTitle at its default null.
        if (userTitle != null) {
            this.userTitle = userTitle;
        }
        // A null record id becomes "0".
        if (userRecordId != null) {
            this.userRecordId = userRecordId;
        } else {
            this.userRecordId = "0";
        }

        // A null reference id becomes "-1".
        if (userRefId != null) {
            this.userRefId = userRefId;
        } else {
            this.userRefId = "-1";
        }

        // userRefKindID depends on whether the reference id is null: with userRefId non-null the
        // kind is copied as given, even when null; otherwise it is "-1".
        if (userRefId != null) {
            this.userRefKindID = userRefKindID;
        } else {
            this.userRefKindID = "-1";
        }
        UserContent = s;
        this.userModelId = userModelId;
        this.userChildId = userChildId;
        this.userPhoneSetting = userPhoneSetting;
        this.userQQ = userQQ;
        this.userImei = userImei;
        this.userUrls = userUrls;
        this.versionName = versionName;
    }
}
