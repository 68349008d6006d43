/*
 * Declares a presenter that loads by page, by type and range, or since a point, and a view that
 * shows BookStoreDynamicItem lists with a title, on their own, or with a page number, or shows an
 * error text. The view extends BaseView<Object>, so setPresenter accepts any object and is not
 * tied to Presenter.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;

import java.util.ArrayList;

public interface BookStoreDynamicContract {
    interface Presenter {
        void loadPage(int pageIndex);

        void loadComments();

        void loadItemsByType(int typeIndex, int start, int count);

        void loadItemsSince(int type, long pageSize);
    }

    interface BookStoreDynamicView extends BaseView<Object> {
        void showItemsWithTitle(ArrayList<BookStoreDynamicItem> showItems,String title, int isAddCount, int isSelected);

        void showItems(ArrayList<BookStoreDynamicItem> showItems);

        void showItemsPage(ArrayList<BookStoreDynamicItem> showItems,int page);

        void showError(String parseHint);
    }
}
