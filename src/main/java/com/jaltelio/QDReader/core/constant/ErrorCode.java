/*
 * Passes a result code to ErrorMessages and returns its text unchanged.
 */
package com.jaltelio.QDReader.core.constant;

import com.jaltelio.QDReader.framework.network.support.ErrorMessages;

/**
 * Messages for the app's result codes.
 */
public class ErrorCode {

    public static String getResultMessage(int code) {
        return ErrorMessages.getErrorMessage(code);
    }
}
