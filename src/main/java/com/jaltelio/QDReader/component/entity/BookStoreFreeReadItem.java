/*
 * Pairs a store book with its free-read state: UseStatus is a code from 0 to 4, and EndTime is
 * above 0 once the free period has begun.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

public class BookStoreFreeReadItem implements Serializable {
    public int UseStatus; //状态 0-等待使用 1-已过期 2-已兑换 3-使用中 4-使用过
    public long EndTime;//限免到期时间，大于0表示限免已开始
    public BookStoreItem Book; //书籍信息

    public BookStoreFreeReadItem(int UseStatus, long EndTime, BookStoreItem Book) {
        this.UseStatus = UseStatus;
        this.EndTime = EndTime;
        this.Book = Book;
    }
}
