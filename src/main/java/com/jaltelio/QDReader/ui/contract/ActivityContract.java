/*
 * Declares a general screen contract: an empty presenter interface, and a BaseView-based view with
 * loading, content, empty, error, toast, info and refresh calls, plus access to its hosting
 * BaseActivity.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.ui.activity.BaseActivity;

public interface ActivityContract {


    interface ActivityPresenter {

    }

    interface ActivityView extends BaseView<ActivityPresenter> {

        void setLoading(boolean flag);

        void showContent();

        void showEmptyView();

        void showErrorMessage(int resId, String msg);

        void showErrorMessageWithRetry(int resId, String msg, boolean addWifi);

        void showToast(String msg);

        void showCodeMessage(int code, String msg);

        void showInfo(String msg);

        void finishRefresh();

        void notifyLanguageChanged();

        BaseActivity getHostActivity();

        void showLoadingMessage();
    }
}
