/*
 * Bridges requests from an in-app web page to native screens, settings, sharing, update checks and
 * WeChat authorization, then answers the page in JSON. handleJsRequest parses the first argument,
 * takes a numeric callbackId and a "query" object, and picks a branch by method name; names no
 * branch matches go to DeepLinkRouter.routeJsonAction. Most replies go back at once through callJs
 * and buildResult, carrying the same callbackId so the page can pair each answer with its request.
 * Share results, WeChat login, role story contributions, update checks and navigation button
 * clicks answer later, through listeners installed on the hosting QDBrowserActivity or
 * TabBrowserActivity. Any exception thrown inside a branch is logged and the request still counts
 * as handled.
 */
package com.jaltelio.QDReader.webview.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.WXEntryActivity;
import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.readduration.ReadDurationItem;
import com.jaltelio.QDReader.component.push.PushUriHandler;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.update.AppUpdater;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.component.util.WeiXinUtil;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.Listeners;
import com.jaltelio.QDReader.core.network.RequestSigner;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.other.ShareHelper;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookLastPageActivity;
import com.jaltelio.QDReader.ui.activity.BuyActivity;
import com.jaltelio.QDReader.ui.activity.CreateRecomBookListActivity;
import com.jaltelio.QDReader.ui.activity.HongBaoSquareActivity;
import com.jaltelio.QDReader.ui.activity.InteractionActivity;
import com.jaltelio.QDReader.ui.activity.QDAuthorFansActivity;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBooksCommentsActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.activity.QDRoleStoryContributeActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicDetailsActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicListActivity;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;
import com.jaltelio.QDReader.ui.dialog.InteractionDialog;
import com.jaltelio.QDReader.util.ActivityLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API
 */
public class AppApiPlugin extends BaseJsPlugin implements Handler.Callback {
    /**
     * Prefix for this class's debug log lines; callers append their own text, such as ": sex = ",
     * to it.
     */
    private static final String logTag = "QDJSSDK." + AppApiPlugin.class.getSimpleName() + ".";

