/*
 * Declares a list view, two presenters and a shared callback for special column lists.
 * SpecialColumnListView2 is bound to SpecialColumnListPresenter through BaseView, while
 * SpecialColumnPresenter has no view in this file. Both presenters take a SpecialColumnCallback on
 * their item loads, loadNewItems and loadItems, so a caller learns the outcome through onSuccess
 * or onFailure.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnListEntry;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.List;

public interface SpecialColumnContract {
    interface SpecialColumnListView2 extends BaseView<SpecialColumnListPresenter> {
        void showEmptyState();

        void showAds(ArrayList<QDADItem> ads);

        void showMoreItems(List<SpecialColumnNewItem> showItems, boolean isLoadMore);

        void showNetworkError(QDHttpResp mError,String parseHint);

        void setEnableCreate(int visible);

        void showItems(List<SpecialColumnNewItem> showItems,boolean hasMore);

        void hideLoading();
    }

    interface SpecialColumnListPresenter {
        void loadPage(int page);

        void loadNewItems(long typeId, int columnItemCount, SpecialColumnCallback callback);

        void setTags(String[] strings);

        void loadColumn(long typeId);

        void loadComments();

        void loadItemsPage(int typeId, boolean isEdit, int columnItemCount);

        /**
         * The only getter here; it returns a SpecialColumnListEntry from the presenter.
         */
        SpecialColumnListEntry getColumnEntry();
    }

    /**
     * Carries no data, only whether the load succeeded or failed.
     */
    interface SpecialColumnCallback {
        void onSuccess();

       void onFailure();
    }

    interface SpecialColumnPresenter {
        void loadItems(long typeId, int columnItemCount, SpecialColumnCallback callback);

        void loadColumn(long typeId);

        void loadPage(int page);
    }
}
