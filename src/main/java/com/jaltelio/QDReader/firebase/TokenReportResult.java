/*
 * Gson target for the token-report response: Result maps to code and Message to message, and they
 * stay 0 and null when absent.
 */
package com.jaltelio.QDReader.firebase;

import com.google.gson.annotations.SerializedName;

/**
 * description: 上传token后返回的结果
 */
public class TokenReportResult {

    @SerializedName("Result")
    private int code;

    @SerializedName("Message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
