/*
 * Converts text to a pinyin string through PinyinConverter and memoises each result in a static
 * map keyed by the input text. Repeated lookups of the same string skip conversion entirely, and
 * because nothing clears the cache, it grows with every distinct input.
 */
package com.jaltelio.QDReader.core.text;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventKeyBuilder {
    /**
     * Public and shared across the process; whatever is stored here, by any class, is returned
     * unchanged on later calls.
     */
    public static final HashMap<String, String> pinyinCache = new HashMap();
    private static final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    static {
        pinyinFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String convertToPinyin(String text) {
        return toPinyin(text);
    }

    public static String toPinyin(String text) {
        String result;
        // Null or empty input returns "" and is never cached.
        if (TextUtils.isEmpty(text)) {
            result = "";
        } else if (pinyinCache.containsKey(text)) {
            result = pinyinCache.get(text);
        } else {
            List tokens = PinyinConverter.getInstance().convert(text);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = tokens.iterator();

            while(iterator.hasNext()) {
                PinyinConverter.Token token = (PinyinConverter.Token)iterator.next();
                // Only tokens of type 2 are lower-cased; every other token is appended exactly as
                // the converter produced it.
                if (token.type == 2) {
                    builder.append(token.text.toLowerCase());
                } else {
                    builder.append(token.text);
                }
            }

            result = builder.toString();
            pinyinCache.put(text, result);
        }

        return result;
    }
}
