/*
 * Keeps the current epub password in one static field, written under the class lock.
 */
package com.jaltelio.QDReader.framework.epubengine.setting;

/**
 * Holds the password of the encrypted epub book being opened, as read from its key file.
 */
public class EpubPasswordHolder {

    private static String password;

    public static synchronized void setPassword(String pwd) {
        password = pwd;
    }
}
