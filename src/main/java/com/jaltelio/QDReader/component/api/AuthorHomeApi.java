/*
 * Fetches a user or author homepage and its paged sub-lists over HTTP GET, then turns the homepage
 * response into an ordered list of typed display items. Each simple loader builds a QDHttpClient,
 * picks a URL from Urls and passes the caller's listener to enqueueGet unchanged.
 * loadHomePageObservable wraps loadUserPage in an RxJava Observable and uses the supplied Gson to
 * parse the Data object into a ServerResponse. buildHomePageItems takes that ServerResponse and
 * lays out author-section items first, then user-section items and trailing marker items. Along
 * the way it trims several bean lists in place to three entries.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.homepage.AuhtorNewBookNoticeBean;
import com.jaltelio.QDReader.component.entity.homepage.AuthorBooksBean;
import com.jaltelio.QDReader.component.entity.homepage.AuthorFansBean;
import com.jaltelio.QDReader.component.entity.homepage.AuthorInfoBean;
import com.jaltelio.QDReader.component.entity.homepage.BookReviewBean;
import com.jaltelio.QDReader.component.entity.homepage.ChapterReviewBean;
import com.jaltelio.QDReader.component.entity.homepage.ColumnBean;
import com.jaltelio.QDReader.component.entity.homepage.DynamicBean;
import com.jaltelio.QDReader.component.entity.homepage.HasAuthorBookListBean;
import com.jaltelio.QDReader.component.entity.homepage.HomePageData;
import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.component.entity.homepage.HomePageMicroBlogBean;
import com.jaltelio.QDReader.component.entity.homepage.UserInfoBean;
import com.jaltelio.QDReader.component.entity.homepage.YueLiBean;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class AuthorHomeApi {
    /**
     * forceNet is passed through as flag C of the client; every other loader in this class fixes
     * that flag to false. The listener gets the raw response and does its own parsing.
     */
    public static void loadUserPage(Context context, long userId, long authorId, boolean forceNet, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(forceNet).build();
        String url = Urls.getUserPageHomeUrl(userId, authorId);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    public static void loadUserSummary(Context context, long authorId, ResponseListener callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String authorBooksUrl = Urls.getAuthorBookListUrl(authorId);
        httpClient.enqueueGet(context.toString(), authorBooksUrl, callback);
    }

    /**
     * The URL comes from Urls.getUserChapterReviewUrl with the user id and page index; callers
     * pass a JsonCallback, whose onSuccess receives a JSONObject, as loadHomePageObservable shows.
     */
    public static void loadFollowList(Context context, long userId, int pageIndex, JsonCallback callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String followListUrl = Urls.getUserChapterReviewUrl(userId, pageIndex);
        qdHttpClient.enqueueGet(context.toString(), followListUrl, callback);
    }

    /**
     * The URL comes from Urls.getUserBookReviewUrl with the user id and page index.
     */
    public static void loadFollowerList(Context context, long userId, int pageIndex, JsonCallback callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String followerListUrl = Urls.getUserBookReviewUrl(userId, pageIndex);
        qdHttpClient.enqueueGet(context.toString(), followerListUrl, callback);
    }

    /**
     * The URL comes from Urls.getUserColumnListUrl with the user id and page index.
     */
    public static void loadRecommendList(Context context, long userId, int pageIndex, JsonCallback callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String recommendListUrl = Urls.getUserColumnListUrl(userId, pageIndex);
        qdHttpClient.enqueueGet(context.toString(), recommendListUrl, callback);
    }

    /**
     * Nothing is requested until subscription, and each subscription issues its own loadUserPage
     * call with forceNet false.
     */
    public static Observable<ServerResponse<HomePageData>> loadHomePageObservable(final Context context,
                                                                           final long userId, final long authorId, final Gson gson) {
        return Observable.create(new Observable.OnSubscribe<ServerResponse<HomePageData>>() {
            @Override
            public void call(final Subscriber<? super ServerResponse<HomePageData>> subscriber) {
                loadUserPage(context, userId, authorId, false, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result, String msg, int code) {
                        try {
                            ServerResponse<HomePageData> serverResponse = new ServerResponse<>();
                            // A body without Result falls back to -10002, which is non-zero, so it
                            // takes the else branch and is emitted without data.
                            serverResponse.code = result.optInt("Result", -10002);
                            serverResponse.message = msg;
                            // Data is parsed only when Result is 0 and the key exists. For
                            // example, Result 0 with no Data, or Result 5, emits the code and msg
                            // with data never assigned.
                            if (serverResponse.code == 0 && result.has("Data")) {
                                // A parse failure here is caught below and sent to onError. That
                                // includes a Gson syntax error and a Data value that is not an
                                // object, where optJSONObject returns null and toString then
                                // throws.
                                HomePageData homePageData = gson.fromJson(result.optJSONObject("Data").toString(), HomePageData.class);
                                serverResponse.data = homePageData;
                                subscriber.onNext(serverResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(serverResponse);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp, String msg) {
                        try {
                            ServerResponse<HomePageData> serverResponse = new ServerResponse<>();
                            // With a parseable error body, the code comes from its Result (optInt
                            // yields 0 if the key is absent) and the message from getErrorMessage
                            // rather than from the body. Without such a body, a code of -10002 is
                            // emitted with no message.
                            if (resp != null && resp.toJson() != null) {
                                int code = resp.toJson().optInt("Result");
                                String message = resp.getErrorMessage();

                                serverResponse.code = code;
                                serverResponse.message = message;

                                subscriber.onNext(serverResponse);
                                subscriber.onCompleted();
                            } else {
                                serverResponse.code = -10002;
                                subscriber.onNext(serverResponse);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the list the homepage is rendered from. data stays unset unless input.code equals
     * ServerResponse.RESULT_OK, and it becomes an empty list if that response has no data. The
     * isAuthor argument is only a fallback: when AuthorInfo is present it is replaced by authorId
     * > 0. For example, authorId 0 hides the whole author section even if the caller passed true.
     * Several bean lists inside input are replaced by subList views of their first three entries,
     * so the input is modified.
     */
    public static ServerResponse<List<HomePageItem>> buildHomePageItems(ServerResponse<HomePageData> input, boolean isAuthor) {
        ServerResponse<List<HomePageItem>> outPut = new ServerResponse<>();
        if (input != null) {
            outPut.code = input.code;
            outPut.message = input.message;
        }
        // itemList gathers the user-section items and is appended after realItems' author-section
        // items. The final order is author items, user items, the type 13 item, then the optional
        // type 15 item.
        List<HomePageItem> itemList = new ArrayList<>();
        List<HomePageItem> realItems = new ArrayList<>();

        boolean isMe;
        if (input != null && input.code == ServerResponse.RESULT_OK) {
            HomePageData data = input.data;
            if (data != null) {

                long authorId = 0;
                long userId = 0;
                boolean isRecommend = false;
                boolean authorCanBeChased = false;
                boolean canBeChased = false;

                if (data.getAuthorInfo() != null) {
                    authorId = data.getAuthorInfo().getAuthorId();
                    if (authorId > 0) {
                        isAuthor = true;
                    } else {
                        isAuthor = false;
                    }
                }

                if (data.getUserInfo() != null) {
                    userId = data.getUserInfo().getUserId();
                    canBeChased = data.getUserInfo().canBeChased();
                }

                // isMe holds only for a positive userId that matches the logged-in user from
                // QDUserManager; a missing UserInfo leaves userId 0 and isMe false.
                if (userId > 0) {
                    isMe = userId == QDUserManager.getInstance().getUserId();
                } else {
                    isMe = false;
                }

                AuthorInfoBean authorInfoBean = data.getAuthorInfo();
                if (isAuthor) {
                    if (authorInfoBean != null) {

                        HomePageItem homePageItem = new HomePageItem();
                        homePageItem.setItemType(1);
                        homePageItem.setAuthorInfoBean(authorInfoBean);
                        homePageItem.setAuthor(isAuthor);
                        homePageItem.setAuthorId(authorId);
                        homePageItem.setUserId(userId);
                        homePageItem.setMaster(isMe);
                        realItems.add(homePageItem);

                        // A chaseable author turns on the trailing type 15 item and moves the type
                        // 14 item into this section. That same flag blocks the type 14 item in the
                        // user section, so it appears at most once.
                        if (authorInfoBean.canBeChased()) {
                            isRecommend = true;
                            authorCanBeChased = true;
                        }
                    }
                    //title
                    AuthorFansBean titleBean = data.getAuthorTitle();
                    // Needs a positive title count and non-null head images; an empty head-image
                    // list still passes.
                    if (titleBean != null && titleBean.getTitleCount() > 0 && titleBean.getHeadImages() != null) {
                        HomePageItem itemTitle = new HomePageItem();
                        itemTitle.setItemType(2);
                        itemTitle.setAuthorTitleBean(titleBean);
                        itemTitle.setAuthor(isAuthor);
                        itemTitle.setAuthorId(authorId);
                        itemTitle.setMaster(isMe);
                        realItems.add(itemTitle);
                    }

                    //作者说
                    HomePageMicroBlogBean microBlogBean = data.getMicroBlogBean();
                    if (authorCanBeChased && microBlogBean != null && microBlogBean.getAuthorTalkList() != null
                            && microBlogBean.getAuthorTalkList().size() > 0) {
                        HomePageItem item = new HomePageItem();
                        item.setUserId(userId);
                        item.setAuthor(isAuthor);
                        item.setItemType(14);
                        item.setMicroBlogBean(microBlogBean);
                        realItems.add(item);
                    }

                    //作品
                    AuthorBooksBean authorBooksBean = data.getAuthorBooks();
                    if (authorBooksBean != null && authorBooksBean.getBookList() != null && !authorBooksBean.getBookList().isEmpty()) {
                        // subList returns a view backed by the original list, so the bean ends up
                        // holding the first three books of that same list; for example, 5 books
                        // become books 0 to 2.
                        if (authorBooksBean.getBookList().size() > 3) {
                            authorBooksBean.setBookList(authorBooksBean.getBookList().subList(0, 3));
                        }
                        HomePageItem item = new HomePageItem();
                        item.setItemType(4);
                        item.setAuthorBooksBean(authorBooksBean);
                        item.setAuthor(isAuthor);
                        item.setAuthorId(authorId);
                        item.setMaster(isMe);
                        realItems.add(item);
                    }

                    //新书预告
                    List<AuhtorNewBookNoticeBean> newBookNotice = data.getNewBookNotice();
                    // The notice list is passed whole, unlike the three-entry trims applied to
                    // books, book lists and reviews.
                    if (newBookNotice != null && !newBookNotice.isEmpty()) {
                        HomePageItem item = new HomePageItem();
                        item.setItemType(5);
                        item.setNewBookNoticeBeans(data.getNewBookNotice());
                        item.setAuthor(isAuthor);
                        item.setMaster(isMe);
                        realItems.add(item);
                    }

                    //推荐书单
                    HasAuthorBookListBean hasAuthorBookListBean = data.getHasBookList();
                    if (hasAuthorBookListBean != null && hasAuthorBookListBean.getBookLists() != null && !hasAuthorBookListBean.getBookLists().isEmpty()) {
                        HomePageItem item = new HomePageItem();
                        item.setItemType(6);
                        if (hasAuthorBookListBean.getBookLists().size() > 3) {
                            hasAuthorBookListBean.setBookLists(hasAuthorBookListBean.getBookLists().subList(0, 3));
                        }
                        item.setHasBookListBean(hasAuthorBookListBean);
                        item.setAuthor(isAuthor);
                        item.setAuthorId(authorId);
                        item.setUserId(userId);
                        item.setMaster(isMe);
                        realItems.add(item);
                    }
                    // Type 16 carries no bean and is added whenever author info exists, whatever
                    // the sections above added.
                    if (authorInfoBean != null) {
                        HomePageItem item = new HomePageItem();
                        item.setItemType(16);
                        realItems.add(item);
                    }
                }

                boolean privacyStatEnable = false;
                //个人信息
                UserInfoBean userInfoBean = data.getUserInfo();
                // The user item needs a positive user id. Without one, privacyStatEnable stays
                // false, so the gated block below is shown.
                if (userInfoBean != null && userInfoBean.getUserId() > 0) {
                    privacyStatEnable = userInfoBean.getPrivacyStat() != 0;
                    HomePageItem item = new HomePageItem();
                    item.setItemType(7);
                    item.setUserInfoBean(userInfoBean);
                    item.setAuthor(isAuthor);
                    item.setMaster(isMe);
                    item.setUserId(userId);
                    item.setPrivacyStatEnable(privacyStatEnable);
                    if (isAuthor) {
                        item.setAuthorInfoBean(authorInfoBean);
                    }
                    itemList.add(item);

                    // isRecommend can only be true at this point when authorInfoBean was non-null
                    // and chaseable, so the dereference below has a bean to act on. The user
                    // bean's chase flag is then cleared and its chased count is copied onto the
                    // author bean.
                    if (isRecommend) {
                        userInfoBean.setCanBeChased(false);
                        authorInfoBean.setChasedCount(userInfoBean.getChasedCount());
                    } else if (userInfoBean.canBeChased()) {
                        isRecommend = true;
                    }
                }

                // Reused for each optional section in the gated block below and for the closing
                // type 13 item.
                HomePageItem item;

                // Other users' private homepages only show the basic items
                if (isMe || !privacyStatEnable) {
                    //作者说
                    if (!authorCanBeChased && (isMe || canBeChased)) {
                        // Reached only when the author section did not take the type 14 item and
                        // the viewer is the owner or the user was chaseable. canBeChased is the
                        // value read before the user bean's flag may have been cleared above.
                        HomePageMicroBlogBean microBlogBean = data.getMicroBlogBean();
                        if (microBlogBean != null && microBlogBean.getAuthorTalkList() != null && microBlogBean.getAuthorTalkList().size() > 0) {

                            item = new HomePageItem();
                            item.setUserId(userId);
                            item.setItemType(14);
                            item.setMicroBlogBean(microBlogBean);
                            itemList.add(item);
                        }
                    }

                    //我的书单
                    HasAuthorBookListBean myBookList = data.getMyBookList();
                    if (myBookList != null && myBookList.getBookLists() != null && !myBookList.getBookLists().isEmpty()) {
                        item = new HomePageItem();
                        item.setItemType(8);
                        if (myBookList.getBookLists().size() > 3) {
                            myBookList.setBookLists(myBookList.getBookLists().subList(0, 3));
                        }

                        item.setMyBookListBean(myBookList);
                        item.setUserId(userId);
                        item.setAuthor(isAuthor);
                        item.setMaster(isMe);
                        itemList.add(item);
                    }

                    //专栏
                    ColumnBean columnBean = data.getColumn();
                    // Unlike the other lists, the column section also requires UserInfo to be
                    // present.
                    if (columnBean != null && data.getUserInfo() != null && columnBean.getColumnList() != null && !columnBean.getColumnList().isEmpty()) {
                        item = new HomePageItem();
                        item.setItemType(9);
                        if (columnBean.getColumnList().size() > 3) {
                            columnBean.setColumnList(columnBean.getColumnList().subList(0, 3));
                        }

                        item.setColumnBean(columnBean);
                        item.setAuthor(isAuthor);
                        item.setUserId(userId);
                        item.setMaster(isMe);
                        itemList.add(item);
                    }

                    //章评
                    ChapterReviewBean chapterReviewBean = data.getChapterReview();
                    if (chapterReviewBean != null && chapterReviewBean.getChapterReviewList() != null && !chapterReviewBean.getChapterReviewList().isEmpty()) {
                        item = new HomePageItem();
                        item.setItemType(10);
                        if (chapterReviewBean.getChapterReviewList().size() > 3) {
                            chapterReviewBean.setChapterReviewList(chapterReviewBean.getChapterReviewList().subList(0, 3));
                        }

                        item.setChapterReviewBean(chapterReviewBean);
                        item.setAuthor(isAuthor);
                        item.setMaster(isMe);
                        item.setUserId(userId);
                        itemList.add(item);
                    }

                    //书评
                    BookReviewBean bookReviewBean = data.getBookReview();
                    if (bookReviewBean != null && bookReviewBean.getBookReviewList() != null && !bookReviewBean.getBookReviewList().isEmpty()) {
                        item = new HomePageItem();
                        item.setItemType(11);
                        if (bookReviewBean.getBookReviewList().size() > 3) {
                            bookReviewBean.setBookReviewList(bookReviewBean.getBookReviewList().subList(0, 3));
                        }

                        item.setBookReviewBean(bookReviewBean);
                        item.setAuthor(isAuthor);
                        item.setUserId(userId);
                        item.setMaster(isMe);
                        itemList.add(item);
                    }

                    //社区动态
                    List<DynamicBean> dynamicBeanList = data.getDynamic();
                    if (dynamicBeanList != null && !dynamicBeanList.isEmpty()) {
                        item = new HomePageItem();
                        item.setItemType(12);
                        item.setDynamicBeans(dynamicBeanList);
                        item.setAuthor(isAuthor);
                        item.setUserId(userId);
                        item.setMaster(isMe);
                        itemList.add(item);
                    }
                }

                // Computed before the type 13 item is added. With only the type 7 user item the
                // size is 1, giving false; the user item plus a book review and dynamics gives 3,
                // giving true.
                boolean hasDynamic = itemList.size() != 1;
                YueLiBean yueLiBean = data.getYueLi();
                item = new HomePageItem();
                item.setItemType(13);
                item.setHasShequDongtai(hasDynamic);
                item.setUserId(userId);
                item.setAuthor(isAuthor);
                item.setMaster(isMe);
                item.setPrivacyStatEnable(privacyStatEnable);
                itemList.add(item);
                // Setting the YueLi bean after the add still reaches the list, because the list
                // holds this same object.
                if(yueLiBean != null){
                    item.setYueLiBean(data.getYueLi());
                }

                realItems.addAll(itemList);

                // The type 15 item goes last and is never added on one's own page.
                if (isRecommend && !isMe) {
                    HomePageItem itemRecommend = new HomePageItem();
                    itemRecommend.setItemType(15);
                    realItems.add(itemRecommend);
                }
            }
            outPut.data = realItems;
        }

        return outPut;
    }

}
