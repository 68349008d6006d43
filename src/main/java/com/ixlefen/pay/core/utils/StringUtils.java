/*
 * nullToEmpty maps the literal text "null", in any letter case, to an empty string and returns
 * null, empty and other strings unchanged.
 */
package com.ixlefen.pay.core.utils;

import android.text.TextUtils;

public class StringUtils {

	public static String nullToEmpty(String str) {
		if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("null"))
			return "";
		return str;
	}
}
