/*
 * Splits a cookie string into a name-to-value map, and picks a region code from the country of the
 * device's default locale.
 */
package com.ixlefen.ywlogin;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CookieUtils {
    public static Map<String, String> parseCookies(String cookies) {
        Map<String, String> cookieMap = new HashMap<String, String>();
        // Null or empty input returns an empty map, never null.
        if (!TextUtils.isEmpty(cookies)) {
            String[] nvs = cookies.split(";");

            if (nvs != null && nvs.length > 0) {
                for (int i = 0; i < nvs.length; i++) {
                    // A limit of 2 splits only at the first '=', so "a=b=c" gives the name "a" and
                    // the value "b=c". Pieces with no '=' are dropped, and when a name repeats,
                    // its last value wins.
                    String[] nv = nvs[i].split("=", 2);
                    if (nv != null && nv.length == 2) {
                        cookieMap.put(nv[0].trim(), nv[1].trim());
                    }
                }
            }
        }
        return cookieMap;
    }

    public static String getRegionCode() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toLowerCase();

        // The countries tw and hk return "tw". Every other country, including an empty one,
        // returns "cn".
        if ("tw".equals(country) || "hk".equals(country)) {
            return "tw";
        }
        return "cn";

    }
}
