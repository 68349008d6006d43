/*
 * Pairs a bookshelf view with its presenter. The presenter loads pages of books by type and count
 * and updates the statistics for one adapter position. The view receives a first list of
 * BookShelfItem entries or a further batch through showMoreBooks.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;

import java.util.ArrayList;

public interface BookShelfContract {
    interface BookShelfView extends BaseView<BookShelfPresenter> {
        void showBooks(ArrayList<BookShelfItem> bookItems);

        void showMoreBooks(ArrayList<BookShelfItem> moreItems);
    }

    interface BookShelfPresenter {
        void loadBookPage(int type, int bookcount, boolean isAddCount);

        void loadComments();

        void updateStatistics(int adapterPosition, BookStatistics statistics);
    }
}
