/*
 * Describes a signed-in user, usually rebuilt from a single '|'-separated token string by
 * ParseToken. Finding the user's avatar file is done separately by getHeadImagePath, which scans
 * the storage directory for a file named after HeadImage. The raw token is kept in source.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.core.config.StoragePaths;

import java.io.File;

public class UserTokenItem {

    public String UserName;

    public String PtId;

    public long SndaId;

    public int UserType;

    public String NickName;

    /**
     * Preset value that neither constructor nor ParseToken changes.
     */
    public long UserFanciProValue = 40000;

    public String meFanciDes;

    public String UserFanciValue = "1,200";

    public String UserIp;

    public long HeadImage;

    public long UserId;

    public String source;

    public String UserGrouseImageUrl;

    public long AuthorId;

    public String AuthorName;

    public UserTokenItem(long user_id, String user_name, String ptId, long snda_id,
                         int user_type, String nick) {
        UserId = user_id;
        UserName = user_name;
        PtId = ptId;
        SndaId = snda_id;
        UserType = user_type;
        NickName = nick;
    }

    /**
     * Returns null for null, empty or short input. split takes a regex, so the bar is escaped, and
     * trailing empty parts are dropped, which can push a token below 7 parts. Parts 0 to 5 fill
     * the constructor, while 6 and 7 are skipped. With 11 or more parts, parts 8 to 10 set
     * HeadImage, AuthorId and AuthorName. For example, "5|ann|p|9|1|Ann|x" yields UserId 5, SndaId
     * 9 and UserType 1. A non-numeric numeric part throws NumberFormatException.
     */
    public static UserTokenItem ParseToken(String str) {
        UserTokenItem item = null;
        if (str != null && str.length() > 0) {
            String[] arr = str.split("\\|");
            if (arr != null && arr.length >= 7) {
                item = new UserTokenItem(Long.valueOf(arr[0]), arr[1], arr[2],
                        Long.valueOf(arr[3]), Integer.valueOf(arr[4]), arr[5]);
                if (arr.length >= 11) {
                    item.HeadImage = Long.valueOf(arr[8]);
                    item.AuthorId = Long.valueOf(arr[9]);
                    item.AuthorName = arr[10];
                }
                item.source = str;
            }
        }

        return item;
    }

    /**
     * Returns null unless HeadImage is positive and the storage directory exists. Otherwise it
     * returns the first entry whose name starts with the decimal HeadImage; being a prefix match,
     * HeadImage 12 also matches "123.png". The entry name is appended to StoragePaths.getPath()
     * without adding a separator.
     */
    public String getHeadImagePath() {
        if (HeadImage > 0) {
            File img_root = new File(StoragePaths.getPath());
            if (img_root.exists()) {
                String[] arr = img_root.list();
                for (String tmp : arr) {
                    // File.list gives bare names, so lastIndexOf("/") is -1 and the whole name is
                    // compared.
                    if (tmp
                            .substring(tmp.lastIndexOf("/") + 1)
                            .startsWith(String.valueOf(HeadImage)))

                    {
                        return StoragePaths.getPath() + tmp;
                    }
                }
            }
        }
        return null;
    }
}
