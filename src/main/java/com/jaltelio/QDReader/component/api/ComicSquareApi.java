/*
 * Builds RxJava Observables and plain HTTP requests for the comic square screens. The three
 * Observable factories (section list, ads and coupon eligibility) each wrap a callback-based GET
 * in Observable.create, run it on Schedulers.io, and turn the JSON reply into a ComicSquareData
 * that holds either a status code or a list of ComicSquareItem rows. On success, loadComicSquare
 * runs parseUpdateMap first and then parseComicSections, which turns each "ItemList" section into
 * a typed row and puts the operation ads in front as a row of their own. Each other public method
 * builds a QDHttpClient with its own flags and queues a GET tagged with context.toString(),
 * leaving the reply to the caller's ResponseListener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;
import android.util.SparseArray;

import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.entity.ComicSquareAdItem;
import com.jaltelio.QDReader.component.entity.ComicSquareData;
import com.jaltelio.QDReader.component.entity.ComicSquareItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 漫画相关api 包含格式化
 */
public class ComicSquareApi {
    /**
     * 获取社区的数据
     * @param tabType 对应漫画社区tab
     */
    public static Observable<ComicSquareData> loadComicSquare(final Context context, final int tabType) {
        // Nothing is requested until subscription, and each subscription sends a new request;
        // subscribeOn at the end moves the request onto the io scheduler.
        return Observable.create(new Observable.OnSubscribe<ComicSquareData>() {
            @Override
            public void call(final Subscriber<? super ComicSquareData> subscriber) {
                requestComicSection(context, tabType, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                            // A transport failure becomes status 2 plus the response's error
                            // message, the same code used for a non-zero Result and for parse
                            // exceptions below.
                            subscriber.onNext(new ComicSquareData(2, resp.getErrorMessage()));
                            subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        final JSONObject json = resp.toJson();
                        if (json == null) {
                            subscriber.onNext((ComicSquareData) null);
                            return;
                        }

                        // A reply without "Result" defaults to -1, so it takes the non-zero branch
                        // at the bottom.
                        int result = json.optInt("Result", -1);
                        if (result == 0) {
                            final JSONObject jsonData = json.optJSONObject("Data");
                            final long id = jsonData.optInt("id");
                            final JSONArray itemList = jsonData.optJSONArray("ItemList");//栏目列表
                            final JSONObject jsonObject = jsonData.optJSONObject("UpdateMap");
                            // Operation ads are collected before the sections so
                            // parseComicSections can put them ahead of all section rows.
                            JSONArray operateItemList = jsonData.optJSONArray("OperateItemList");

                            final ArrayList<BookStoreAdItem> itemsAd = new ArrayList<>();

                            if (operateItemList != null && operateItemList.length() > 0) {
                                for (int i = 0; i < operateItemList.length(); i++) {
                                    JSONObject obj = operateItemList.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped; missing
                                    // fields come back from optString as empty strings.
                                    if (obj != null) {
                                        BookStoreAdItem item = new BookStoreAdItem();
                                        item.ActionText = obj.optString("ActionText");
                                        item.ActionUrl = obj.optString("ActionUrl");
                                        item.ImageUrl = obj.optString("ImageUrl");
                                        itemsAd.add(item);
                                    }
                                }
                            }

                            // parseUpdateMap accepts a null UpdateMap and then returns an empty
                            // SparseArray, so format-5 rows can still be built.
                            SparseArray<ArrayList<ComicBookItem>> updateMap = parseUpdateMap(jsonObject);
                            try {
                                // A missing or empty ItemList gives status 1 with no rows, and any
                                // ads collected above are dropped with it.
                                if (itemList != null && itemList.length() > 0) {
                                    ArrayList<ComicSquareItem> data = parseComicSections(itemList, updateMap, itemsAd);
                                    subscriber.onNext(new ComicSquareData(data));
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onNext(new ComicSquareData(1));
                                    subscriber.onCompleted();
                                }
                            } catch (Exception e) {
                                // parseComicSections throws JSONException when a section entry is
                                // not an object; the whole page is then reported as status 2
                                // instead of a partial list.
                                Logger.exception(e);
                                subscriber.onNext(new ComicSquareData(2));
                            }
                        } else {
                            // The server's "Message" is passed on when present, otherwise an empty
                            // string.
                            subscriber.onNext(new ComicSquareData(2, json.has("Message") ? json.optString("Message") : ""));
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }



    /**
     * 获取社区的广告数据
     * @param position 对应的广告位置
     */
    public static Observable<ComicSquareData> loadComicAdItems(final Context context, final String position) {
        return Observable.create(new Observable.OnSubscribe<ComicSquareData>() {
            @Override
            public void call(final Subscriber<? super ComicSquareData> subscriber) {
                // Asks AdApi for the ads at the given position, passing -1L as the book argument.
                AdApi.getAdByPositionAndBook(context, position, -1L, new ResponseListener() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Relays the listener's start callback to the subscriber's onStart hook.
                        subscriber.onStart();
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // Failures, an empty "Data" array and a non-zero Result all emit null
                        // instead of calling onError, so subscribers must check for null.
                        subscriber.onNext((ComicSquareData) null);
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        final JSONObject json = resp.toJson();
                        if (json == null) {
                            return;
                        }

                        int result = json.optInt("Result", -1);
                        if (result == 0) {
                            final JSONArray jsonArray = json.optJSONArray("Data");
                            if (jsonArray == null || jsonArray.length() <= 0) {
                                subscriber.onNext((ComicSquareData) null);
                                return;
                            }
                            ArrayList<ComicSquareAdItem> adItems = new ArrayList<ComicSquareAdItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject adObj = jsonArray.optJSONObject(i);
                                ComicSquareAdItem item = new ComicSquareAdItem(adObj);
                                adItems.add(item);
                            }

                            // Sorts ascending by priority and breaks ties with ComicSquareAdItem's
                            // own compareTo; for example, priorities 3, 1, 1 come out as 1, 1, 3,
                            // with the two 1s ordered by compareTo.
                            Collections.sort(adItems, new Comparator() {
                                @Override
                                public int compare(Object objLeft, Object objRight) {
                                    return compareAdItems((ComicSquareAdItem)objLeft, (ComicSquareAdItem)objRight);
                                }

                                private int compareAdItems(ComicSquareAdItem lItem, ComicSquareAdItem rItem) {
                                    if (lItem.priority < rItem.priority) {
                                        return -1;
                                    } else if (lItem.priority > rItem.priority) {
                                        return 1;
                                    } else {
                                        return lItem.compareTo(rItem);
                                    }
                                }
                            });

                            // All ads go into one row with view type 0, wrapped in a one-element
                            // list so they match the shape of the section data.
                            ComicSquareItem dataItem =  new ComicSquareItem();
                            dataItem.setViewType(0);
                            dataItem.setComicSquareAdItems(adItems);
                            ArrayList<ComicSquareItem> list = new ArrayList<ComicSquareItem>();
                            list.add(dataItem);
                            subscriber.onNext(new ComicSquareData(list));
                        } else {
                            subscriber.onNext((ComicSquareData) null);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 漫画代金券
     */
    public static Observable<ComicSquareData> loadComicCoupon(final Context context, final boolean enabled, final String name, final String tips) {
        return Observable.create(new Observable.OnSubscribe<ComicSquareData>() {
            @Override
            public void call(final Subscriber<? super ComicSquareData> subscriber) {
                // When the coupon is disabled, one null is emitted and no request is made.
                if (!enabled) {
                    if (subscriber != null) {
                        subscriber.onNext((ComicSquareData) null);
                    }
                    return;
                }

                requestComicBanner(context, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        JSONObject json = resp.toJson();
                        if (json == null) {
                            if (subscriber != null) {
                                subscriber.onNext((ComicSquareData) null);
                            }
                            return;
                        }

                        int result = json.optInt("Result", -1);
                        if (result == 0) {
                            final JSONObject jsonData = json.optJSONObject("Data");
                            // optInt gives 0 for a missing Limit or CanObtain, so the coupon row
                            // is built only when CanObtain is exactly 1 and Limit is positive;
                            // CanObtain 1 with Limit 0 gives status 4 instead.
                            int limit = jsonData.optInt("Limit");
                            int canObtain = jsonData.optInt("CanObtain");
                            if (canObtain == 1 && limit > 0) {
                                try {
                                    // name and tips are written into the server's Data object
                                    // itself, and that object then becomes the row's coupon JSON.
                                    jsonData.put("name", name);
                                    jsonData.put("tips", tips);
                                    ComicSquareItem item = new ComicSquareItem();
                                    // The coupon row uses view type 100, and its display name is
                                    // set from tips, not from name.
                                    item.setViewType(100);
                                    item.setName(tips);
                                    item.setComicCouponJson(jsonData);
                                    ArrayList<ComicSquareItem> arrayList = new ArrayList<ComicSquareItem>();
                                    arrayList.add(item);
                                    if (subscriber != null) {
                                        // The coupon row is delivered with status 3; a
                                        // JSONException from put is caught below and emits null
                                        // instead.
                                        subscriber.onNext(new ComicSquareData(3, arrayList));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger.exception(e);
                                    if (subscriber != null) {
                                        subscriber.onNext((ComicSquareData) null);
                                    }
                                }
                            } else {
                                if (subscriber != null) {
                                    subscriber.onNext(new ComicSquareData(4));
                                }
                            }
                        } else {
                            if (subscriber != null) {
                                subscriber.onNext((ComicSquareData) null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // Transport failures emit null, the same as a non-zero Result or a missing
                        // body.
                        if (subscriber != null) {
                            subscriber.onNext((ComicSquareData) null);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 获取社区tab的具体id 列表
     * @param type 格式
     */
    public static void requestComicSection(Context context, int type, ResponseListener listener) {
        // Feeds loadComicSquare; the tab type selects the URL, and flag B is off for this request.
        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(), Urls.getComicSquareUrl(type), listener);
    }

    /**
     * 获取社区tab,栏目列表页的专题icon以及名字
     */
    public static void requestComicPage(Context context, int subcategoryId, int type, ResponseListener listener) {
        // The subcategory id and type both go into the topic-list URL; flag B is on, as in the
        // other list and detail requests here.
        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(), Urls.getComicTopicListUrl(subcategoryId, type), listener);
    }

    /**
     * 获取社区栏目列表页的具体列表
     */
    public static void requestComicBooks(Context context, long categoryId, int pageIndex, int type, ResponseListener listener) {
        // categoryId and pageIndex select one page of a column's book list.
        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(), Urls.getComicSquareItemDetailsUrl(categoryId, pageIndex, type), listener);
    }

    /**
     * 获取专题详情
     */
    public static void requestComicDetail(Context context, long topicId, ResponseListener listener) {
        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(), Urls.getComicTopicDetailsUrl(topicId), listener);
    }

    /**
     * 漫画最近更新
     */
    public static void requestComicRank(Context context, int categoryId, int pageIndex, int pageSize, ResponseListener listener) {
        // Paging here is explicit: the caller supplies both the page index and the page size.
        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(), Urls.getComicRecentUpdateUrl(categoryId, pageIndex, pageSize), listener);
    }

    /**
     * 新人漫画代金券
     */
    public static void requestComicBanner(Context context, ResponseListener listener) {
        // Feeds loadComicCoupon, whose success path expects Data to carry Limit and CanObtain;
        // flags B and C are both off.
        new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build()
                .enqueueGet(context.toString(), Urls.getComicObtainLimitUrl(), listener);
    }

    /**
     * 允许领取的漫画券
     */
    public static void requestComicTopics(Context context, ResponseListener listener) {
        new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build()
                .enqueueGet(context.toString(), Urls.getComicObtainCouponUrl(), listener);
    }

    /**
     * 已领取的新人漫画券
     */
    public static void requestComicFeatured(Context context, ResponseListener listener) {
        // Same flag settings as requestComicBanner, pointed at the freshman coupon amount URL.
        new QDHttpClient.Builder()
                .setFlagC(false)
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(), Urls.getFreshmanCouponAmountUrl(), listener);
    }

    /**
     * 返回更新数组
     * updateMap  原来的updateMap
     */
    private static SparseArray<ArrayList<ComicBookItem>> parseUpdateMap(JSONObject updateMapjsonObj) {
        // Reads keys "6" down to "0" and stores key i at index 6 - i, so the order is reversed;
        // for example, {"0":[a], "6":[b, c]} gives index 0 = [b, c], index 6 = [a], and empty
        // lists at indexes 1 to 5.
        SparseArray<ArrayList<ComicBookItem>> updateArray = new SparseArray<>();
        // A non-null map always gets all seven indexes, even for missing keys; a null map gives an
        // empty array.
        if (updateMapjsonObj != null) {
            for (int i = 6; i >= 0; i--) {
                JSONArray array = updateMapjsonObj.optJSONArray(String.valueOf(i));
                ArrayList<ComicBookItem> list = new ArrayList<>();
                if (array != null) {
                    int length = array.length();
                    for (int k = 0; k < length; k++) {
                        // The loop walks the whole array but keeps only the first seven books of
                        // each key.
                        if (k < 7) {
                            list.add(new ComicBookItem(array.optJSONObject(k)));
                        }
                    }
                }
                updateArray.put(6 - i, list);
            }
        }

        return updateArray;
    }

    /**
     * 解析接口数据
     */
    private static ArrayList<ComicSquareItem> parseComicSections(JSONArray jsonArray, SparseArray<ArrayList<ComicBookItem>> updateArray, List<BookStoreAdItem> itemsAd) throws JSONException {
        // Rows are appended in display order: the optional ad row first, then the kept sections in
        // their ItemList order.
        ArrayList<ComicSquareItem> data = new ArrayList<>();
        //广告本身算一列的运营位置
        ComicSquareItem operateItem = new ComicSquareItem();
        // The ad row (view type 101) is added only when at least one ad was parsed.
        if (itemsAd != null && !itemsAd.isEmpty()) {
            operateItem.setBookStoreAdItems(itemsAd);
            operateItem.setViewType(101);
            data.add(operateItem);
        }

        // GroupPosition is i + 1 from the section's index in ItemList, so it counts from 1 and
        // ignores both the ad row and any dropped sections.
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject, unlike optJSONObject, throws on a non-object entry, which aborts the
            // whole parse.
            JSONObject jsonSquareItem = jsonArray.getJSONObject(i);
            int format = jsonSquareItem.optInt("Format");
            long id = jsonSquareItem.optLong("Id");
            String name = jsonSquareItem.optString("Name");
            String statId = jsonSquareItem.optString("StatId");
            long total = jsonSquareItem.optLong("TotalCount");
            JSONArray recommendList = jsonSquareItem.optJSONArray("RecommendList");
            ComicSquareItem item = new ComicSquareItem();
            item.GroupPosition = i + 1;
            item.total = total;
            ArrayList<ComicBookItem> comicSqureRecmdItems = new ArrayList<>();
            // A format-5 section always shows the shared update map with an empty recommend list,
            // and its RecommendList is ignored.
            if (format == 5) {
                item.setComicSquareUpdateItems(updateArray);
                item.setViewType(format);
                item.setId(id);
                item.setStatId(statId);
                item.setName(name);
                item.setComicSqureRecmdItems(comicSqureRecmdItems);
                data.add(item);
            } else if (recommendList != null && recommendList.length() > 0) {
                int realCount = recommendList.length();
                final int count = recommendList.length();
                for (int j = 0; j < count; j++) {
                    ComicBookItem book = new ComicBookItem(recommendList.getJSONObject(j));
                    //埋点：Pos 为栏目内位置，GroupPosition 从1开始
                    book.Pos = j;
                    // Each book carries its section's StatId and its zero-based Pos within the
                    // section, for tracking together with GroupPosition.
                    book.StatId = statId;
                    comicSqureRecmdItems.add(book);
                }
                // Formats of 0 or below, including a missing Format that optInt reads as 0, fall
                // back to view type 0.
                if (format > 0) {
                    item.setViewType(format);
                } else {
                    item.setViewType(0);
                }
                item.setId(id);
                item.setName(name);
                item.setComicSqureRecmdItems(comicSqureRecmdItems);
                item.setStatId(statId);
                // Some layouts need a minimum number of books: formats 2 and 4 need at least 4 and
                // format 3 needs at least 6. For example, a format-3 section with 5 books is
                // dropped, while a format-1 section with 1 book is kept.
                if (format == 2 || format == 4) {
                    if (realCount >= 4) {
                        data.add(item);
                    }
                } else if (format == 3) {
                    if (realCount >= 6) {
                        data.add(item);
                    }
                } else {
                    // 其他的type
                    data.add(item);
                }
            }

        }

        return data;
    }





    /**
     * 获取用于推荐的评论
     */
    public static void requestComicRecommend(Context context, long comicId, ResponseListener listener) {
        // Passes comicId with the fixed arguments 3, 1 and 5 to the book review list URL.
        new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build()
                .enqueueGet(context.toString(), Urls.getBookReviewListUrl(comicId, 3, 1, 5), listener);
    }


    /**
     * 漫画搜索
     */
    public static void requestComicSearch(Context context, String key, ResponseListener listener){
        // The search key goes to Urls.getComicInfoUrl exactly as given.
        new QDHttpClient.Builder().setFlagB(false)
                .setFlagC(false)
                .build()
                .enqueueGet(context.toString(),Urls.getComicInfoUrl(key),listener);
    }


    /**
     * 智能筛选
     */
    public static void requestComicTags(Context context, String tagid, ResponseListener listener) {
        // The tag id is requested with the fixed arguments 1 and 10; flag B is on.
        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(), Urls.getIntelligentDataUrl(tagid, 1, 10), listener);
    }

}
