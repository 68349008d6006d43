/*
 * Loads pages of 20 column author entries through CommunityApi.getSomeList into a list the
 * presenter owns, and after each successful response hands the whole list to the view.
 * setHasMore(true) restarts at page 1 and clears the list when the response arrives;
 * setHasMore(false) appends the next page. pageIndex moves forward on any Result of 0, even when
 * Data is missing or its list could not be read.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.SpecialColumnAutherItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnAuthorPresenter extends BasePresenter<SpecialColumnContract2.SpecialColumnView> implements SpecialColumnContract2.SpecialColumnPresenter {
    private Context context;
    /**
     * Public and mutable, so code outside the presenter can change the paging position directly.
     */
    public int pageIndex = 1;
    private ArrayList<SpecialColumnAutherItem> authors;

    public SpecialColumnAuthorPresenter(Context context, SpecialColumnContract2.SpecialColumnView view) {
        this.context = context;
        this.attachView(view);
        if (authors == null) {
            authors = new ArrayList<>();
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            pageIndex = 1;
        }

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                // The list is cleared before the response is checked. A refresh that gets an error
                // response still empties the list, but the view is only sent showLoadFailure, not
                // the emptied list.
                if (hasMore && authors != null) {
                    authors.clear();
                }
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    int count = 0;
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    if (dataObject != null) {
                        // Any exception while reading "List" is only printed. authors keeps
                        // whatever was added before it, and count keeps the value it had reached.
                        // The view is still shown the list and pageIndex still moves forward.
                        try {
                            JSONArray jsonArray = dataObject.optJSONArray("List");
                            count = jsonArray.length();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    authors.add(new SpecialColumnAutherItem(jsonArray.getJSONObject(i)));
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    if (getView() != null) {
                        getView().showAuthors(authors, ResultCodes.isOk(count));
                    }
                    // Incremented after showAuthors. For example, once page 1 succeeds, the next
                    // setHasMore(false) asks for page 2.
                    pageIndex++;
                } else {
                    if (getView() != null) {
                        getView().showLoadFailure(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showLoadFailure(qdHttpResp, null);
                }
            }
        };
        CommunityApi.getSomeList(context, 20, pageIndex, responseListener);
    }
}
