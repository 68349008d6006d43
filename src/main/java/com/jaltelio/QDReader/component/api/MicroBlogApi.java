/*
 * Static request helpers for the microblog screens, each building a default QDHttpClient and
 * issuing one GET or POST. getFavorList, getRecommendAuthors, getTrendDetail and getFeedList wrap
 * the reply in a TypedJsonCallback that turns JSON into entity objects. They report through
 * FavorUserCallback, TrendDetailCallback or ItemCallback, and the other methods pass the caller's
 * listener straight through. Six methods check NetworkUtil first and, with no network, show a
 * toast for error -10004 and return without touching the listener. getFavorList,
 * getRecommendAuthors and getTrendDetail route a null JSON body into their own onServerError, so
 * callers get a single error path.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.api.listener.ItemCallback;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogAuthorUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogRBLMasterUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogSCMasterUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogTrendItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*************************************************************************
 *
 * 描述：麦片接口集合
 *
 *
 *************************************************************************/
public class MicroBlogApi {

    /***
     * 页面--热门追书
     */
    public static void getFavorList(Context context, final int type, int pageIndex, final FavorUserCallback callback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        builder.enqueueGet(context.toString(), Urls.getMicroBlogRecomUrl(type, pageIndex), new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String jsonString, int resultCode) {
                if (jsonObject != null) {
                    ArrayList<MicroBlogBaseUser> tempList = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray("FavorList");
                    // A missing FavorList gives len 0, so the callback still gets an empty list
                    // rather than an error.
                    int len = array == null ? 0 : array.length();
                    for (int i = 0; i < len; ++i) {
                        JSONObject obj = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the indexes passed on
                        // as i can have gaps.
                        if (obj != null) {
                            int tempType = obj.optInt("UserType", 0);
                            // An item takes a branch if either the requested type or its own
                            // UserType equals that branch's constant, tested in the order author,
                            // BRL master, SC master. Example: type DATA_TYPE_AUTHOR makes every
                            // item a MicroBlogAuthorUser; type DATA_TYPE_SC_MASTER with an item
                            // whose UserType is the author constant still yields an author,
                            // because author is tested first.
                            if (type == MicroBlogBaseUser.DATA_TYPE_AUTHOR || tempType == MicroBlogBaseUser.DATA_TYPE_AUTHOR) {
                                tempList.add(new MicroBlogAuthorUser(obj, i));
                            } else if (type == MicroBlogBaseUser.DATA_TYPE_BRL_MASTER || tempType == MicroBlogBaseUser.DATA_TYPE_BRL_MASTER) {
                                tempList.add(new MicroBlogRBLMasterUser(obj, i));
                            } else if (type == MicroBlogBaseUser.DATA_TYPE_SC_MASTER || tempType == MicroBlogBaseUser.DATA_TYPE_SC_MASTER) {
                                tempList.add(new MicroBlogSCMasterUser(obj, i));
                            } else {
                                // Reached only when neither the type nor UserType matched;
                                // IsColumnAuth equal to 1 still upgrades the item to an SC master,
                                // and anything else becomes a plain base user.
                                if (obj.optInt("IsColumnAuth", 0) == 1) {
                                    tempList.add(new MicroBlogSCMasterUser(obj, i));
                                } else {
                                    tempList.add(new MicroBlogBaseUser(obj, i));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(tempList);
                    }
                } else {
                    // A null body is turned into error -10006 through this same listener's
                    // onServerError, so the caller handles it like any server error.
                    onServerError(-10006, ErrorCode.getResultMessage(-10006));
                }
            }

            @Override
            public void onServerError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 获取Feed最新数据
     */
    public static void loadFeedPage(Context context, long userId, int feedType, int firstFeedTag, ResponseListener callback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        builder.enqueueGet(context.toString(), Urls.getFeedUrl(userId, feedType, firstFeedTag), callback);
    }

    /*
     * 我的界面推荐关注列表
     */
    public static void getRecommendAuthors(Context context, final int follow, final FavorUserCallback callback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        builder.enqueueGet(context.toString(), Urls.getMicroBlogMineChasedUrl(follow), new TypedJsonCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray, String jsonString, int resultCode) {
                if (jsonArray != null) {
                    ArrayList<MicroBlogBaseUser> tempList = new ArrayList<>();
                    int len = jsonArray.length();
                    JSONObject obj = null;
                    boolean isAuthor = false;
                    boolean isSCMaster = false;
                    for (int i = 0; i < len; ++i) {
                        obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            // Classification here ignores any type field: a positive AuthorId
                            // makes an author, otherwise IsColumnAuth equal to 1 makes an SC
                            // master, and all remaining items become RBL masters, never plain base
                            // users. Example: AuthorId 0 with IsColumnAuth 1 gives
                            // MicroBlogSCMasterUser.
                            isAuthor = obj.optLong("AuthorId", 0L) > 0L;
                            isSCMaster = obj.optLong("IsColumnAuth", 0L) == 1L;
                            if (isAuthor) {
                                tempList.add(new MicroBlogAuthorUser(obj, -1));
                            } else if (isSCMaster) {
                                tempList.add(new MicroBlogSCMasterUser(obj, -1));
                            } else {
                                tempList.add(new MicroBlogRBLMasterUser(obj, -1));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(tempList);
                    }
                } else {
                    onServerError(-10006, ErrorCode.getResultMessage(-10006));
                }
            }

            @Override
            public void onServerError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 我的关注/取关
     */

    public static void followUser(Context context, long authorId, boolean isFollow, ResponseListener callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            // Returning here skips the listener entirely, so a caller cannot count on it firing to
            // end a loading state; only the toast reports the problem.
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        // The flag is inverted for the URL: following sends 0 and unfollowing sends 1.
        builder.enqueueGet(context.toString(), Urls.getMicroBlogChaseUrl(authorId, isFollow ? 0 : 1), callback);
    }

    /***
     * 加载漫谈/书单/书评详情，评论列表
     */
    public static void getTrendDetail(Context context, final long talkId, int pageIndex, final TrendDetailCallback trendCallback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        builder.enqueueGet(context.toString(), Urls.getMicroBlogTrendDetailUrl(talkId, pageIndex), new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, String jsonString, int resultCode) {
                if (json != null) {
                    // The trend item is built from the whole top-level object with index 0, and
                    // its comments are read from the same object.
                    MicroBlogTrendItem item = new MicroBlogTrendItem(json, 0);
                    ArrayList<MicroBlogCommentItem> mBetterCommentList = new ArrayList<MicroBlogCommentItem>();
                    ArrayList<MicroBlogCommentItem> mCommentList = new ArrayList<MicroBlogCommentItem>();
                    JSONArray array = json.optJSONArray("BetterCommentList");
                    if (array != null) {
                        int len = Math.min(array.length(), 5);//只取前5个
                        JSONObject obj = null;
                        for (int i = 0; i < len; ++i) {
                            obj = array.optJSONObject(i);
                            mBetterCommentList.add(new MicroBlogCommentItem(obj, i, true));
                        }
                    }
                    array = json.optJSONArray("CommentList");
                    if (array != null) {
                        int len = array.length();
                        JSONObject obj = null;
                        for (int i = 0; i < len; ++i) {
                            obj = array.optJSONObject(i);
                            mCommentList.add(new MicroBlogCommentItem(obj, i, false));
                        }
                    }
                    // The early return keeps a successful parse from falling through to
                    // onServerError; with a null trendCallback the code falls through and calls
                    // onServerError, which then does nothing.
                    if (trendCallback != null) {
                        trendCallback.onSuccess(item, mBetterCommentList, mCommentList);
                        return;
                    }
                }
                // A null body reports code -1 with the raw response text as the message, not the
                // -10006 used by the user-list calls.
                onServerError(-1, jsonString);
            }

            @Override
            public void onServerError(int errCode, String errMsg) {
                if (trendCallback != null) {
                    trendCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 加载更多漫谈、书单、书评 顶 的用户列表
     */
    public static void loadCommentPage(Context context, long feedId, int feedType, boolean praise, TypedJsonCallback<JSONObject> callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        // feedType is reduced to 0 or 1: 0 stays 0 and any other value, such as 2 or -1, becomes
        // 1; praise true sends 0 and false sends 1.
        builder.enqueueGet(context.toString(), Urls.getMicroBlogPraiseUrl(feedId, feedType == 0 ? 0 : 1, praise ? 0 : 1), callback);
    }

    /**
     * 顶某个人的评论
     */
    public static void loadReplies(Context context, final long feedId, int feedType, long commentId, int pageIndex, TypedJsonCallback<JSONObject> callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        // feedType is reduced to 0 or 1 in the same way as in loadCommentPage, while commentId and
        // pageIndex pass through unchanged.
        builder.enqueueGet(context.toString(), Urls.getMicroBlogPraiseCommentUrl(feedId, commentId, feedType == 0 ? 0 : 1, pageIndex), callback);
    }

    /***
     * 发表漫谈评论
     */
    public static void postComment(Context context, int type, long talkId, String content, int isReplay, long reContentId, TypedJsonCallback<JSONObject> callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        ContentValues cv = new ContentValues();
        cv.put("feedId", String.valueOf(talkId));
        cv.put("feedType", String.valueOf(type == 0 ? 0 : 1));
        // The content is URL-encoded with the one-argument URLEncoder.encode, which uses the
        // platform default charset; a null content throws NullPointerException here, before any
        // request is made.
        cv.put("content", URLEncoder.encode(content));
        // reContentId is sent only when isReplay is exactly 1; any other value, including 2, sends
        // "0".
        cv.put("parentId", isReplay == 1 ? String.valueOf(reContentId) : "0");
        builder.enqueuePost(context.toString(), Urls.getMicroBlogCommentUrl(), cv, callback);
    }

    public static void requestTalk(Context context, final long talkId, ResponseListener callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        ContentValues cv = new ContentValues();
        cv.put("talkId", String.valueOf(talkId));
        // The single form field talkId is posted, and the caller's listener receives the raw
        // response.
        builder.enqueuePost(context.toString(), Urls.getMicroBlogDeleteUrl(), cv, callback);
    }

    public static void requestFeedAction(Context context, int type, long id, long mine, ResponseListener callback) {
        boolean isNetworkOk = NetworkUtil.isNetworkAvailable();
        if (!isNetworkOk) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        QDHttpClient builder = new QDHttpClient.Builder().build();
        // type is reduced to 0 or 1 as in the comment calls, and mine is passed to the URL builder
        // unchanged.
        builder.enqueueGet(context.toString(), Urls.getMicroBlogCommentDeleteUrl(id, type == 0 ? 0 : 1, mine), callback);
    }

    /**
     * 消息中心-更新接口
     */
    public static void getFeedList(Context context, long mLastTime, int direction, int count, final ItemCallback<MicroBlogFeedItem> callback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        builder.enqueueGet(context.toString(), Urls.getMicroBlogRblUpdateUrl(mLastTime, direction, count), new TypedJsonCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray, String jsonString, int resultCode) {
                ArrayList<MicroBlogFeedItem> tempList = null;
                // A null or empty array leaves tempList null rather than empty, so onSuccess
                // receives null in both cases.
                if (jsonArray != null && jsonArray.length() > 0) {
                    tempList = new ArrayList<>();
                    int len = jsonArray.length();
                    JSONObject obj = null;
                    for (int i = 0; i < len; ++i) {
                        obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            // Each feed item gets the fixed second argument 2 rather than its
                            // position in the array.
                            tempList.add(new MicroBlogFeedItem(obj, 2));
                        }
                    }
                }
                // Unlike onServerError and onCancel, this call has no null check, so callback must
                // be non-null whenever a success arrives.
                callback.onSuccess(tempList);
            }

            @Override
            public void onServerError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request reaches the callback only as onStart.
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    public static void queryFeeds(Context context, long ztkId, long mirror, long newSequence, int count, int type, ResponseListener callback) {
        QDHttpClient builder = new QDHttpClient.Builder().build();
        // All five paging values go straight into getMicroBlogFeedDetailUrl, and the reply is left
        // to the caller's listener.
        builder.enqueueGet(context.toString(), Urls.getMicroBlogFeedDetailUrl(ztkId, mirror, newSequence, count, type), callback);
    }

    /**
     * Receives the parsed users from getFavorList or getRecommendAuthors, or an error with either
     * the server's code or -10006 for a null body.
     */
    public interface FavorUserCallback {
        void onSuccess(ArrayList<MicroBlogBaseUser> items);

        void onError(int code, String message);
    }

    /**
     * Receives the trend, up to five better comments and the page's comments from getTrendDetail;
     * onError gets -1 and the raw text when the body is null.
     */
    public interface TrendDetailCallback {
        void onSuccess(MicroBlogTrendItem trendItem, ArrayList<MicroBlogCommentItem> betterlist,
                       ArrayList<MicroBlogCommentItem> list);

        void onError(int code, String message);
    }
}
