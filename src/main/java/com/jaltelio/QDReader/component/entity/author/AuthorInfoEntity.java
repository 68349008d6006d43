/*
 * Plain data holder for an author's summary: an id, a level name and level id, a book count and an
 * image URL, each with a getter and setter and no validation. Until a setter runs, the numbers
 * read 0 and the strings read null.
 */
package com.jaltelio.QDReader.component.entity.author;

public class AuthorInfoEntity {

    private long AuthorId;
    private String AuthorLevel;
    private int AuthorLevelId;
    private int BookCount;
    private String RealImageUrl;

    public long getAuthorId() {
        return AuthorId;
    }

    public void setAuthorId(long authorId) {
        AuthorId = authorId;
    }

    public String getRealImageUrl() {
        return RealImageUrl;
    }

    public void setRealImageUrl(String realImageUrl) {
        RealImageUrl = realImageUrl;
    }

    public int getBookCount() {
        return BookCount;
    }

    public void setBookCount(int bookCount) {
        BookCount = bookCount;
    }

    public String getAuthorLevel() {
        return AuthorLevel;
    }

    public void setAuthorLevel(String authorLevel) {
        AuthorLevel = authorLevel;
    }

    public int getAuthorLevelId() {
        return AuthorLevelId;
    }

    public void setAuthorLevelId(int authorLevelId) {
        AuthorLevelId = authorLevelId;
    }
}
