/*
 * Pairs a home page presenter that has four actions (load home, load more, retry and refresh) with
 * a view that has many show and enable methods. These cover items, header, footer, section, title,
 * counts, progress and network state. The view also posts BaseEvent objects and handles notice
 * clicks.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.component.event.BaseEvent;

import java.util.List;

public interface HomePageContract {
    interface HomePagePresenter {
        void loadMore();

        void loadHome();

        void retry();

        void refresh();
    }

    interface HomePageView extends BaseView<HomePagePresenter> {
        void showItems(List<HomePageItem> data, boolean isResume);

        void showLoadingMore();

        void showSection(String excolindex);

        void showNetworkState(boolean isOn);

        void showHeader();

        void showMessage(String message);

        void showTitle(String string);

        void showFooter();

        void showItemCount(int msgCount, long topicMsgCount);

        void showProgress(boolean is);

        void setLoadMoreEnabled(boolean enabled);

        void setRefreshEnabled(boolean visible, boolean isRefreshing);

        /**
         * This is the only view method that returns a value, so callers can ask the view whether a
         * refresh is in progress.
         */
        boolean isRefreshing();

        void onNoticeClick();

        void postEvent(BaseEvent event);
    }
}
