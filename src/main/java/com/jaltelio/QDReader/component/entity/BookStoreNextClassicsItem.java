/*
 * One candidate in the next-classics vote: the book, its vote count, and IfVoted, which is 1 when
 * the current user has liked it and 0 otherwise.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

public class BookStoreNextClassicsItem implements Serializable {
    public int Vote;//投票数
    public int IfVoted;//当前用户是否点赞（0-无点赞 1-有点赞）
    public BookStoreItem Book;

    public BookStoreNextClassicsItem(int Vote, int IfVoted, BookStoreItem Book) {
        this.Vote = Vote;
        this.IfVoted = IfVoted;
        this.Book = Book;
    }
}
