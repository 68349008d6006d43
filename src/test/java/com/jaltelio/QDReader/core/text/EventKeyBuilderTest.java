/*
 * Unit tests of two text helpers: turning Chinese text into pinyin while keeping other characters,
 * and taking the root domain from a URL.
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

    @Test
    public void aUrlWithoutAHostHasNoRootDomain() {
        assertEquals("example.com", UrlUtils.getRootDomain("https://m.example.com/book/1"));
        // A path with no scheme or host yields an empty string.
        assertEquals("", UrlUtils.getRootDomain("/book/1"));
    }
}
