/*
 * Returns errMsg, or "pay failed" when errMsg is null or empty.
 */
package com.ixlefen.pay.core;

import android.text.TextUtils;

public class PayMessageUtil {

    static String getErrorMessage(int errCode, String errMsg) {
        return TextUtils.isEmpty(errMsg) ? "pay failed" : errMsg;
    }
}
