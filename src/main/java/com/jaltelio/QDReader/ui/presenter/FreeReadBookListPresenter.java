/*
 * Loads free-read books one page at a time with a GET request and gathers them into a single
 * FreeReadBookList that the view shows. pageIndex is kept across calls: a refresh resets it to 1,
 * and each successful response advances it, so repeated non-refresh calls fetch pages 1, 2, 3 and
 * so on. The list object is created on first success and reused, with isRefresh passed through to
 * appendFreeReadBookList.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.FreeReadContract;

import org.json.JSONObject;

public class FreeReadBookListPresenter extends BasePresenter<FreeReadContract.FreeReadView> implements FreeReadContract.FreeReadPresenter {

    private Context context;
    /**
     * Next page to request, counted from 1.
     */
    private int pageIndex = 1;
    private FreeReadBookList freeReadBookList;

    public FreeReadBookListPresenter(Context ctx, FreeReadContract.FreeReadView view) {
        this.context = ctx;
        attachView(view);
    }

    @Override
    public void loadBookPage(final int subCateId, final boolean isRefresh) {

        pageIndex = isRefresh ? 1 : pageIndex;
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build();
        // Asks for 24 books per page.
        httpClient.enqueueGet(context.toString(), Urls.getFreeReadListByPageUrl(subCateId, 24, pageIndex), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp httpResp) {

                int listSize;
                JSONObject jsonObject = httpResp.toJson();
                if (jsonObject != null) {
                    // A missing Result reads as -1, so only an explicit 0 counts as success; a
                    // body that does not parse as JSON triggers no view call at all.
                    if (jsonObject.optInt("Result", -1) == 0) {
                        if (freeReadBookList == null) {
                            freeReadBookList = new FreeReadBookList();
                        }
                        JSONObject dataObject = jsonObject.optJSONObject("Data");
                        // A response with no Data adds nothing and gives a count of 0.
                        // showBookList then gets false as its second argument, although pageIndex
                        // still advances, for example from 2 to 3.
                        listSize = dataObject != null ? freeReadBookList.appendFreeReadBookList(dataObject, isRefresh) : 0;
                        pageIndex++;
                        getView().showBookList(freeReadBookList, listSize > 0);
                    } else {
                        getView().showError(httpResp);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp) {
                getView().showError(httpResp);
            }

        });
    }
}
