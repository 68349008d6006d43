/*
 * Runs keyword searches for the search result screen in two ways. searchLocalBooks filters the
 * visible shelf books on a ThreadPool thread and posts the matches through the UiHandler to
 * handleMessage, which calls showResults. searchOnline fetches associate words and passes the raw
 * reply to the view. handleSearchResponse then splits such a reply into top book lists and merged
 * author, role and book suggestions, and decides whether to show the empty state.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.api.SearchApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.SearchResultContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPresenter extends BasePresenter<SearchResultContract.SearchResultView2> implements Handler.Callback, SearchResultContract.SearchResultPresenter {
    private Context context;
    /**
     * Created with this presenter as its callback, so messages sent to it reach handleMessage.
     */
    private UiHandler handler;

    public SearchPresenter(Context _context, SearchResultContract.SearchResultView2 _view) {
        context = _context;
        handler = new UiHandler(this);
        attachView(_view);
    }

    public void searchLocalBooks(final String keyword) {
        ThreadPool.getInstance(0).execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<BookItem> res = BookShelfManager.getInstance().getVisibleBooks();
                List<SearchItem> items = SearchApi.filterBooksByKeyword(keyword, res);
                // The message is posted to the handler, so showResults runs on the main thread.
                Message msg = new Message();
                // what 0 is the only code handleMessage acts on.
                msg.what = 0;
                msg.obj = items;
                handler.sendMessage(msg);
            }
        });
    }

    public void searchOnline(String keyword, int tabPosition) {
        // Tab 4 maps to search type 1 and every other tab position is passed through unchanged;
        // for example, tab 2 stays 2.
        int searchType = tabPosition == 4 ? tabPosition - 3 : tabPosition;
        SearchApi.fetchAssociateWords(context, keyword, searchType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (getView() != null) {
                    // An unsuccessful response, a reply with no JSON and a non-zero Result each
                    // end in showError; only Result 0 reaches showRawResult.
                    if (resp.isSuccess()) {
                        JSONObject response = resp.toJson();
                        if (response != null) {
                            // A missing Result reads as 0 and counts as success.
                            int result = response.optInt("Result");
                            String msg = response.optString("Message");
                            if (result != 0) {
                                getView().showError(msg);
                            } else {
                                getView().showRawResult(response);
                            }
                        } else {
                            getView().showError(resp.getErrorMessage());
                        }
                    } else {
                        getView().showError(resp.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showError(resp.getErrorMessage());
                }
            }
        });
    }

    public void handleSearchResponse(JSONObject response, String keyword, int tabPosition) {
        if (response != null && getView() != null) {
            int result = response.optInt("Result");
            // Counts down from 4, once for each of the four sections that is non-empty, so it
            // stays 4 only when none had data.
            int hasResult = 4;
            if (result == 0) {
                try {
                    JSONObject data = response.optJSONObject("Data");
                    JSONArray booklistInfoPageList = data.optJSONArray("BookListInfoPageList");
                    // Book lists go to showTopResults on their own and are not merged with the
                    // other sections.
                    if (booklistInfoPageList != null && booklistInfoPageList.length() > 0) {
                        List<SearchItem> recommendBooks = SearchApi.parseBookLists(booklistInfoPageList);
                        getView().showTopResults(recommendBooks);
                        hasResult--;
                    }

                    // Authors, roles and associated books are merged in that order into one list,
                    // which is appended even when empty.
                    List<SearchItem> items = new ArrayList<>();
                    JSONArray author = data.optJSONArray("AutoCompleteAuthorInfoPages");
                    if (author != null && author.length() > 0) {
                        items.addAll(SearchApi.parseAuthorSuggestions(author, keyword));
                        hasResult--;
                    }
                    JSONArray role = data.optJSONArray("RoleList");
                    if (role != null && role.length() > 0) {
                        items.addAll(SearchApi.parseRoleSuggestions(role, keyword));
                        hasResult--;
                    }
                    JSONArray words = data.optJSONArray("SimpleBookInfoPageList");
                    if (words != null && words.length() > 0) {
                        items.addAll(SearchApi.parseAssociateItems(words, keyword, tabPosition));
                        hasResult--;
                    }
                    getView().appendResults(items);
                } catch (Exception e) {
                    // A missing Data object throws on first use and is caught here; sections
                    // counted before an error still count.
                    e.printStackTrace();
                }
            }
            // Example: with only authors and books present the counter is 2 and the empty view is
            // hidden; a non-zero Result leaves it at 4, so the empty view is shown.
            if (hasResult == 4) {
                getView().showEmpty();
            } else {
                getView().hideEmpty();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (getView() != null) {
                    getView().showResults((List<SearchItem>) msg.obj);
                }
                break;
        }
        return false;
    }
}
