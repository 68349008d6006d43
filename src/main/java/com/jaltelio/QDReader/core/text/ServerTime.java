/*
 * Static holder exposing syncTime through a read-only getter.
 */
package com.jaltelio.QDReader.core.text;

public class ServerTime {

    private static long syncTime;

    public static long getSyncTime() {
        return syncTime;
    }

}
