/*
 * Pairs a user dynamics view with a presenter that refreshes, loads more, sets following for an
 * author and loads comments. The view shows a first list, or more items with a has-more flag,
 * toggles its load-more and empty views, and shows errors.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.UserDynamicListItem;

import java.util.List;

public interface UserDynamicContract {
    interface UserDynamicView extends BaseView<UserDynamicPresenter> {
        void showMoreDynamics(List<UserDynamicListItem> showItems, boolean hasMore);

        void showError(String message);

        void setLoadMoreEnabled(boolean isLoadMore);

        void showDynamics(List<UserDynamicListItem> showItems);

        void setEmptyVisible(boolean isLoadMore);
    }

    interface UserDynamicPresenter {
        void refresh();

        void loadMore();

        void setFollowing(long authorId, boolean isFavorite);

        void loadComments();
    }
}
