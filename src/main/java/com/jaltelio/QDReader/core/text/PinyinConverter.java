/*
 * Walks the text one char at a time and asks pinyin4j for the readings of each char. Chars with no
 * reading are gathered in a buffer, which is flushed as one token when a char with a reading comes
 * or the text ends. One shared instance holds the output format.
 */
package com.jaltelio.QDReader.core.text;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into tokens: runs of characters without a reading are kept as they are (type 1),
 * and each Chinese character becomes its pinyin without tones (type 2).
 */
public class PinyinConverter {

    private static PinyinConverter instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public int type;
        public String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Readings come out uppercase, without tone numbers, with ü written as V.
     */
    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    /**
     * text must not be null; an empty text gives an empty list.
     */
    public List<Token> convert(String text) {
        List<Token> tokens = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                // A format error is treated like having no reading, so the char stays in the
                // current run.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                readings = null;
            }
            if (readings == null || readings.length == 0) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString()));
                latin.setLength(0);
            }
            // For a char with several readings only the first is kept. Example: "ab中c" gives LATIN
            // "ab", PINYIN "ZHONG", LATIN "c".
            tokens.add(new Token(Token.PINYIN, readings[0]));
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString()));
        }
        return tokens;
    }
}
