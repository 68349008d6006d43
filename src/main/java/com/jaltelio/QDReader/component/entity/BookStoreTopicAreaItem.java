/*
 * Plain data holder pairing a topic-area picture with its action link.
 */
package com.jaltelio.QDReader.component.entity;

public class BookStoreTopicAreaItem {
    public String Pic;
    public String ActionUrl;
}
