/*
 * Defines a book-list screen: the view shows mine-tab items with a has-more flag, errors and
 * messages, and a separate presenter interface loads pages and deletes lists.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;

import java.util.List;

public interface RecomBookListContract {

    /**
     * The view is typed on the empty marker interface, not on RecomBookListPresenter, so BaseView
     * does not link the two.
     */
    interface RecomBookListView extends BaseView<RecomBookListPresenterMarker> {
        void showError(String msg);

        void showBookLists(List<QDRecomBookListMineTabItem> items, boolean hasMore);

        void showMessage(String msg);
    }

    interface RecomBookListPresenter {
        void loadBookList(final long adId, int page, final ResultCallback callback);

        void deleteBookList(long bookListId, String reason);
    }

    /**
     * Reports the outcome of a page load back to its caller as a code and a message.
     */
    interface ResultCallback {
        void onResult(int resultCode, String message);
    }

    interface RecomBookListPresenterMarker {
    }
}
