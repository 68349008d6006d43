/*
 * Builds and hands out the app's request URLs from one static map of key to string. init picks
 * environment hosts from the test flag and an A/B switch, clears urlCache and refills it with
 * several hundred entries, many of them java.util.Formatter templates with slots such as %1$s or
 * %2$d. loadCloudUrls may then replace or add entries from cloud config, so it has to follow init,
 * which clears the map. getUrl is the single read path: it runs init lazily on an empty map and
 * turns a missing key into "". Most getters return an entry as is, fill its slots with
 * String.format, or append a path and query to the QdBaseUrl entry.
 */
package com.jaltelio.QDReader.component.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 存放网络请求URL，初始化时按环境生成并缓存
 */
public class Urls
{
    /**
     * Written only by init. getCurrentBaseUrl and getCmfuTrackerUrl read it on every call, so
     * until init has run they take the false (production) branch.
     */
    private static boolean useTestEnv;  // 是否使用测试环境

    public static String defaultBaseUrl = "";

    /**
     * init reads these test-environment prefixes only when useTestEnv is true, and it copies them
     * into the cached strings. They are public and mutable, so a new value takes effect only if it
     * is assigned before init runs.
     */
    public static String h5BaseUrl = "https://test-api.example/";
    /**
     * acsBaseUrl and wowPayBaseUrl start empty. Unless they are assigned before init, the
     * test-environment entries built from them (the ACSServiceUrl entry, the URLs prefixed with
     * ACSServiceUrl, and the charge URL prefixed with getWowPayBaseUrl) hold only their relative
     * paths.
     */
    public static String acsBaseUrl = "";
    public static String wowPayBaseUrl = "";
    public static String accountBaseUrl = "https://account.example/"; //账号相关URL的根URL
    public static String webBaseUrl = "https://m-web.example/";
    public static String apiTestBaseUrl = "http://test-api.example/"; //测试环境的基础URL
    /**
     * Production API hosts. AbTestSetting.useAlternativeBaseUrl() chooses perfectBaseUrl over
     * druidBaseUrl, both in init and in getCurrentBaseUrl.
     */
    public static String druidBaseUrl = "https://api.example/";
    public static String perfectBaseUrl = "https://api-next.example/";

    public static String rootPath = "/";
    public static String h5GameDebugUrl = "https://game-dev.example/";

    /**
     * HashMap rounds the capacity of 600 up to a 1024-bucket table, which holds 768 entries at the
     * default 0.75 load factor before it resizes. That is more than the number of put calls in
     * init. The keys are the literal names used in those puts, and getUrl is the only method that
     * reads them. A later put with the same key replaces the earlier value.
     */
    private static HashMap<String, String> urlCache = new HashMap<>(600);

    /**
     * -1 means "not measured yet". The first cover request stores ScreenUtil.getScreenWidth(),
     * and every later request reuses that value, so a later change in screen width is not picked
     * up here.
     */
    private static int cachedScreenWidth = -1;

