/*
 * Drives the create and edit screens of a recommended book list through BookActionApi. It loads
 * length limits and existing list or book data, and it sends creates, updates and book additions.
 * Each write method first checks its required text with isNotEmpty and calls the view's
 * onNoticeClick instead of sending when a field is empty. Each JSON success callback checks
 * isViewAttached before touching the view. Result 0 with the data it needs goes to a specific view
 * method, any other result goes to showMessage with the server Message, and failures go to
 * showError through handleError. Most callbacks also override shouldHandleLogin to call
 * stopLoading.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.ui.contract.RewardContract;
import com.jaltelio.QDReader.util.RechargeState;

import org.json.JSONObject;

public class RecomBookListPresenter extends BasePresenter<RewardContract.RewardView> implements RewardContract.RewardPresenter {

    public RecomBookListPresenter(RewardContract.RewardView view) {
        attachView(view);
    }

    /**
     * Only null or zero length counts as empty; a string of spaces passes.
     */
    public boolean isNotEmpty(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first null or empty element, and false for a null array. An array with
     * no elements gives true, because len 0 equals length 0. For example, {"a", ""} gives false
     * and {"a", "b"} gives true.
     */
    public boolean allNotEmpty(String[] strs) {
        int len = 0;
        boolean b = false;
        if (strs != null) {
            for (String str : strs) {
                if (str == null || str.length() == 0) {
                    return b;
                }
                len++;
            }
            if (len == strs.length) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Fetches the length limits for a new list. Each absent field falls back on its own: list 25,
     * description 500, owner 100, book recommendation 1000, label 4. They are passed to
     * showRewardAmounts in that order.
     */
    public void loadCreateOrEditConfig(Context ctx) {
        Logger.d("recomBookList : post request - get create or edit config");
        BookActionApi.fetchBookListConfig(ctx, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                int result = commonResp.optInt("Result", -1);
                JSONObject data = commonResp.optJSONObject("Data");
                // The Result and Data checks are read before the view check, but nothing reaches
                // the view unless one is attached.
                if (isViewAttached()) {
                    if (result == 0 && data != null) {
                        int listMax = data.optInt("BookListMaxLength", 25);
                        int descMax = data.optInt("BookListDesMaxLength", 500);
                        int listerMax = data.optInt("BookListOwnerMaxLength", 100);
                        int ListBookRecomMax = data.optInt("BookRecommMaxLenth", 1000);
                        int labelMax = data.optInt("BookListLabelMaxLength", 4);
                        getView().showRewardAmounts(listMax, descMax, listerMax, ListBookRecomMax, labelMax);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }
        });
    }

    /**
     * Loads an existing list for editing. Text fields go to showRewardInfo and limits to
     * showRewardAmounts, where the book recommendation limit is fixed at 1000 instead of read from
     * the response.
     */
    public void loadListBasicInfo(Context ctx, long listId) {
        Logger.d("recomBookList : post request - get list basic info");
        BookActionApi.fetchBookListData(ctx, listId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    JSONObject data = commonResp.optJSONObject("Data");
                    int result = commonResp.optInt("Result", -1);
                    if (result == 0 && data != null) {
                        String desc = data.optString("Des", "");
                        String listWords = data.optString("ForwardWords", "");
                        String thankWords = data.optString("ThanksWords", "");
                        String label = data.optString("Label", "");
                        int payWay = data.optInt("IsShowLabel");
                        int listMax = data.optInt("BookListMaxLength", 25);
                        int descMax = data.optInt("BookListDesMaxLength", 500);
                        int listerMax = data.optInt("BookListOwnerMaxLength", 100);
                        int labelMax = data.optInt("BookListLabelMaxLength", 4);
                        String msgForSure = data.optString("BookListLabelMsg", "");
                        int labelId = data.optInt("LabelId", 0);
                        String labelName = data.optString("LabelName", "");
                        // IsShowLabel and BookListLabelMsg are stored on the RechargeState
                        // singleton through setPayWay and setOrderId before the view is updated,
                        // so anything reading that singleton later sees these values.
                        RechargeState.getInstance().setPayWay(payWay);
                        RechargeState.getInstance().setOrderId(msgForSure);
                        getView().showRewardInfo(desc, listWords, thankWords, label, labelName, labelId);
                        getView().showRewardAmounts(listMax, descMax, listerMax, 1000, labelMax);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }

            // Calls stopLoading on the view before returning true to JsonCallback.
            @Override
            protected boolean shouldHandleLogin() {
                stopLoading();
                return true;
            }
        });
    }

    /**
     * Reads lower-camel keys ("recom", "bookRecommMaxLenth", "bookListLabelMaxLength"). Here the
     * book recommendation limit falls back to 100 rather than 1000, and the first three limits are
     * fixed at 25, 500 and 100.
     */
    public void loadBookRecomWord(Context ctx, long bookId, long listId) {
        Logger.d("recomBookList : post request - get book recom word");
        BookActionApi.fetchBookListItem(ctx, listId, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    JSONObject data = commonResp.optJSONObject("Data");
                    int result = commonResp.optInt("Result", -1);
                    if (result == 0 && data != null) {
                        String recomWord = data.optString("recom", "");
                        int bookRecom = data.optInt("bookRecommMaxLenth", 100);
                        int labelMax = data.optInt("bookListLabelMaxLength", 4);
                        getView().showTips(recomWord);
                        getView().showRewardAmounts(25, 500, 100, bookRecom, labelMax);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                stopLoading();
                return true;
            }
        });
    }

    /**
     * Both name and desc are required, while listWords and thankWords may be empty; bookId is an
     * int here, unlike the long ids elsewhere.
     */
    public void createList(Context ctx, int bookId, String name, String desc, String listWords, String thankWords) {
        Logger.d("recomBookList : post request - create list");
        // The early return happens only when a view is attached; with no view the request is sent
        // even with an empty name or description.
        if ((!isNotEmpty(name) || !isNotEmpty(desc)) && isViewAttached()) {
            getView().onNoticeClick();
            return;
        }
        BookActionApi.createBookList(ctx, bookId, name, desc, listWords, thankWords, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    Logger.d("recomBookList ：create list success");
                    JSONObject data = commonResp.optJSONObject("Data");
                    // optInt without a default gives 0, so a response that lacks Result but
                    // carries Data is treated as success here, unlike the loaders, which fall back
                    // to -1.
                    int result = commonResp.optInt("Result");
                    if (result == 0 && data != null) {
                        getView().showRewardDetails(data, msg);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                stopLoading();
                return true;
            }
        });
    }

    /**
     * Only loginWord is required. Success needs just Result 0, with no Data check, and the whole
     * response is handed to showLoginResult.
     */
    public void addBookToList(Context ctx, long listId, int type, long bookId, String loginWord) {
        Logger.d("recomBookList : post request - add book to list");
        if (!isNotEmpty(loginWord) && isViewAttached()) {
            getView().onNoticeClick();
            return;
        }
        BookActionApi.recommendBookList(ctx, listId, type, bookId, loginWord, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    int result = commonResp.optInt("Result");
                    if (result == 0) {
                        getView().showLoginResult(commonResp, msg);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                stopLoading();
                return true;
            }
        });
    }

    /**
     * Uses the same name and description check as createList, also sends label, and reports
     * success through showSignResult.
     */
    public void updateListInfo(Context ctx, long listId, int bookId, String name, String desc, String listWords, String thankWords, String label) {
        Logger.d("recomBookList : post request - update list info");
        if ((!isNotEmpty(name) || !isNotEmpty(desc)) && isViewAttached()) {
            getView().onNoticeClick();
            return;
        }
        BookActionApi.updateBookList(ctx, listId, bookId, name, desc, listWords, thankWords, label, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    int result = commonResp.optInt("Result");
                    if (result == 0) {
                        getView().showSignResult(commonResp, msg);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                stopLoading();
                return true;
            }
        });
    }

    /**
     * Requires recommWords; unlike the other write methods, its callback does not override
     * shouldHandleLogin.
     */
    public void updateBookInListInfo(Context ctx, long listId, long bookId, String recommWords) {
        Logger.d("recomBookList : post request - update book info in list");
        if (!isNotEmpty(recommWords) && isViewAttached()) {
            getView().onNoticeClick();
            return;
        }
        BookActionApi.recommendBook(ctx, listId, bookId, recommWords, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject commonResp, String msg, int flag) {
                if (isViewAttached()) {
                    int result = commonResp.optInt("Result");
                    if (result == 0) {
                        getView().showReceiveResult(commonResp, msg);
                    } else {
                        getView().showMessage(commonResp.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                handleError(httpResp);
            }
        });
    }

    /**
     * Failures that arrive after the view detaches are dropped.
     */
    private void handleError(QDHttpResp httpResp) {
        if (isViewAttached()) {
            getView().showError(httpResp);
        }
    }

    /**
     * Calls showRewardDialog and then showLoadingMore, and does nothing when no view is attached.
     */
    private void stopLoading() {
        if (isViewAttached()) {
            getView().showRewardDialog();
            getView().showLoadingMore();
        }
    }
}
