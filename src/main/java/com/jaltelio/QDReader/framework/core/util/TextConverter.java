/*
 * Converts Chinese text between simplified and traditional characters with the platform ICU
 * transliterators. Each direction's transliterator is built on its first use and then kept in a
 * static field, so every instance shares it. A null input returns null without building anything,
 * and convert is the simplified-to-traditional direction.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Converts Chinese text between simplified and traditional characters.
 */
public class TextConverter {
    /**
     * Created lazily by the first conversion in that direction, then reused for all later calls.
     */
    private static Transliterator toTraditional;
    private static Transliterator toSimplified;

    public TextConverter(Context context) {
    }

    public synchronized String convertToTraditional(String text) {
        if (text == null) {
            return null;
        }
        if (toTraditional == null) {
            // ICU transform id for converting simplified script to traditional script.
            toTraditional = Transliterator.getInstance("Hans-Hant");
        }
        return toTraditional.transliterate(text);
    }

    public synchronized String convertToSimplified(String text) {
        if (text == null) {
            return null;
        }
        if (toSimplified == null) {
            // ICU transform id for the reverse direction, traditional to simplified.
            toSimplified = Transliterator.getInstance("Hant-Hans");
        }
        return toSimplified.transliterate(text);
    }

    public String convert(String text) {
        // Same as convertToTraditional, including returning null for null input.
        return convertToTraditional(text);
    }
}
