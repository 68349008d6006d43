/*
 * Runs a comment list and its comment actions through CommunityApi. setPraised pages through
 * getTopicComments and stores the items, plus the authorId and commentCount from each response,
 * which getCommentId and getPageIndex then return. likeComment, submitReport and loadPage each
 * send one request and pass the outcome to the view; failures from all three go to
 * showReportError. loadPage uses two private helpers to turn the returned Data array into
 * ReportKeyValuePair entries and a matching list of their descriptions.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.SpecialColumnCommentsItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.ReportContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnCommentPresenter extends BasePresenter<ReportContract.ReportView> implements  ReportContract.ReportPresenter{
    private Context context;
    /**
     * Grows across pages and is handed whole to showComments after each success.
     */
    private List<SpecialColumnCommentsItem> comments;
    private int pageIndex = 1;
    private long authorId;
    /**
     * Set from each response's "commentCount" and returned by getPageIndex.
     */
    private int commentCount;
    public SpecialColumnCommentPresenter(Context context, ReportContract.ReportView view) {
        this.context = context;
        this.attachView(view);
        if (comments == null) {
            comments = new ArrayList<>();
        }
    }

    @Override
    public void setPraised(long authorId, boolean hasMore) {
        // hasMore true restarts at page 1. The list is cleared only when a response arrives, and
        // before it is checked, so an error response also empties it.
        if (hasMore) {
            pageIndex = 1;
        }
        CommunityApi.getTopicComments(context, authorId, 20, pageIndex, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                if (hasMore) {
                    comments.clear();
                }
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    int count = 0;
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    if (dataObject != null) {
                        // Qualified because the parameter authorId hides the field. The field
                        // takes its value from the response, not from the argument.
                        SpecialColumnCommentPresenter.this.authorId = dataObject.optLong("authorId");
                        commentCount = dataObject.optInt("commentCount");
                        JSONArray jsonArray = dataObject.optJSONArray("columnCommentList");
                        if (jsonArray != null) {
                            count = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                comments.add(new SpecialColumnCommentsItem(jsonArray.optJSONObject(i)));
                            }
                        }
                    }
                    // Moves forward on every Result of 0, even if Data was absent and nothing was
                    // added.
                    pageIndex++;
                    if (getView() != null) {
                        getView().showComments(comments, ResultCodes.isOk(count));
                    }
                } else {
                    if (getView() != null) {
                        getView().showNetworkError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showNetworkError(qdHttpResp, null);
                }
            }
        });
    }

    @Override
    public void likeComment(long commentId, final int isPraise) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        getView().showLikeResult(jsonObject.optString("Message"), isPraise);
                    }
                } else {
                    if (getView() != null) {
                        getView().showReportError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showReportError(qdHttpResp, null);
                }
            }
        };
        CommunityApi.deleteComment(context, commentId, responseListener);
    }

    @Override
    public void submitReport(long commentId, int type, String content, final int reportType) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    if (getView() != null) {
                        getView().showPraiseResult(jsonObject.optString("Message"), reportType);
                    }
                } else {
                    if (getView() != null) {
                        getView().showReportError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showReportError(qdHttpResp, null);
                }
            }
        };
        CommunityApi.reportComment(context, commentId, type, content, responseListener);
    }

    @Override
    public void loadPage(final int adType) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Data");
                    // When Data is empty or missing, typeItems is null while typeArray is an empty
                    // list, so the view receives a null option list in that case.
                    List<ReportKeyValuePair> typeItems = parseKeyValuePairs(jsonArray, "reasonId", "reason");
                    List<String> typeArray = extractDescriptions(typeItems);
                    if (getView() != null) {
                        getView().showReportOptions(typeItems, typeArray, adType);
                    }
                } else {
                    if (getView() != null) {
                        getView().showReportError(qdHttpResp, jsonObject == null ? null : jsonObject.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                if (getView() != null) {
                    getView().showReportError(qdHttpResp, null);
                }
            }
        };
        CommunityApi.getCommentList(context, responseListener);
    }

    /**
     * Builds one pair per array element from the int field named by key and the string field named
     * by value. It returns null, not an empty list, when the array is null or empty. For example,
     * [{"reasonId":3,"reason":"x"}] gives one pair (3, "x").
     */
    private List<ReportKeyValuePair> parseKeyValuePairs(JSONArray array, String key, String value) {
        List<ReportKeyValuePair> keyValuePairs = null;
        if (array != null && array.length() != 0) {
            keyValuePairs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                keyValuePairs.add(new ReportKeyValuePair(jsonObject.optInt(key, 0 /*如果没有key路径相关信息，默认为0*/), jsonObject.optString(value, "" /*如果没有value路径相关信息，默认为空*/)));
            }
        }
        return keyValuePairs;
    }

    /**
     * Maps each pair to its getDesc() in order, so entry i of the result belongs to pair i of the
     * input. A null input gives an empty list.
     */
    private List<String> extractDescriptions(List<ReportKeyValuePair> data) {
        List<String> desc = new ArrayList<>();
        if (data != null) {
            for (ReportKeyValuePair item : data) {
                desc.add(item.getDesc());
            }
        }
        return desc;
    }

    @Override
    public long getCommentId() {
        return authorId;
    }

    @Override
    public int getPageIndex() {
        return commentCount;
    }
}
