/*
 * Converts between a notification type and its config index by a fixed offset; the two methods
 * undo each other.
 */
package com.jaltelio.QDReader.core.constant;

/**
 * The local notifications' two numbers. A notification's type (6 to 19, in the order the app
 * declares them; the ids below 6 belong to other notifications) is its notification id; its code
 * is its index in the cloud config's local-notify array, which lists the types in that order.
 */
public class NotifyConstants {

    private static final int FIRST_TYPE = 6;

    /** the code (config index) of a notification type */
    public static int getCode(int type) {
        // Type 6 gives code 0 and type 19 gives code 13; values outside 6 to 19 are not checked.
        return type - FIRST_TYPE;
    }

    /** the notification type of a code (config index) */
    public static int getType(int code) {
        return code + FIRST_TYPE;
    }
}
