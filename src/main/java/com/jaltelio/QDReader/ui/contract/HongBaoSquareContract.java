/*
 * Pairs a presenter that has loadComments and loadPage with a view that takes each part of the
 * square screen separately. Those parts are an hour entry item, a message, an ad list, the
 * HongBaoSquareItem list, an error text and the loading state.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareHourEntryItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareMessage;

import java.util.ArrayList;
import java.util.List;

public interface HongBaoSquareContract {
    interface HongBaoSquarePresenter {
        void loadComments();

        void loadPage(int bottomViewHeight, int isLocate, long pageCount);
    }

    interface HongBaoSquareView extends BaseView<HongBaoSquarePresenter> {
        void showHourEntry(HongBaoSquareHourEntryItem item);

        void hideLoading();

        void showError(String errorMessage);

        void showMessage(HongBaoSquareMessage hongBaoSquareMessage);

        void showAds(ArrayList<BookStoreAdItem> bookStoreAdItems);

        void showItems(List<HongBaoSquareItem> showItems);
    }
}
