/*
 * Declares the view, callback and presenter for a paged list of AttentionAuthorItem entries. The
 * view receives its presenter through BaseView. loadAuthors takes an id, a page number and an
 * AttentionCallback, which hears either a server code with its raw JSON or a network failure. The
 * view then shows the authors, an empty state or a network error.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.AttentionAuthorItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface AttentionContract {
    interface AttentionView extends BaseView<AttentionPresenter> {
        /**
         * isPreAttention is true when the page just loaded had no items (no more pages).
         */
        void showAuthors(List<AttentionAuthorItem> list, boolean isPreAttention);

        void showEmptyState();

        void showNetworkError(QDHttpResp error, String parseHint);
    }

    interface AttentionCallback {
        void onCodeError(int code, String jsonResponse);

        void onNetworkError(QDHttpResp error, String parseHint);
    }

    interface AttentionPresenter {
        void loadAuthors(long authorId, int page, AttentionCallback callback);

        void setFollowFilter(boolean isPreAttention);
    }
}
