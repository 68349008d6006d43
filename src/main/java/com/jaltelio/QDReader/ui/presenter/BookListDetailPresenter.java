/*
 * Presenter for a book-list detail screen: each public method except addBookToCollection sends one
 * BookActionApi request and routes the JSON reply to the attached ReportContract2 view. Replies
 * are read the same way throughout: Result 0 is success, -2 goes to handleSessionExpired, and most
 * other codes reach the view through setSubtitle with the server Message. Callbacks touch the view
 * only while isViewAttached holds, and the shared helpers showNetworkError, handleSessionExpired
 * and openAbnormalPage keep that handling in one place. addBookToCollection sends no request and
 * works on the local shelf through BookShelfManager.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailAbnormalActivity;
import com.jaltelio.QDReader.ui.contract.ReportContract2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListDetailPresenter extends BasePresenter<ReportContract2.ReportView> implements ReportContract2.ReportPresenter {
    /**
     * Used for every request, for string resources and to start the abnormal-page activity; the
     * view is attached in the constructor, so callbacks can reach it from then on.
     */
    private Context context;

    public BookListDetailPresenter(Context context, ReportContract2.ReportView mReportView) {
        this.context = context;
        attachView(mReportView);
    }

    /**
     * 加载推荐书单
     * @param bookListId  //书单id
     */
    public void loadRecomBookList(final long bookListId, int pageSize, int pageIndex) {
        Logger.d("recomBookList : listId = " + bookListId);
        // The page index is passed before the page size here, the reverse of this method's
        // parameter order.
        BookActionApi.fetchBookListDetailPage(context,bookListId,pageIndex,pageSize, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                    // Result defaults to -1 and Message to an empty string, so a reply missing
                    // Result falls into the generic failure branch below.
                    int result = response.optInt("Result", -1);
                    JSONObject data = response.optJSONObject("Data");
                    String msg = response.optString("Message", "");
                if (isViewAttached()) {
                    // Success needs both Result 0 and a Data object; Result 0 without Data is
                    // treated as a failure.
                    if(result == 0 && data != null){
                        getView().showResult(data);
                    }
                    else if(result == -604){
                        // Both -604 and -605 open the abnormal page with type 2 and finish this
                        // screen; they differ only in the Collection flag, false here and true for
                        // -605.
                        openAbnormalPage(bookListId,2,false,msg);
                    }
                    else if(result == -605){
                        openAbnormalPage(bookListId,2,true,msg);
                    }
                    else if(result == -2){
                        handleSessionExpired();
                    }
                    else {
                        // Other codes reuse this callback's onFailure with a null response, so
                        // showMessage gets the server Message, or the R.string.failure text when
                        // it is blank; for example, Result 7 with an empty Message shows the
                        // failure string.
                        onFailure(null,FormatUtils.isBlank(msg) ? context.getString(R.string.failure) : msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                // When the HTTP layer supplies a response, its error message is shown instead of
                // msg.
                if (isViewAttached())
                    getView().showMessage(resp != null ? resp.getErrorMessage() : msg);
            }

            @Override
            protected boolean shouldHandleLogin() {
                // Login handling is done the same way as a -2 Result, and true is returned to
                // JsonCallback.
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * Sends the new type for the list; on success the server Message goes to setContent, and codes
     * other than 0 and -2 send it to setSubtitle.
     */
    public void updateBookStatus(long bookListId,int type){
        BookActionApi.setBookListType(context,bookListId,type, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                String message = response.optString("Message", "");
                if(isViewAttached()){
                    if(result == 0){
                        getView().setContent(message);
                    }
                    else if (result == -2) {
                        handleSessionExpired();
                    } else
                        getView().setSubtitle(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                // A transport failure without a response object shows nothing, because
                // showNetworkError ignores a null resp.
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * Removes bookId from the list for the given tag; on success only the book id goes back
     * through setTargetId, and the server message is used only for failure codes.
     */
    public void removeBookFromList(long bookListId, final long bookId, int tag) {
        BookActionApi.removeBookType(context,bookListId, bookId, tag, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                String message = response.optString("Message", "");
                if(isViewAttached()) {
                    if(result == 0){
                        getView().setTargetId(bookId);
                    }
                    else if (result == -2) {
                        handleSessionExpired();
                    } else
                        getView().setSubtitle(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * Adds bookId to the list with the recommend value; on success the id is reported back through
     * onReported.
     */
    public void addBookToList(long listId, final long bookId, int recommend) {
        BookActionApi.setBookType(context, listId, bookId, recommend, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                String message = response.optString("Message", "");
                if(isViewAttached()) {
                    if(result == 0){
                        getView().onReported(bookId);
                    }
                    //未登录或登陆过期
                    else if (result == -2) {
                        handleSessionExpired();
                    } else
                        getView().setSubtitle(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * Issues a searchBookListByTag request with the text content, tag, group and sort-group
     * filters; the paging arguments are again passed index first.
     */
    public void saveBookList(long bookListId, String content, long tag, long groupId, long sortGroupId, int pageSize, int pageIndex) {
        Logger.d("recomBookList : listId = " + bookListId);
        BookActionApi.searchBookListByTag(context, bookListId,content, tag, groupId, sortGroupId, pageIndex, pageSize, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                JSONObject data = response.optJSONObject("Data");
                String msg = response.optString("Message", "");
                if (isViewAttached()) {
                    if(result == 0 && data != null){
                        getView().showResult(data);
                    }
                    else if (result == -2) {
                        handleSessionExpired();
                    }else {
                        // Unlike loadRecomBookList, failure codes pass the whole response and
                        // message to showResultWithMessage and also set the subtitle.
                        getView().showResultWithMessage(response,msg);
                        getView().setSubtitle(msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (isViewAttached()) {
                    // A missing response shows an empty message, then showResultWithMessage
                    // receives a null response with the transport message.
                    getView().showMessage(resp == null ? "" : resp.getErrorMessage());
                    getView().showResultWithMessage(null,msg);
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * 添加到收藏
     * @param bookId  //书id
     * @param bookName  //书名
     * @param author    //作者
     */
    public void addBookToCollection(long bookId, String bookName, String author) {
        // Only id, name and author are filled in before the book is offered to the shelf.
        BookItem book = new BookItem();
        book.QDBookId = bookId;
        book.BookName = bookName;
        book.Author = author;
        if (isViewAttached()) {
            // Short-circuit evaluation means addBook runs only when the book is not already on the
            // shelf; showHeader covers both a book already shelved and a failed add, and
            // setReportId runs only after a new add succeeds. Nothing is added while the view is
            // detached.
            if (BookShelfManager.getInstance().isInShelf(book.QDBookId) || !BookShelfManager.getInstance().addBook(book, false))
                getView().showHeader();
            else
                getView().setReportId(bookId);
        }
    }

    /**
     * 加载举报理由
     */
    public void loadReportReasons(long bookListId) {
        // Requests the reason list through fetchBookListInfo; each Data entry becomes a
        // ReportKeyValuePair of reasonId and reason text.
        BookActionApi.fetchBookListInfo(context,bookListId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                JSONArray data = response.optJSONArray("Data");
                String msg = response.optString("Message", "");
                if(isViewAttached()) {
                    // A Result of 0 with an empty Data array falls to the subtitle branch, not to
                    // showReasons with an empty list.
                    if (result == 0 && data != null && data.length() > 0) {
                        List<ReportKeyValuePair> list = new ArrayList<ReportKeyValuePair>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            // Non-object entries are skipped; missing fields default to id -1 and
                            // an empty reason, and those pairs are still added.
                            if (item == null) continue;
                            ReportKeyValuePair pair = new ReportKeyValuePair(item.optInt("reasonId", -1), item.optString("reason", ""));
                            list.add(pair);
                        }
                        getView().showReasons(list);
                    } else if (result == -2) {
                        handleSessionExpired();
                    } else {
                        getView().setSubtitle(msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * 移除书籍
     * @param bookListId  //书单id
     * @param bookId   // 书id
     */
    public void deleteBook(long bookListId,final long bookId){
        // Removal is sent through postBookInBookList; on success the view receives a message and
        // the book id through onSubmitted.
        BookActionApi.postBookInBookList(context, bookListId,bookId,new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                String message = response.optString("Message", "");
                if(isViewAttached()) {
                    if (result == 0) {
                        // A blank server message is replaced by the delete-success string
                        // resource.
                        message = FormatUtils.isBlank(message) ? context.getString(R.string.recombooklist_delete_book_success) : message;
                        getView().onSubmitted(message,bookId);
                    } else if (result == -2) {
                        handleSessionExpired();
                    } else {
                        getView().setSubtitle(message);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }

    /**
     * 举报书单
     */
    public void reportBookList(long bookListId, int reasonId, String content) {
        BookActionApi.reportBookListReason(context,bookListId, reasonId, content, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                int result = response.optInt("Result", -1);
                String message = response.optString("Message", "");
                if(isViewAttached()) {
                    if (result == 0) {
                        // The same blank-message fallback applies here, using the report-success
                        // string, before showSection.
                        message = FormatUtils.isBlank(message) ? context.getString(R.string.recombooklist_report_success) : message;
                        getView().showSection(message);
                    } else if (result == -2) {
                        handleSessionExpired();
                    } else {
                        getView().setSubtitle(message);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                showNetworkError(resp);
            }

            @Override
            protected boolean shouldHandleLogin() {
                handleSessionExpired();
                return true;
            }
        });
    }
    /**
     * 显示网络请求错误
     * @param resp     //错误信息
     */
    private void showNetworkError(QDHttpResp resp) {
        // A null response leaves the view unchanged; otherwise its error message becomes the
        // subtitle.
        if (isViewAttached() && resp !=null)
            getView().setSubtitle(resp.getErrorMessage());
    }
    /**
     * 登录过期及无效
     */
    private void handleSessionExpired() {
        // Every -2 Result and every shouldHandleLogin call in this class ends here, which calls
        // showRewardDialog on the view.
        if (isViewAttached())
            getView().showRewardDialog();
    }

    /**
     * 打开异常页面
     * @param listId   //书单id
     * @param type      //书单类型
     * @param collection   //是否收藏
     * @param msg   //错误信息
     */
    private void openAbnormalPage(long listId,int type,boolean collection,String msg){
        // Without a context the activity is not started, but finish below is still called.
        if (context != null) {
            Intent intent = new Intent(context, RecomBookListDetailAbnormalActivity.class);
            intent.putExtra("Id",listId);
            intent.putExtra("Type",type);
            intent.putExtra("Collection",collection);
            intent.putExtra("Message",msg);
            context.startActivity(intent);
        }
        // Callers invoke this only inside an isViewAttached check, so the view is attached when
        // finish is called.
        getView().finish();
    }

    /**
     * Fetches the list data for the given id and hands the whole response to showDetail without
     * checking Result; on failure, msg goes to setHint.
     */
    public void loadBookListDetail(long bookId) {
        BookActionApi.fetchBookListData(context, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String rawData, int id) {
                // Like the other callbacks, the view is only touched while it is attached.
                if (isViewAttached())
                    getView().showDetail(response);
            }
            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (isViewAttached())
                    getView().setHint(msg);
            }
        });
    }
}
