/*
 * Plain holder with public fields and no logic; values stay 0 or null until the code building the
 * result sets them.
 */
package com.jaltelio.QDReader.component.entity.search;

/**
 * A book recommended under a category or tag hit of the search result.
 */
public class SearchRecommendBookItem {
    public long BookId;
    public String BookName;
    public long AuthorId;
    public String Author;
    public String BookStatus;
    public String AlgInfo;
    public int Pos;
}
