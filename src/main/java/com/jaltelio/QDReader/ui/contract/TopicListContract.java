/*
 * Pairs a topic list view with its presenter. The presenter loads column topics by page and
 * typeId, or a page of topics, each with an isLoadMore flag. The view shows topics with that flag,
 * column items with their SpecialTopicItem and an empty flag, an empty state or a network error.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface TopicListContract {
    interface TopicListView extends BaseView<TopicListPresenter> {
        void showNetworkError(QDHttpResp mError, String parseHint);

        void showColumnItems(List<SpecialColumnNewItem> showItems, SpecialTopicItem mTopic,boolean showEmpty);

        void showEmptyState();

        void showTopics(List<SpecialTopicItem> showItems,boolean isLoadMore);
    }

    interface TopicListPresenter {
        void loadColumnTopics(boolean isLoadMore, int pageIndex, long typeId);

        void loadComments();

        void loadTopicsPage(boolean isLoadMore);
    }
}
