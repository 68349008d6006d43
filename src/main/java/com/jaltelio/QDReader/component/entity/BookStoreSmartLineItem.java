/*
 * Describes one row in a store page list. ItemType holds one of the ITEM_TYPE constants, and the
 * row carries payload fields for several kinds: cover list, single book, book list, topic areas or
 * new-user questions.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class BookStoreSmartLineItem {
    /**
     * Stays -1 until a caller assigns a group, which separates an unassigned row from group 0.
     */
    public int GroupPosition = -1;
    public static final int ITEM_TYPE_COVER = 1;
    public static final int ITEM_TYPE_TOPIC = 2;
    public static final int ITEM_TYPE_DESC = 3;
    public static final int ITEM_TYPE_BOOK = 4;
    public static final int ITEM_TYPE_BOOK_LIST = 5;
    public static final int ITEM_TYPE_AD = 6;
    public static final int ITEM_TYPE_TOPICAREA = 7;
    public static final int ITEM_TYPE_NEWUSER = 8;
    public static final int ITEM_TYPE_RECOMMEND = 9;
    public ArrayList<BookStoreSmartCoverItem> CoverList;
    public boolean ShowTitle;
    public int ItemType;
    public String Title;
    public String SubTitle;
    public String ActionUrl;
    public int Index;
    public BookStoreItem Book;
    public ArrayList<BookStoreItem> BookList;
    public String PicUrl;
    public String AlgInfo;
    public ArrayList<BookStoreTopicAreaItem> bookStoreTopicAreaItems;
    public boolean lastBookInSection;
    public ArrayList<NewUserQuestionItem> QuestionList;
    public String addfrom;
}
