/*
 * Checks isValidPassword at its edges: six characters pass, while five characters, an inner space,
 * twenty-one characters and null all fail.
 */
package com.jaltelio.QDReader.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextValidatorTest {

    @Test
    public void passwordNeedsSixToTwentyCharactersWithoutSpaces() {
        assertTrue(TextValidator.isValidPassword("abc123"));
        assertFalse(TextValidator.isValidPassword("abc12"));
        assertFalse(TextValidator.isValidPassword("abc 1234"));
        // One letter and twenty digits give 21 characters.
        assertFalse(TextValidator.isValidPassword("a12345678901234567890"));
        assertFalse(TextValidator.isValidPassword(null));
    }
}
