/*
 * Pairs a column detail view with its presenter. The presenter loads the page and more comments
 * for a typeId, follows or unfollows a column, submits a comment, refreshes and loads the column.
 * The view shows the title, subtitle, detail entry, items, report options, messages and errors.
 * Only showError carries a numeric code alongside the QDHttpResp.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface SpecialColumnDetailContract {
    interface SpecialColumnDetailView2 extends BaseView<SpecialColumnDetailPresenter> {
        void showTitle(String title);

        void showMessage(String message);

        void showReportOptions(List<ReportKeyValuePair> showItems, List<String> selected);

        void showSubtitle(String subTitle);

        void showDetail(SpecialColumnDetailEntry detail);

        void showItems(List<SpecialColumnDetailItem> showItems);

        void showError(QDHttpResp mError, int code, String parseHint);

        void showNetworkError(QDHttpResp mError, String parseHint);
    }

    interface SpecialColumnDetailPresenter {
        void loadPage(long typeId, int columnItemCount);

        void loadMoreComments(long typeId, int columnItemCount);

        void followColumn(long typeId);

        void refresh();

        void submitComment(long id, int type, String text);

        void loadComments();

        /**
         * Lets the view read the SpecialColumnDetailEntry held by the presenter, the same type it
         * receives in showDetail.
         */
        SpecialColumnDetailEntry getDetail();

        void unfollowColumn(long mTag);

        void loadColumn(long mTag);
    }
}
