/*
 * Maps a numeric error code to a message by choosing a string resource and formatting the code
 * into it. Codes -10003, -10005 and -10006 get their own resources. Every other code, including
 * 401, 403, 404 and unlisted ones, uses the ERROR_SOCKET_TIMEOUT resource.
 */
package com.jaltelio.QDReader.framework.network.support;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.network.ErrorResources.Ids;

public class ErrorMessages {

    /**
     * For example, -10006 returns the ERROR_JSON string formatted with -10006, while 500 reaches
     * the final else branch.
     */
    public static String getErrorMessage(int code) {
        if (code == -10000) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10001) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10002) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10003) {
            return formatMessage(Ids.ERROR_UNSUPPORT_ENCODING, code);
        } else if (code == -10004) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10005) {
            return formatMessage(Ids.ERROR_POST_DATA_NULL, code);
        } else if (code == -10006) {
            return formatMessage(Ids.ERROR_JSON, code);
        } else if (code == -10007) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10008) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10009) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10010) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10011) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == -10012) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == 401) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == 403) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else if (code == 404) {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        } else {
            return formatMessage(Ids.ERROR_SOCKET_TIMEOUT, code);
        }
    }

    /**
     * Needs the application from AppContext; the error code is the only format argument, so a
     * placeholder such as %d in the resource string receives it.
     */
    private static String formatMessage(int msgResId, int errorCode) {
        return String.format(AppContext.getApplication().getString(msgResId), errorCode);
    }

}
