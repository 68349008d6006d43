/*
 * Holds two app id strings, a QQ Wallet one and another one, in a lazily created process-wide
 * singleton; each stays null until its setter runs and is overwritten by every later set.
 */
package com.jaltelio.QDReader.other;

/**
 * 记录当前传入进来的appId
 */
public class AppIdRecord {

    private static AppIdRecord instance = null;
    String qqWalletAppId;
    String otherAppId;

    public static AppIdRecord getInstance() {
        if (instance == null) {
            instance = new AppIdRecord();
        }
        return instance;
    }

    private AppIdRecord() {
        super();
    }

    public void setQQWalletAppId(String appId) {
        this.qqWalletAppId = appId;
    }

    public String getQQWalletAppId() {
        // The conditional yields the field unchanged, so callers get null whenever nothing has
        // been set.
        return qqWalletAppId != null ? qqWalletAppId : null;
    }

    public void setOtherAppId(String appId) {
        this.otherAppId = appId;
    }

    public String getOtherAppId() {
        return otherAppId != null ? otherAppId : null;
    }
}
