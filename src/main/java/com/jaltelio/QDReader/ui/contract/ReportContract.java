/*
 * Pairs a report view and presenter around a list of SpecialColumnCommentsItem entries. The
 * presenter loads pages and comments, likes, submits reports and marks a comment praised, and
 * exposes its page index and comment id. The view shows comments with a has-more flag, praise and
 * like results with a reason code, report options with the selected keys, and report or network
 * errors.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface ReportContract {
    interface ReportView extends BaseView<ReportPresenter> {
        void showComments(List<SpecialColumnCommentsItem> showItems,boolean hasMore);

        void showPraiseResult(String message,int reason);

        void showReportError(QDHttpResp mError, String parseHint);

        void showLikeResult(String message,int reason);

        void showReportOptions(List<ReportKeyValuePair> showItems,List<String> selected,int reason);

        void showNetworkError(QDHttpResp mError, String parseHint);
    }

    interface ReportPresenter {
        void loadPage(int pageIndex);

        void likeComment(long total, int reason);

        void loadComments();

        void submitReport(long commentId,int isLike, String content,int position);

        void setPraised(long commentId, boolean isLiked);

        int getPageIndex();

        long getCommentId();
    }
}
