/*
 * Pairs a presenter that loads a page of books by type with a view that takes either a
 * FreeReadBookList plus an isAddCount flag or a QDHttpResp error.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

public interface FreeReadContract {
    interface FreeReadPresenter {
        void loadBookPage(int type, boolean isAddCount);

        void loadComments();
    }

    interface FreeReadView extends BaseView<FreeReadPresenter> {
        void showBookList(FreeReadBookList mBookList, boolean isAddCount);

        void showError(QDHttpResp error);
    }
}
