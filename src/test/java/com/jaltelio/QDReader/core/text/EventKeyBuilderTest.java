/*
 * Checks that EventKeyBuilder.toPinyin turns Chinese characters into lower-case pinyin, keeps
 * Latin letters and digits as they are, and returns "" for "".
 */
package com.jaltelio.QDReader.core.text;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventKeyBuilderTest {

    @Test
    public void chineseBecomesLowerCasePinyinAndOtherTextIsKept() {
        assertEquals("shujiaAb1", EventKeyBuilder.toPinyin("书架Ab1"));
        assertEquals("", EventKeyBuilder.toPinyin(""));
    }
}