    // 用云配置下发的URL覆盖缓存
    public static void loadCloudUrls() {
        // Call this only after init. init begins with urlCache.clear(), which wipes these
        // overrides. If this runs first on an empty map, getUrl then finds the map non-empty and
        // never calls init, so only the cloud keys would exist. A null netUrls leaves the cache as
        // it is.
        JSONObject netUrls = CloudConfig.getInstance().getNetUrls();
        if (netUrls != null) {
            try {
                Iterator<String> iterator = netUrls.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key != null) {
                        // A cloud key replaces the built-in entry of the same name, or adds a new
                        // key. Values that are not strings are stored in their string form. An
                        // empty value makes getUrl return "" for that key, exactly as for a key
                        // that is absent.
                        urlCache.put(key, netUrls.optString(key, ""));
                    }
                }
            } catch (Exception e) {
                // Entries copied before the exception stay in the map; the rest of the cloud keys
                // are skipped.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Rebuilds the whole cache for one environment in this order: store the flag, clear the map,
     * compute the prefixes, then put each entry. A second call, for example to switch environment,
     * discards any cloud overrides, so loadCloudUrls has to be called again afterwards.
     */
    public static void init(boolean useTestEnv1)
    {
        Logger.d("ywurl: init");
        // Start time for the elapsed-milliseconds debug line logged after the try block.
        long start = System.currentTimeMillis();

        try
        {

            useTestEnv = useTestEnv1;
            // Clearing first means a re-init drops all cloud overrides and any keys put by earlier
            // calls.
            urlCache.clear();

            // Each prefix is picked once here, so every entry below that uses a prefix shares the
            // same environment. For example, with useTestEnv false, accountUrl is the fixed
            // production account host, and all the login and registration entries below start with
            // it.
            String ACSServiceUrl = useTestEnv ? acsBaseUrl : "http://acs.example/";
            String getWebBaseMobileUrl = useTestEnv ? webBaseUrl : "https://m-web.example/";
            String getWowPayBaseUrl = useTestEnv ? wowPayBaseUrl : "/";
            String h5Url = useTestEnv ? h5BaseUrl : "https://h5.example/";
            String accountUrl = useTestEnv ? accountBaseUrl : "https://account.example/";
            // In production the A/B switch picks the API host. That choice is fixed into every
            // apiBaseUrl entry until the next init, whereas getCurrentBaseUrl asks the switch
            // again on each call.
            String apiBaseUrl = useTestEnv ? apiTestBaseUrl :
                    (AbTestSetting.useAlternativeBaseUrl() ? perfectBaseUrl : druidBaseUrl);

            // The bare API prefix is stored under its own key. The StringBuilder getters further
            // down (comics, book detail, squares, roles) append their paths to it, so a cloud
            // override of QdBaseUrl moves all of them at once.
            urlCache.put("QdBaseUrl", apiBaseUrl);
            // Stored as an empty string. getUrl returns "" for it exactly as it would for a key
            // that was never put.
            urlCache.put("ComicUrl", "");

            //region 登录相关
            //注册，短信验证码URL
            urlCache.put("RegistSmsVerifyUrl", accountUrl + "Register/sendPhoneCheckCodeNew.ashx");
            //获取登录短信国家码
            urlCache.put("SmsCountryListUrl", accountUrl + "Authen/ObtainCountryCode.ashx");
            //验证图片码登录URL
            urlCache.put("ImgLoginUrl", accountUrl + "Authen/checkCodeLogin.ashx");
            //pwd登录url
            urlCache.put("PWDLoginUrl", accountUrl + "Authen/staticLogin.ashx");
            //动态令牌登录
            urlCache.put("EkeyEcardLoginUrl", accountUrl + "Authen/dynamicLogin.ashx");
            //审核验证码URL
            urlCache.put("RegistNeedVerifyUrl", accountUrl + "Register/getValidateCode.ashx");
            //登录短信验证码URL
            urlCache.put("SmsVerifyUrl", accountUrl + "Authen/sendPhoneCheckCodeNew.ashx");
            //短信验证码登录URL
            urlCache.put("SmsLoginUrl", accountUrl + "Authen/phoneCheckCodeLogin.ashx");
            //自动登入URL
            urlCache.put("AutoLoginUrl", accountUrl + "Authen/autoLogin.ashx");
            //注册请求URL
            urlCache.put("RegistUrl", accountUrl + "Register/register.ashx");
            //安全中心
            urlCache.put("GetSafeCenterUrl", getWebBaseMobileUrl + "profile/safecenter.aspx");
            // Absolute URLs written out in full, like this one, ignore useTestEnv and are the same
            // in both environments.
            urlCache.put("RegisterAndChargeProtocol", "http://login.example/agreement.html");
            // 帮助中心
            urlCache.put("HelpCentetUrl", h5Url + "statics/help/app/index.htm");
            urlCache.put("HelpFSZUrl", h5Url + "statics/help/app/help_fsz.htm#a1");
            urlCache.put("AutoBuyHelpUrl", h5Url + "statics/help/app/help_dg4.htm");
            //忘记密码链接
            urlCache.put("ForgetPassWordUrl", getWebBaseMobileUrl + "wx/find.aspx");
            // 获取短地址
            urlCache.put("GetShortUrl", getWebBaseMobileUrl + "other/shorturl.aspx?url=%1$s");
            //endregion

            urlCache.put("GetTuCaoUrl", apiBaseUrl + "Atom.axd/Api/User/YunTuCaoLogin");
            urlCache.put("HongBaoSquareUrl", getWebBaseMobileUrl + "hongbao/square.aspx");
            urlCache.put("HongbaoAppSend", getWebBaseMobileUrl + "hongbao/appsent.aspx");
            urlCache.put("HongbaoAppReceived", getWebBaseMobileUrl + "hongbao/appreceived.aspx");
            urlCache.put("BookListTipHelp", h5Url + "statics/help/app/help_booklist.htm");
            urlCache.put("receiveInviteCodeUrl", apiBaseUrl + "argus/api/v1/client/receiveinvitecode");
            urlCache.put("sharecreateinvitecode", apiBaseUrl + "argus/api/v1/client/createinvitecode");

            //region 书城接口
            urlCache.put("getBookStoreSpecialTopicListUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetTopicList?pageSize=%1$d&pageIndex=%2$d&sId=%3$d");
            // %d slots need an integral argument (int, long and the like). String.format throws
            // IllegalFormatConversionException for a String there. %s slots accept any object
            // through its string form, which is why some getters convert numbers with
            // String.valueOf before filling %s templates.
            urlCache.put("getBookStoreSanJiangListUrl", apiBaseUrl + "Atom.axd/Api/Recommend/GetSanJiangRecommend?groupID=%1$d&pageIndex=%2$d");
            urlCache.put("getBooKListRankListUrl", apiBaseUrl + "Atom.axd/Api/BookListRank/GetRankList");
            //排行榜详情
            urlCache.put("getRankListDetailRankListUrl", apiBaseUrl + "Atom.axd/Api/BookListRank/GetRankListDetail?id=%1$d");
            urlCache.put("getLabelAndBookListCount", apiBaseUrl + "Atom.axd/Api/BookListLabel/GetLabelAndBookListCount?categoryId=%1$d");
            //endregion

            urlCache.put("InteractionDataUrl", apiBaseUrl + "argus/api/v1/interaction/getfront?bookId=%1$s");
            //获取粉丝榜
            urlCache.put("GetBookFansFames", apiBaseUrl + "Atom.axd/Api/BookStore/GetBookFansFames?bookId=%1$s");
            urlCache.put("GetUserBookFansValue", apiBaseUrl + "argus/api/v1/bookdetail/getuserbookfansvalue?userId=%1$s&bookId=%2$s");

            urlCache.put("UrlR1", apiBaseUrl + "Atom.axd/Api/Client/R1");
            urlCache.put("UrlR2", apiBaseUrl + "Atom.axd/Api/Client/R2");
            //Crash上传URL
            urlCache.put("UploadCrashUrl", apiBaseUrl + "Atom.axd/Api/Client/R6");
            //设置信息上传URL
            urlCache.put("UploadSettingUrl", apiBaseUrl + "Atom.axd/Api/Client/R7");

            urlCache.put("BookStoreAddReviewUrl", apiBaseUrl + "Atom.axd/Api/Review/Add");
            // A bare %s takes the arguments in order, so this template is filled by the single
            // argument passed after it.
            urlCache.put("BookStoreGetRecommendDetailUrl", apiBaseUrl + "Atom.axd/Api/Recommend/GetRecommendDetail?GroupId=%s");
            //获取分享出去的URL
            urlCache.put("getShareLink", h5Url + "Atom.axd/Web/BookShared/GetShared?t=%1$s&bid=%2$s&tt=%3$s&tc=%4$s&uid=%5$s&nc=%6$s&nd=%7$s");

            urlCache.put("ModifyNickNameUrl", apiBaseUrl + "Atom.axd/Api/User/ModifyNickName");
            urlCache.put("SetIntroduction", apiBaseUrl + "Atom.axd/Api/User/SetIntroduction");
            //打赏列表
            urlCache.put("InteractionDaShangData", apiBaseUrl + "Atom.axd/Api/InterAction/GetDonate");
            //评论回复
            urlCache.put("InteractionReplyComment", apiBaseUrl + "Atom.axd/Api/Review/AddReply");
            urlCache.put("InteractionMonthTicketData", apiBaseUrl + "Atom.axd/Api/InterAction/GetMonthTicket");
            urlCache.put("UpdateBookMarkUrl", apiBaseUrl + "Atom.axd/Api/BookMark/GetBookMarkList");
            urlCache.put("GetTopListUrl", apiBaseUrl + "Atom.axd/Api/BookMark/GetTopList");
            //添加书签
            urlCache.put("AddBookMarkUrl", apiBaseUrl + "Atom.axd/Api/BookMark/Add");
            urlCache.put("GetHeadImageUrl", apiBaseUrl + "Atom.axd/Api/User/GetHeadImage");
            //修改头像
            urlCache.put("SetHeadImageUrl", apiBaseUrl + "Atom.axd/Api/User/SetHeadImage");
            urlCache.put("GetNonAnony", apiBaseUrl + "Atom.axd/Api/Book/GetNonAnony");
            urlCache.put("LastpageShuHuangTwoUrl", apiBaseUrl + "Atom.axd/Api/Book/GetNonAnony2?type=%1$s&bookId=%2$s");
            // get last page info
            urlCache.put("BookLastpageUrl", apiBaseUrl + "argus/api/v1/bookLastPage/get?bookId=%s");
            //更新消息
            urlCache.put("UpdateNoticeUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/Get");
            //评论投票
            urlCache.put("InteractionCommentVote", apiBaseUrl + "Atom.axd/Api/Review/Digg");
            urlCache.put("InteractionTuijianTicketData", apiBaseUrl + "Atom.axd/Api/InterAction/GetRecomTicket");
            urlCache.put("InteractionVotePinkTicket", apiBaseUrl + "Atom.axd/Api/InterAction/VotePinkTicket");
            //书城推荐
            urlCache.put("BookStoreRecommend", apiBaseUrl + "Atom.axd/Api/BookStore/GetStackData?showmtm=%1$s&sId=%2$s");
            //添加更新消息
            urlCache.put("addUpdateNoticeUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/Add");
            urlCache.put("BookStoreLimitFree", apiBaseUrl + "Atom.axd/Api/Mtm/GetList");
            // 限免详情信息
            urlCache.put("FreeLimitInfor", apiBaseUrl + "Atom.axd/Api/Mtm/GetInfo?activityId=%s");
            //用于验证自己登录的有效性
            urlCache.put("SelfLoginValidataUrl", apiBaseUrl + "Atom.axd/Api/User/LoginValidate");
            urlCache.put("UserCenterUrl", apiBaseUrl + "argus/api/v1/user/getaccountpage");
            //章节目录URL
            urlCache.put("ChapterListUrl", apiBaseUrl + "Atom.axd/Api/Book/GetChapterList?BookId=%1$s&timeStamp=%2$s&requestSource=%3$s&md5Signature=%4$s");
            urlCache.put("GetUnitChapter", apiBaseUrl + "Atom.axd/Api/BookUnit/GetChapterList");
            urlCache.put("AddRewards", apiBaseUrl + "Atom.axd/Api/Billing/GetComplimentaryChapter");
            // Entries built on ACSServiceUrl use the ACS host rather than apiBaseUrl. In the test
            // environment, with acsBaseUrl left empty, they hold only the path.
            urlCache.put("getFreeReadDayPloy", ACSServiceUrl + "Atom.axd/Api/Ploy/FreeReadDayPloy20160108");
            // 分卷列表
            urlCache.put("BookUnitList", apiBaseUrl + "Atom.axd/Api/BookUnit/GetList");
            //推荐票
            urlCache.put("InteractionVoteTuijianTicket", apiBaseUrl + "Atom.axd/Api/InterAction/VoteRecomTicket");
            //章节内容获取URL
            urlCache.put("VipChapterContentUrl", apiBaseUrl + "Atom.axd/Api/Book/GetVipContent");
            //获取评论详情列表
            urlCache.put("InteractionCommentDetail", apiBaseUrl + "argus/api/v1/reviewreply/get?id=%1$d&type=%2$d&reviewId=%3$d&pg=%4$d&pz=%5$d");
            //排行榜列表
            urlCache.put("BookStoreRankingList", apiBaseUrl + "Atom.axd/Api/Tops/GetTopGroupList?siteId=%1$s");
            //Apk检查更新
            urlCache.put("APKUpdateUrl", apiBaseUrl + "Atom.axd/Api/Client/AndroidUpdate");
            //发表评论
            urlCache.put("InteractionSendComment", apiBaseUrl + "Atom.axd/Api/Review/Add");
            urlCache.put("GetActivityListUrl", apiBaseUrl + "Atom.axd/Api/Billing/GetActivityList");
            //月票
            urlCache.put("InteractionVoteMonthTicket", apiBaseUrl + "Atom.axd/Api/InterAction/VoteMonthTicket");
            //章节内容获取URL
            urlCache.put("ChapterContentUrl", apiBaseUrl + "Atom.axd/Api/Book/GetContent?BookId=%1$s&ChapterId=%2$s");
            //评论列表
            urlCache.put("BookCommentListUrl", apiBaseUrl + "argus/api/v1/bookReview/get");
            //更新消息删除
            urlCache.put("delUpdateNoticeUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/Del");

            //region 书架相关
            urlCache.put("SyncBookShelfUrl", apiBaseUrl + "argus/api/v1/bookshelf/refresh");
            urlCache.put("RefreshBaseInfoUrl", apiBaseUrl + "argus/api/v1/bookshelf/refreshbaseinfo");
            urlCache.put("RefreshUpdateInfoUrl", apiBaseUrl + "argus/api/v1/bookshelf/refreshUpdateinfo");
            urlCache.put("RepairBookInfoUrl", apiBaseUrl + "argus/api/v1/bookshelf/repairBookInfo");
            //endregion

            //用户推荐票查询URL
            urlCache.put("GetUserRecommendTicketUrl", h5Url + "statics/profile/rcm.html");
            //用户月票查询URL
            urlCache.put("GetUserMonthTicketUrl", h5Url + "statics/profile/month.html");
            // Caches the chosen ACS prefix itself. In the test environment with acsBaseUrl unset,
            // the stored value is "", and getUrl returns "" for this key.
            urlCache.put("ACSServiceUrl", "" + ACSServiceUrl);
            //自动购买URL
            urlCache.put("AutoBuyUrl", apiBaseUrl + "Atom.axd/Api/AutoBuy/GetList");
            urlCache.put("UpDateListUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/GetList");
            urlCache.put("DelBookMarkUrl", apiBaseUrl + "Atom.axd/Api/BookMark/Del");
            urlCache.put("InteractionCommentsHeaderUrl", apiBaseUrl + "Atom.axd/Api/InterAction/GetReview");
            // 加经验
            urlCache.put("AddExp", apiBaseUrl + "Atom.axd/Web/Ploy/AddExp?munites=%1$s");
            // 封面地址
            urlCache.put("CoverImageUrl", apiBaseUrl + "Atom.axd/Api/Book/GetCover?bookId=%1$d");
            // Cover templates take an id and a width. The HD and comic ones are filled by
            // getHdCoverImageUrl, getShareCoverImageUrl and getComicCoverImageUrl.
            // NotQdCoverImageUrl has three unindexed %d slots, which getNotQdCoverImageUrl fills
            // in order.
            urlCache.put("HDCoverImageUrl", "https://pic.example/" + "qdbimg/349573/%1$d/%2$d");
            urlCache.put("ComicCoverImageUrl", "https://pic.example/" + "qdbimg/349573/m_%1$d/%2$d");
            urlCache.put("NotQdCoverImageUrl", "http://cover.example/cover/%d/%d/b_%d.jpg");
            urlCache.put("BuyBookUnit", apiBaseUrl + "Atom.axd/Api/BookUnit/Buy");
            urlCache.put("BookStoreCompleted", apiBaseUrl + "Atom.axd/Api/BookStore/GetFinishData?sId=%1$s");
            urlCache.put("UserScoreLevelUrl", h5Url + "Atom.axd/Web/UserCenter/AccountsScore");
            //等级URL
            urlCache.put("UserLevelUrl", h5Url + "Atom.axd/Web/UserCenter/AccountsLevel");
            // 书籍详情
            urlCache.put("BookInfoUrl", apiBaseUrl + "Atom.axd/Api/Book/Get?BookId=%1$s&preview=1");
            urlCache.put("BookStoreCategory", apiBaseUrl + "Atom.axd/Api/BookStore/GetChannelList?sId=%1$s");
            urlCache.put("categoryInfor", apiBaseUrl + "Atom.axd/Api/BookStore/GetChannel?cId=%1$s&tId=%2$s&pageIndex=%3$s");
            //打赏
            urlCache.put("InteractionVoteDaShang", apiBaseUrl + "Atom.axd/Api/InterAction/AddDonate");
            // 云配置
            urlCache.put("CloudConfig", apiBaseUrl + "argus/api/v1/client/getconf");
            urlCache.put("GetBookDetailUrl", apiBaseUrl + "Atom.axd/Api/Book/Get?bookId=%1$s&preview=%2$s&isOutBook=%3$d");
            urlCache.put("GetBookRecommendationUrl", apiBaseUrl + "Atom.axd/Api/Book/GetBookRecommendWord");
            urlCache.put("GetBookCommonHonorsUrl", apiBaseUrl + "Atom.axd/Api/Book/GetBookHonors");
            urlCache.put("GetBookHonorCountUrl", apiBaseUrl + "Atom.axd/Api/Book/GetBookHonorCount");
            //用户任务列表获得
            urlCache.put("GetUserTaskListlUrl", apiBaseUrl + "Atom.axd/Api/ClientTask/GetList");
            //用户任务详情
            urlCache.put("GetUserTaskDetailUrl", h5Url + "Atom.axd/Web/UserCenter/GetTaskDetail?mid=%1$s&id=%2$s");
            urlCache.put("GetUserTaskSystemQuery", apiBaseUrl + "Atom.axd/Api/TaskSys/GetCurrentTaskInfo");
            urlCache.put("GetUserTaskAward", apiBaseUrl + "Atom.axd/Api/TaskSys/GetReward");
            //粉丝榜
            urlCache.put("GetFansListUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetBookFansList?pageIndex=%1$s&bookId=%2$s&pageSize=%3$s");
            urlCache.put("GetRelatedBooksUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetRelatedBooks?bookId=%1$s");
            urlCache.put("GetAuthorBooksUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetAuthorBooks?bookId=%1$s");
            urlCache.put("GetRecommendDetailUrl", apiBaseUrl + "Atom.axd/Api/Recommend/GetRecommendDetail?groupId=%1$s&channelId=%2$s");
            urlCache.put("GetBookDetailQRImgUrl", ACSServiceUrl + "Atom.axd/Api/Book/GetBookDetailQRImg?bookId=%1$s");
            urlCache.put("EditBookInfoUrl", apiBaseUrl + "argus/api/v1/interaction/getbookshelfquickinfo?bookId=%1$s&gender=%2$s");
            // 获取折扣
            urlCache.put("GetBookDiscount", apiBaseUrl + "Atom.axd/Api/Book/GetBookDiscount");
            urlCache.put("ChapterCancelUrl", apiBaseUrl + "Atom.axd/Api/AutoBuy/Cancel");
            urlCache.put("ChapterSetUrl", apiBaseUrl + "Atom.axd/Api/AutoBuy/Set");
            urlCache.put("BadgeUrl", h5Url + "Atom.axd/web/userCenter/GetBadgeTypeList");
            urlCache.put("PreloadBookUrl", apiBaseUrl + "Atom.axd/Api/TaskBeginners/AddActivate");
            urlCache.put("GetChapterReviewUser", apiBaseUrl + "Atom.axd/Api/Review/GetChapterReviewUser?bookId=%1$s&chapterId=%2$s");

            //region 签到相关
            urlCache.put("GetUserCheckInUrl", h5Url + "Atom.axd/Web/CheckIn/UserCheckInV2");
            //签到接口
            urlCache.put("ExcuteUserCheckIn", apiBaseUrl + "Atom.axd/Api/CheckIn/AddV605");
            urlCache.put("GetUserCheckInStatus", apiBaseUrl + "Atom.axd/Api/CheckIn/GetUserDetailCheckInInfoV2");
            //余额
            urlCache.put("GetUserBalanceUrl", h5Url + "statics/profile/balance.html");
            urlCache.put("GetTaskRewardsUrl", apiBaseUrl + "Atom.axd/Api/TaskBeginners/AddRewards");
            //endregion

            urlCache.put("GetFreeListUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetFreeList?sId=%1$s");
            urlCache.put("GetBookStoreListUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetBookStoreList?sId=%1$s&rdm=%2$d");
            urlCache.put("GetFontDownLoadList", apiBaseUrl + "Atom.axd/Api/FontDownLoad/GetFontDownLoadList");
            urlCache.put("GetGratitude", h5Url + "Atom.axd/Web/Ploy/Gratitude");
            urlCache.put("GetWeeklyRecommend", apiBaseUrl + "Atom.axd/Api/Recommend/GetWeeklyRecommend?uid=%1$s&sId=%2$s");
            urlCache.put("GetLocalNotifyInfo", apiBaseUrl + "Atom.axd/Api/Client/GetLocalNotifyInfo?id=%1$s&extraString=%2$s");

            //region 充值相关
            urlCache.put("ChargeMainUrl", apiBaseUrl + "Atom.axd/Api/Recharge/GetList");
            urlCache.put("GetRechargeActivityUrl", apiBaseUrl + "argus/api/v1/freshman/getrechargeactivity");
            urlCache.put("GetRechargeActivitiesUrl", apiBaseUrl + "argus/api/v1/rechargeactivity/getbatch?pageTypes=%1$s");
            urlCache.put("RechargePriceListUrl", apiBaseUrl + "Atom.axd/Api/Recharge/AlipayList");
            urlCache.put("AlipayRechargeOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/Alipay");
            urlCache.put("AlipayRechargeOrderByHtmlUrl", apiBaseUrl + "Atom.axd/Api/Recharge/AlipayWap");
            urlCache.put("MobileMsgChargeChannelUrl", apiBaseUrl + "Atom.axd/Api/Recharge/GetMobilePayChannel");
            urlCache.put("MobileMsgChargeOrderChinaMobileUrl", apiBaseUrl + "Atom.axd/Api/Umpay/Trade?a=%1$s&goodsId=%2$s&mobileid=%3$s");
            urlCache.put("MobileMsgChargeOrderChinaMobileRDOUrl", ACSServiceUrl + "Atom.axd/Api/Recharge/RDOPay");
            // In production this prefix is "/", so the stored entry is a root-relative path. In
            // the test environment it starts with wowPayBaseUrl, which is empty by default.
            urlCache.put("MobileMsgChargeOrderChinaUnicomUrl", getWowPayBaseUrl + "WowPay/TradeToWowClient.ashx?imsi=%1$s&gid=%2$s&mid=%3$s");
            urlCache.put("MobileMsgChargeOrderWoPlusUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WoPlusPayTrade");
            urlCache.put("MobileMsgChargeResultWoPlusUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WoPlusValidateSMSCode");
            // Seven positional %s slots. No getter in this class fills them, so a caller reads the
            // template through getUrl and formats it itself.
            urlCache.put("WostoreUrl", "http://hpay.wostore.cn:8080/server/servicepayServer.do?content=%1$s&cpname=%2$s&cpid=%3$s&business=%4$s&fee=%5$s&paymessage=%6$s&appname=%7$s");
            urlCache.put("MobileMsgChargeOrderChinaTelecomUrl", apiBaseUrl + "Atom.axd/Api/Huajianpay/Trade");
            urlCache.put("PayPalChargeProductsUrl", apiBaseUrl + "Atom.axd/Api/Recharge/PaypalPayList");
            urlCache.put("PayPalChargeOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/PaypalCheckOut");
            urlCache.put("MobileCardChargeOrderGoodsUrl", apiBaseUrl + "Atom.axd/Api/Recharge/TradeToShenZ");
            urlCache.put("MobileCardChargeOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/TradeToShenZ");
            urlCache.put("GetWeChatGoodsListUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WeChatPayList");
            urlCache.put("GetWeChatOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WeChatPay");
            urlCache.put("GetTenPayGoodsListUrl", apiBaseUrl + "Atom.axd/Api/Recharge/TenpayPayList");
            urlCache.put("GetTenSDKPayOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/TenSDKPay");
            urlCache.put("GetTenPayWapOrderUrl", apiBaseUrl + "Atom.axd/Api/Recharge/TenWapPay");
            urlCache.put("GetWalletpayPayListUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WalletpayPayList");
            urlCache.put("GetWalletSDKPayUrl", apiBaseUrl + "Atom.axd/Api/Recharge/WalletSDKPay");
            //endregion

            urlCache.put("GetDiscoverListUrl", apiBaseUrl + "argus/api/v1/user/getdiscoverpage?sId=%1$s&pageIndex=%2$s&pageSize=%3$s");
            urlCache.put("BookDetailCategoryImageUrl", h5Url + "Content/images/categorybg/%1$s.jpg");

            //region 红包相关
            urlCache.put("GetHongBaoChatConf", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetHongBaoChatConf");
            urlCache.put("GetDiscussAreaAdminList", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetAdminList?bookId=%1$s");
            urlCache.put("SetDiscussAreaAdmin", apiBaseUrl + "Atom.axd/Api/HongbaoChat/SetAdmin");
            urlCache.put("GetDiscussAreaFansList", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetFansLevelList");
            urlCache.put("SetDiscussAreaFansLevel", apiBaseUrl + "Atom.axd/Api/HongBaoChat/SetLeastFansLevel");
            urlCache.put("HongBaoChatList", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetList?BookId=%1$s&Type=%2$s&PageIndex=%3$s&PageSize=%4$s&TimeSpan=%5$s");
            urlCache.put("HongBaoChatSendMessage", apiBaseUrl + "Atom.axd/Api/HongBaoChat/SendMessage");
            urlCache.put("GetHongBaoByID", apiBaseUrl + "Atom.axd/Api/HongBao/Get");
            urlCache.put("HongBaoResult", h5Url + "Atom.axd/Web/HongBao/HongBaoResult?fromType=%1$s&hongBaoId=%2$s&pieceId=%3$s&bookId=%4$s&moneyType=%5$s");
            urlCache.put("CheckSMSCodeUrl", apiBaseUrl + "Atom.axd/Api/RiskCheck/CheckSMSCode?risklogid=%1$d&code=%2$s");
            urlCache.put("SendSMSCodeUrl", apiBaseUrl + "Atom.axd/Api/RiskCheck/SendSMSCode?risklogid=%1$d");
            urlCache.put("SendHongBaoUrl", apiBaseUrl + "Atom.axd/Api/HongBao/AddHongBao");
            urlCache.put("GetHongBaoUUIDUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetHongBaoUUID");
            urlCache.put("GetHongBaoReportUrl", apiBaseUrl + "Atom.axd/Api/HongBaoChat/ReportChatInfo");
            urlCache.put("GetDiscussAreaUserPowerTypeUrl", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetUserRole?bookId=%1$s&userId=%2$s");
            urlCache.put("GetReportReasonUrl", apiBaseUrl + "Atom.axd/Api/HongBaoChat/GetReportReson");
            urlCache.put("GetHongBaoConfInfoUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetHongBaoConfInfo");
            urlCache.put("CheckIsHaveHongBao", apiBaseUrl + "Atom.axd/Api/HongBao/CheckIsHaveHongBao");
            urlCache.put("UseHongBao", apiBaseUrl + "Atom.axd/Api/HongBao/UseHongBao");
            urlCache.put("AddDonateUseHongBao", apiBaseUrl + "Atom.axd/Api/HongBao/AddDonateUseHongBao");
            urlCache.put("HongBaoDetail", h5Url + "Atom.axd/Web/HongBao/HongBaoDetail?hongBaoId=%1$s&pieceId=%2$s&bookId=%3$s");
            //endregion

            urlCache.put("GetBookAd", apiBaseUrl + "Atom.axd/Api/Book/GetBookAd?adpos=%1$s&bookid=%2$d");
            urlCache.put("GetGlobalAd", apiBaseUrl + "Atom.axd/Api/Client/GetGlobalAd");
            urlCache.put("GetRecommendRedpacketList", apiBaseUrl + "argus/api/v1/ontimeredpacket/getrecredpacketlist?pageIndex=%1$s&pageSize=%2$s");

            //region 章评相关
            urlCache.put("GetChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetChapterReview");
            urlCache.put("GetEssenceReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetEssenceReview");
            urlCache.put("AddChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/AddChapterReview");
            urlCache.put("InteractChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/Interact");
            urlCache.put("DeleteChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/DeleteReview");
            urlCache.put("ReportChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/ReportReview");
            urlCache.put("ChapterReviewReportReasonUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetReportReson");
            urlCache.put("ForbiddenChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/ForbiddenUserSpeaking");
            urlCache.put("ChapterReviewForbiddenReasonUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetReportReson");
            urlCache.put("ChapterReviewWebUrl", h5Url + "Atom.axd/Web/ChapterReviewWeb/Share?reviewId=%1$s");
            //endregion

            urlCache.put("GetAuthorInfo", apiBaseUrl + "Atom.axd/Api/User/GetAuthorInfo");
            urlCache.put("StatisticsDailyReading", apiBaseUrl + "Atom.axd/Api/Statistics/DailyReading");
            urlCache.put("FanFestival", apiBaseUrl + "Atom.axd/Api/Book/GetBookAd?adpos=%1$s&bookid=%2$d");
            urlCache.put("ShareSuccessAddStatusUrl", apiBaseUrl + "Atom.axd/Api/BookShared/AddStatus");
            // External access-token endpoint with app id, secret and authorization code slots.
            // getWeixinLoginAccessTokenUrl fills them without encoding.
            urlCache.put("WeixinLoginAccessToken", "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code");
            urlCache.put("WeixinLogin", accountUrl + "Login/WeiXin/loginc.ashx");
            urlCache.put("QQLoginUrl", accountUrl + "Login/Tencent/LoginC.ashx");
            urlCache.put("CePingTuanUrl", h5Url + "Atom.axd/Web/Ploy/TestGroup/Feedback");
            // In this template %1s is a width of 1, not an argument index. The first argument
            // fills it, and a width of 1 never pads a non-empty value.
            urlCache.put("UserExperenceValue", h5Url + "Atom.axd/Web/PloyAjax/TestGroup/AddExp?activityId=%1s");

            //region 反馈相关
            urlCache.put("SubmitFeedBackHistoryUrl", getWebBaseMobileUrl + "ajax/mobileapi.ashx?ajaxmethod=%1$s&mid=%2$s&pg=%3$s&pz=%4$s");
            urlCache.put("SubmitFeedBackFormUrl", getWebBaseMobileUrl + "ajax/mobileapi.ashx?ajaxmethod=%1$s&rid=%2$s");
            urlCache.put("SubmitFeedBackUrl", getWebBaseMobileUrl + "ajax/mobileapi.ashx?ajaxmethod=%s");
            urlCache.put("userFeadbackBugUrl", getWebBaseMobileUrl + "ajax/mobileapi.ashx?ajaxmethod=addapppost");
            urlCache.put("FeadbackIconUrl", getWebBaseMobileUrl + "ajax/mobileapi.ashx?ajaxmethod=uploadphoto");
            //endregion

            //region H5游戏
            urlCache.put("GetH5GameUrl", "https://game.example/");
            urlCache.put("GetH5GameUrlDebug", "https://game-dev.example/");
            urlCache.put("Gametasklist", "https://game.example/" + "api/task/tasklist.php?page=%1$d&limit=%2$d&ver=%3$d");
            urlCache.put("Gametaskdetail", "https://game.example/" + "api/task/taskdetail.php?ibagid=%1$d");
            urlCache.put("Gamedotask", "https://game.example/" + "api/task/dotask.php?ibagid=%1$d&itype=%2$d&itaskid=%3$s");
            //endregion

            //region 搜索相关
            //联想
            urlCache.put("SearchAssociateUrl", apiBaseUrl + "argus/api/v1/booksearch/autocomplete");
            //搜索结果
            urlCache.put("SearchResultUrl", apiBaseUrl + "argus/api/v1/booksearch/searchbooks");
            //热门
            urlCache.put("SearchHotWordsUrl", apiBaseUrl + "argus/api/v1/booksearch/hotWords");
            urlCache.put("SearchHotKeyRankUrl", apiBaseUrl + "argus/api/v1/booksearch/getbooksearchconf");
            // Here %1$s is a whole query fragment built by the caller. The string is inserted as
            // given, without encoding.
            urlCache.put("BookStoreSearchWithCategoryUrl", apiBaseUrl + "Atom.axd/Api/Search/GetBookStoreWithCategory?%1$s");
            urlCache.put("BookStoreSearchWithBookListUrl", apiBaseUrl + "Atom.axd/Api/Search/GetBookStoreWithBookList?%1$s&firstEntry=%2$d");
            //endregion

            urlCache.put("LastpageShuHuangThreeUrl", apiBaseUrl + "Atom.axd/Api/Book/GetAnony?type=%1$s&bookId=%2$s");

            //region 推荐相关
            urlCache.put("BookShelfDailyReadingUrl", apiBaseUrl + "Atom.axd/Api/Recommend/GetDailyReading?uid=%1$s");
            urlCache.put("DailyReadingUrl", apiBaseUrl + "argus/api/v1/dailyrecommend/getdailyrecommend?uid=%1$s&sex=%2$s");
            // 推荐反馈
            urlCache.put("DailyrecommendDislikeUrl", apiBaseUrl + "argus/api/v1/dailyrecommend/dislike");
            //智能推荐
            urlCache.put("GetIntellRecommendUrl", apiBaseUrl + "Atom.axd/Api/Recommend/GetIntellRecommend");
            //书单-立即收藏
            urlCache.put("RecomToCollect", apiBaseUrl + "Atom.axd/Api/BookList/Collect");
            //书单-删除评论
            urlCache.put("RecomDeleteComment", apiBaseUrl + "Atom.axd/Api/BookListComment/Delete");
            //书单-我创建的书单列表
            urlCache.put("RecomMineCreatedBookList", apiBaseUrl + "Atom.axd/Api/BookList/GetMyCreateBookList");
            //书单-书单评论
            urlCache.put("RecomBookLisComments", apiBaseUrl + "Atom.axd/Api/BookListComment/GetList?bookListId=%1$d&page=%2$d&size=%3$d&lookType=%4$d");
            //书单-发表评论
            urlCache.put("RecomPostComment", apiBaseUrl + "Atom.axd/Api/BookListComment/Add");
            //书单-我收藏的
            urlCache.put("RecomCollect", apiBaseUrl + "Atom.axd/Api/BookList/GetMyCollectBookList?page=%1$d&size=%2$d");
            // Both keys hold the same template. The caller picks one by key, and the result is
            // identical.
            urlCache.put("RecomBookList", apiBaseUrl + "Atom.axd/Api/BookList/GetNewList?size=%1$d&page=%2$d");
            urlCache.put("RecomBookListNo", apiBaseUrl + "Atom.axd/Api/BookList/GetNewList?size=%1$d&page=%2$d");
            //书单-发现
            urlCache.put("RecomFind", apiBaseUrl + "Atom.axd/Api/BookList/GetDiscover");
            urlCache.put("RecomFindNo", apiBaseUrl + "Atom.axd/Api/BookList/GetDiscoverAnony");
            urlCache.put("ShowBookList", apiBaseUrl + "Atom.axd/Api/BookList/GetMyCreateBookListInBookDetail?id=%1$d");
            urlCache.put("RecomBookListEditConfigUrl", apiBaseUrl + "argus/api/v1/booklist/getConfig");
            //书单-创建书单
            urlCache.put("CreateRecomBookListUrl", apiBaseUrl + "argus/api/v1/booklist/addBookList");
            //书单-添加一本书
            urlCache.put("AddBookToRecomListUrl", apiBaseUrl + "Atom.axd/Api/BookList/AddBook");
            //书单-更新基本信息
            urlCache.put("UpdateRecomBookListBasicInfoUrl", apiBaseUrl + "argus/api/v1/booklist/updateBookList");
            //书单-更新列表中书籍信息
            urlCache.put("UpdateBookInfoInRecomListUrl", apiBaseUrl + "Atom.axd/Api/BookList/EditRecom");
            urlCache.put("RecomBookListDetailUrl", apiBaseUrl + "argus/api/v1/booklist/getBookListDetail?bookListId=%1$d&size=%2$d&page=%3$d");
            urlCache.put("RecomBookListDetailFilterUrl", apiBaseUrl + "argus/api/v1/booklist/filterBooks");
            urlCache.put("CollectRecomBookListUrl", apiBaseUrl + "Atom.axd/Api/BookList/Collect");
            //喜欢
            urlCache.put("FavorBookInListUrl", apiBaseUrl + "Atom.axd/Api/BookList/LikeBook");
            //不喜欢
            urlCache.put("DisLikeBookInListUrl", apiBaseUrl + "Atom.axd/Api/BookList/DislikeBook");
            //举报原因列表
            urlCache.put("RecomBookListReportReasonUrl", apiBaseUrl + "Atom.axd/Api/BookList/GetReason?id=%1$d");
            //提交举报
            urlCache.put("RecomBookListReportUrl", apiBaseUrl + "Atom.axd/Api/BookList/ReportReason");
            urlCache.put("RecomBookListReportCommnets", apiBaseUrl + "Atom.axd/Api/BookListComment/ReportReason");
            //删掉书单
            urlCache.put("RecomBookListDeleteUrl", apiBaseUrl + "Atom.axd/Api/BookList/Del");
            //删掉书单中书籍
            urlCache.put("RecomBookListDeleteBookUrl", apiBaseUrl + "Atom.axd/Api/BookList/DelBook");
            urlCache.put("RecomBookCreatorDetailUrl", apiBaseUrl + "Atom.axd/Api/BookList/GetHongBao?id=%1$d");
            //书单基本信息
            urlCache.put("RecomBookListBasicInfoUrl", apiBaseUrl + "argus/api/v1/booklist/getBookListInfo?bookListId=%1$d");
            urlCache.put("RecomBookListSubItemWordUrl", apiBaseUrl + "Atom.axd/Api/BookList/GetBookInfo?id=%1$d&bookid=%2$d");
            //获取关联书单
            urlCache.put("GetBookRelativeListUrl", apiBaseUrl + "argus/api/v1/booklist/getrelation");
            urlCache.put("RecomAction", apiBaseUrl + "Atom.axd/Api/BookList/GetActivityDetail?id=%1$d&size=%2$s&page=%3$s");
            urlCache.put("RecomTop100", apiBaseUrl + "argus/api/v1/booklist/getTop100?page=%1$d&type=%2$d&size=%3$d");
            urlCache.put("RecomAds", apiBaseUrl + "Atom.axd/Api/BookList/GetActivity?sid=%1$d");
            urlCache.put("CategoryRecomLabel", apiBaseUrl + "Atom.axd/Api/BookListLabel/GetCategoryLabels?labelId=%1$d&id=%2$d");
            urlCache.put("BeforeAddBook", apiBaseUrl + "Atom.axd/Api/BookList/BeforeAddBook?id=%1$d&labelId=%2$d&bookid=%3$d");
            urlCache.put("RecomBookListReceiveTipListUrl", apiBaseUrl + "druid/Api/BookList/GetReceiveList?size=%1$s&page=%2$s");
            //endregion

            //网络诊断URL
            urlCache.put("NetworkReportUrl", "http://netcheck.example/request_body");
            urlCache.put("BookBatchDiscount", apiBaseUrl + "Atom.axd/Api/BillingActivity/GetDisAccount");
            // Production and debug tracker hosts are both cached. getCmfuTrackerUrl chooses
            // between them by useTestEnv alone, independent of the A/B switch.
            urlCache.put("CmfuTrackerUrl", "https://tracker.example/qdclientlogreport");
            urlCache.put("CmfuTrackerDebugUrl", "http://tracker-test.example/qdclientlogreport");
            urlCache.put("UID2Url", apiBaseUrl + "druid/Api/DataAnalysis/GetInternalUid");
            urlCache.put("AutoPointUrl", "https://report.example/qreport?path=traditional  ");

            //红包相关
            urlCache.put("GetChapterPwdHongBaoUrl", apiBaseUrl + "Atom.axd/Api/Book/GetChapterPwdHongBao?bookId=%1$d&chapterId=%2$d");
            urlCache.put("GetHongBaoSquareUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetSquare?pn=%1$d&pz=%2$d&lastHongbaoId=%3$d");
            urlCache.put("GetHongBaoBookTopUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetTopHongbaoBookList?pn=%1$d&pz=%2$d&type=%3$d");
            urlCache.put("GetHongBaoRichTopUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetTopUserList?pn=%1$d&pz=%2$d&type=%3$d");
            //红包详情
            urlCache.put("GetHongBaoDetailUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetDetail?pn=%1$d&pz=%2$d&hongbaoId=%3$d");
            //发送的红包
            urlCache.put("GetHongBaoSendUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetMySentHongbaos?pn=%1$d&pz=%2$d");
            //收到的红包
            urlCache.put("GetHongBaoReceivedUrl", apiBaseUrl + "Atom.axd/Api/HongBao/GetMyReceivedHongbaos?pn=%1$d&pz=%2$d");

            //护眼模式
            urlCache.put("EyeProtectionUrl", "http://apps.example/settings/eyeProtect");
            //获取段评总数
            urlCache.put("GetParagraphsCommentCountsUrl", apiBaseUrl + "Atom.axd/Api/Paragraph/GetParagraphsCommentCounts");
            urlCache.put("GetParagraphsCommentsUrl", apiBaseUrl + "argus/api/v1/chapterreview/getparagraphscomments");
            //添加段评
            urlCache.put("AddParagraphCommentUrl", apiBaseUrl + "Atom.axd/Api/Paragraph/Add");
            //删除段评
            urlCache.put("DeleteParagraphCommentUrl", apiBaseUrl + "Atom.axd/Api/Paragraph/Delete");
            //段评互动：点赞、踩
            urlCache.put("InteractParagraphCommentUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/Interact");
            //举报段评
            urlCache.put("ReportParagraphCommentUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/ReportReview");
            //获取段评举报原因列表
            urlCache.put("GetParagraphCommentReportReasonsUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetReportReson");
            //禁止段评发布者发言
            urlCache.put("ForbiddenParagraphCommentUserSpeakingUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/ForbiddenUserSpeaking");
            //获取禁言原因列表
            urlCache.put("GetParagraphCommentForbiddenReasonsUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetReportReson");

            // 私密模式设置接口
            urlCache.put("UpdatePrivateStateUrl", apiBaseUrl + "argus/api/v1/user/udpateuserprivacysetting");
            // 获取隐私设置
            urlCache.put("Getuserprivacy", apiBaseUrl + "argus/api/v1/user/getuserprivacy");

            urlCache.put("GetBookUpdatePushStateUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/CanPushMessages");
            urlCache.put("GetBookUpdateAllowPushUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/AllowPushMessages");
            urlCache.put("GetBookUpdateForbidPushUrl", apiBaseUrl + "Atom.axd/Api/UpdateNotice/ForbidPushMessages");

            urlCache.put("AuthorFansList", apiBaseUrl + "argus/api/v1/authortitle/getfans?pageIndex=%1$d&pageSize=%2$d&authorId=%3$d");
            //加点击量
            urlCache.put("AddClickUrl", apiBaseUrl + "Atom.axd/Api/Book/AddClick?bookId=%1$d&chapterId=%2$d&isvip=%3$d&pageSource=%4$s&bookType=%5$d");

            urlCache.put("FreeZoneList", apiBaseUrl + "Atom.axd/Api/FreeZone/getFreeZoneList?sId=%1$d");
            urlCache.put("DoFreeReadAccept", apiBaseUrl + "Atom.axd/Api/FreeRead/DoFreeReadAccept");
            urlCache.put("DoFreeClassicsVote", apiBaseUrl + "Atom.axd/Api/FreeClassics/DoFreeClassicsVote");
            urlCache.put("GetFreeReadListByPage", apiBaseUrl + "Atom.axd/Api/FreeRead/GetFreeReadListByPage?sId=%1$d&size=%2$d&page=%3$d");
            urlCache.put("GetNextLimitFreeBooks", apiBaseUrl + "Atom.axd/Api/BookStore/GetNextLimitFreeBooks?sId=%1$d&site=%2$d&rCount=%3$d");
            urlCache.put("GetAllBookListSecKill", apiBaseUrl + "Atom.axd/Api/SecKill/GetAllBookList?sId=%1$d&site=%2$d");
            urlCache.put("KillBook", apiBaseUrl + "Atom.axd/Api/SecKill/KillBook");

            urlCache.put("GetQuestionsList", apiBaseUrl + "Atom.axd/Api/FreshmenZone/GetAllQuestionsList");
            urlCache.put("GetQuestionsDetail", apiBaseUrl + "Atom.axd/Api/FreshmenZone/Answer");
            urlCache.put("GetQuestionsRecord", apiBaseUrl + "Atom.axd/Api/FreshmenZone/GetAnswerRecord");

            // 练习生
            urlCache.put("NewUserTrainingStatusQuery", apiBaseUrl + "Atom.axd/Api/FreshmanNew/GetUserFreeReadingAndTaskStatus");
            urlCache.put("NewUserTrainingLimitedFreeQuery", apiBaseUrl + "Atom.axd/Api/FreshmanNew/GetNewUserLimitFreeInfo");
            urlCache.put("NewUserTrainingDetail", apiBaseUrl + "Atom.axd/Api/FreshmanNew/GetTaskCenterInfo");
            urlCache.put("NewUserTrainingAcquireGift", apiBaseUrl + "Atom.axd/Api/FreshmanNew/ReceiveWholeFreeReading");
            urlCache.put("NewUserTrainingAcquireFreshmanTask", apiBaseUrl + "Atom.axd/Api/FreshmanNew/ReceiveNewUserTaskAward");
            urlCache.put("NewUserTrainingAcquireDailyTask", apiBaseUrl + "Atom.axd/Api/FreshmanNew/ReceiveDailyReadingTaskAward");

            //region 有声小说
            //获取有声小说基本信息
            urlCache.put("GetAudio", apiBaseUrl + "Atom.axd/Api/Audio/GetAudio?adid=%1$d");
            //获取有声小说章节
            urlCache.put("GetAudioChapter", apiBaseUrl + "Atom.axd/Api/Audio/GetAudioChapter?adid=%1$d&acid=%2$d&needBuy=%3$d");
            //获取有声小说目录
            urlCache.put("GetAudioChapterList", apiBaseUrl + "Atom.axd/Api/Audio/GetAudioChapterList?adid=%1$s&timeStamp=%2$s&signature=%3$s");
            //获取未购买的章节列表
            urlCache.put("GetUnBuyAudioChapterList", apiBaseUrl + "Atom.axd/Api/Audio/GetUnBuyAudioChapterList?adid=%1$d");
            //购买有声小说
            urlCache.put("BuyVipAudioChapter", apiBaseUrl + "Atom.axd/Api/Audio/BuyVipAudioChapter");
            urlCache.put("GetAudioTopic", apiBaseUrl + "Atom.axd/Api/Audio/GetTopic?topicId=%1$s");
            //获取有声广场内容
            urlCache.put("GetAudioSquare", apiBaseUrl + "Atom.axd/Api/Audio/GetSquare");
            //全部有声小说
            urlCache.put("GetAudioAll", apiBaseUrl + "Atom.axd/Api/Audio/GetAll?sortType=%1$s&pageIndex=%2$s&pageSize=%3$s");
            urlCache.put("GetSquareAudioList", apiBaseUrl + "Atom.axd/Api/Audio/GetSquareAudioList?itemId=%1$s&pageIndex=%2$s&pageSize=%3$s");
            //有声小说章节举报
            urlCache.put("AudioChapterReportUrl", apiBaseUrl + "druid/Api/ReportOffense/BookListen?bookId=%1$d&episodeId=%2$d&content=%3$s");
            urlCache.put("ComicSectionReportUrl", apiBaseUrl + "Atom.axd/Api/ReportOffense/BookCartoon?cmId=%1$d&sectionId=%2$d&content=%3$s");
            //有声小说封面
            urlCache.put("AudioCoverImageUrl", "https://pic.example/" + "qdbimg/349573/a_%1$d/%2$d");
            //endregion

            urlCache.put("FansTopDaShang", apiBaseUrl + "Atom.axd/Api/InterAction/GetMengZhuDonateInfo");
            urlCache.put("GetChapterReviewAgreesUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetAgrees?bookId=%1$d&chapterId=%2$d&reviewIds=%3$s");
            urlCache.put("AddSentenceUrl", apiBaseUrl + "Atom.axd/Api/Sentence/Add");
            urlCache.put("GetBookChapterReviewSwitchUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/GetBookSwitch?bookId=%1$d");
            urlCache.put("ReplyChapterReviewUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/Reply");
            //盖章段评
            urlCache.put("StampCommentUrl", apiBaseUrl + "Atom.axd/Api/ChapterReview/StampComment");
            urlCache.put("DeleteSentenceCommentUrl", apiBaseUrl + "Atom.axd/Api/Sentence/Delete");

            //获取用户安全手机绑定状态
            urlCache.put("CheckSafePhoneUrl", apiBaseUrl + "Atom.axd/Api/User/CheckSafePhone");
            urlCache.put("ValidateActionLimitUrl", apiBaseUrl + "argus/api/v1/user/validateactionlimit");
            urlCache.put("PersonalFile", apiBaseUrl + "Atom.axd/Api/User/GetProfile");
            urlCache.put("NewBookZoneExpressPageUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetNewBookExpressPage");
            urlCache.put("NewBookZoneGodNoticePageUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetNewBookNoticeByPage");
            // 分类推荐
            urlCache.put("CategoryRecommendPageUrl", apiBaseUrl + "Atom.axd/Api/BookStore/GetCategoryChannelPage?categoryId=%1$s&sId=%2$s");
            urlCache.put("SetUserNoticeRemindUrl", apiBaseUrl + "Atom.axd/Api/BookStore/SetUserNoticeRemind");
            urlCache.put("NotificationPermissionHelpUrl", "https://acts.example/2018/6432211/index.html");
            urlCache.put("GetOriginalDeclarationUrl", "http://events.example/2017/59433009/index.html");

            //专栏接口
            urlCache.put("GetColumnSquareUrl", apiBaseUrl + "argus/api/v1/columnsquare/getsuqare?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("GetGoodColumnlistUrl", apiBaseUrl + "argus/api/v1/columnsquare/getgoodcolumnlist?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("GetLatestColumnlistUrl", apiBaseUrl + "argus/api/v1/columnsquare/getlatestcolumnlist?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("GetColumnTopicListUrl", apiBaseUrl + "argus/api/v1/columnsquare/gettopiclist?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("GetColumnTopicSpecialListUrl", apiBaseUrl + "argus/api/v1/columnsquare/gettopiccolumnlist?topicId=%1$d&order=%2$d&pageSize=%3$d&pageIndex=%4$d");
            urlCache.put("GetColumnAutherListUrl", apiBaseUrl + "argus/api/v1/columnsquare/getownerandcolumnlist?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("GetCurrentTopicUrl", apiBaseUrl + "argus/api/v1/columnsquare/getcurrenttopic");
            urlCache.put("GetMyCreateColumnUrl", apiBaseUrl + "argus/api/v1/columnsquare/getmycreatecolumn?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("MyCollectColumnList", apiBaseUrl + "argus/api/v1/columnsquare/getmycollectcolumnlist?pageSize=%1$d&pageIndex=%2$d");
            urlCache.put("MyFavorAuthorList", apiBaseUrl + "Atom.axd/Api/Column/MyFavorAuthorList?pz=%1$d&pg=%2$d");
            urlCache.put("GetColumnDetailUrl", apiBaseUrl + "Atom.axd/Api/Column/GetColumnDetail?columnId=%1$d");
            urlCache.put("CreateColumnUrl", apiBaseUrl + "argus/api/v1/columnsquare/createcolumn");
            urlCache.put("SaveColumnUrl", apiBaseUrl + "Atom.axd/Api/Column/saveColumn");
            urlCache.put("UpdateColumnUrl", apiBaseUrl + "argus/api/v1/columnsquare/updatecolumn");
            urlCache.put("DeleteColumnUrl", apiBaseUrl + "Atom.axd/Api/Column/DeleteColumn");
            urlCache.put("LikeColumnUrl", apiBaseUrl + "Atom.axd/Api/Column/LikeColumn");
            urlCache.put("collectColumn", apiBaseUrl + "Atom.axd/Api/Column/collectColumn");
            urlCache.put("GetReportColumnReasonUrl", apiBaseUrl + "Atom.axd/Api/Column/GetReason");
            urlCache.put("ReportColumnUrl", apiBaseUrl + "Atom.axd/Api/Column/ReportReason");
            urlCache.put("GetColumnConfigUrl", apiBaseUrl + "Atom.axd/Api/Column/GetConfig");
            urlCache.put("GetImgSign", apiBaseUrl + "Atom.axd/Api/Column/imgSign");
            urlCache.put("GetAddColumnCommentUrl", apiBaseUrl + "argus/api/v1/columnsquare/addcomment");
            urlCache.put("GetDeleteColumnCommentUrl", apiBaseUrl + "Atom.axd/Api/ColumnComment/DeleteComment");
            urlCache.put("GetColumnCommentListUrl", apiBaseUrl + "Atom.axd/Api/ColumnComment/GetCommentList?columnId=%1$d&size=%2$d&page=%3$d");
            urlCache.put("GetColumnCommentReportReasonUrl", apiBaseUrl + "Atom.axd/Api/ColumnComment/GetReason");
            urlCache.put("GetReportColumnCommentUrl", apiBaseUrl + "Atom.axd/Api/ColumnComment/ReportReason");
            urlCache.put("likeComment", apiBaseUrl + "Atom.axd/Api/ColumnComment/likeComment");
            urlCache.put("favorColumnAuthor", apiBaseUrl + "Atom.axd/Api/Column/favorColumnAuthor");
            urlCache.put("getFeed", apiBaseUrl + "argus/api/v2/feeds/getuserfeeds");
            urlCache.put("getColumnAuthorInfo", apiBaseUrl + "Atom.axd/Api/Column/authorInfo");

            //VIP章节购买相关
            urlCache.put("VipPriceUrl", apiBaseUrl + "argus/api/v1/subscription/getvipprice");
            urlCache.put("GetUnBuyChapterList", apiBaseUrl + "argus/api/v1/subscription/getunboughtchapterlist");
            urlCache.put("GetVipChapterlist", apiBaseUrl + "Atom.axd/Api/Billing/GetVipChapterlist");
            urlCache.put("BuyVipChapter", apiBaseUrl + "Atom.axd/Api/Billing/BuyVipChapter");
            urlCache.put("BuyVipChapterDiscount", apiBaseUrl + "Atom.axd/Api/BillingActivity/BuyVipChapterDisCount");
            urlCache.put("BuyVipChapterWithPresent", apiBaseUrl + "Atom.axd/Api/BillingActivity/BuyVipChapterPresent");
            urlCache.put("GetFullBookPriceUrl", apiBaseUrl + "argus/api/v1/subscription/getfullbookprice");
            urlCache.put("GetSeriesBookBuyUrl", apiBaseUrl + "Atom.axd/Api/Billing/BuyFullBook");
            urlCache.put("GetSeriesBookListUrl", apiBaseUrl + "Atom.axd/Api/Book/GetPartListByBookId?bookId=%1$d");
            urlCache.put("RegisterProtocolCps", "http://agreement.example/agreementXs.htm");

            urlCache.put("GetFinishBookPage", apiBaseUrl + "Atom.axd/Api/BookStore/GetFinishBookPage");
            urlCache.put("GetVolumeInfo", apiBaseUrl + "Atom.axd/Api/Book/GetVolumeInfo?bookId=%1$s&volumeCode=%2$s");
            urlCache.put("GetBookNews", apiBaseUrl + "Atom.axd/Api/Book/GetBookNews?bookId=%1$s&lastNewsId=%2$s");
            urlCache.put("GetChapterActivity", apiBaseUrl + "Atom.axd/Api/Book/GetChapterActivity?bookId=%1$s&chapterId=%2$s");
            urlCache.put("GetActivityList", apiBaseUrl + "Atom.axd/Api/BookCase/GetActivityList?idMap=%1$s");

            // 消息接口
            // 推送域名
            urlCache.put("PushHostUrl", apiBaseUrl + "Atom.axd/Api/Message/GetPushHost");
            // 获取配置
            urlCache.put("GetMessageTypeInfoUrl", apiBaseUrl + "Atom.axd/Api/Message/GetConfig");
            // 获取列表
            urlCache.put("MsgListUrl", apiBaseUrl + "Atom.axd/Api/Message/GetMessageList?timestamp=%1$s");
            // 客户端收到消息请求
            urlCache.put("AddReceiveMsgUrl", apiBaseUrl + "Atom.axd/Api/Message/AddReceiveLog");

            //海外短信
            urlCache.put("SendSmsCodeGlobal", apiBaseUrl + "Atom.axd/Api/RiskCheck/SendSmsCodeGlobal?deviceName=%1$s");
            //判断用户输入的短信是否正确
            urlCache.put("CheckSmsCodeGlobal", apiBaseUrl + "Atom.axd/Api/RiskCheck/CheckSmsCodeGlobal?code=%1$s&sessionKey=%2$s");
            // 获取用户阅读偏好
            urlCache.put("GetUserReadingPreference", apiBaseUrl + "Atom.axd/Api/UserPre/GetUserPreCategorys");
            // 设置用户阅读偏好
            urlCache.put("SetUserReadingPreference", apiBaseUrl + "Atom.axd/Api/UserPre/SetUserPreCategorys");
            // epub书籍内容
            urlCache.put("GetEpubContentPathUrl", apiBaseUrl + "Atom.axd/Api/Book/AccurateComsposing/GetContent");
            urlCache.put("GetEpubVipContentPathUrl", apiBaseUrl + "Atom.axd/Api/Book/AccurateComsposing/GetVIPContent");
            urlCache.put("GetEpubContentKeyUrl", apiBaseUrl + "Atom.axd/Api/Book/AccurateComsposing/GetContentKey");
            urlCache.put("GetBuyFullBookUrl", apiBaseUrl + "Atom.axd/Api/Billing/BuyFullBook");

            // 用户主页
            urlCache.put("GetUserPageHomeUrl", apiBaseUrl + "argus/api/v1/user/getuserpageinfo?userId=%1$d&authorId=%2$d");
            urlCache.put("Getauthorbooks", apiBaseUrl + "argus/api/v1/author/getauthorbooks?authorId=%1$d");
            urlCache.put("Getuserbooklist", apiBaseUrl + "argus/api/v1/booklist/getuserbooklist?userId=%1$d&pageIndex=%2$d");
            urlCache.put("Getusercolumnlist", apiBaseUrl + "argus/api/v1/column/getusercolumnlist?userId=%1$d&pageIndex=%2$d");
            urlCache.put("Getuserchapterreview", apiBaseUrl + "argus/api/v1/chapterreview/getuserchapterreview?userId=%1$d&pageIndex=%2$d");
            urlCache.put("Getuserbookreview", apiBaseUrl + "argus/api/v1/bookreview/getuserbookreview?userId=%1$d&pageIndex=%2$d");

            urlCache.put("RecomBookListFilterLabelsUrl", apiBaseUrl + "argus/api/v1/booklist/getLabels");
            urlCache.put("RecomBookListTipListUrl", apiBaseUrl + "druid/Api/BookList/GetTipList?id=%1$d");
            urlCache.put("RecomBookListReceiveFlowersListUrl", apiBaseUrl + "argus/api/v1/booklist/getMasterBookListFlowerList?size=%1$s&page=%2$s&bookListId=%3$s");
            urlCache.put("RecomBookListGusetReceiveTipListUrl", apiBaseUrl + "argus/api/v1/booklist/getGuestBookListFlowerList?size=%1$s&page=%2$s&bookListId=%3$s");
            urlCache.put("RecomBookListGoTipListUrl", apiBaseUrl + "druid/Api/BookList/GoTip");
            urlCache.put("RecomBookListGoReceiveTipListUrl", apiBaseUrl + "druid/Api/BookList/GoReceive");
            urlCache.put("GetTABookListUrl", apiBaseUrl + "argus/api/v1/booklist/gettabooklist");
            urlCache.put("GetYouTaBookList", apiBaseUrl + "argus/api/v1/booklist/getyoutabooklist?authorId=%1$d&pageIndex=%2$d");
            urlCache.put("RecomBookListSearchUrl", apiBaseUrl + "argus/api/v1/booklist/getSquareList?page=%1$d&size=%2$d&groupId=%3$d&tagId=%4$d&tagName=%5$s");

            // 举报相关
            urlCache.put("GetCommentReportReasonsUrl", apiBaseUrl + "druid/Api/ReportOffense/Reasons?type=%1$d");
            urlCache.put("ChapterReportUrl", apiBaseUrl + "druid/Api/ReportOffense/Book?bookId=%1$d&chapterId=%2$d&content=%3$s");
            urlCache.put("GetReportOptionsUrl", apiBaseUrl + "argus/api/v1/complain/getreason?reasonType=%1$d");
            urlCache.put("ReportUrl", apiBaseUrl + "argus/api/v1/complain/report");

            //广告相关
            urlCache.put("GetAdvListUrl", apiBaseUrl + "argus/api/v1/adv/getadvlist");
            urlCache.put("GetAdvListBatchUrl", apiBaseUrl + "argus/api/v1/adv/getadvlistbatch");

            // 整点红包
            urlCache.put("HourHongBaoSquareUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetRedPacketCenterInfo");
            urlCache.put("HourHongBaoSquareAmountUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetRedPacketTotalCount");
            urlCache.put("HourHongBaoReceivedListUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetReceivedRedPacketList");
            urlCache.put("HourHongBaoSentListUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketList");
            urlCache.put("HourHongBaoSendConfigUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketNewConfig");
            urlCache.put("HourHongBaoSendUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/SendRedPacket");
            urlCache.put("HourHongBaoUuidUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetUUID");
            urlCache.put("HourHongBaoGrabUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GrabRedPacket");
            urlCache.put("HourHongBaoGrabConfigUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetGrabRedPacketConfig");
            urlCache.put("HourHongBaoDetailUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetRedPacketDetail");
            urlCache.put("HourHongBaoSentDetailUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketDetail");
            urlCache.put("HongBaoEntryConfigUrl", apiBaseUrl + "Atom.axd/Api/ZhengdianHongBao/GetRedPacketEntranceConfig");
            urlCache.put("HongBaoListByBookId", apiBaseUrl + "argus/api/v1/redpacket/gethongbaolistbybookid?bookId=%1$d&lastHongbaoId=%2$d&pageIndex=%3$d&pageSize=%4$d");

            // 有声福利券
            urlCache.put("GetAudioWelfareCouponInfoUrl", apiBaseUrl + "Atom.axd/Api/AudioCoupon/CheckGift");
            urlCache.put("GetAudioWelfareCouponTakeGiftUrl", apiBaseUrl + "Atom.axd/Api/AudioCoupon/TakeGift");
            urlCache.put("GetAudioWelfareCouponCountUrl", apiBaseUrl + "Atom.axd/Api/AudioCoupon/GetUserCoupon");
            urlCache.put("GetAudioWelfareCouponUseUrl", apiBaseUrl + "Atom.axd/Api/AudioCoupon/UseCoupon");

            // 排行榜
            urlCache.put("RankingFilterUrl", apiBaseUrl + "argus/api/v1/rankCategory/get");
            urlCache.put("RankingBookListUrl", apiBaseUrl + "argus/api/v1/topBooks/get");
            urlCache.put("RankingListUrl", apiBaseUrl + "argus/api/v1/rankGroup/get");
            urlCache.put("RankingRecordUrl", apiBaseUrl + "argus/api/v1/historyBooks/get");

            // 书库
            urlCache.put("BookLibraryFilterUrl", apiBaseUrl + "argus/api/v1/bookstore/getbookstoreconf");
            urlCache.put("BookLibraryUrl", apiBaseUrl + "argus/api/v1/bookstore/getbooks");
            urlCache.put("BookBasicInfoUrl", apiBaseUrl + "argus/api/v1/bookdetail/miniinfo");

            // 书评
            urlCache.put("DeleteReviewUrl", apiBaseUrl + "argus/api/v1/bookReview/delete");
            urlCache.put("MyCommentListUrl", apiBaseUrl + "argus/api/v1/bookreview/getmyreviewaggregation");
            urlCache.put("MyBookCommentListUrl", apiBaseUrl + "argus/api/v1/bookreview/getmyreviewlist");
            urlCache.put("CommentReportUrl", apiBaseUrl + "argus/api/v1/bookReview/report");

            // 闪屏
            urlCache.put("GetSplashScreen", apiBaseUrl + "argus/api/v1/client/getsplashscreennew");

            // 动态
            urlCache.put("MicroBlogRecomUrl", apiBaseUrl + "argus/api/v1/feeds/getguide");
            urlCache.put("MicroBlogMineChasedUrl", apiBaseUrl + "argus/api/v1/feeds/getfavorlist");
            urlCache.put("MicroBlogChaseUrl", apiBaseUrl + "argus/api/v1/feeds/favoruser");
            urlCache.put("MicroBlogTrendDetailUrl", apiBaseUrl + "argus/api/v1/authortalk/getcomments");
            urlCache.put("MicroBlogFeedDetailUrl", apiBaseUrl + "argus/api/v1/feeds/detailinfo");
            urlCache.put("MicroBlogPraiseUrl", apiBaseUrl + "argus/api/v1/feeds/like");
            urlCache.put("MicroBlogPraiseCommentUrl", apiBaseUrl + "argus/api/v1/feeds/likecomment");
            urlCache.put("MicroBlogCommentUrl", apiBaseUrl + "argus/api/v1/feeds/comment");
            urlCache.put("MicroBlogCheckPermissionUrl", apiBaseUrl + "argus/api/v1/user/validateactionlimit");
            urlCache.put("MicroBlogDeleteUrl", apiBaseUrl + "argus/api/v1/authortalk/deleteauthortalk");
            urlCache.put("MicroBlogCommentDeleteUrl", apiBaseUrl + "argus/api/v1/feeds/delcomment");
            urlCache.put("MicroBlogRBLUpdateUrl", apiBaseUrl + "argus/api/v1/feeds/booklist");
            urlCache.put("UserDynamicImageConfig", apiBaseUrl + "argus/api/v1/authortalk/getimgtoken?type=%1$s");
            urlCache.put("UserDynamicPublish", apiBaseUrl + "argus/api/v1/authortalk/create");
            urlCache.put("UserDynamicListHelpUrl", "https://events.example/2018/59433009_20/index.html");

            // 角色故事
            urlCache.put("RoleStoryQueryUrl", apiBaseUrl + "argus/api/v1/bookrole/querystory");
            urlCache.put("RoleStorySubmitUrl", apiBaseUrl + "argus/api/v1/bookrole/contributestory");
            urlCache.put("RoleStoryGetChapterListUrl", apiBaseUrl + "argus/api/v1/chapterlist/getsimple");

            // 推送消息
            urlCache.put("getpushedmessagelist", apiBaseUrl + "argus/api/v1/message/getpushedmessagelist");
            urlCache.put("ack", apiBaseUrl + "argus/api/v1/message/ack?messageIds=%1$s");
            urlCache.put("reportFirebaseToken", apiBaseUrl + "argus/api/v1/client/reportfirebasetoken");

            // 数据上报
            urlCache.put("reportConfig", apiBaseUrl + "argus/api/v1/client/reportconfig");
            urlCache.put("apireport", apiBaseUrl + "argus/api/v1/client/apireport");
            urlCache.put("routereport", apiBaseUrl + "argus/api/v1/client/routereport");
            // The same key was already put near the top of init with the same value. HashMap.put
            // replaces it, so the map keeps a single entry.
            urlCache.put("sharecreateinvitecode", apiBaseUrl + "argus/api/v1/client/createinvitecode");
        } catch (Exception e) {
            // An exception stops the remaining puts, but the entries put so far stay. Because the
            // map is then non-empty, getUrl never calls init again, and the keys that were not
            // reached return "" until init is called explicitly.
            Logger.exception(e);
        }

        // Logs how many milliseconds the rebuild took, whether or not it failed.
        Logger.d("ywurl: time:" + (System.currentTimeMillis() - start));
    }

    /**
     * 获取当前环境的基础URL
     */
    public static String getCurrentBaseUrl() {
        // Recomputes the choice init made for apiBaseUrl instead of reading the cache. It can
        // differ from getUrl("QdBaseUrl") if the A/B switch has changed since init or if cloud
        // config has replaced QdBaseUrl.
        return useTestEnv ? apiTestBaseUrl :
                (AbTestSetting.useAlternativeBaseUrl() ? perfectBaseUrl : druidBaseUrl);
    }

    /**
     * 获取URL，缓存为空时先初始化
     */
    public static String getUrl(String key)
    {
        // Lazy initialisation. An empty map means init has not run, so the map is rebuilt using
        // AppConfig.isTestFlag(). A map that init only partly filled is not empty, so it is not
        // rebuilt here.
        if (urlCache == null || urlCache.size() == 0) {
            urlCache = new HashMap<>();
            init(AppConfig.isTestFlag());
        }
        String url = null;
        if (urlCache != null) {
            // A plain lookup: null for a key that init never put and the cloud never added.
            url = urlCache.get(key);
        }
        // null and an empty stored value both become "", so no getter receives null.
        // String.format("") returns "" whatever arguments follow, and the StringBuilder getters
        // then produce only their own appended path and query.
        url = TextUtils.isEmpty(url) ? "" : url;
        return url;
    }

    /**
     * 数据上报参数配置URL
     */
    public static String getReportConfigUrl()
    {
        // Plain getters like this one return the cached string unchanged. A cloud override of the
        // key takes effect through getUrl without any change here.
        return getUrl("reportConfig");
    }

    /**
     * 接口上报URL
     */
    public static String getApiReportUrl()
    {
        return getUrl("apireport");
    }

    /**
     * 路由上报URL
     */
    public static String getRouteReportUrl()
    {
        return getUrl("routereport");
    }

    /**
     * 获取创建邀请码的URL
     */
    public static String getCreateInviteCodeUrl() {
        // The key read here is put twice in init with the same value, so the result is the same
        // either way.
        return getUrl("sharecreateinvitecode");
    }

//region 书单

    public static String getRecomActionUrl(long id, int size,int page){
        // id fills the %1$d slot and must stay integral. The other two slots are %s, so the ints
        // are printed through their string form.
        return String.format(getUrl("RecomAction") , id,page,size);
    }

    /**
     *  排行榜url
     */
    public static String getRecomTop100Url(int page,int rankListId,int size) {
        // All three slots are %d, so the three ints are printed in decimal, in the order passed.
        return String.format(getUrl("RecomTop100"), page , rankListId , size);
    }

    /**
     * 获取当前书单评论列表
     */
    public static String getRecomBookListCommentsUrl(long id, int page, int size,int type) {
        // All four template slots are %d. id is a long and the rest are ints, so each conversion
        // is valid.
        return String.format(getUrl("RecomBookLisComments"), id, page , size , type );
    }

    /**
     * 获取我创建的书单列表
     */
    public static String getMineCreatedBookListUrl() {
        return getUrl("RecomMineCreatedBookList");
    }

    public static String getShowBookListUrl(long id) {
        // The list id fills the single %1$d slot.
        return String.format(getUrl("ShowBookList") , id);
    }

    /**
     * 获取我收藏的书单
     */
    public static String getRecomCollectUrl(int page, int size){
        // Both slots are %d and take the two ints in the order passed.
        return String.format(getUrl("RecomCollect"), page , size);
    }

    /**
     * 收藏书单
     */
    public static String getRecomToCollectUrl(){
        return getUrl("RecomToCollect");
    }

    /**
     * 添加评论
     */
    public static String getRecomPostCommentUrl(){
        return getUrl("RecomPostComment");
    }

    /**
     * 删除评论
     */
    public static String getRecomDeleteCommentUrl() {
        return getUrl("RecomDeleteComment");
    }

//endregion

    public static String getChapterContentUrl(long bookId, long chapterId) {
        // Both slots are %s, so long ids print as decimal. For example, bookId 1010 and chapterId
        // 42 give a query of BookId=1010&ChapterId=42.
        return String.format(getUrl("ChapterContentUrl"), bookId, chapterId);
    }

    public static String getVipChapterContentUrl() {
        // The template has no slots; the chapter data goes in the request body or in parameters
        // added by the caller.
        return getUrl("VipChapterContentUrl");
    }

    public static String getVipPriceUrl() {
        return getUrl("VipPriceUrl");
    }

    public static String getSyncBookShelfUrl() {
        return getUrl("SyncBookShelfUrl");
    }

    public static String getRefreshBaseInfoUrl() {
        return getUrl("RefreshBaseInfoUrl");
    }

    public static String getRefreshUpdateInfoUrl() {
        return getUrl("RefreshUpdateInfoUrl");
    }

    public static String getRepairBookInfoUrl() {
        return getUrl("RepairBookInfoUrl");
    }

    public static String getFansTopDaShangUrl() {
        return getUrl("FansTopDaShang");
    }

    /**
     * 获取消息列表
     */
    public static String getMsgListUrl(String timestamp) {
        // The timestamp string fills the single %1$s slot unchanged, so it must already be
        // URL-safe.
        return String.format(getUrl("MsgListUrl"), timestamp);
    }

    /**
     * 上报接收消息
     */
    public static String getAddReceiveMsgUrl() {
        return getUrl("AddReceiveMsgUrl");
    }

    /**
     * 获取消息推送域名
     */
    public static String getPushHostUrl() {
        return getUrl("PushHostUrl");
    }

    /**
     * 获取消息配置
     */
    public static String getMessageTypeInfoUrl() {
        return getUrl("GetMessageTypeInfoUrl");
    }

    //region 充值
    public static String getChargeMainUrl() {
        // The charge entries read by these getters are templates without slots, so they are
        // returned exactly as cached.
        return getUrl("ChargeMainUrl");
    }

    public static String getRechargePriceListUrl() {
        return getUrl("RechargePriceListUrl");
    }

    /**
     * 创建支付宝订单
     */
    public static String getAlipayRechargeOrderUrl() {
        return getUrl("AlipayRechargeOrderUrl");
    }

    /**
     * 短信充值渠道
     */
    public static String getMobileMsgChargeChannelUrl() {
        return getUrl("MobileMsgChargeChannelUrl");
    }

    /**
     * 请求中国移动短信充值URL
     *
     * @param a       充值渠道
     * @param goodsId 商品ID
     * @param mobileId 手机id
     */
    public static String getChinaMobileChargeOrderUrl(String a, String goodsId, String mobileId) {
        // a, goodsId and mobileId fill the three %s slots in order, without encoding.
        return String.format(getUrl("MobileMsgChargeOrderChinaMobileUrl"), a, goodsId, mobileId);
    }

    public static String getChinaMobileRdoOrderUrl() {
        // This entry is built on ACSServiceUrl, not apiBaseUrl, so in the test environment it
        // follows acsBaseUrl.
        return getUrl("MobileMsgChargeOrderChinaMobileRDOUrl");
    }

    public static String getWoPlusOrderUrl() {
        return getUrl("MobileMsgChargeOrderWoPlusUrl");
    }

    public static String getWoPlusResultUrl() {
        return getUrl("MobileMsgChargeResultWoPlusUrl");
    }

    public static String getChinaTelecomOrderUrl() {
        return getUrl("MobileMsgChargeOrderChinaTelecomUrl");
    }

    public static String getPayPalProductsUrl() {
        return getUrl("PayPalChargeProductsUrl");
    }

    public static String getPayPalOrderUrl() {
        return getUrl("PayPalChargeOrderUrl");
    }

    public static String getMobileCardGoodsUrl() {
        // This key and the order key below were both put with the same path, so the two getters
        // currently return identical strings.
        return getUrl("MobileCardChargeOrderGoodsUrl");
    }

    public static String getMobileCardOrderUrl() {
        return getUrl("MobileCardChargeOrderUrl");
    }

    public static String getWeChatGoodsListUrl() {
        return getUrl("GetWeChatGoodsListUrl");
    }

    public static String getWeChatOrderUrl() {
        return getUrl("GetWeChatOrderUrl");
    }

    public static String getTenPayGoodsListUrl() {
        return getUrl("GetTenPayGoodsListUrl");
    }

    public static String getTenPayWapOrderUrl() {
        return getUrl("GetTenPayWapOrderUrl");
    }

    public static String getWalletPayListUrl() {
        return getUrl("GetWalletpayPayListUrl");
    }

    public static String getWalletSdkPayUrl() {
        return getUrl("GetWalletSDKPayUrl");
    }

    /**
     * 获取充值活动
     */
    public static String getRechargeActivityUrl(int type) {
        return getUrl("GetRechargeActivityUrl");
    }

    /**
     * 获取充值页活动icon
     */
    public static String getRechargeActivitiesUrl(String pageTypes) {
        // pageTypes is inserted as given into the single %1$s slot. A list of page types has to be
        // joined by the caller.
        return String.format(getUrl("GetRechargeActivitiesUrl"), pageTypes);
    }

    //endregion 充值

    //获取自动更新URL
    public static String getApkUpdateUrl() {
        return getUrl("APKUpdateUrl");
    }

    public static String  getUserCenterUrl(){
        return getUrl("UserCenterUrl");
    }

    public static String getSetHeadImageUrl() {
        return getUrl("SetHeadImageUrl");
    }

    // 云配置
    public static String getCloudConfigUrl() {
        return getUrl("CloudConfig");
    }

    /**
     * 获取作者粉丝列表
     */
    public static String getAuthorFansListUrl(int pageIndex, int pageSize, long authorId) {
        // Three %d slots: pageIndex and pageSize are ints and authorId is a long, so each is
        // printed in decimal.
        return String.format(getUrl("AuthorFansList"), pageIndex, pageSize, authorId);
    }

    public static String getCategoryRecomLabelUrl(int labelId, long id) {
        // labelId and id fill the two %d slots in that order.
        return String.format(getUrl("CategoryRecomLabel"), labelId, id);
    }

    // 封面地址
    public static String getCoverImageUrl(long bookId, boolean isHandPickedBook) {
        // Delegates to getHdCoverImageUrl, so the result is the HD template filled with the book
        // id and the cached screen width.
        return getHdCoverImageUrl(bookId);
    }

    public static String getCoverImageUrlDefault(long bookId) {
        return getCoverImageUrl(bookId, false);
    }

    public static String getShareCoverImageUrl(long bookId) {
        // The width slot is fixed at 150 pixels, so the shared cover size does not depend on the
        // device, unlike getHdCoverImageUrl.
        int size = 150;
        String temp = getUrl("HDCoverImageUrl");
        Logger.d("getShareCoverImageUrl bookId=" + bookId + "&size=" + size);
        // getUrl never returns null, so a missing template makes String.format("") return "".
        return temp == null ? "" : String.format(temp, bookId, size);
    }

    public static String getHdCoverImageUrl(long bookId) {
        String temp = getUrl("HDCoverImageUrl");
        if (cachedScreenWidth == -1) {
            cachedScreenWidth = ScreenUtil.getScreenWidth();
        }
        // For example, bookId 1005 on a screen 1080 pixels wide fills the two slots with 1005 and
        // 1080.
        return temp == null ? "" : String.format(temp, bookId, cachedScreenWidth);
    }

    /**
     * 获取排行榜详情URL
     */
    public static String getRankListDetailUrl(int id) {
        // The rank list id fills the single %1$d slot.
        return String.format(getUrl("getRankListDetailRankListUrl"), id);
    }

    /**
     * 获取某分类下的书单个数
     */
    public static String getLabelBookListCountUrl(int categoryId){
        return String.format(getUrl("getLabelAndBookListCount"), categoryId);
    }

    /**
     * 获取本周推荐的URL
     */
    public static String getWeeklyRecommendUrl(String uid, int sId) {
        // uid fills %1$s and sId fills %2$d, so sId must stay an int.
        return String.format(getUrl("GetWeeklyRecommend"), uid, sId);
    }

    /**
     * 获取本地通知信息，id缺少前缀时补上LocalNotify_
     */
    public static String getLocalNotifyInfoUrl(String id, String extraString) {
        // id must not be null, because startsWith on null throws NullPointerException. The prefix
        // is added at most once, so both "42" and "LocalNotify_42" become LocalNotify_42 before
        // formatting.
        if (!id.startsWith("LocalNotify_")) {
            id = "LocalNotify_" + id;
        }
        return String.format(getUrl("GetLocalNotifyInfo"), id, extraString);
    }

    /**
     * 书城 - 完本页面
     */
    public static String getBookStoreCompletedUrl(int sId) {
        // sId is an int printed through the %1$s slot.
        return String.format(getUrl("BookStoreCompleted"), sId);
    }

    public static String getUrlR1(){
        return getUrl("UrlR1");
    }
    public static String getUrlR2(){
        return getUrl("UrlR2");
    }

    // 用于验证自己登录的有效性
    public static String getSelfLoginValidateUrl() {
        return getUrl("SelfLoginValidataUrl");
    }

    // 获取互动部分数据
    public static String getInteractionDataUrl(long bookId) {
        // The long book id prints in decimal through %1$s.
        return String.format(getUrl("InteractionDataUrl"), bookId);
    }

    public static String getBookCommentListUrl(long bookId, int channelId, long start, int reviewerType, int pageIndex, int pageSize) {
        // The cached entry has no slots, so the six parameters are appended in this fixed order as
        // raw numbers. If the key is missing, the result starts directly with "?id=".
        return new StringBuilder(getUrl("BookCommentListUrl")).append("?id=").append(bookId)
                .append("&type=").append(channelId).append("&lastTopicId=").append(start).append("&reviewType=")
                .append(reviewerType).append("&pg=").append(pageIndex)
                .append("&pz=").append(pageSize).toString();
    }

    public static String getInteractionCommentDetailUrl(long bookId, int channelId, long topicId, int pageIndex) {
        // The empty check returns "" before formatting is attempted.
        String url = getUrl("InteractionCommentDetail");
        if (!TextUtils.isEmpty(url)) {
            // Five %d slots. The fifth, the page size, is fixed at 20.
            return String.format(url, bookId, channelId, topicId, pageIndex, 20);
        }
        return "";
    }

    // 发表评论
    public static String getInteractionSendCommentUrl() {
        return getUrl("InteractionSendComment");
    }

    // 回复评论
    public static String getInteractionReplyCommentUrl() {
        return getUrl("InteractionReplyComment");
    }

    // 获取月票列表
    public static String getInteractionMonthTicketUrl() {
        return getUrl("InteractionMonthTicketData");
    }

    // 获取推荐票列表
    public static String getInteractionRecomTicketUrl() {
        return getUrl("InteractionTuijianTicketData");
    }

    // 获取打赏列表
    public static String getInteractionDaShangUrl() {
        // Formatting with no arguments returns the template unchanged when it has no slots.
        return String.format(getUrl("InteractionDaShangData"));
    }

    // 投月票
    public static String getInteractionVoteMonthTicketUrl() {
        return getUrl("InteractionVoteMonthTicket");
    }

    // 投推荐票
    public static String getInteractionVoteRecomTicketUrl() {
        return getUrl("InteractionVoteTuijianTicket");
    }

    // 打赏
    public static String getInteractionVoteDaShangUrl() {
        return getUrl("InteractionVoteDaShang");
    }

    public static String getChapterListUrl(long bookId, long timeStamp, int requestSource, String md5Signature) {
        // Four %s slots filled in order. md5Signature is inserted as given, so it must already be
        // URL-safe.
        return String.format(getUrl("ChapterListUrl"), bookId, timeStamp, requestSource, md5Signature);
    }

    public static String getFeedbackBugUrl() {
        return getUrl("userFeadbackBugUrl");
    }

    public static String getUserExperienceUrl(long activityId) {
        // activityId is a long and fills the single %1s slot, which is padded to at least one
        // character.
        return String.format(getUrl("UserExperenceValue"), activityId);
    }

    public static String getBookLastPageUrl(long channelId) {
        // channelId fills the template's only %s slot.
        return String.format(getUrl("BookLastpageUrl"), channelId);
    }

    public static String getLastPageShuHuangThreeUrl(int channelId, long bookId) {
        // channelId and bookId fill the two %s slots in order.
        return String.format(getUrl("LastpageShuHuangThreeUrl"), channelId, bookId);
    }

    public static String getLastPageShuHuangTwoUrl(int channelId, long bookId) {
        return String.format(getUrl("LastpageShuHuangTwoUrl"), channelId, bookId);
    }

    public static String getDailyReadingUrl(long uid, String sex) {
        // The long uid and the sex string fill the two %s slots in order.
        return String.format(getUrl("DailyReadingUrl"), uid, sex);
    }

    public static String getDailyRecommendDislikeUrl() {
        return String.format(getUrl("DailyrecommendDislikeUrl"));
    }

    public static String getBookShelfDailyReadingUrl(String uid) {
        return String.format(getUrl("BookShelfDailyReadingUrl"), uid);
    }

    public static String getEditBookInfoUrl(String bookID, String authorID) {
        // Both ids are strings and fill the two %s slots in order.
        return String.format(getUrl("EditBookInfoUrl"), bookID, authorID);
    }

    public static String getChapterSetUrl() {
        return getUrl("ChapterSetUrl");
    }

    public static String getChapterCancelUrl() {
        return getUrl("ChapterCancelUrl");
    }

    public static String getPreloadBookUrl() {
        return getUrl("PreloadBookUrl");
    }

    public static String getSearchAssociateUrl() {
        return getUrl("SearchAssociateUrl");
    }

    public static String getSearchHotKeyRankUrl() {
        return getUrl("SearchHotKeyRankUrl");
    }

    public static String getSearchResultUrl() {
        return getUrl("SearchResultUrl");
    }

    // 热门搜索
    public static String getSearchHotWordsUrl() {
        return getUrl("SearchHotWordsUrl");
    }

    @Deprecated
    public static String getBookStoreSearchWithBookListUrl(String keyword, int searchType) {
        // The keyword is a ready-made query fragment inserted raw into %1$s, and searchType fills
        // %2$d.
        return String.format(getUrl("BookStoreSearchWithBookListUrl"),keyword, searchType);
    }

    public static String getBookStoreSearchWithCategoryUrl(String keyword) {
        return String.format(getUrl("BookStoreSearchWithCategoryUrl"),keyword);
    }

    public static String getSubmitFeedBackUrl(String ajaxMethod) {
        // The ajax method name is inserted unencoded into the single bare %s slot.
        return String.format(getUrl("SubmitFeedBackUrl"), ajaxMethod);
    }

    public static String getSubmitFeedBackHistoryUrl(String ajaxMethod, String mid, String pg, String pz) {
        // Four strings fill the four positional %s slots in the order passed.
        return String.format(getUrl("SubmitFeedBackHistoryUrl"), ajaxMethod, mid, pg, pz);
    }

    public static String getSubmitFeedBackFormUrl(String ajaxMethod, String rid) {
        // ajaxMethod and rid fill %1$s and %2$s respectively.
        return String.format(getUrl("SubmitFeedBackFormUrl"), ajaxMethod, rid);
    }

    public static String getFeedbackIconUrl() {
        return getUrl("FeadbackIconUrl");
    }

    public static String getUpdateNoticeUrl(long pg) {
        return getUrl("UpdateNoticeUrl");
    }

    public static String getAddUpdateNoticeUrl() {
        return String.format(getUrl("addUpdateNoticeUrl"));
    }

    public static String getDelUpdateNoticeUrl() {
        return String.format(getUrl("delUpdateNoticeUrl"));
    }

    public static String getAddBookMarkUrl() {
        return getUrl("AddBookMarkUrl");
    }

    public static String getUpdateBookMarkUrl() {
        return getUrl("UpdateBookMarkUrl");
    }

    public static String getRegisterProtocolUrl() {
        return getUrl("RegisterAndChargeProtocol");
    }

    public static String getAutoBuyUrl() {
        return getUrl("AutoBuyUrl");
    }

    public static String getUpdateListUrl() {
        return getUrl("UpDateListUrl");
    }

    public static String getUnBuyChapterListUrl() {
        return getUrl("GetUnBuyChapterList");
    }

    public static String getChapterBuyUrl() {
        return getUrl("BuyBookUnit");
    }

    public static String getChapterAccessUrl() {
        return getUrl("GetActivityListUrl");
    }

    public static String getBookByIdUrl(long bookId) {
        // The template ends in a fixed preview=1, so only the book id is filled.
        return String.format(getUrl("BookInfoUrl"), bookId);
    }

    public static String getByTypeIdUrl(int typeId, long contentId) {
        // typeId fills %1$s and contentId fills %2$d. contentId is a long, so the %d conversion is
        // valid.
        return String.format(getUrl("GetBookAd"), typeId, contentId);
    }

    public static String getBuyVipChapterUrl() {
        return getUrl("BuyVipChapter");
    }

    public static String getBuyVipChapterWithPresentUrl() {
        return getUrl("BuyVipChapterWithPresent");
    }

    public static String getBuyVipChapterDiscountUrl() {
        return getUrl("BuyVipChapterDiscount");
    }

    public static String getUserLevelUrl() {
        return String.format(getUrl("UserLevelUrl"));
    }

    public static String getUserMonthTicketUrl() {
        return getUrl("GetUserMonthTicketUrl");
    }

    public static String getUserRecommendTicketUrl() {
        return getUrl("GetUserRecommendTicketUrl");
    }

    public static String getBookDetailUrl(long bookId, int forFreeRead, int isOutBook) {
        // The first two slots are %s and the third is %d, so isOutBook must remain an int.
        return String.format(getUrl("GetBookDetailUrl"), bookId, forFreeRead, isOutBook);
    }

    //  获取关联书单
    public static String getBookRelativeListUrl() {
        return getUrl("GetBookRelativeListUrl");
    }

    public static String getYouTaBookListUrl(long authorId, int pageIndex) {
        // authorId (long) and pageIndex (int) fill the two %d slots.
        return String.format(getUrl("GetYouTaBookList"), authorId, pageIndex);
    }

    public static String getTaBookListUrl() {
        return getUrl("GetTABookListUrl");
    }

    // 获取书籍荣誉
    public static String getBookCommonHonorsUrl() {
        return getUrl("GetBookCommonHonorsUrl");
    }

    // 获取书籍荣誉个数
    public static String getBookHonorCountUrl() {
        return getUrl("GetBookHonorCountUrl");
    }

    // 获取用户任务列表
    public static String getUserTaskListUrl() {
        return getUrl("GetUserTaskListlUrl");
    }

    // 获取用户任务详情页(h5页面)
    public static String getUserTaskDetailUrl(int action, int id) {
        // action and id are ints printed through the two %s slots in order.
        return String.format(getUrl("GetUserTaskDetailUrl"), action, id);
    }

    // 获取粉丝列表
    public static String getFansListUrl(int channelId, long bookId, int type) {
        // The three values fill the template's three %s slots in the order passed.
        return String.format(getUrl("GetFansListUrl"), channelId, bookId, type);
    }
    // 获取粉丝榜
    public static String getBookFansNamesUrl(long bookId) {
        return String.format(getUrl("GetBookFansFames"), bookId);
    }

    // 获取用户书籍粉丝值
    public static String getUserBookFansValueUrl(long userId,long bookId) {
        // userId and bookId fill the two %s slots in that order.
        return String.format(getUrl("GetUserBookFansValue"), userId,bookId);
    }

    // 获取关联书籍
    public static String getRelatedBooksUrl(long authorId) {
        return String.format(getUrl("GetRelatedBooksUrl"), authorId);
    }

    // 获取当前作者其他书籍
    public static String getAuthorBooksUrl(long authorId) {
        return String.format(getUrl("GetAuthorBooksUrl"), authorId);
    }

    public static String getRecommendDetailUrl(int groupId, int channelId) {
        // groupId and channelId fill the two %s slots in order.
        return String.format(getUrl("GetRecommendDetailUrl"), groupId, channelId);
    }

    // 帮助中心地址
    public static String getHelpCenterUrl() {
        return getUrl("HelpCentetUrl");
    }

    public static String getAutoBuyHelpUrl() {
        return getUrl("AutoBuyHelpUrl");
    }

    public static String getHelpFszUrl() {
        return getUrl("HelpFSZUrl");
    }

    public static String getShareLink(int type, long bookId, int shareTitleType, int titleCode, long shareUid, String shareTitleNick, String nicknameDesc) {
        String linkUrl = getUrl("getShareLink");
        // Null nickname texts become "" first, so the encoder and the format always receive a
        // string.
        shareTitleNick = shareTitleNick == null ? "" : shareTitleNick;
        nicknameDesc = nicknameDesc == null ? "" : nicknameDesc;
        if (shareTitleNick != null) {
            // URLEncoder.encode uses form encoding. A space becomes '+', and '&', '=' and
            // non-ASCII characters become percent-escaped bytes, so a nickname cannot break the
            // query.
            shareTitleNick = URLEncoder.encode(shareTitleNick);
        }
        if (nicknameDesc != null) {
            nicknameDesc = URLEncoder.encode(nicknameDesc);
        }
        // Seven %s slots in template order. The five numeric arguments print in decimal, and the
        // two encoded strings fill the last two slots.
        return String.format(linkUrl, type, bookId, shareTitleType, titleCode, shareUid, shareTitleNick, nicknameDesc);
    }

    // 修改昵称
    public static String getModifyNickNameUrl() {
        return getUrl("ModifyNickNameUrl");
    }

    // 设置简介
    public static String getSetIntroductionUrl() {
        return getUrl("SetIntroduction");
    }

    // 忘记密码链接
    public static String getForgetPasswordUrl() {
        return getUrl("ForgetPassWordUrl");
    }

    // h5游戏
    public static String getH5GameUrl() {
        // getH5GameUrl and getH5GameDebugUrl read two fixed absolute entries. Neither depends on
        // useTestEnv, so the caller chooses which one to use.
        return getUrl("GetH5GameUrl");
    }

    public static String getH5GameDebugUrl() {
        return getUrl("GetH5GameUrlDebug");
    }

    // 获取智能推荐URL
    public static String getIntellRecommendUrl() {
        return getUrl("GetIntellRecommendUrl");
    }

    public static String getVipChapterListUrl(){
        return getUrl("GetVipChapterlist");
    }

    //用户签到主页面
    public static String getUserCheckInUrl() {
        return getUrl("GetUserCheckInUrl");
    }

    //用户签到页底部
    public static String getUserCheckInFooterUrl() {
        // Appends "?#footer" to the cached URL, so the page gets an empty query and a footer
        // fragment.
        return String.format("%1$s%2$s",getUrl("GetUserCheckInUrl"),"?#footer");
    }

    //获取用户签到的状态
    public static String getUserCheckInStatusUrl() {
        return getUrl("GetUserCheckInStatus");
    }

    //点击签到按钮
    public static String getExecuteCheckInUrl() {
        return getUrl("ExcuteUserCheckIn");
    }

    //获取当前余额
    public static String getUserBalanceUrl() {
        return getUrl("GetUserBalanceUrl");
    }

    public static String getDiscoverListUrl(String sId, int channelId, int punishTime) {
        String url = getUrl("GetDiscoverListUrl");
        if (!TextUtils.isEmpty(url))
        {
            // The ints are converted to strings because all three slots are %s. If the template is
            // missing, the method returns "" directly.
            return String.format(url, sId, String.valueOf(channelId), String.valueOf(punishTime));
        }
        return "";
    }

    public static String getHongBaoConfInfoUrl() {
        return getUrl("GetHongBaoConfInfoUrl");
    }

    public static String getSendHongBaoUrl() {
        return getUrl("SendHongBaoUrl");
    }

    public static String getUseHongBaoUrl() {
        return getUrl("UseHongBao");
    }

    public static String getAddDonateUseHongBaoUrl() {
        return getUrl("AddDonateUseHongBao");
    }

    public static String getHongBaoUuidUrl() {
        return getUrl("GetHongBaoUUIDUrl");
    }

    public static String getHongBaoReportUrl() {
        return getUrl("GetHongBaoReportUrl");
    }

    public static String getDiscussAreaUserPowerTypeUrl(long bookId, long userId) {
        // Both ids go through String.valueOf to fill the two %s slots.
        return String.format(getUrl("GetDiscussAreaUserPowerTypeUrl"), String.valueOf(bookId), String.valueOf(userId));
    }

    public static String getReportReasonUrl() {
        return getUrl("GetReportReasonUrl");
    }

    public static String getGameTaskListUrl(int page, int limit, int version) {
        // Three %d slots: page, limit and version are printed in decimal in that order.
        return String.format(getUrl("Gametasklist"), page, limit, version);
    }

    public static String getGameTaskDetailUrl(int bagId) {
        return String.format(getUrl("Gametaskdetail"), bagId);
    }

    public static String getGameDoTaskUrl(int bagId, int type, String taskId) {
        // bagId and type fill the two %d slots. taskId is a string and fills %3$s unencoded.
        return String.format(getUrl("Gamedotask"), bagId, type, taskId);
    }

    public static String getWeixinLoginAccessTokenUrl(String appId, String secret, String code) {
        // appId, secret and code fill the three %s slots in order, without encoding.
        return String.format(getUrl("WeixinLoginAccessToken"), appId, secret, code);
    }

    /**
     * 获取讨论区群红包配置
     */
    public static String getHongBaoChatConfUrl() {
        return getUrl("GetHongBaoChatConf");
    }

    /**
     * 获取书籍讨论区
     */
    public static String getHongBaoChatListUrl(String bookId, String responseType, String channelId, String punishTime, String timeFlag) {
        // Five strings fill the five %s slots in the order passed.
        return String.format(getUrl("HongBaoChatList"), bookId, responseType, channelId, punishTime, timeFlag);
    }

    /**
     * 获取书籍讨论区管理员列表
     */
    public static String getDiscussAreaAdminListUrl(String bookId) {
        // bookId is a string for the single %1$s slot.
        return String.format(getUrl("GetDiscussAreaAdminList"), bookId);
    }

    /**
     * 设置书籍讨论区管理员
     */
    public static String getSetDiscussAreaAdminUrl() {
        return getUrl("SetDiscussAreaAdmin");
    }

    /**
     * 获取书籍讨论区粉丝等级列表
     */
    public static String getDiscussAreaFansListUrl() {
        return getUrl("GetDiscussAreaFansList");
    }

    /**
     * 设置书籍讨论区粉丝等级
     */
    public static String getSetDiscussAreaFansLevelUrl() {
        return getUrl("SetDiscussAreaFansLevel");
    }

    /**
     * 群红包发送消息
     */
    public static String getHongBaoChatSendMessageUrl() {
        return getUrl("HongBaoChatSendMessage");
    }

    /**
     * 通过红包ID，获取红包
     */
    public static String getHongBaoByIdUrl() {
        return getUrl("GetHongBaoByID");
    }

    public static String getTopListUrl() {
        return getUrl("GetTopListUrl");
    }

    public static String getBookDiscountUrl(){
      return  getUrl("GetBookDiscount");
    }

    public static String getSafeCenterUrl(){
        return getUrl("GetSafeCenterUrl");
    }

    public static String getBookDetailCategoryImageUrl(String key){
        // key becomes the image file name in the path through %1$s. It is inserted unencoded.
        return String.format(getUrl("BookDetailCategoryImageUrl"), key);
    }

    /**
     * 每日阅读统计
     */
    public static String getStatisticsDailyReadingUrl() {
        return getUrl("StatisticsDailyReading");
    }

    /**
     * 分享成功后上报状态
     */
    public static String getShareSuccessAddStatusUrl() {
        return getUrl("ShareSuccessAddStatusUrl");
    }

    public static String getCePingTuanUrl() {
        return getUrl("CePingTuanUrl");
    }

    public static String getRecomBookListEditConfigUrl() {
        return getUrl("RecomBookListEditConfigUrl");
    }

    public static String getCreateRecomBookListUrl() {
        return getUrl("CreateRecomBookListUrl");
    }

    public static String getAddBookToRecomListUrl() {
        return getUrl("AddBookToRecomListUrl");
    }

    public static String getBeforeAddBookUrl(long id, int labelId,long bookId) {
        // id, labelId and bookId fill the three %d slots in order. All of them are integral.
        return String.format(getUrl("BeforeAddBook"),id,labelId,bookId);
    }

    public static String getUpdateRecomBookListBasicInfoUrl() {
        return getUrl("UpdateRecomBookListBasicInfoUrl");
    }

    public static String getUpdateBookInfoInRecomListUrl() {
        return getUrl("UpdateBookInfoInRecomListUrl");
    }

    public static String getRecomBookListDetailUrl(long id, int pageIndex, int pageSize) {
        // Three %d slots, filled in the order the arguments are passed.
        return String.format(getUrl("RecomBookListDetailUrl"),id, pageIndex, pageSize);
    }

    public static String getRecomBookListDetailFilterUrl() {
        return getUrl("RecomBookListDetailFilterUrl");
    }

    public static String getCollectRecomBookListUrl() {
        return getUrl("CollectRecomBookListUrl");
    }

    public static String getFavorBookInListUrl() {
        return getUrl("FavorBookInListUrl");
    }

    public static String getDisLikeBookInListUrl() {
        return getUrl("DisLikeBookInListUrl");
    }

    public static String getRecomBookListReportReasonUrl(long listId) {
        // The long list id fills the single %1$d slot.
        return String.format(getUrl("RecomBookListReportReasonUrl"), listId);
    }

    public static String getRecomBookListReportUrl() {
        return getUrl("RecomBookListReportUrl");
    }

    public static String getRecomBookListReportCommentsUrl() {
        return getUrl("RecomBookListReportCommnets");
    }

    public static String getRecomBookListDeleteUrl() {
        return getUrl("RecomBookListDeleteUrl");
    }

    public static String getRecomBookListDeleteBookUrl() {
        return getUrl("RecomBookListDeleteBookUrl");
    }

    public static String getRecomBookListBasicInfoUrl(long listId) {
        return String.format(getUrl("RecomBookListBasicInfoUrl"), listId);
    }

    public static String getRecomBookListSubItemWordUrl(long listId, long bookId) {
        // listId and bookId fill the two %d slots in order.
        return String.format(getUrl("RecomBookListSubItemWordUrl"), listId, bookId);
    }

    public static String getRecomBookListTipListUrl(long bookListId) {
        // The book list id fills the single %1$d slot.
        return String.format(getUrl("RecomBookListTipListUrl"), bookListId);
    }

    public static String getRecomBookListFlowerListUrl (boolean isMaster, int size, int page, long bookListId){
        // isMaster selects the master template, and any other caller gets the guest template. Both
        // have three %s slots, so size, page and bookListId are passed as strings.
        return !isMaster?String.format(getUrl("RecomBookListGusetReceiveTipListUrl"), String.valueOf(size), String.valueOf(page), String.valueOf(bookListId)):
                String.format(getUrl("RecomBookListReceiveFlowersListUrl"), String.valueOf(size), String.valueOf(page), String.valueOf(bookListId));
    }

    public static String getRecomBookListReceiveTipUrl(int size, int page) {
        // Both slots are %s, so the ints are turned into strings first.
        return String.format(getUrl("RecomBookListReceiveTipListUrl"), String.valueOf(size), String.valueOf(page));
    }

    public static String getRecomBookListGoTipUrl() {
        return getUrl("RecomBookListGoTipListUrl");
    }

    public static String getReportOptionsUrl(int reportType) {
        // reportType fills the single %1$d slot.
        return String.format(getUrl("GetReportOptionsUrl"), reportType);
    }

    public static String getReportUrl() {
        return getUrl("ReportUrl");
    }

    // tracker相关URL
    public static String getCmfuTrackerUrl() {
        // The condition is evaluated before getUrl can run init. So on a first call before init,
        // with the test flag on, the production tracker URL is returned, and init sets useTestEnv
        // only afterwards.
        return useTestEnv ? getUrl("CmfuTrackerDebugUrl") : getUrl("CmfuTrackerUrl");
    }

    public static String getUid2Url(){
        return getUrl("UID2Url");
    }

    public static String getChapterReviewUrl() {
        return getUrl("GetChapterReviewUrl");
    }

    public static String getEssenceReviewUrl() {
        return getUrl("GetEssenceReviewUrl");
    }

    public static String getAddChapterReviewUrl() {
        return getUrl("AddChapterReviewUrl");
    }

    public static String getInteractChapterReviewUrl() {
        return getUrl("InteractChapterReviewUrl");
    }

    public static String getDeleteChapterReviewUrl() {
        return getUrl("DeleteChapterReviewUrl");
    }

    public static String getReportChapterReviewUrl() {
        return getUrl("ReportChapterReviewUrl");
    }

    public static String getChapterReviewReportReasonUrl() {
        return getUrl("ChapterReviewReportReasonUrl");
    }

    public static String getForbiddenChapterReviewUrl() {
        return getUrl("ForbiddenChapterReviewUrl");
    }

    public static String getChapterReviewForbiddenReasonUrl() {
        return getUrl("ChapterReviewForbiddenReasonUrl");
    }

    public static String getChapterReviewWebUrl(String reviewId) {
        // reviewId is inserted unencoded into the share page's %1$s slot.
        return String.format(getUrl("ChapterReviewWebUrl"), reviewId);
    }

    /**
     * 书单-书单标签列表
     */
    public static String getRecomBookListFilterLabelsUrl(){
        return getUrl("RecomBookListFilterLabelsUrl");
    }

    /**
     * 书单-搜索列表
     */
    public static String getRecomBookListSearchUrl(int size, int fsIndex, int titleType, long labelId, String labelName){
        // fsIndex fills the page slot and size fills the size slot. titleType and labelId fill the
        // next two %d slots, and labelName is inserted unencoded into %5$s.
        return  String.format(getUrl("RecomBookListSearchUrl"), fsIndex, size, titleType, labelId, labelName);
    }

    /**
     * 书单-书单帮助中心
     */
    public static String getBookListTipHelpUrl() {
        return getUrl("BookListTipHelp");
    }

    /**
     * 章节口令红包
     */
    public static String getChapterPwdHongBaoUrl(long bookId,long chapterId) {
        // bookId and chapterId fill the two %d slots in order.
        return String.format(getUrl("GetChapterPwdHongBaoUrl"),bookId,chapterId);
    }

    // 获取短地址
    public static String getShortUrl(String url) {
        // The whole target URL is form-encoded so it travels as one query value. For example,
        // "a?b=1" becomes "a%3Fb%3D1".
        return String.format(getUrl("GetShortUrl"), URLEncoder.encode(url));
    }

    // 护眼模式
    public static String getEyeProtectionUrl() {
        return getUrl("EyeProtectionUrl");
    }

    //通过bookId来获得封面url
    public static String getNotQdCoverImageUrl(long bookId) {
        // The first slot is the remainder of bookId divided by 1000, and the other two repeat the
        // id. bookId 1234567 gives 567, 1234567 and 1234567. A negative id gives a negative
        // remainder, because Java's % takes the sign of the dividend.
        return String.format(getUrl("NotQdCoverImageUrl"), bookId%1000, bookId,bookId);
    }

    /**
     * 获取抢红包广场信息
     */
    public static String getHongBaoSquareUrl(int page, int size,long lastHongbaoId) {
        // Three %d slots: page, size and lastHongbaoId in that order.
        return String.format(getUrl("GetHongBaoSquareUrl"),page, size, lastHongbaoId);
    }

    public static String getHongBaoRichTopUrl(int channelId, int sectionId,int type) {
        return String.format(getUrl("GetHongBaoRichTopUrl"), channelId, sectionId,type);
    }

    public static String getHongBaoBookTopUrl(int channelId, int sectionId,int type) {
        return String.format(getUrl("GetHongBaoBookTopUrl"), channelId, sectionId,type);
    }

    // 获取红包详情
    public static String getHongBaoDetailUrl(int channelId, int sectionId,long hongbaoId) {
        // All three slots are %d. hongbaoId is a long, which %d accepts.
        return String.format(getUrl("GetHongBaoDetailUrl"), channelId, sectionId, hongbaoId);
    }
    //获取发出的红包
    public static String getHongBaoSendUrl(int channelId, int sectionId) {
        // The two ints fill the template's two %d slots in the order passed.
        return String.format(getUrl("GetHongBaoSendUrl"), channelId, sectionId);
    }
    //获取收到的红包
    public static String getHongBaoReceivedUrl(int channelId, int sectionId) {
        return String.format(getUrl("GetHongBaoReceivedUrl"), channelId, sectionId);
    }
    // 批量折扣
    public static String getBookBatchDiscountUrl() {
        return getUrl("BookBatchDiscount");
    }

    // 获取段评总数接口
    public static String getParagraphsCommentCountsUrl() {
        return getUrl("GetParagraphsCommentCountsUrl");
    }

    public static String getParagraphsCommentsUrl() {
        return getUrl("GetParagraphsCommentsUrl");
    }

    // 添加段评接口
    public static String getAddParagraphCommentUrl() {
        return getUrl("AddParagraphCommentUrl");
    }

    // 删除段评接口
    public static String getDeleteParagraphCommentUrl() {
        return getUrl("DeleteParagraphCommentUrl");
    }

    // 段评互动接口：点赞、踩
    public static String getInteractParagraphCommentUrl() {
        return getUrl("InteractParagraphCommentUrl");
    }

    // 举报段评接口
    public static String getReportParagraphCommentUrl() {
        return getUrl("ReportParagraphCommentUrl");
    }

    // 禁止段评发布者发言接口
    public static String getForbiddenParagraphCommentUrl() {
        return getUrl("ForbiddenParagraphCommentUserSpeakingUrl");
    }

    // 获取段评举报原因列表接口
    public static String getParagraphCommentReportReasonsUrl() {
        return getUrl("GetParagraphCommentReportReasonsUrl");
    }

    // 获取段评禁言原因列表接口
    public static String getParagraphCommentForbiddenReasonsUrl() {
        return getUrl("GetParagraphCommentForbiddenReasonsUrl");
    }

    //获取书籍更新推送状态
    public static String getBookUpdatePushStateUrl() {
        return getUrl("GetBookUpdatePushStateUrl");
    }

    //启用书籍更新推送通知
    public static String getBookUpdateAllowPushUrl() {
        return getUrl("GetBookUpdateAllowPushUrl");
    }

    //禁用书籍更新推送通知
    public static String getBookUpdateForbidPushUrl() {
        return getUrl("GetBookUpdateForbidPushUrl");
    }

    /**
     * 加点击量
     */
    public static String getAddClickUrl(long bookId,long chapterId,int isVip,String pageSource,int bookType){
        String url = getUrl("AddClickUrl");
        if(!TextUtils.isEmpty(url)){
            // Five slots: the ids and flags use %d, and pageSource fills %4$s unencoded. If the
            // template is missing, the method returns "" without formatting.
            return String.format(url,bookId,chapterId,isVip,pageSource,bookType);
        }
        return "";
    }

    public static String getDoFreeReadAcceptUrl(){
        return getUrl("DoFreeReadAccept");
    }

    public static String getDoFreeClassicsVoteUrl(){
        return getUrl("DoFreeClassicsVote");
    }

    public static String getFreeReadListByPageUrl(int channelId, int pageSize, int pageIndex){
        // The three ints fill the three %d slots in the order passed.
        return String.format(getUrl("GetFreeReadListByPage"), channelId, pageSize, pageIndex);
    }

    public static String getReceiveInviteCodeUrl() {
        return getUrl("receiveInviteCodeUrl");
    }

    public static String getQuestionsDetailUrl() {
        return getUrl("GetQuestionsDetail");
    }

    public static String getQuestionsRecordUrl() {
        return getUrl("GetQuestionsRecord");
    }

    /**
     * 练习生
     * 获取新手训练营的状态
     */
    public static String getNewUserTrainingStatusUrl(){
        return getUrl("NewUserTrainingStatusQuery");
    }

    /**
     * 练习生
     * 获取新手训练营限时免费
     */
    public static String getNewUserTrainingLimitedFreeUrl(){
        return getUrl("NewUserTrainingLimitedFreeQuery");
    }

    /**
     * 练习生
     * 获取新手训练营任务中心详情
     */
    public static String getNewUserTrainingDetailUrl(){
        return getUrl("NewUserTrainingDetail");
    }

    public static String getNewUserTrainingGiftUrl(){
        return getUrl("NewUserTrainingAcquireGift");
    }

    public static String getNewUserTrainingFreshmanTaskUrl(){
        return getUrl("NewUserTrainingAcquireFreshmanTask");
    }

    public static String getNewUserTrainingDailyTaskUrl(){
        return getUrl("NewUserTrainingAcquireDailyTask");
    }

    //region 有声小说

    public static String getAudioCoverImageUrl(long adId) {
        String temp = getUrl("AudioCoverImageUrl");
        if (cachedScreenWidth == -1) {
            cachedScreenWidth = ScreenUtil.getScreenWidth();
        }
        // Shares cachedScreenWidth with getHdCoverImageUrl, so whichever of the two runs first
        // measures the width for both.
        return String.format(temp, adId,cachedScreenWidth);
    }

    public static String getAudioCoverImageUrlWithSize(long adId,int size) {
        // The caller supplies the width here, so the cached screen width is neither read nor set.
        return String.format(getUrl("AudioCoverImageUrl"), adId, size);
    }

    //获取有声小说基本信息
    public static String getAudioUrl(long adId) {
        // adId fills the single %1$d slot.
        return String.format(getUrl("GetAudio"), adId);
    }

    //获取有声小说章节
    public static String getAudioChapterUrl(long adId, long acId,int needBuy) {
        // adId, acId and needBuy fill the three %d slots in order.
        return String.format(getUrl("GetAudioChapter"), adId, acId,needBuy);
    }

    //获取有声小说目录
    public static String getAudioChapterListUrl(long adId, long timeStamp, String signature) {
        // adId and timeStamp are longs printed through %s. The signature string is inserted
        // unencoded.
        return String.format(getUrl("GetAudioChapterList"), adId, timeStamp, signature);
    }

    //获取未购买的章节列表
    public static String getUnBuyAudioChapterListUrl(long adId) {
        return String.format(getUrl("GetUnBuyAudioChapterList"), adId);
    }

    //购买有声小说
    public static String getBuyVipAudioChapterUrl() {
        return getUrl("BuyVipAudioChapter");
    }

    //全部有声小说
    public static String getAudioAll(int sortType,int pageIndex,int pageSize) {
        // The three ints print through the three %s slots in order.
        return String.format(getUrl("GetAudioAll"), sortType,pageIndex,pageSize);
    }

    //更多广场内容
    public static String getSquareAudioListUrl(long itemId,int pageIndex,int pageSize) {
        // itemId, pageIndex and pageSize fill the three %s slots in order.
        return String.format(getUrl("GetSquareAudioList"), itemId,pageIndex, pageSize);
    }

    public static String getAudioTopic(long topic) {
        return String.format(getUrl("GetAudioTopic"), topic);
    }

//endregion

    // 获取多段评论点赞详情
    public static String getChapterReviewAgreesUrl(long bookId, long chapterId, long[] reviewIds) {
        // reviewIds 用','分开
        StringBuffer sb = new StringBuffer();
        // The ids are joined with commas, and the trailing comma is removed, so {11, 22, 33}
        // becomes "11,22,33". A null or empty array leaves the third slot as an empty string.
        if (reviewIds != null && reviewIds.length > 0) {
            for (long reviewId : reviewIds) {
                sb.append(reviewId).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        // bookId and chapterId fill the two %d slots, and the joined id list fills %3$s.
        return String.format(getUrl("GetChapterReviewAgreesUrl"), bookId, chapterId, sb.toString());
    }

    // 发表段评接口
    public static String getAddSentenceUrl() {
        return getUrl("AddSentenceUrl");
    }

    // 获取书籍的章评开关
    public static String getBookChapterReviewSwitchUrl(long bookId) {
        return String.format(getUrl("GetBookChapterReviewSwitchUrl"), bookId);
    }

    // 回复章评接口
    public static String getReplyChapterReviewUrl() {
        return getUrl("ReplyChapterReviewUrl");
    }

    // 盖章段评接口
    public static String getStampCommentUrl() {
        return getUrl("StampCommentUrl");
    }

    // 删除句子段评接口
    public static String getDeleteSentenceCommentUrl() {
        return getUrl("DeleteSentenceCommentUrl");
    }

    // 获取用户的安全手机绑定状态
    public static String getCheckSafePhoneUrl() {
        return getUrl("CheckSafePhoneUrl");
    }

    // 获取个人资料信息
    public static String getPersonalFileUrl() {
        return getUrl("PersonalFile");
    }

    public static String getNewBookZoneExpressPageUrl() {
        return getUrl("NewBookZoneExpressPageUrl");
    }

    public static String getNewBookZoneGodNoticePageUrl() {
        return getUrl("NewBookZoneGodNoticePageUrl");
    }

    // 设置用户通知提醒接口
    public static String getSetUserNoticeRemindUrl() {
        return getUrl("SetUserNoticeRemindUrl");
    }

    public static String getOriginalDeclarationUrl() {
        return getUrl("GetOriginalDeclarationUrl");
    }

    //专栏广场接口，tabType为1时取最新列表
    public static String getColumnListUrl(int tabType, int pz, int pg) {
        // tabType 1 selects the latest-column template, and any other value, including 0, selects
        // the good-column template. Both take pz and then pg.
        return String.format(tabType == 1 ? getUrl("GetLatestColumnlistUrl") : getUrl("GetGoodColumnlistUrl"), pz, pg);
    }

    //我创建的专栏列表
    public static String getMyCreateColumnUrl(int pz,int pg){
        return String.format(getUrl("GetMyCreateColumnUrl"), pz, pg);
    }

    //我收藏的专栏列表
    public static String getMyCollectColumnListUrl(int pz,int pg){
        return String.format(getUrl("MyCollectColumnList"), pz, pg);
    }

    //我收藏的作者列表
    public static String getMyFavorAuthorListUrl(int pz,int pg){
        return String.format(getUrl("MyFavorAuthorList"), pz, pg);
    }

    //专栏详情接口
    public static String getColumnDetailUrl(long columnId){
        // columnId fills the single %1$d slot.
        return String.format(getUrl("GetColumnDetailUrl"), columnId);
    }

    //创建专栏接口
    public static String getCreateColumnUrl(){
        return getUrl("CreateColumnUrl");
    }

    //保存专栏接口
    public static String getSaveColumnUrl(){
        return getUrl("SaveColumnUrl");
    }

    //更新专栏接口
    public static String getUpdateColumnUrl(){
        return getUrl("UpdateColumnUrl");
    }

    //删除专栏接口
    public static String getDeleteColumnUrl(){
        return getUrl("DeleteColumnUrl");
    }

    //喜欢专栏
    public static String getLikeColumnUrl(){
        return getUrl("LikeColumnUrl");
    }
    //喜欢专栏评论
    public static String getLikeCommentUrl(){
        return getUrl("likeComment");
    }

    //喜欢/取消喜欢专栏作者
    public static String getFavorColumnAuthorUrl(){
        return getUrl("favorColumnAuthor");
    }
    //收藏专栏
    public static String getCollectColumnUrl(){
        return getUrl("collectColumn");
    }

    //获取专栏举报原因
    public static String getReportColumnReasonUrl(){
        return getUrl("GetReportColumnReasonUrl");
    }

    //举报专栏
    public static String getReportColumnUrl(){
        return getUrl("ReportColumnUrl");
    }

    //获取专栏的配置信息
    public static String getColumnConfigUrl(){
        return getUrl("GetColumnConfigUrl");
    }

    //新建专栏评论
    public static String getAddColumnCommentUrl(){
        return getUrl("GetAddColumnCommentUrl");
    }

    //删除专栏评论
    public static String getDeleteColumnCommentUrl(){
        return getUrl("GetDeleteColumnCommentUrl");
    }

    //专栏评论列表
    public static String getColumnCommentListUrl(long id,int size,int page){
        // id, size and page fill the three %d slots in order.
        return String.format(getUrl("GetColumnCommentListUrl"),id, size, page);
    }

    //获取举报专栏评论的原因
    public static String getColumnCommentReportReasonUrl(){
        return getUrl("GetColumnCommentReportReasonUrl");
    }

    //举报专栏评论
    public static String getReportColumnCommentUrl(){
        return getUrl("GetReportColumnCommentUrl");
    }

    //获取书籍资讯
    public static String getBookNewsUrl(long bookId,long lastNewsId){
        // Starts as "", so a missing template or a formatting exception both lead to an empty
        // return.
        String url = "";
        try{
            String templeUrl = getUrl("GetBookNews");
            if (!TextUtils.isEmpty(templeUrl)){
                // Both slots are %s, so the long ids print in decimal.
                url = String.format(templeUrl, bookId, lastNewsId);
            }
        }catch (Exception e){
            // Exceptions from String.format, such as a cloud-supplied template whose slots do not
            // fit two longs, are printed, and "" is returned.
            ThrowableExtension.printStackTrace(e);
        }
        return url;
    }

    //获取分卷信息
    public static String getVolumeInfoUrl(long bookId,String source){
        // source is a string that fills the volumeCode %2$s slot unencoded.
        return String.format(getUrl("GetVolumeInfo"), bookId, source);
    }

    //获取章节活动信息
    public static String getChapterActivityUrl(long bookId,long chapterId){
        return String.format(getUrl("GetChapterActivity"), bookId, chapterId);
    }

    //获取当前活动列表
    public static String getActivityListUrl(String idMap){
        // idMap is inserted as given, so the caller must supply an already URL-safe string.
        return String.format(getUrl("GetActivityList"), idMap);
    }

    //发送短信验证码海外接口
    public static String getSendSmsCodeGlobalUrl(String deviceName){
        return String.format(getUrl("SendSmsCodeGlobal"), deviceName);
    }

    //判断短信验证码是否正确
    public static String getCheckSmsCodeGlobalUrl(String code, String sessionKey){
        // code and sessionKey fill the two %s slots in that order.
        return String.format(getUrl("CheckSmsCodeGlobal"), code, sessionKey);
    }

    //获取用户书籍阅读偏好设置
    public static String getUserReadingPreferenceUrl(){
        return getUrl("GetUserReadingPreference");
    }

    //设置用户书籍阅读偏好
    public static String setUserReadingPreferenceUrl(){
        return getUrl("SetUserReadingPreference");
    }

    //获取整本购买的价格
    public static String getFullBookPriceUrl(){
        return getUrl("GetFullBookPriceUrl");
    }

    //获取VIP章节的Epub路径
    public static String getEpubVipContentPathUrl(){
        return getUrl("GetEpubVipContentPathUrl");
    }

    //获取免费章节的Epub路径
    public static String getEpubContentPathUrl(){
        return getUrl("GetEpubContentPathUrl");
    }

    //获取章节的Epub路径Key
    public static String getEpubContentKeyUrl(){
        return getUrl("GetEpubContentKeyUrl");
    }

    //购买整本书接口
    public static String getBuyFullBookUrl(){
        return getUrl("GetBuyFullBookUrl");
    }

    //获取广告列表
    public static String getAdvListUrl(){
        return getUrl("GetAdvListUrl");
    }

    public static String getAdvListBatchUrl(){
        return getUrl("GetAdvListBatchUrl");
    }

    //获得漫画目录列表
    public static final String getComicSectionListUrl(String cmId, String sectionId, int count, int direction, int pageType, int detailMode, int resourceId) {
        StringBuilder url = new StringBuilder();
        // Built on QdBaseUrl instead of a cached template. cmId and sectionId are appended raw,
        // and the numeric options follow in this fixed order.
        url.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetSectionList");
        url.append("?cmId=").append(cmId);
        url.append("&sectionId=").append(sectionId);
        url.append("&count=").append(count);
        url.append("&direction=").append(direction);
        url.append("&pageType=").append(pageType);
        url.append("&detailMode=").append(detailMode);
        return url.toString();
    }

    //获得漫画章节内容
    public static String getComicContentUrl(String cmId,String sectionId, int width){
        StringBuilder url = new StringBuilder();
        // The width in pixels is appended last, after the comic and section ids.
        url.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetContent");
        url.append("?cmId=").append(cmId);
        url.append("&sectionId=").append(sectionId);
        url.append("&width=").append(width);
        return url.toString();
    }

    //获取免费的漫画页内容
    public static String getComicPublicPageContentUrl(String cmId,String sectionId, String pageId, int width){
        StringBuilder sb = new StringBuilder();
        // The free and VIP page-content URLs differ only in the endpoint name. Both carry cmId,
        // sectionId, pageId and width in the same order.
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetPublicPageContent")
                .append("?cmId=").append(cmId)
                .append("&sectionId=").append(sectionId)
                .append("&pageId=").append(pageId)
                .append("&width=").append(width);
        return sb.toString();
    }

    //获取VIP的漫画页内容
    public static String getComicVipPageContentUrl(String cmId,String sectionId, String pageId, int width){
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetVipPageContent")
                .append("?cmId=").append(cmId)
                .append("&sectionId=").append(sectionId)
                .append("&pageId=").append(pageId)
                .append("&width=").append(width);
        return sb.toString();

    }

    //查询多章节购买信息
    public static String getComicSubscriptionInfoUrl(String cmId, List<String> sectionIds){
        StringBuilder url = new StringBuilder();
        url.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetSubscriptionInfo");
        url.append("?cmId=").append(cmId);
        // The sectionIds parameter is added only for a non-empty list. For example, ["3","5"]
        // appends "&sectionIds=3,5" once the trailing comma is removed.
        if (sectionIds != null && sectionIds.size() != 0) {
            url.append("&sectionIds=");
            for (int i = 0; i < sectionIds.size(); i++) {
                url.append(sectionIds.get(i)).append(",");
            }
            url.deleteCharAt(url.length() - 1); //删除最后多余的 ,
        }
        return url.toString();
    }

    //漫画购买
    public static String getBuyComicUrl(String cmId, List<String> sectionIds, int buyType) {
        StringBuilder url = new StringBuilder();
        url.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/BuyComic");
        url.append("?cmId=").append(cmId);
        // The comma is written between items only, so no trim is needed. A null or empty list
        // omits sectionIds entirely.
        if (sectionIds != null && sectionIds.size() > 0) {
            url.append("&sectionIds=");
            for (int i = 0; i < sectionIds.size(); i++) {
                url.append(sectionIds.get(i));
                if (i != sectionIds.size() - 1) {
                    url.append(",");
                }
            }
        }
        // buyType is sent only when it is positive. usePoint is always sent with the value 2.
        if (buyType > 0) {
            url.append("&buyType=").append(buyType);
        }
        url.append("&usePoint=").append(2);
        return url.toString();
    }

    //漫画的全章节列表
    public static String getFullSectionListUrl(String cmId){
        // Plain concatenation: the path is spelled exactly as the server route expects, and cmId
        // is appended unencoded.
        String baseUrl = getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/GetFullSecionList";
        return baseUrl+ "?cmId=" + cmId;
    }

    // 漫画详情
    public static String getComicInfoUrl(String cmId){
        String baseUrl = getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/GetComicInfo";
        return baseUrl+ "?cmId=" + cmId;
    }

    // 查询单个章节价格
    public static String getSectionPriceUrl(String cmId,String sectionId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetSectionPrice")
                .append("?cmId=").append(cmId)
                .append("&sectionId=").append(sectionId);
        return sb.toString();
    }

    // 查询全本价格
    public static String getFullComicPriceUrl(String cmId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetFullComicPrice")
                .append("?cmId=").append(cmId);
        return sb.toString();
    }

    // 漫画封面地址
    public static String getComicCoverImageUrl(long bookId, int width){
        return String.format(getUrl("ComicCoverImageUrl"),bookId, width);
    }

    //获取漫画用户余额
    public static String getComicUserBalanceUrl(){
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/GetUserBalance";
        // The leading "" + does not change the value; the result is the base plus the path.
        return "" + baseUrl;
    }

    //获取用户新人券的信息
    public static String getFreshmanCouponAmountUrl() {
        String baseUrl = getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/GetFreshmanCouponAmount";
        return "" + baseUrl;
    }

    //使用新人券
    public static String getUseFreshManCouponUrl(String comicId,String sectionIds) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/UseFreshManCoupon")
                .append("?cmId=").append(comicId).append("&sectionIds=").append(sectionIds);
        return sb.toString();
    }

    public static String getIntelligentDataUrl(String cmId,int pageIndex,int pageSize){
        StringBuilder sb = new StringBuilder();
        // The comic id, page index and page size are appended in that order.
        sb.append(getUrl("QdBaseUrl")).append("Atom.axd/Api/Comic/GetIntelligentData")
                .append("?cmId=").append(cmId)
                .append("&pageIndex=").append(pageIndex)
                .append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    //获取漫画广场内容
    public static String getComicSquareUrl(int id){
        // The slot template is built here by appending a path to QdBaseUrl, not taken from the
        // cache. String.format then fills %1$d with the id.
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/ComicSquare/GetSquare?id=%1$d";
        return String.format(baseUrl,id);
    }

    //获取漫画广场主题列表
    public static String getComicTopicListUrl(int pageIndex,int pageSize){
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/ComicSquare/GetTopicList?pageIndex=%1$d&pageSize=%2$d";
        return String.format(baseUrl,pageIndex,pageSize);
    }

    //获取漫画广场内容列表详情
    public static String getComicSquareItemDetailsUrl(long itemId,int pageIndex,int pageSize) {
        String baseUrl = getUrl("QdBaseUrl") + "Atom.axd/Api/ComicSquare/GetSquareItemDetails?itemId=%1$d&pageIndex=%2$d&pageSize=%3$d";
        return String.format(baseUrl, itemId, pageIndex, pageSize);
    }

    //获取某个主题漫画的内容列表
    public static String getComicTopicDetailsUrl(long topicId){
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/ComicSquare/GetTopicDetails?topicId=%1$d";
        return String.format(baseUrl,topicId);
    }

    //获取最近更新的漫画列表
    public static String getComicRecentUpdateUrl(int offset,int pageIndex,int pageSize){
        // offset, pageIndex and pageSize fill the three %d slots in order.
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/ComicSquare/GetRecentUpdate?offset=%1$d&pageIndex=%2$d&pageSize=%3$d";
        return String.format(baseUrl,offset,pageIndex,pageSize);
    }

    public static String getComicObtainLimitUrl(){
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/ObtainLimit";
        return baseUrl;
    }

    public static String getComicObtainCouponUrl(){
        String baseUrl= getUrl("QdBaseUrl") + "Atom.axd/Api/Comic/ObtainCoupon";
        return baseUrl;
    }

    //图片签名
    public static String getImgSignUrl() {
        return getUrl("GetImgSign");
    }

    //首页动态接口
    public static String getFeedUrl(long lasttime,int pg,int pz){
          // The cached feed entry has no slots, so the three query parameters are appended in the
          // order lastTime, pg, pz.
          return new StringBuilder(getUrl("getFeed")).append("?lastTime=").append(lasttime)
                .append("&pg=").append(pg).append("&pz=").append(pz)
                .toString();
    }

    public static String getAddExpUrl(int minutes) {
        // minutes fills the single %1$s slot in the query.
        return String.format(getUrl("AddExp"), minutes);
    }

    //专栏作者接口
    public static String getColumnAuthorInfoUrl(){
        return getUrl("getColumnAuthorInfo");
    }

    //region 整点红包
    public static String getHourHongBaoSquareUrl() {
        return getUrl("HourHongBaoSquareUrl");
    }

    public static String getHourHongBaoSquareAmountUrl() {
        return getUrl("HourHongBaoSquareAmountUrl");
    }

    public static String getHourHongBaoReceivedListUrl() {
        return getUrl("HourHongBaoReceivedListUrl");
    }

    public static String getHourHongBaoSentListUrl() {
        return getUrl("HourHongBaoSentListUrl");
    }

    public static String getHourHongBaoDetailUrl() {
        return getUrl("HourHongBaoDetailUrl");
    }

    public static String getHourHongBaoSentDetailUrl() {
        return getUrl("HourHongBaoSentDetailUrl");
    }

    public static String getHourHongBaoSendConfigUrl() {
        return getUrl("HourHongBaoSendConfigUrl");
    }

    public static String getHourHongBaoSendUrl() {
        return getUrl("HourHongBaoSendUrl");
    }

    public static String getHourHongBaoUuidUrl() {
        return getUrl("HourHongBaoUuidUrl");
    }

    public static String getHourHongBaoGrabUrl() {
        return getUrl("HourHongBaoGrabUrl");
    }

    public static String getHourHongBaoGrabConfigUrl() {
        return getUrl("HourHongBaoGrabConfigUrl");
    }

    public static String getHongBaoEntryConfigUrl() {
        return getUrl("HongBaoEntryConfigUrl");
    }
    //endregion

    //region 有声福利券
    public static String getAudioWelfareCouponTakeGiftUrl() {
        return getUrl("GetAudioWelfareCouponTakeGiftUrl");
    }

    public static String getAudioWelfareCouponCountUrl() {
        return getUrl("GetAudioWelfareCouponCountUrl");
    }

    public static String getAudioWelfareCouponUseUrl() {
        return getUrl("GetAudioWelfareCouponUseUrl");
    }
    //endregion

    //region 用户主页
    public static String getUserPageHomeUrl(long userId, long authorId) {
        // userId and authorId fill the two %d slots in order.
        return String.format(getUrl("GetUserPageHomeUrl"), userId, authorId);
    }

    public static String getAuthorBookListUrl(long authorId) {
        return String.format(getUrl("Getauthorbooks"), authorId);
    }

    public static String getUserColumnListUrl(long userId, int pageIndex) {
        // userId and pageIndex fill the two %d slots. The other per-user list getters here follow
        // the same pattern.
        return String.format(getUrl("Getusercolumnlist"), userId, pageIndex);
    }

    public static String getUserChapterReviewUrl(long userId, int pageIndex) {
        return String.format(getUrl("Getuserchapterreview"), userId, pageIndex);
    }

    public static String getUserBookReviewUrl(long userId, int pageIndex) {
        return String.format(getUrl("Getuserbookreview"), userId, pageIndex);
    }
    //endregion

    // 书籍详情，语言为空时默认trad
    public static String getBookDetailInfoUrl(long bookId, int isOutBook) {
        // The locale code comes from the app context at call time. An empty or null code is
        // replaced with "trad" before it is appended.
        String language = LocaleUtil.getLanguageCode(AppContext.getInstance());
        // cbid is always sent as 0. The book id, language and isOutBook are appended raw.
        return new StringBuilder().append(getUrl("QdBaseUrl")).append("argus/api/v11/bookdetail/get?bookId=").append(bookId)
                .append("&cbid=0&lang=").append(TextUtils.isEmpty(language) ? "trad" : language).append("&isOutBook=").append(isOutBook)
                .toString();
    }

    public static String getLimitFreeInfoUrl(long bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v11/bookdetail/limitfreeinfo");
        // Like the other StringBuilder getters, this one appends its path to QdBaseUrl, then the
        // single bookId parameter.
        sb.append("?bookId=").append(bookId);
        return sb.toString();
    }

    public static String getBookAroundUrl(long id, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/bookAround/get");
        sb.append("?id=").append(id);
        // Both parameters are appended as decimal numbers, id first and then type.
        sb.append("&type=").append(type);
        return sb.toString();
    }

    public static String getPersonalRecBookListUrl(int siteId, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/individual/getQdPersonalRecBookList");
        // The site, page index and page size are appended in that order.
        sb.append("?sId=").append(siteId);
        sb.append("&pageIndex=").append(pageIndex);
        sb.append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getAddBookShelfItemUrl(long bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/individual/addBookShelfItem");
        sb.append("?bookId=").append(bookId);
        return sb.toString();
    }

    public static String getAddDislikeItemUrl(long bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/individual/addDislikeItem");
        sb.append("?bookId=").append(bookId);
        return sb.toString();
    }

    public static String getSanJiangRecommendUrl(int groupId, int pageIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/booksquare/getsjrecommend");
        sb.append("?groupId=").append(groupId);
        sb.append("&pageIndex=").append(pageIndex);
        return sb.toString();
    }

    public static String getBookSquarePageUrl(long pageId, int siteType) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/booksquare/getsquarepage");
        sb.append("?pageId=").append(pageId);
        sb.append("&siteType=").append(siteType);
        return sb.toString();
    }

    public static String getLimitFreeListUrl(int siteType, int serialNo, int bookType) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/booksquare/getlimitfreelist");
        sb.append("?siteType=").append(siteType);
        // The parameters go out in the order siteType, bookType, serialNo, which differs from the
        // argument order.
        sb.append("&bookType=").append(bookType);
        sb.append("&serialNo=").append(serialNo);
        return sb.toString();
    }

    public static String getAudioLimitFreeListUrl(int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/audiosquare/getlimitfreelist");
        sb.append("?pageIndex=").append(pageIndex);
        sb.append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getAudioDetailUrl(long adId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/audio/get");
        sb.append("?adId=").append(adId);
        return sb.toString();
    }

    // 书评列表，reviewType固定为1
    public static String getBookReviewListUrl(long id, int type, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/bookReview/get");
        sb.append("?id=").append(id);
        sb.append("&type=").append(type);
        // reviewType is always 1. pz is appended before pg, while the arguments are pageIndex and
        // then pageSize.
        sb.append("&reviewType=").append(1);
        sb.append("&pz=").append(pageSize);
        sb.append("&pg=").append(pageIndex);
        return sb.toString();
    }

    public static String getAudioSquareUrl(int siteType) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/audiosquare/getsquare");
        sb.append("?siteType=").append(siteType);
        return sb.toString();
    }

    public static String getCategorySiteUnionPagesUrl() {
        // No query parameters; the path is simply appended to the cached base.
        return getUrl("QdBaseUrl") + "argus/api/v1/categoryPage/getsiteuionpages";
    }

    public static String getUserTalkListUrl(long userId, int pg, int pz) {
        // Unlike the StringBuilder getters, Uri.Builder percent-encodes each query value and joins
        // the path to the base. appendEncodedPath takes the path text as already encoded.
        return Uri.parse(getUrl("QdBaseUrl")).buildUpon().appendEncodedPath("argus/api/v1/authortalk/getusertalklist")
                .appendQueryParameter("userId", String.valueOf(userId)).appendQueryParameter("pg", String.valueOf(pg))
                .appendQueryParameter("pz", String.valueOf(pz)).build().toString();
    }

    public static String getUserDynamicListHelpUrl() {
        return getUrl("UserDynamicListHelpUrl");
    }

    public static String getCategoryInfoUrl(int siteId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl"));
        sb.append("argus/api/v1/categoryPage/getcategoryinfo");
        sb.append("?siteId=").append(siteId);
        return sb.toString();
    }

    public static String getBookItemListUrl(int itemId) {
        StringBuilder sb = new StringBuilder();
        // The item id is the only parameter; the topic and audio list getters below add a page
        // index and page size.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/booksquare/getbookitemlist").append("?itemId=").append(itemId);
        return sb.toString();
    }

    public static String getTopicItemListUrl(int itemId, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/booksquare/gettopicitemlist").append("?itemId=").append(itemId)
                .append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getAudioTopicListUrl(int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/audiosquare/gettopiclist").append("?pageIndex=").append(pageIndex)
                .append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getRelateAudioUrl(long adId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/audio/getRelateAudio").append("?adId=").append(adId);
        return sb.toString();
    }

    public static String getAudioLatestUpdateUrl(int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/audiosquare/getlatestupdate").append("?pageIndex=")
                .append(pageIndex).append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    //region 排行榜
    public static String getRankingFilterUrl() {
        return getUrl("RankingFilterUrl");
    }

    public static String getRankingBookListUrl(int site, int topId, long categoryId, int pageIndex) {
        StringBuilder sb = new StringBuilder();
        // pageSize is always 20. The other four values are appended in the order of the arguments.
        sb.append(getUrl("RankingBookListUrl")).append("?site=").append(site).append("&topId=").append(topId)
                .append("&categoryId=").append(categoryId).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(20);
        return sb.toString();
    }

    public static String getRankingListUrl(int site, long categoryId) {
        StringBuilder sb = new StringBuilder();
        // site and categoryId are appended to the cached ranking-list URL, which has no slots.
        sb.append(getUrl("RankingListUrl")).append("?site=").append(site).append("&categoryId=").append(categoryId);
        return sb.toString();
    }

    public static String getRankingRecordUrl(int pageIndex, int pageSize, int site, int topId, int monthId, long categoryId) {
        StringBuilder sb = new StringBuilder();
        // The parameters are appended in a fixed order that starts with categoryId, whatever the
        // argument order.
        sb.append(getUrl("RankingRecordUrl")).append("?categoryId=").append(categoryId).append("&site=").append(site)
                .append("&topId=").append(topId).append("&monthId=").append(monthId).append("&pageIndex=").append(pageIndex)
                .append("&pageSize=").append(pageSize);
        return sb.toString();
    }
    //endregion

    //region 书库
    public static String getBookLibraryFilterUrl(long siteId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("BookLibraryFilterUrl")).append("?siteId=").append(siteId);
        return sb.toString();
    }

    public static String getBookLibraryUrl(int pageIndex, int pageSize, String filter) {
        StringBuilder sb = new StringBuilder();
        // filter is appended raw after "&", so it must be a ready query string such as
        // "k1=v1&k2=v2". An empty filter leaves a trailing "&".
        sb.append(getUrl("BookLibraryUrl")).append("?pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize).append("&")
                .append(filter);
        return sb.toString();
    }
    //endregion

    public static String getMyCommentListUrl(int pg, int pz) {
        StringBuilder sb = new StringBuilder();
        // pg and pz are appended to the cached URL, which has no slots.
        sb.append(getUrl("MyCommentListUrl"));
        sb.append("?pg=").append(pg);
        sb.append("&pz=").append(pz);
        return sb.toString();
    }

    public static String getMyBookCommentListUrl(long id, int type, int reviewType, int pg, int pz) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("MyBookCommentListUrl"));
        // The five values are appended in the order id, type, reviewType, pg, pz.
        sb.append("?id=").append(id);
        sb.append("&type=").append(type);
        sb.append("&reviewType=").append(reviewType);
        sb.append("&pg=").append(pg);
        sb.append("&pz=").append(pz);
        return sb.toString();
    }

    public static String getDeleteReviewUrl(long id, int type, long reviewId, int reviewType) {
        StringBuilder sb = new StringBuilder();
        // The book, type, review and reviewType values are appended in that order.
        sb.append(getUrl("DeleteReviewUrl"));
        sb.append("?id=").append(id);
        sb.append("&type=").append(type);
        sb.append("&reviewId=").append(reviewId);
        sb.append("&reviewType=").append(reviewType);
        return sb.toString();
    }

    public static String getBookBasicInfoUrl(long id, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("BookBasicInfoUrl"));
        sb.append("?id=").append(id);
        sb.append("&type=").append(type);
        return sb.toString();
    }

    public static String getAutoPointUrl() {
        return getUrl("AutoPointUrl");
    }

    public static String getSplashScreenUrl() {
        return getUrl("GetSplashScreen");
    }

    public static String getUpdatePrivateStateUrl() {
        return getUrl("UpdatePrivateStateUrl");
    }

    public static String getUserPrivacyUrl() {
        return getUrl("Getuserprivacy");
    }

    public static String getColumnTopicListUrl(int pageSize, int pageIndex) {
        // pageSize and pageIndex fill the two %d slots in that order.
        return String.format(getUrl("GetColumnTopicListUrl"), pageSize, pageIndex);
    }

    public static String getColumnTopicSpecialListUrl(long topicId, int order, int pageSize, int pageIndex) {
        // topicId, order, pageSize and pageIndex fill the four %d slots in order.
        return String.format(getUrl("GetColumnTopicSpecialListUrl"), topicId, order, pageSize, pageIndex);
    }

    public static String getColumnAuthorListUrl(int pageSize, int pageIndex) {
        return String.format(getUrl("GetColumnAutherListUrl"), pageSize, pageIndex);
    }

    public static String getCurrentTopicUrl() {
        return getUrl("GetCurrentTopicUrl");
    }

    //region 动态
    public static String getMicroBlogRecomUrl(int type, int pg) {
        // The cached URL has no slots, so type and pg are appended as a query.
        return new StringBuilder(getUrl("MicroBlogRecomUrl")).append("?type=").append(type).append("&pg=").append(pg).toString();
    }

    public static String getMicroBlogMineChasedUrl(int pg) {
        // pz is always 20; only pg comes from the caller.
        return new StringBuilder(getUrl("MicroBlogMineChasedUrl")).append("?pg=").append(pg).append("&pz=20").toString();
    }

    public static String getMicroBlogChaseUrl(long targetId, int favorType) {
        return new StringBuilder(getUrl("MicroBlogChaseUrl")).append("?targetId=").append(targetId).append("&favorType=").append(favorType)
                .toString();
    }

    public static String getMicroBlogTrendDetailUrl(long talkId, int pg) {
        // pz is always 20. talkId and pg are appended before it.
        return new StringBuilder(getUrl("MicroBlogTrendDetailUrl")).append("?talkId=").append(talkId).append("&pg=").append(pg)
                .append("&pz=20").toString();
    }

    public static String getMicroBlogFeedDetailUrl(long feedId, long lastCommentId, long lastTime, int pg, int pz) {
        // Five query parameters are appended in the order of the arguments.
        return new StringBuilder(getUrl("MicroBlogFeedDetailUrl")).append("?feedId=").append(feedId).append("&lastCommentId=")
                .append(lastCommentId).append("&lastTime=").append(lastTime).append("&pg=").append(pg).append("&pz=").append(pz)
                .toString();
    }

    public static String getMicroBlogPraiseUrl(long feedId, int feedType, int type) {
        return new StringBuilder(getUrl("MicroBlogPraiseUrl")).append("?feedId=").append(feedId).append("&feedType=").append(feedType)
                .append("&type=").append(type).toString();
    }

    public static String getMicroBlogPraiseCommentUrl(long feedId, long commentId, int feedType, int type) {
        // commentId is appended after feedType, although it comes before feedType in the argument
        // list.
        return new StringBuilder(getUrl("MicroBlogPraiseCommentUrl")).append("?feedId=").append(feedId).append("&feedType=")
                .append(feedType).append("&commentId=").append(commentId).append("&type=").append(type).toString();
    }

    public static String getMicroBlogCommentUrl() {
        return getUrl("MicroBlogCommentUrl");
    }

    public static String getRecommendRedpacketListUrl(int pageIndex, int pageSize) {
        return String.format(getUrl("GetRecommendRedpacketList"), pageIndex, pageSize);
    }

    public static String getMicroBlogDeleteUrl() {
        return getUrl("MicroBlogDeleteUrl");
    }

    public static String getMicroBlogCommentDeleteUrl(long feedId, int feedType, long commentId) {
        // Three values are appended in the order feedId, feedType, commentId.
        return new StringBuilder(getUrl("MicroBlogCommentDeleteUrl")).append("?feedId=").append(feedId).append("&feedType=")
                .append(feedType).append("&commentId=").append(commentId).toString();
    }

    public static String getUserDynamicImageConfigUrl(int type) {
        // type becomes a string because the template's only slot is %s.
        return String.format(getUrl("UserDynamicImageConfig"), String.valueOf(type));
    }

    public static String getUserDynamicPublishUrl() {
        return getUrl("UserDynamicPublish");
    }

    public static String getMicroBlogRblUpdateUrl(long lastTime, int pg, int pz) {
        // The same lastTime, pg, pz order as getFeedUrl, but on the feeds book-list entry.
        return new StringBuilder(getUrl("MicroBlogRBLUpdateUrl")).append("?lastTime=").append(lastTime).append("&pg=").append(pg)
                .append("&pz=").append(pz).toString();
    }
    //endregion

    //region 书籍角色
    public static String getSetRoleLikeStatusUrl() {
        StringBuilder sb = new StringBuilder();
        // The path is appended to QdBaseUrl with no query; the request data goes elsewhere.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/setrolelikestatus");
        return sb.toString();
    }

    public static String getRoleInfoListUrl(long bookId, int page, int count) {
        StringBuilder sb = new StringBuilder();
        // bookId, page and count are appended in that order. The tag-list getters below use the
        // same page and count pair.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/getroleinfolist").append("?bookId=").append(bookId)
                .append("&page=").append(page).append("&count=").append(count);
        return sb.toString();
    }

    public static String getPreviewRoleInfoListUrl(long bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/previewroleinfolist").append("?bookId=").append(bookId);
        return sb.toString();
    }

    public static String getRoleTagInfoListUrl(long roleId, int page, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/gettaginfolist").append("?roleId=").append(roleId)
                .append("&page=").append(page).append("&count=").append(count);
        return sb.toString();
    }

    public static String getRoleDetailsUrl(long bookId, long roleId) {
        StringBuilder sb = new StringBuilder();
        // bookId and roleId are appended in that order.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/getroledetails").append("?bookId=").append(bookId)
                .append("&roleId=").append(roleId);
        return sb.toString();
    }

    public static String getAddRoleTagUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/addtag");
        return sb.toString();
    }

    public static String getSetTagLikeStatusUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/settaglikestatus");
        return sb.toString();
    }

    public static String getDeleteRoleTagUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/deletetag");
        return sb.toString();
    }

    public static String getUserTagInfoListUrl(long roleId, int page, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/getusertaginfolist").append("?roleId=").append(roleId)
                .append("&page=").append(page).append("&count=").append(count);
        return sb.toString();
    }

    public static String getRoleStoryQueryUrl(long storyId) {
        StringBuilder sb = new StringBuilder();
        // storyId is appended to the cached role-story entry, which has no slots.
        sb.append(getUrl("RoleStoryQueryUrl")).append("?storyId=").append(storyId);
        return sb.toString();
    }

    public static String getRoleStorySubmitUrl() {
        return getUrl("RoleStorySubmitUrl");
    }

    public static String getRoleStoryChapterListUrl(long bookId) {
        StringBuilder sb = new StringBuilder();
        // The chapter list is requested by bookId alone.
        sb.append(getUrl("RoleStoryGetChapterListUrl")).append("?bookId=").append(bookId);
        return sb.toString();
    }
    //endregion

    public static String getPushedMessageListUrl() {
        return getUrl("getpushedmessagelist");
    }

    public static String getAckUrl(String messageIds) {
        // messageIds is inserted unencoded, so several ids must be joined by the caller.
        return String.format(getUrl("ack"), messageIds);
    }

    public static String getRoleStoriesDetailUrl(long bookId, long roleId, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        // Four parameters are appended in the order of the arguments.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/storiesdetail").append("?bookId=").append(bookId)
                .append("&roleId=").append(roleId).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getRoleGiftsDetailUrl(long bookId, long roleId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/giftsdetail").append("?bookId=").append(bookId)
                .append("&roleId=").append(roleId);
        return sb.toString();
    }

    public static String getGiveRoleGiftUrl(long bookId, long roleId, long giftId, int count) {
        StringBuilder sb = new StringBuilder();
        // bookId, roleId, giftId and count are appended in that order.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/givegift").append("?bookId=").append(bookId)
                .append("&roleId=").append(roleId).append("&giftId=").append(giftId).append("&count=").append(count);
        return sb.toString();
    }

    public static String getRoleGiftContributorListUrl(long bookId, long roleId, long rankListId, int pageIndex, int pageSize) {
        StringBuilder sb = new StringBuilder();
        // Five parameters are appended in argument order, ending with the page index and page
        // size.
        sb.append(getUrl("QdBaseUrl")).append("argus/api/v1/bookrole/giftcontributorlist").append("?bookId=").append(bookId)
                .append("&roleId=").append(roleId).append("&rankListId=").append(rankListId).append("&pageIndex=").append(pageIndex)
                .append("&pageSize=").append(pageSize);
        return sb.toString();
    }

    public static String getReportFirebaseTokenUrl() {
        return getUrl("reportFirebaseToken");
    }

    public static String getHongBaoListByBookIdUrl(long bookId, long lastHongbaoId, int pageIndex, int pageSize) {
        // bookId, lastHongbaoId, pageIndex and pageSize fill the four %d slots in order.
        return String.format(getUrl("HongBaoListByBookId"), bookId, lastHongbaoId, pageIndex, pageSize);
    }

    public static String getAlsoReadChangeUrl(long bookId, String excludeIds) {
        // Plain concatenation: excludeIds is appended raw, and a null value is written as the text
        // "null".
        return getUrl("QdBaseUrl") + "argus/api/v1/booklastpage/alsoread/change?bookId=" + bookId + "&excludeIds=" + excludeIds;
    }
}