    /**
     * 处理JS中APP调用
     */
    @Override
    protected boolean handleJsRequest(String requestUrl, String pkgName, String js_method, String... args) {
        // Every launch in the branches below uses this activity as its Context. Many branches cast
        // it to BaseActivity without checking, so a host of another type throws ClassCastException
        // there; the outer catch logs it and true is still returned.
        final Context context = mRuntime.getActivity();

        try {
            // args[0] must be a JSON object string. A malformed string throws JSONException and an
            // empty args array throws an index exception; both end in the catches below with no
            // reply to the page.
            JSONObject obj = new JSONObject(args[0]);
            // Stays 0 when the page sends no callbackId, so the replies built from it then carry
            // 0.
            int callbackId = 0;
            JSONObject objbody = null;
            if (obj != null) {
                callbackId = obj.optInt("callbackId");
                // Null when "query" is missing or is not an object; most branches test for that
                // and then do nothing.
                objbody = obj.optJSONObject("query");
            }

            // Only viewmode 0 or 1 is forwarded, as the string "0" or "1". A missing viewmode
            // reads as -1 and, like any other value, goes to plain openBrowser. Example:
            // {"url":"u","viewmode":1} leads to openBrowserWithMode("u","1").
            if ("open".equals(js_method)) {// 打开新的web的页面
                if (objbody != null) {
                    String url = objbody.optString("url");
                    int viewmode = objbody.optInt("viewmode", -1);

                    if (!TextUtils.isEmpty(url)) {
                        if (viewmode == 0 || viewmode == 1) {
                            ((BaseActivity) context).openBrowserWithMode(url, String.valueOf(viewmode));
                        } else {
                            ((BaseActivity) context).openBrowser(url);
                        }
                    }
                }
            } else if ("openWeb".equals(js_method)) {// 打开新的web的页面
                // Handled exactly like "open": empty URLs are ignored and only viewmode 0 or 1
                // selects the mode-aware browser call.
                if (objbody != null) {
                    String url = objbody.optString("url");
                    int viewmode = objbody.optInt("viewmode", -1);
                    if (!TextUtils.isEmpty(url)) {
                        if (viewmode == 0 || viewmode == 1) {
                            ((BaseActivity) context).openBrowserWithMode(url, String.valueOf(viewmode));
                        } else {
                            ((BaseActivity) context).openBrowser(url);
                        }
                    }
                }
            } else if ("openBook".equals(js_method)) {// 打开阅读器
                if (objbody != null) {
                    // optLong gives 0 for a missing or non-numeric bookId, so 0 means no book and
                    // nothing opens. The chapter is passed as -1 here, while openChapter forwards
                    // the page's chapterId.
                    long bookid = objbody.optLong("bookId");
                    if (bookid != 0L)
                        DeepLinkRouter.openReaderChapter(context, bookid, -1L);
                }
            } else if ("openChapter".equals(js_method)) {// 跳转到章节
                if (objbody != null) {
                    long bookid = objbody.optLong("bookId");
                    // A missing chapterId becomes 0 and is still forwarded; only bookId is
                    // checked.
                    long chapterId = objbody.optLong("chapterId");
                    if (bookid != 0L)
                        DeepLinkRouter.openReaderChapter(context, bookid, chapterId);
                }
            } else if ("addToBookshelf".equals(js_method)) {
                if (objbody != null) {
                    long bookid = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String author = objbody.optString("author");
                    // Read outside the validation below, so it takes effect even when the shelf
                    // add is skipped.
                    boolean isWithOpen = objbody.optBoolean("isWithOpen");
                    String siteType = objbody.optString("siteType");
                    // The add and its reply need a non-zero id and a non-empty name and author. If
                    // any one is missing the page gets no reply at all, not even a false result.
                    if (bookid != 0L && !TextUtils.isEmpty(bookName)
                            && !TextUtils.isEmpty(author)) {
                        boolean ret = PushUriHandler.addBookToShelf(context, bookid,
                                bookName, author, siteType);

                        JSONObject objToJs = new JSONObject();
                        // The result is keyed by the method name; callJs is given an empty
                        // callback name.
                        objToJs.put("addToBookshelf", ret);
                        objToJs.put("callbackId", obj.optInt("callbackId"));
                        callJs("", buildResult(objToJs));
                    }
                    // 无论添加书籍成功或者失败
                    if (isWithOpen) {
                        // Runs whether the add succeeded, failed or was skipped. With no bookId in
                        // the query this still passes 0 as the book id.
                        DeepLinkRouter.openReaderChapter(context, bookid, -1L);
                    }
                }
            } else if ("addToBookshelfAndOpenBookshelf".equals(js_method)) {
                // 加入书籍并跳转到书架
                if (objbody != null) {
                    long bookid = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String author = objbody.optString("author");
                    String siteType = objbody.optString("siteType");
                    if (bookid != 0L && !TextUtils.isEmpty(bookName)
                            && !TextUtils.isEmpty(author)) {
                        // Same validation as addToBookshelf: when it fails there is no reply and
                        // no navigation.
                        boolean ret = PushUriHandler.addBookToShelf(context, bookid,
                                bookName, author, siteType);

                        JSONObject objToJs = new JSONObject();
                        objToJs.put("addToBookshelfAndOpenBookshelf", ret);
                        objToJs.put("callbackId", obj.optInt("callbackId"));
                        callJs("", buildResult(objToJs));
                        // Switches to main tab 0 once validation passes, whether or not the add
                        // returned true.
                        DeepLinkRouter.openMainTab(context, 0);
                    }
                }
            } else if ("buyChapter".equals(js_method) || "buyVolume".equals(js_method)) {
                // 购买章节 或卷
                if (objbody != null) {
                    // Both buyChapter and buyVolume requests come here. A missing chapterId reads
                    // as 0 and selects the volume purchase form.
                    long bookid = objbody.optLong("bookId");
                    long chapterId = objbody.optLong("chapterId");
                    if (bookid != 0L) {
                        Intent intent = new Intent();
                        intent.setClass(context, BuyActivity.class);
                        intent.putExtra("QDBookId", bookid);
                        // Example: bookId 5 with chapterId 9 sends ChapterId 9 and type 0; bookId
                        // 5 with no chapterId sends type 1 and no ChapterId extra.
                        if (chapterId != 0L) {// chapterId为0表示购买卷 否则表示购买章节
                            intent.putExtra("ChapterId", chapterId);
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 1);
                        }
                        context.startActivity(intent);
                    }
                }
            } else if ("buyVolume".equals(js_method)) {// 购买卷
                if (objbody != null) {
                    long bookid = objbody.optLong("bookId");
                    long chapterId = objbody.optLong("chapterId");
                    if (bookid != 0L && chapterId != 0L) {
                        Intent intent = new Intent();
                        intent.setClass(context, BuyActivity.class);
                        intent.putExtra("QDBookId", bookid);
                        intent.putExtra("ChapterId", callbackId);
                        context.startActivity(intent);
                    }
                }
            } else if ("latestBook".equals(js_method)) { // 获取阅读历史的第一条数据
                if (objbody != null) {
                    JSONObject objToJs;
                    // The flag is passed to the DAO together with the current user id, so the
                    // lookup is scoped to that user.
                    boolean inBookShelf = objbody.optBoolean("isInBookshelf");
                    ReadDurationItem bean = ReadDurationDao.getLatestReadBook(QDUserManager.getInstance().getUserId(), inBookShelf);
                    // When there is no reading record the reply holds bookId 0 and no bookName
                    // key, so the page should test for 0 before reading the name.
                    if (bean != null) {
                        objToJs = new JSONObject();
                        objToJs.put("bookId", bean.QDBookId);
                        objToJs.put("bookName", bean.BookName);
                        objToJs.put("callbackId", obj.optInt("callbackId"));
                    } else {
                        objToJs = new JSONObject();
                        objToJs.put("bookId", 0);
                        objToJs.put("callbackId", obj.optInt("callbackId"));
                    }
                    // Unlike most replies, this one names the JS callback "callback" and passes an
                    // explicit 0 to buildResult.
                    callJs("callback", buildResult(objToJs, 0));
                }
            } else if ("CategoryBookList".equals(js_method)) {
                // 进入分类书单
                try {
                    // Needs no query. Its own catch logs any launch failure, so such an error
                    // never reaches the outer handlers.
                    Intent intent = new Intent(context,
                            CreateRecomBookListActivity.class);
                    intent.putExtra("isCategory", true);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            } else if ("openAuthorFansNameList".equals(js_method)) { // 打开作者粉丝榜
                if (objbody != null) {
                    // None of these fields is checked: missing ones arrive as 0 or "" and the fans
                    // screen always opens when a query is present.
                    long authorid = objbody.optLong("AuthorId");
                    int fansCount = objbody.optInt("FansCount");
                    String fansTitle = objbody.optString("FansTitle");
                    String fansTitleHelp = objbody.optString("FansTitleHelp");

                    Intent intent = new Intent();
                    intent.setClass(context, QDAuthorFansActivity.class);
                    intent.putExtra("AuthorId", authorid);
                    intent.putExtra("FansCount", fansCount);
                    intent.putExtra("FansTitle", fansTitle);
                    intent.putExtra("FansTitleHelp", fansTitleHelp);
                    context.startActivity(intent);
                }

            }
            // 获取阅读时长
            else if ("readingDuration".equals(js_method)) {
                if (objbody != null) {
                    // Forwarded as is to getReadingDuration, which reads today's date when this is
                    // empty.
                    String day = objbody.optString("date");
                    Boolean isTotal = objbody.optBoolean("isTotal");
                    // The page chooses the JS callback name through "callback"; when it is absent
                    // the name is "".
                    String callbackJs = objbody.optString("callback");
                    // The returned value is the DAO total after integer division by 1000 (see
                    // getReadingDuration).
                    long readtime = getReadingDuration(day, isTotal);

                    JSONObject objToJs;
                    objToJs = new JSONObject();
                    objToJs.put("readingDuration", readtime);
                    objToJs.put("callbackId", obj.optInt("callbackId"));

                    callJs(callbackJs, buildResult(objToJs, 0));
                }
            }
            // 阅读偏好
            else if ("readingPrefer".equals(js_method)) {
                // Works without a query. A non-numeric site type setting throws
                // NumberFormatException here, and then no reply is sent.
                int readingPrefer = getSexCode();
                JSONObject objToJs;
                objToJs = new JSONObject();
                objToJs.put("readingPrefer", readingPrefer);
                objToJs.put("callbackId", obj.optInt("callbackId"));
                callJs("", buildResult(objToJs, 0));
            } else if ("getRecommendBookListLastShare".equals(js_method) ||
                    "recommendBookListLastShare".equals(js_method)) { // 获取保存的书单分享数据
                // The stored JSON is returned with callbackId added. A stored value that is not
                // valid JSON throws, so no reply is sent; a missing setting gives a reply holding
                // only callbackId.
                String json = QDConfig.getInstance().GetSetting("SettingRecomBookListShare", null);
                JSONObject objToJs;
                if (json != null) {
                    objToJs = new JSONObject(json);
                } else {
                    objToJs = new JSONObject();
                }
                objToJs.put("callbackId", obj.optInt("callbackId"));
                callJs("", buildResult(objToJs, 0));
            } else if ("openAuthor".equals(js_method)) {
                if (objbody != null) {
                    // Read as an int and widened to long, so only positive ids reach
                    // ActivityLauncher.
                    int authorId = objbody.optInt("authorId");
                    if (authorId > 0) {
                        ActivityLauncher.openBookReader(context, Long.valueOf(authorId).longValue());
                    }
                }
            } else if ("openUser".equals(js_method)) {
                if (objbody != null) {
                    // Same handling as openAuthor: a missing or non-positive id is ignored.
                    int userId = objbody.optInt("userId");
                    if (userId > 0) {
                        ActivityLauncher.openBookDetail(context, Long.valueOf(userId).longValue());
                    }
                }
            } else if ("openBookComments".equals(js_method)
                    || "openBookMonthTicket".equals(js_method)
                    || "openBookRecommendTicket".equals(js_method)
                    || "openBookReward".equals(js_method)) {
                // All four methods share this validation. The comments page starts at once with
                // requestPage "pj"; the other three show an InteractionDialog on a tab chosen
                // below.
                if (objbody != null) {
                    long bookid = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");

                    if (bookid > 0) {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                InteractionActivity.class);
                        intent.putExtra("qdbookid", bookid);
                        intent.putExtra("qdbookname", bookName);
                        if ("openBookComments".equals(js_method)) {
                            intent.putExtra("requestPage", "pj");
                            context.startActivity(intent);
                            // Leaves the method right away with true, skipping the dialog setup
                            // below.
                            return true;
                        }

                        // Maps the method name to a tab key: month ticket "yp", recommend ticket
                        // "tj", reward "ds".
                        String tagName = "";

                        if ("openBookMonthTicket".equals(js_method)) { // 书籍月票
                            tagName = "yp"; // 月票
                        } else if ("openBookRecommendTicket".equals(js_method)) { // 书籍推荐票
                            tagName = "tj";// 推荐
                        } else if ("openBookReward".equals(js_method)) { // 书籍打赏
                            tagName = "ds";// 打赏
                        }

                        // The Intent built above is not started on this path; the dialog gets the
                        // book id and the host's simple class name, then selectTab picks its tab.
                        InteractionDialog tempDialog = new InteractionDialog(context, bookid, context == null ? "" : context.getClass().getSimpleName(), null);
                        tempDialog.selectTab(tagName);
                    }
                }
            } else if ("openBookLastPage".equals(js_method)) { // 打开书籍的尾页
                if (objbody != null) {
                    long bookId = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String bookStatus = objbody.optString("bookStatus");
                    String bookType = objbody.optString("bookType");

                    // Books without a type are sent as "qd".
                    if (TextUtils.isEmpty(bookType)) {
                        bookType = "qd";
                    }
                    if (bookId > 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, BookLastPageActivity.class);
                        intent.putExtra("QDBookId", bookId);
                        intent.putExtra("QDBookName", bookName);
                        intent.putExtra("BookType", bookType);

                        context.startActivity(intent);
                    }
                }
            } else if ("openBookList".equals(js_method)) {
                if (objbody != null) {
                    String url = objbody.optString("url");
                    String name = objbody.optString("groupName");
                    boolean isUrlEmpty = TextUtils.isEmpty(url);
                    boolean isNameEmpty = TextUtils.isEmpty(name);
                    // Both the URL and the group name are needed. A URL not starting with "http"
                    // (which covers "https") is made absolute; for example "/group/3" becomes the
                    // current base URL followed by "/group/3".
                    if (!isUrlEmpty && !isNameEmpty) {
                        if (!url.startsWith("http"))
                            url = Urls.getCurrentBaseUrl() + url;
                        DeepLinkRouter.openBookListGroup(context, name, url);
                    }
                }
            } else if ("openBookshelf".equals(js_method)) {
                // 在js中调用 跳转到书架
                DeepLinkRouter.openMainTab(context, 0);
            } else if ("openBookStore".equals(js_method)) {
                // 在js中调用 打开书城
                DeepLinkRouter.openMainTab(context, 1);
            } else if ("openBookStore".equals(js_method)) {
                // 在js中调用 打开书城
                DeepLinkRouter.openMainTab(context, 1);
            } else if ("openBoutiques".equals(js_method)) {
                // 在js中调用 打开精品
                DeepLinkRouter.openBookStore(context, Urls.getBookStoreCompletedUrl(Integer.valueOf(QDConfig.getInstance().GetSetting(
                        "SettingSiteTypeId", "0"))),
                        "qd_P_Boutiques");
            } else if ("openCategory".equals(js_method)) {// 跳转到分类书籍详情页
                if (objbody != null) {
                    // A missing id opens category 0 and a missing name passes "".
                    int categoryId = objbody.optInt("id");
                    String categoryName = objbody.optString("name");
                    DeepLinkRouter.openCategoryFiltered(context, categoryId, categoryName);
                }
            } else if ("openCategorys".equals(js_method)) {
                // 在js中调用 打开分类
                DeepLinkRouter.openCategoryFiltered(context, 0, null);
            } else if ("openDailyReading".equals(js_method)) {
                // 每日一读
                DeepLinkRouter.handleUpdateBook(context, (Uri) null);
            } else if ("openDiscussArea".equals(js_method)) {
                // 讨论区
                if (objbody != null) {
                    // getLong, unlike the opt calls, throws when bookId is missing or not numeric;
                    // the outer catch logs it and the discussion area does not open.
                    long bookid = objbody.getLong("bookId");
                    String bookName = objbody.optString("bookName");
                    // The hongbao ids default to 0 when absent.
                    long hongbaoId = objbody.optLong("hongbaoId");
                    long openHongbaoId = objbody.optLong("openHongbaoId");
                    DeepLinkRouter.openDiscussArea(context, bookid, bookName, hongbaoId, openHongbaoId);
                }
            } else if ("openFeedback".equals(js_method)) {
                // 打开建议反馈
                DeepLinkRouter.handleAddBookshelf(context, (Uri) null);
            } else if ("openBugFeedback".equals(js_method)) {
                // 打开错别字反馈
                DeepLinkRouter.openBugFeedback(context, null, true);
            } else if ("openFilter".equals(js_method)) {
                // 在js中调用 跳转到筛选
                DeepLinkRouter.handleUpdateSetting(context, (Uri) null);
            } else if ("openFind".equals(js_method)) {
                // 在js中调用 跳转到发现
                DeepLinkRouter.openMainTab(context, 2);
            } else if ("openFree".equals(js_method)) {
                // 在js中调用 跳转到限免
                DeepLinkRouter.openNone(context,
                        (QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")));
            }
            // 在js中调用 新书区
            else if ("openNewBookZone".equals(js_method)) {
                // The navigation branches from here down pass a null Uri and need no query.
                DeepLinkRouter.openNewBookZone(context, (Uri) null);
            }
            // 在js中调用 登录或者注册
            else if ("openLogin".equals(js_method)) {
                DeepLinkRouter.handleHttp(context, (Uri) null);
            }
            // 新书上架
            else if ("openMissBookWeek".equals(js_method)) {
                DeepLinkRouter.openMissBookWeek(context, (Uri) null);
            }
            else if ("openMonthTicketDialog".equals(js_method)) {
            }
            // 排行
            else if ("openRank".equals(js_method)) {
                if (objbody != null) {
                    // With a query present but no id this opens ranking 0; with no query at all it
                    // passes -1.
                    int rankId = objbody.optInt("id");
                    DeepLinkRouter.openRankingById(context, rankId);
                } else {
                    DeepLinkRouter.openRankingById(context, -1);
                }
            } else if ("openReceiveCoin".equals(js_method)) { // 打开领取书币
                DeepLinkRouter.openGetQdMoney(context, (Uri) null);
            } else if ("openRechargeHistory".equals(js_method)) {// 打开充值历史页面
                // Casts the host directly, so a host that is not a BaseActivity throws and only
                // gets logged. isRefreshing decides between showRewardDialog and opening the
                // balance URL in the bottom browser.
                BaseActivity activity = (BaseActivity) mRuntime.getActivity();
                if (!activity.isRefreshing()) {
                    activity.showRewardDialog();// 未登录
                } else {
                    activity.openBrowserWithBottom(Urls.getUserBalanceUrl(), false);
                }
            } else if ("openRecharge".equals(js_method)) { // 打开充值
                DeepLinkRouter.openRecharge(context, (Uri) null);
            } else if ("openRechargeWithChannel".equals(js_method)) { // 通过充值渠道页面
                if (objbody != null) {
                    // Both values must be non-empty strings and travel in the Bundle as "key"
                    // (channel) and "money" (totalFee). With a query present but a field missing
                    // nothing happens; with no query this falls back to the plain recharge page.
                    String totalFee = objbody.optString("totalFee");
                    String channel = objbody.optString("channel");
                    if (!TextUtils.isEmpty(totalFee) && !TextUtils.isEmpty(channel)) {
                        Bundle b = new Bundle();
                        b.putString("key", channel);
                        b.putString("money", totalFee);
                        DeepLinkRouter.openIntentWithBundle(context, b, null);
                    }
                } else {
                    DeepLinkRouter.openRecharge(context, (Uri) null);
                }
            } else if ("openRewardDialog".equals(js_method)) {
            } else if ("openSendRedPacket".equals(js_method)) {// 发红包
                if (objbody != null) {
                    long bookId = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    // Needs a positive id and a non-empty name; otherwise the request is ignored.
                    if (bookId > 0 && !TextUtils.isEmpty(bookName)) {
                        DeepLinkRouter.openChooseHongbao(context, bookId, bookName);
                    }
                }
            } else if ("openRedPacketSquare".equals(js_method)) {// 红包广场
                HongBaoSquareActivity.start(context);
            } else if ("openSetting".equals(js_method)) {
                // 打开设置页面
                DeepLinkRouter.openSettings(context, (Uri) null);
            } else if ("openSignIn".equals(js_method)) {
                // 签到
                ((BaseActivity) context).openBrowserWithOptions(Urls.getUserCheckInUrl(), false, false);
            } else if ("openSubject".equals(js_method)) {// 专题
                if (objbody != null) {
                    // Both url and groupName are needed, but unlike openBookList a relative URL
                    // gets no base prefix.
                    String url = objbody.optString("url");
                    String name = objbody.optString("groupName");
                    boolean isUrlEmpty = TextUtils.isEmpty(url);
                    boolean isNameEmpty = TextUtils.isEmpty(name);
                    if (!isUrlEmpty && !isNameEmpty) {
                        DeepLinkRouter.openUnused(context, name, url);
                    }
                }

            } else if ("openSweep".equals(js_method)) {
                // 在js中调用 -- 》扫描
                DeepLinkRouter.handleUpdateApk(context, (Uri) null);
            } else if ("openComicSearchResult".equals(js_method)) {
                if (objbody != null) {
                    // The whole query object goes to the router, which reads the search fields
                    // from it.
                    DeepLinkRouter.openSearchKeyword(context, objbody);
                }

            } else if ("openTask".equals(js_method)) {// 跳到任务
                DeepLinkRouter.openTask(context, (Uri) null);
            } else if ("reloadCheckInStatus".equals(js_method)) {// 重新加载签到状态
                // Starts a refresh of the check-in data. The toast is shown straight away and does
                // not wait for the fetch to finish.
                CheckInApi.getInstance().fetchCheckInData(context, false, null);
                QDToast.show(context, R.string.queding, 1);
            } else if ("signIn".equals(js_method)) {// 签到
                // The boolean from the router is returned to the page under "signIn".
                boolean ret = DeepLinkRouter.handleCommend(context, (Uri) null);
                JSONObject objToJs = new JSONObject();
                objToJs.put("signIn", ret);
                objToJs.put("callbackId", obj.optInt("callbackId"));
                callJs("", buildResult(objToJs));
            } else if ("setNavigationRightButton".equals(js_method)) {
                if (objbody != null) {
                    String right_btn_text = objbody.optString("text");
                    if (!TextUtils.isEmpty(right_btn_text)) {
                        // The id is copied into a final local so that the click listener, which
                        // may fire much later, reports to the request that installed the button.
                        final int fcallback = callbackId;
                        View.OnClickListener onrightclick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Each click sends
                                    // {"onclick":"setNavigationRightButton","callbackId":n}
                                    // through the "execCallback" JS function; it can fire any
                                    // number of times with the same id.
                                    JSONObject json = new JSONObject();
                                    json.put("onclick",
                                            "setNavigationRightButton");
                                    json.put("callbackId", fcallback);
                                    callJs("execCallback", buildResult(json));
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        };
                        // Only the two browser hosts support the button; on any other host the
                        // request is quietly ignored.
                        if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                            ((QDBrowserActivity) mRuntime.getActivity()).setTextButton(right_btn_text, onrightclick);
                        } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                            TabBrowserActivity activity = (TabBrowserActivity) mRuntime.getActivity();
                            // TabBrowserActivity hosts also need a titleView, and without one
                            // nothing is added.
                            if (activity != null && activity.titleView != null)
                                activity.titleView.addRightButton(right_btn_text, onrightclick);
                        }
                    }
                }
            } else if ("unsetNavigationRightButton".equals(js_method)) {
                // Undoes setNavigationRightButton on the same two host types; on other hosts it
                // does nothing.
                if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                    ((QDBrowserActivity) mRuntime.getActivity()).hideTextButton();
                } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                    TabBrowserActivity activity = (TabBrowserActivity) mRuntime.getActivity();
                    if (activity != null && activity.titleView != null)
                        activity.titleView.resetRightView();
                }

            } else if ("openUserCenter".equals(js_method)) { // 在js中调用 -- 》个人中心
                // Tab index 3 is the same index scheme as the bookshelf (0), the store (1) and
                // discovery (2) branches.
                DeepLinkRouter.openMainTab(context, 3);
            } else if ("share".equals(js_method)) {
                if (objbody != null) {
                    if (objbody == null)
                        return true;

                    String title = objbody.optString("title");
                    String description = objbody.optString("desc");
                    String imageUrl = objbody.optString("imageUrl");
                    String url = objbody.optString("url");
                    String channels = objbody.optString("channels");
                    boolean hideUnistallChannel = objbody.optBoolean("hideUninstallChannel");
                    // Defaults to false. When it is true, the native side sends the share result
                    // back to the page instead of acting on it alone.
                    boolean disableNativeAction = objbody.optBoolean("disableNativeAction", false);
                    String wxUserName = objbody.optString("wxMiniProgramUserName");
                    String wxMiniProgramPath = objbody.optString("wxMiniProgramPath");
                    String wxMiniProgramImageUrl = objbody.optString("wxMiniProgramImageUrl");
                    // The share goes out from the host activity, not from the Context cast used
                    // elsewhere.
                    Activity activity = mRuntime.getActivity();

                    ShareItem item = new ShareItem();
                    item.Url = url;
                    item.Title = title;
                    item.Description = description;
                    item.ImageUrl = imageUrl;
                    item.ShareType = 5;
                    // The page's channel list is stored on the item as its share option.
                    item.shareOption = channels;
                    item.wxMiniProgramImageUrl = wxMiniProgramImageUrl;
                    item.wxMiniProgramPath = wxMiniProgramPath;
                    item.wxMiniProgramUserName = wxUserName;
                    // hideUninstallChannel and disableNativeAction go straight to ShareHelper
                    // along with the filled item.
                    ShareHelper.shareItem(activity, item, hideUnistallChannel, disableNativeAction);

                    // The result callback is installed only after shareItem returns, and only on
                    // the two browser host types; on any other host the page never gets a share
                    // result.
                    if (disableNativeAction) {
                        // 由原生把分享结果回调给 JS
                        final int fcallback = callbackId;
                        if (activity instanceof QDBrowserActivity) {
                            ((QDBrowserActivity) activity).setMenuCallback(new ShareCallback() {
                                @Override
                                public void onShareResult(int result) {
                                    reportShareResult(result, fcallback);
                                }
                            });
                        } else if (activity instanceof TabBrowserActivity) {
                            ((TabBrowserActivity) activity).setShareCallback(new ShareCallback() {
                                @Override
                                public void onShareResult(int result) {
                                    reportShareResult(result, fcallback);
                                }
                            });
                        }
                    }
                }
            } else if ("shareBook".equals(js_method)) {
                if (objbody != null) {
                    if (objbody == null)
                        return true;

                    long bookId = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String bookImageUrl = objbody.optString("bookCover");
                    String author = objbody.optString("author");
                    String channels = objbody.optString("channels");
                    boolean hideUnistallChannel = objbody.optBoolean("hideUninstallChannel");
                    Activity activity = mRuntime.getActivity();
                    // Only the book id and channel list are passed to shareBook.
                    ShareHelper.shareBook(activity, bookId, channels);
                }
            } else if ("shareNote".equals(js_method)) {
                if (objbody != null) {
                    if (objbody == null)
                        return true;

                    long bookId = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String bookImageUrl = objbody.optString("bookCover");
                    String content = objbody.optString("content");
                    String channels = objbody.optString("channels");
                    boolean hideUnistallChannel = objbody.optBoolean("hideUninstallChannel");
                    Activity activity = mRuntime.getActivity();

                    // The note text is passed as both of shareMark's text arguments, after the
                    // book id and name.
                    ShareHelper.shareMark(activity, bookId, bookName, content, content, channels);
                }
            } else if ("shareReward".equals(js_method)) {// 打赏
                if (objbody != null) {
                    if (objbody == null)
                        return true;
                    long bookId = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String bookImageUrl = objbody.optString("bookCover");
                    // The coin amount comes from the query's "count" field.
                    int coin = objbody.optInt("count");
                    String channels = objbody.optString("channels");
                    boolean hideUnistallChannel = objbody.optBoolean("hideUninstallChannel");
                    Activity activity = mRuntime.getActivity();
                    ShareHelper.shareDonate(activity, bookId, bookName, coin, channels);
                }
            } else if ("shareVote".equals(js_method)) { // 投票
                if (objbody != null) {
                    if (objbody == null)
                        return true;

                    long id = objbody.optLong("bookId");
                    String bookName = objbody.optString("bookName");
                    String bookImageUrl = objbody.optString("bookCover");
                    // The vote kind and amount come from "tickType" and "tickCount"; missing
                    // values are 0.
                    int tickType = objbody.optInt("tickType");
                    int tickNum = objbody.optInt("tickCount");
                    String channels = objbody.optString("channels");
                    boolean hideUnistallChannel = objbody.optBoolean("hideUninstallChannel");
                    Activity activity = mRuntime.getActivity();
                    ShareHelper.shareVote(activity, id, bookName, tickType, tickNum, channels);
                }
            } else if ("showBook".equals(js_method)) {// 跳转到书籍详情页面
                // The whole query goes to the router to open book details.
                if (objbody != null)
                    DeepLinkRouter.openBookDetail(context, objbody);
            } else if ("updateConfig".equals(js_method)
                    || "updateSetting".equals(js_method)) {
            } else if ("upgrade".equals(js_method)) {// 升级
                // Builds an UpdateManager bound to the host and registers it there
                // (setPluginHandler or setAutoUpdate) before the check starts. Hosts of other
                // types create no manager and no check runs.
                UpdateManager updateManager = null;
                if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                    QDBrowserActivity activity = (QDBrowserActivity) mRuntime.getActivity();
                    updateManager = new UpdateManager(activity);
                    activity.setPluginHandler(updateManager);
                } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                    TabBrowserActivity activity = (TabBrowserActivity) mRuntime.getActivity();
                    updateManager = new UpdateManager(activity);
                    activity.setAutoUpdate(updateManager);
                }
                if (updateManager != null) {
                    // The UiHandler uses this plugin as its Handler.Callback; handleMessage below
                    // returns false for every message.
                    UiHandler uiHandler = new UiHandler(AppApiPlugin.this);
                    AppUpdater.checkForUpdate(mRuntime.getActivity(), updateManager, uiHandler, true);
                }
            } else if ("openRecommendBookList".equals(js_method)) {
                // 推荐书单详情页
                if (objbody != null) {
                    // Defaults to -1, so both a missing id and 0 fail the positive test and
                    // nothing opens.
                    long listId = objbody.optLong("id", -1);
                    if (listId > 0) {
                        Intent intent = new Intent(context, RecomBookListDetailActivity.class);
                        intent.putExtra("RecomBookListId", listId);
                        context.startActivity(intent);
                    }
                }
            } else if ("openRecommendBookListComments".equals(js_method)) {
                // 推荐书单评论
                if (objbody != null) {
                    long bookListId = objbody.optLong("id", -1);
                    if (bookListId > 0) {
                        Intent intent = new Intent(context, QDRecomBooksCommentsActivity.class);
                        intent.putExtra("BookListId", bookListId);
                        context.startActivity(intent);
                    }
                }
            } else if ("openRecommendBookListSquare".equals(js_method)) {
                // 推荐书单广场
                if (objbody != null) {
                    // The square opens only when a query object is present, although nothing from
                    // it is read.
                    Intent intent = new Intent(context, QDRecomSquareActivity.class);
                    context.startActivity(intent);
                }
            } else if ("isLatestVersion".equals(js_method)) {// 检测是否是最新版本
                // Captured so whichever updater event comes later replies to this request.
                final int fcallbackId = callbackId;
                AppUpdater.UpdateCallback call = new AppUpdater.UpdateCallback() {
                    @Override
                    public void onForceUpdate(boolean forced) {
                    }

                    @Override
                    public void onUpToDate() {
                    }

                    @Override
                    public void onUpdateInfo(String url, boolean forced) {
                        // The reply is true only from onNoUpdate. Update info, update found,
                        // dismissed and ready-to-install all send false. Forced update, up to
                        // date, invalid APK and failure send nothing, so in those cases the page's
                        // callback never runs.
                        sendLatestVersion(false, fcallbackId);
                    }

                    @Override
                    public void onUpdateFound(Context context, String versionFileMd5, boolean forced) {
                        sendLatestVersion(false, fcallbackId);
                    }

                    @Override
                    public void onInvalidApk() {
                    }

                    @Override
                    public void onNoUpdate() {
                        sendLatestVersion(true, fcallbackId);
                    }

                    @Override
                    public void onUpdateDismissed(String hash) {
                        sendLatestVersion(false, fcallbackId);
                    }

                    @Override
                    public void onReadyToInstall(String url) {
                        sendLatestVersion(false, fcallbackId);
                    }

                    @Override
                    public void onFailure(int sec, String msg) {
                    }

                    @Override
                    public boolean shouldDownload() {
                        // Answers false to the updater's download question, so this branch only
                        // asks about the version state.
                        return false;
                    }

                    @Override
                    public void onDownloadProgress(long start, long total) {
                    }
                };

                UiHandler uiHandler = new UiHandler(this);
                // Uses a fresh UiHandler around this plugin, like the upgrade branch.
                AppUpdater.checkForUpdate(mRuntime.getActivity(), call, uiHandler, true);
            } else if ("report".equals(js_method)) {
                // 阅读统计相关
                if (objbody != null) {
                    // The event id is tracked with a fixed IdNamePair; eventType is read but not
                    // sent.
                    String uniqueKey = objbody.optString("eventId");
                    int ex = objbody.optInt("eventType");
                    UedasUidLoader.track(uniqueKey, true,
                            new IdNamePair(20161014, ""));
                }
            } else if ("addTimerTask".equals(js_method)) { // 创建定时任务
                if (objbody != null) {
                    int type = objbody.optInt("type");
                    // Only type 1 is handled. Other types get no reply, so the page's callback
                    // never runs.
                    if (type == 1) { // 签到提醒
                        // Adding the reminder stores "0" under the switch key, removing it stores
                        // "1", and queryTimerTask treats only "0" as open.
                        boolean saveSuccess = QDConfig.getInstance().SetSetting(
                                "SettingSignMindMsgSwitchKey",
                                String.valueOf(0));
                        JSONObject json = new JSONObject();
                        // 返回值
                        JSONObject object = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // Reply shape: {"result":0,"data":[{"addTimerTask":true}],"callbackId":n}
                        // on success, or result -1 with false when the setting could not be saved.
                        if (saveSuccess) {
                            json.put("addTimerTask", true);
                            object.put("result", 0);
                        } else {
                            json.put("addTimerTask", false);
                            object.put("result", -1);
                        }
                        jsonArray.put(json);
                        object.put("data", jsonArray);
                        object.put("callbackId", obj.optInt("callbackId"));
                        // sendCallbackToWeb writes callbackId again, with the same value that was
                        // put just above.
                        sendCallbackToWeb("", object, callbackId);
                    }

                }
            } else if ("removeTimerTask".equals(js_method)) { // 删除定时任务
                if (objbody != null) {
                    int type = objbody.optInt("type");
                    if (type == 1) { // 签到提醒
                        // Mirror of addTimerTask, writing "1" to the same key.
                        boolean saveSuccess = QDConfig.getInstance().SetSetting(
                                "SettingSignMindMsgSwitchKey",
                                String.valueOf(1));
                        JSONObject json = new JSONObject();
                        // 返回值
                        JSONObject object = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        if (saveSuccess) {
                            json.put("removeTimerTask", true);
                            object.put("result", 0);
                        } else {
                            json.put("removeTimerTask", false);
                            object.put("result", -1);
                        }
                        jsonArray.put(json);
                        object.put("data", jsonArray);
                        object.put("callbackId", obj.optInt("callbackId"));
                        // Same reply shape as addTimerTask, keyed "removeTimerTask".
                        sendCallbackToWeb("", object, callbackId);
                    }

                }
            } else if ("queryTimerTask".equals(js_method)) {
                if (objbody != null) {

                    int type = objbody.optInt("type");
                    String identify = objbody.optString("identity");
                    // Defaults to "1", so a reminder that was never set reads as closed.
                    String value = QDConfig.getInstance().GetSetting(
                            "SettingSignMindMsgSwitchKey",
                            String.valueOf(1));
                    Logger.e("queryTimerTask:" + value);
                    if (type == 1) { // 签到提醒
                        JSONObject json = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // 返回值
                        JSONObject object = new JSONObject();
                        // Integer.parseInt throws for a non-numeric stored value; the outer catch
                        // logs it and no reply is sent. Example: "0" gives isOpen true, and "1" or
                        // a missing value gives false.
                        if (Integer.parseInt(value) == 0) {
                            json.put("isOpen", true);
                        } else {
                            json.put("isOpen", false);
                        }

                        jsonArray.put(json);
                        // The query always reports result 0; only the isOpen flag changes.
                        object.put("result", 0);
                        object.put("data", jsonArray);
                        sendCallbackToWeb("", object, callbackId);
                    }

                }
            } else if ("openChapterCommentsPublish".equals(js_method)) {
                // 发布章节评论
                DeepLinkRouter.openCommentEdit(context, objbody);
            } else if ("openChapterCommentsShare".equals(js_method)) {
                // 章节评论分享
                DeepLinkRouter.shareComment(context, objbody);
            } else if ("openChapterCommentsList".equals(js_method)) {
                // 章节评论列表
                DeepLinkRouter.openChapterComments(context, objbody);
            } else if ("openFreeRead".equals(js_method)) {
                // 跳转到限免页面
                DeepLinkRouter.openFreeRead(context, objbody);
            } else if ("openSpecialColumnSquare".equals(js_method)) {
                // 跳转到专栏广场页面
                DeepLinkRouter.openSpecialColumnSquare(context, objbody);
            } else if ("openMySpecialColumn".equals(js_method)) {
                // 跳转到专栏我关注的页面
                DeepLinkRouter.openMySpecialColumn(context, objbody);
            } else if ("openCreateSpecialColumn".equals(js_method)) {
                // 跳转到创建专栏的页面
                DeepLinkRouter.openCreateSpecialColumn(context, objbody);
            } else if ("openSpecialColumnDetail".equals(js_method)) {
                // 跳转到专栏详情页面
                DeepLinkRouter.openSpecialColumnDetail(context, objbody);
            } else if ("openSpecialColumnComments".equals(js_method)) {
                // 跳转到专栏的评论列表
                DeepLinkRouter.openSpecialColumnComments(context, objbody);
            } else if ("openMyUserDynamicList".equals(js_method)) {// 打开我的动态
                // Opens the dynamic list with 0L and 1, whatever the query holds.
                ActivityLauncher.openUserDynamicList(context, 0L, 1);
            } else if ("encryptSign".equals(js_method)) {
                // This branch has no query check, so a request without "query" throws
                // NullPointerException here and ends in the outer catch with no reply. A query
                // without a "params" object also gets no reply.
                JSONObject params = objbody.optJSONObject("params");
                if (params != null) {
                    String encryptSign = RequestSigner.signJsonParams(params, 2);
                    JSONObject objToJs = new JSONObject();
                    objToJs.put("callbackId", callbackId);
                    objToJs.put("encryptSign", encryptSign);
                    // An empty signature sets the result code to -1, and any other signature to 0.
                    callJs("", buildResult(objToJs, TextUtils.isEmpty(encryptSign) ? -1 : 0));
                }
            } else if ("showMore".equals(js_method)) { // 显示title_bar中的shareButton
                if (objbody != null) {
                    // The query object is handed unchanged to the host's more-button handler.
                    if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                        ((QDBrowserActivity) mRuntime.getActivity()).showMoreButton(objbody);
                    } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                        TabBrowserActivity activity = (TabBrowserActivity) mRuntime.getActivity();
                        if (activity != null) {
                            activity.setRefreshAction(objbody);
                        }
                    }
                }
            } else if ("hideMore".equals(js_method)) {// 隐藏title_bar中的shareButton
                // Unlike showMore this runs without a query and passes a null objbody along when
                // there is none.
                if (mRuntime.getActivity() instanceof QDBrowserActivity) {
                    ((QDBrowserActivity) mRuntime.getActivity()).hideMoreButton(objbody);
                } else if (mRuntime.getActivity() instanceof TabBrowserActivity) {
                    TabBrowserActivity activity = (TabBrowserActivity) mRuntime.getActivity();
                    if (activity != null) {
                        activity.clearRefreshAction(objbody);
                    }
                }
            } else if ("login".equals(js_method)) {
//                 跳转到登录的页面
                if (objbody != null) {
                    final JSONObject objToJs = new JSONObject();
                    Activity activity = mRuntime.getActivity();
                    // Only BaseActivity hosts reply. The reply is "action" once the dialog call
                    // returns, or "error" if it throws, and each reply carries this request's
                    // callbackId.
                    if (activity != null && activity instanceof BaseActivity) {
                        try {
                            ((BaseActivity) activity).showRewardDialog();
                            objToJs.put("login", "action");
                            objToJs.put("callbackId", callbackId);
                            callJs("", buildResult(objToJs));
                        } catch (Exception e) {
                            objToJs.put("login", "error");
                            objToJs.put("callbackId", callbackId);
                            callJs("", buildResult(objToJs));
                            Logger.exception(e);
                        }
                    }
                }
            } else if ("openWechatAuth".equals(js_method)) {
                // Starts authorization and returns false; the page's answer arrives later through
                // the listener set in startWeChatAuth.
                startWeChatAuth(context, objbody, obj);
                return false;
            } else if ("openTopicDetails".equals(js_method)) {
//                 跳转到Topic详情页面
                if (objbody != null) {
                    Intent intent = new Intent(context, SpecialColumnTopicDetailsActivity.class);
                    // A missing topicId is sent as 0. Like the other topic branch, this returns
                    // false even though it launched a screen.
                    intent.putExtra("topicId", objbody.optLong("topicId"));
                    context.startActivity(intent);
                }
                return false;
            } else if ("openTopicList".equals(js_method)) {
//                 跳转到Topic列表页面
                Intent intent = new Intent(context,SpecialColumnTopicListActivity.class);
                context.startActivity(intent);
                return false;
            } else if ("RoleStoryContribute".equals(js_method)) {
//                跳转到投稿页面
                if (objbody != null) {
                    // Ids arrive as strings. An empty or non-numeric bookId or roleId makes
                    // Long.valueOf throw, so the outer catch logs it and nothing starts. An empty
                    // storyId becomes 0.
                    String bookId = objbody.optString("bookId");
                    String roleId = objbody.optString("roleId");
                    String storyId = objbody.optString("storyId");
                    int isMaster = objbody.optInt("isMaster");
                    QDRoleStoryContributeActivity.start(context,2005,Long.valueOf(bookId),Long.valueOf(roleId),TextUtils.isEmpty(storyId) ? 0L : Long.valueOf(storyId),isMaster);
                    // The callback is registered statically on the activity class after the start
                    // call. Its result is sent through "execCallback" with the original
                    // callbackId, carrying message, status and storyId.
                    QDRoleStoryContributeActivity.setCallback(new QDRoleStoryContributeActivity.RoleStoryCallback() {
                        @Override
                        public void onContributeResult(long story_id,int status, String msg) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("message",msg);
                                json.put("status",status);
                                json.put("storyId", story_id);
                                sendCallbackToWeb("execCallback", json, obj.optInt("callbackId"));
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
                }
            } else {
                // 最后走本地路由
                int lastResult = DeepLinkRouter.routeJsonAction(context, js_method, objbody);
                // Only -1 from the router turns into false; any other value leaves the request
                // handled.
                if (lastResult == -1) {
                    return false;
                }
            }
        } catch (JSONException e) {
            // Both catches only log. No reply goes to the page and the method falls through to
            // return true.
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return true;
    }

    /**
     * Records the authorization origin and saves the page's scope and state, installs a
     * host-specific result listener, and then sends the WeChat login request. objbody must not be
     * null, because a missing query throws before any listener is set.
     */
    private void startWeChatAuth(Context context, JSONObject objbody, final JSONObject obj) {
        // Static field set before the login request so that WXEntryActivity can tell where the
        // authorization came from.
        WXEntryActivity.authFrom = 1;
        // optString gives "" for a missing scope or state, so "" is saved in that case.
        QDConfig.getInstance().SetSetting("SettingScope", String.valueOf(objbody.optString("scope")));
        QDConfig.getInstance().SetSetting("SettingState", String.valueOf(objbody.optString("state")));
        Activity activity = mRuntime.getActivity();

        if (activity != null) {
            // Only QDBrowserActivity and TabBrowserActivity hosts get a listener; on other hosts
            // the login request is still sent, but no result reaches the page.
            if (activity instanceof QDBrowserActivity) {
                ((QDBrowserActivity) activity).showPrepare();
                ((QDBrowserActivity) activity).setWxLoginCallback(new Listeners.StringListener() {
                    @Override
                    public void onResult(String string) {
                        if (string != null) {
                            String err_code = "";
                            String code = "";
                            String state = "";
                            // The result string holds err_code, code and state separated by "@".
                            // Example: "0@abc@xyz" gives "0", "abc", "xyz". String.split drops
                            // trailing empty parts, so "0@@" gives only err_code "0", and the
                            // missing parts stay "".
                            String[] temp = string.split("@");
                            if (temp != null) {
                                if (temp.length > 0)
                                    err_code = temp[0];
                                if (temp.length > 1) {
                                    code = temp[1];
                                }
                                if (temp.length > 2) {
                                    state = temp[2];
                                }
                            }
                            try {
                                JSONObject json = new JSONObject();
                                // This host reports the error under "err_code", while the
                                // TabBrowserActivity listener below uses "error".
                                json.put("err_code", err_code);
                                json.put("code", code);
                                json.put("state", state);
                                // The string callbackId put here is replaced by the int that
                                // sendCallbackToWeb writes under the same key.
                                json.put("callbackId", "" + obj.optInt("callbackId"));
                                sendCallbackToWeb("", json, obj.optInt("callbackId"));
                                Logger.e("微信授权成功后回调", "err_code=" + err_code);
                            } catch (Exception ex) {
                                Logger.e("json 异常", "");
                            }
                        }
                    }
                });
            } else if (activity instanceof TabBrowserActivity) {
                ((TabBrowserActivity) activity).showFooter();

                ((TabBrowserActivity) activity).setLoginCallback(new Listeners.StringListener() {
                    @Override
                    public void onResult(String string) {
                        // Same parsing as the QDBrowserActivity listener; the only difference is
                        // the key used for the error code.
                        if (string != null) {
                            String err_code = "";
                            String code = "";
                            String state = "";
                            // 格式: err_code@code@state
                            String[] temp = string.split("@");
                            if (temp != null) {
                                if (temp.length > 0)
                                    err_code = temp[0];
                                if (temp.length > 1)
                                    code = temp[1];
                                if (temp.length > 2)
                                    state = temp[2];
                            }
                            try {
                                JSONObject json = new JSONObject();
                                // The key here is "error", not "err_code"; a page working with
                                // both hosts has to read either key.
                                json.put("error", err_code);
                                json.put("code", code);
                                json.put("state", state);
                                json.put("callbackId", "" + obj.optInt("callbackId"));
                                // sendCallbackToWeb overwrites the string callbackId set just
                                // above with the int value.
                                sendCallbackToWeb("", json, obj.optInt("callbackId"));
                                Logger.e("微信授权成功后回调", "error=" + err_code);
                            } catch (Exception ex) {
                                Logger.e("json 异常", "");
                            }
                        }
                    }
                });
            }
        }
        WeiXinUtil weixin = new WeiXinUtil();
        // These checks only show toasts. The login request below is sent even when WeChat is
        // missing or too old.
        if (!weixin.isInstalled(context) && context != null) {
            QDToast.show(context, context.getString(R.string.weixing_not_exisits), 0);
        }
        if (!weixin.isVersionSupported(context) && context != null) {
            QDToast.show(context, context.getString(R.string.weixing_low_version), 0);
        }

        // Sent last, after the listeners are in place, so a result cannot arrive before a listener
        // is installed.
        weixin.sendLoginRequest(context, 1);
    }
    /**
     * Sends {"callbackId":id,"status":result} to the page. If a put fails, the error is logged and
     * the possibly incomplete object is still sent.
     */
    private void reportShareResult(int result, int callbackId) {
        Logger.d(logTag, "QDAppApiPlugin start to handle share result");

        JSONObject objToJs = new JSONObject();
        try {
            objToJs.put("callbackId", callbackId);
            objToJs.put("status", result);
            Logger.d(logTag, "Share result : " + result);
        } catch (JSONException e) {
            Logger.exception(e);
        }
        callJs("", buildResult(objToJs));
    }

    /**
     * 获取性别
     *
     * @return
     */
    public int getSexCode() {
        // Reads the site type id, default "0", and adds one. Example: "0" gives 1 and "1" gives 2.
        // A non-numeric setting throws NumberFormatException to the caller.
        int gender = Integer.parseInt(QDConfig
                .getInstance().GetSetting("SettingSiteTypeId", "0"));

        gender = gender + 1;
        Logger.d(logTag + ": sex = " + gender);
        return gender;
    }

    /**
     * 获取阅读时长
     * <p/>
     * day 格式如 2017-10-20，为空时取当天
     *
     * @return 阅读时间
     */
    public long getReadingDuration(String day, boolean isTotal) {
        // Holds the date's digits as an int, for example "2017-10-20" becomes 20171020, which fits
        // easily in an int.
        int yyyymm;
        if (TextUtils.isEmpty(day)) {
            // With no date given, today's formatted date is used with its dashes removed.
            yyyymm = Integer.valueOf(DateUtils.formatDate(System.currentTimeMillis())
                    .replace("-", ""));
        } else {
            // A date that is not numeric once the dashes are removed throws NumberFormatException
            // to the caller.
            yyyymm = Integer.valueOf(day.replace("-", ""));
        }
        // The same day is passed as both ends of the range, and the DAO receives the inverse of
        // isTotal as its last argument.
        long totalTime = ReadDurationDao.getReadTimeTotal(QDUserManager.getInstance().getUserId(),
                yyyymm, yyyymm, !isTotal);
        Logger.d(logTag + ": totalTime = " + totalTime);
        // Integer division drops the remainder; for example, a total of 95500 becomes 95.
        return totalTime / 1000;
    }

    /**
     * Replies with {"latestVersion":flag,"callbackId":id}. The isLatestVersion listener passes
     * true only from onNoUpdate.
     */
    private void sendLatestVersion(boolean hasUpdate, int callbackId) {
        JSONObject objToJs;
        try {
            objToJs = new JSONObject();
            objToJs.put("latestVersion", hasUpdate);
            objToJs.put("callbackId", callbackId);
            callJs("", buildResult(objToJs));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Hands data to the page's callback, tagged with the id of the request it answers.
     */
    private void sendCallbackToWeb(String callback, JSONObject data, int callbackId) throws JSONException {
        // Replaces any callbackId already in data, including the string form put by the WeChat
        // listeners.
        data.put("callbackId", callbackId);
        callJs(callback, buildResult(data));
    }

    /**
     * Implemented by the share branch's anonymous listeners and handed to the host activity, which
     * calls it with the share result for reportShareResult.
     */
    public interface ShareCallback {
        void onShareResult(int result);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for every message lets Handler go on to its own handleMessage; the
        // UiHandler instances built in the update branches pass their messages here.
        return false;
    }

}
