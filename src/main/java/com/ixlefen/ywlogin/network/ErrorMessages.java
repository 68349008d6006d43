/*
 * Turns the numeric failure codes carried by HttpResult into a localized message with the code
 * appended in parentheses; for example, -20004 becomes the no-connection string followed by
 * "(-20004)". A null context, or any code outside the handled set, yields an empty string, so
 * callers can test for emptiness.
 */
package com.ixlefen.ywlogin.network;

import android.content.Context;

import com.ixlefen.ywlogin.AppResources;

public class ErrorMessages {

    public static String getErrorMessage(Context context, int errorCode) {
        String errorMessage = "";
        if (context != null) {
            // -20000, -20001 and -20008 share one message: ResponseParser produces -20000 for
            // timeouts and -20008 for unknown hosts, and the tasks produce -20001 for non-IO
            // exceptions.
            if ((errorCode == -20000)
                    || (errorCode == -20001)
                    || (errorCode == -20008)) {
                return context.getString(AppResources.StringIds.ywlogin_network_exception_please_retry) + "(" + errorCode + ")";
            }

            if (errorCode == -20002) {
                return context.getString(AppResources.StringIds.ywlogin_param_error_please_retry) + "(" + errorCode + ")";
            }

            if (errorCode == -20003) {
                return context.getString(AppResources.StringIds.ywlogin_unsupport_encoding_please_retry) + "(" + errorCode + ")";
            }

            if (errorCode == -20004) {
                return context.getString(AppResources.StringIds.ywlogin_no_connet_please_retry) + "(" + errorCode + ")";
            }

            if (errorCode == -20005) {
                return context.getString(AppResources.StringIds.ywlogin_error_url_please_retry) + "(" + errorCode + ")";
            }

            if (errorCode == -20006) {
                return context.getString(AppResources.StringIds.ywlogin_error_json_please_retry) + "(" + errorCode + ")";
            }
        }
        return errorMessage;
    }

}
