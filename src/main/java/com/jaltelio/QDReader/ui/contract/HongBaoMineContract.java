/*
 * Pairs a presenter that loads a page of HongBaoMine items by type, given the items already shown,
 * with a view that displays them with an end-of-page flag and the type, shows errors or hides
 * loading.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.HongBaoMine;

import java.util.List;

public interface HongBaoMineContract {
    interface HongBaoMinePresenter {
        void loadComments();

        void loadHongBaoPage(int type, int page, boolean isRefreshContent, List<HongBaoMine> oldGridItems);
    }

    interface HongBaoMineView extends BaseView<HongBaoMinePresenter> {
        void showError(String errorMessage);

        void showHongBaos(List<HongBaoMine> showItems, boolean isEndOfPage,int type);

        void hideLoading();
    }
}
