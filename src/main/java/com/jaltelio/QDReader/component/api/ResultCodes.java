/*
 * Treats a server result code as success only when it equals zero.
 */
package com.jaltelio.QDReader.component.api;

public class ResultCodes {
    public static boolean isOk(int code) {
        return code == 0;
    }

}
