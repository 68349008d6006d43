/*
 * Builds the login server's request and page addresses from one base address, chosen either by the
 * host field or by the selected host type. API calls go under the base's "ajax/" path, and the
 * four pages carry the app and area ids in their query.
 */
package com.ixlefen.ywlogin;

/**
 * Login server addresses for the selected host type, and the four browser pages of
 * LoginConfig.openBrowser.
 */
public class ApiUrls {

    public static boolean debug = false;

    private static HostType hostType = HostType.ONLINE;

    /** When set, the login server's address whatever the host type (the app's qd.server.url setting). */
    public static String host;

    public static void setHostType(HostType type) {
        // A null type falls back to ONLINE, so getHost never switches on null.
        hostType = type == null ? HostType.ONLINE : type;
    }

    static String getHost() {
        // An explicit host overrides the host type completely; paths are appended to it directly,
        // so it needs its own trailing slash.
        if (host != null) {
            return host;
        }
        switch (hostType) {
            case PRE:
                return "https://passport-pre.example/";
            case DEV:
                return "https://passport-dev.example/";
            case OVERSEAS:
                return "https://passport-overseas.example/";
            default:
                return "https://passport.example/";
        }
    }

    public static String getApiUrl(String path) {
        return getHost() + "ajax/" + path;
    }

    private static String getPageUrl(String page, int appId, int areaId) {
        // For example, page "login.html" with appId 10 and areaId 2 gives the base followed by
        // "login.html?appid=10&areaid=2".
        return getHost() + page + "?appid=" + appId + "&areaid=" + areaId;
    }

    public static String getFirstPageUrl(int appId, int areaId) {
        return getPageUrl("login.html", appId, areaId);
    }

    public static String getSecondPageUrl(int appId, int areaId) {
        return getPageUrl("register.html", appId, areaId);
    }

    public static String getThirdPageUrl(int appId, int areaId) {
        return getPageUrl("findpwd.html", appId, areaId);
    }

    public static String getFourthPageUrl(int appId, int areaId) {
        return getPageUrl("quicklogin.html", appId, areaId);
    }
}
