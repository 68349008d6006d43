/*
 * Validates account form passwords with one pattern.
 */
package com.jaltelio.QDReader.util;

/**
 * Input rules of the account forms.
 */
public class TextValidator {
    /**
     * A password has 6 to 20 characters and no white space.
     */
    public static boolean isValidPassword(String password) {
        // matches needs the whole text to fit, so "abc 1234" fails on its space.
        return password != null && password.matches("\\S{6,20}");
    }
}
