/*
 * Plain holder for an author notice about a book, with its reminder flag and the words shown with
 * it.
 */
package com.jaltelio.QDReader.component.entity;

public class GodNoticeItem {
    public long AuthorId;
    public String AuthorName;
    public String AuthorImgUrl;
    public int isReminded;
    public long NoticeId;
    public String AuthorWords;
    public long BookId;
    public String BookName;
    public String RecommendWords;

    /**
     * Equality rests on NoticeId alone, so List.contains, indexOf and remove treat two items with
     * the same notice id as one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GodNoticeItem && NoticeId == ((GodNoticeItem) o).NoticeId;
    }
}
