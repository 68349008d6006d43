package com.jaltelio.QDReader.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.RecomBookListLabelItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.push.PushUriHandler;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.webview.WebApiRegistration;
import com.jaltelio.QDReader.framework.webview.WebViewRouter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioAllActivity;
import com.jaltelio.QDReader.ui.activity.AudioLimitListActivity;
import com.jaltelio.QDReader.ui.activity.AudioListActivity;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.AudioTopicActivity;
import com.jaltelio.QDReader.ui.activity.AudioUpdateListActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookCommentDetailActivity;
import com.jaltelio.QDReader.ui.activity.BookLastPageActivity;
import com.jaltelio.QDReader.ui.activity.BookLibraryActivity;
import com.jaltelio.QDReader.ui.activity.BookLimitListActivity;
import com.jaltelio.QDReader.ui.activity.BookListActivity;
import com.jaltelio.QDReader.ui.activity.BookListTipsActivity;
import com.jaltelio.QDReader.ui.activity.BookRoleDetailActivity;
import com.jaltelio.QDReader.ui.activity.BookStoreSpecialTopicActivity;
import com.jaltelio.QDReader.ui.activity.BuyActivity;
import com.jaltelio.QDReader.ui.activity.ChapterCommentActivity;
import com.jaltelio.QDReader.ui.activity.ChapterCommentEditActivity;
import com.jaltelio.QDReader.ui.activity.ChargeActivity;
import com.jaltelio.QDReader.ui.activity.ChargeSdkActivity;
import com.jaltelio.QDReader.ui.activity.ChooseHongbaoTypeActivity;
import com.jaltelio.QDReader.ui.activity.CreateRecomBookListActivity;
import com.jaltelio.QDReader.ui.activity.DailyReadingActivity;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.activity.FreeReadListActivity;
import com.jaltelio.QDReader.ui.activity.GameBrowserActivity;
import com.jaltelio.QDReader.ui.activity.GetHongBaoResultActivity;
import com.jaltelio.QDReader.ui.activity.GetMyHourHongBaoResultActivity;
import com.jaltelio.QDReader.ui.activity.GuidActivity;
import com.jaltelio.QDReader.ui.activity.HongBaoBookTopActivity;
import com.jaltelio.QDReader.ui.activity.HongBaoRichTopActivity;
import com.jaltelio.QDReader.ui.activity.HourHongBaoSquareActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.MissBookWeekActivity;
import com.jaltelio.QDReader.ui.activity.MoreActivity;
import com.jaltelio.QDReader.ui.activity.MyBookListActivity;
import com.jaltelio.QDReader.ui.activity.MyCommentDetailActivity;
import com.jaltelio.QDReader.ui.activity.MyCommentListActivity;
import com.jaltelio.QDReader.ui.activity.MyHongBaoActivity;
import com.jaltelio.QDReader.ui.activity.MyHourHongBaoActivity;
import com.jaltelio.QDReader.ui.activity.NewBookZoneActivity;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDBookCategoryActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDBookListLabelActivity;
import com.jaltelio.QDReader.ui.activity.QDBookListLastWeekDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDBookStoreActivity;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareItemDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorTopicDetailsActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorTopicListActivity;
import com.jaltelio.QDReader.ui.activity.QDDdebugSettingActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderLiteActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookActionTopActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListActionActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListFlowersActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBooksCommentsActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.activity.QDRoleStoryContributeActivity;
import com.jaltelio.QDReader.ui.activity.QDRoleStoryDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDSanJiangActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.activity.QDUserDynamicPublishActivity;
import com.jaltelio.QDReader.ui.activity.QDUserFeedBugActivity;
import com.jaltelio.QDReader.ui.activity.RankingActivity;
import com.jaltelio.QDReader.ui.activity.RankingPastRecordActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListMoreDataActivity;
import com.jaltelio.QDReader.ui.activity.RoleTagListActivity;
import com.jaltelio.QDReader.ui.activity.SendHourHongBaoActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnCommentsActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnDetailActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnEditActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnListActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnSquareActivity;
import com.jaltelio.QDReader.ui.activity.SubmitFeedBackActivity;
import com.jaltelio.QDReader.ui.activity.SweepActivity;
import com.jaltelio.QDReader.ui.activity.UserTaskActivity;
import com.jaltelio.QDReader.ui.activity.WallOfferGameActivity;
import com.jaltelio.QDReader.ui.activity.component.QDDebugComponentActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.CommentShareHelper;
import com.jaltelio.QDReader.util.UserVerifier;
import com.jaltelio.QDReader.webview.api.AppApiPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class DeepLinkRouter extends PushUriHandler
{
  public static String pendingSource = "";
  private static WebViewRouter webRouter;
  
  public static int routeWithSource(Context context, Uri uri, String source)
  {
    pendingSource = source;
    return updateConfig(context, uri);
  }
  
  public static int routeUri(Context context, Uri uri, boolean skipWebPage)
  {
    int result = -1;
    webRouter = new WebViewRouter(context);
    webRouter.registerApi(new WebApiRegistration(AppApiPlugin.class, "app", "qdsdk.app.* API", "1.0"));
    if ((webRouter == null) || (!webRouter.handleUrl(uri)))
    {
      int pushResult = PushUriHandler.handleUri(context, uri);
      if (pushResult != -1) {
        result = pushResult;
      }
      else if (uri != null)
      {
        if (uri.toString().equals("GoBack")) {
          result = 13;
        }
        else
        {
          String lowerUrl = uri.toString().toLowerCase();
          if ((lowerUrl.startsWith("http")) || (lowerUrl.startsWith("https"))) {
            try
            {
              return openWebPage(context, uri);
            }
            catch (Exception e)
            {
              ThrowableExtension.printStackTrace(e);
            }
          }
          if (uri.getScheme() != null)
          {
            if ((!"qdreader".equalsIgnoreCase(uri.getScheme())) && (!"qdreaderhant".equalsIgnoreCase(uri.getScheme())))
            {
              if ("android-app".equalsIgnoreCase(uri.getScheme()))
              {
                if ("com.jaltelio.QDReader".equals(uri.getHost())) {
                  result = openBookReader(context, uri);
                }
              }
              else if ("qdgame".equalsIgnoreCase(uri.getScheme())) {
                result = openGameBrowser(context, uri);
              }
            }
            else
            {
              String host = uri.getHost();
              try
              {
                if ("ShowBook".equals(host)) {
                  result = openShowBook(context, uri);
                } else if ("OpenBook".equals(host)) {
                  result = openBookById(context, uri);
                } else if ("ClientNofity".equals(host)) {
                  result = sendNewTaskBroadcast(context, uri);
                } else if ("Mcms".equals(host)) {
                  result = openPayment(context, uri);
                } else if ("UserCenter".equals(host)) {
                  result = openUserCenter(context, uri);
                } else if ("AddBookshelfGOShelf".equals(host)) {
                  result = openPushBook(context, uri);
                } else if ("Share".equals(host)) {
                  result = openShare(context, uri);
                } else if ("Sweep".equals(host)) {
                  result = openActivityClass(context, SweepActivity.class, uri);
                } else if ("Bookshelf".equals(host)) {
                  result = openMainChildScreen(context, 0, uri);
                } else if ("QDRecomBookList".equals(host)) {
                  result = openMainChildScreen(context, 0, uri);
                } else if ("Bookstore".equals(host)) {
                  result = openMainScreen(context, 1, uri);
                } else if ("Find".equals(host)) {
                  result = openMainScreen(context, 2, uri);
                } else if ("login".equalsIgnoreCase(host)) {
                  result = handleHttp(context, uri);
                } else if ("UserCheck".equals(host)) {
                  if (!handleCommend(context, uri)) {
                    result = 0;
                  }
                } else if ("Book".equals(host)) {
                  result = openBookDetailPath(context, uri);
                } else if ("DailyReading".equals(host)) {
                  result = openActivityClass(context, DailyReadingActivity.class, uri);
                } else if ("TopList".equals(host)) {
                  result = openRanking(context, uri);
                } else if ("Filter".equals(host)) {
                  result = handleUpdateSetting(context, uri);
                } else if ("Free".equals(host)) {
                  result = openNone(context, QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
                } else if ("Boutiques".equals(host)) {
                  result = openBookStore(context, Urls.getBookStoreCompletedUrl(Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")).intValue()), "qd_P_Boutiques");
                } else if ("BookList".equals(host)) {
                  result = openBookList(context, uri);
                } else if ("Subject".equals(host)) {
                  result = openSubject(context, uri);
                } else if ("Category".equals(host)) {
                  result = openCategory(context, uri);
                } else if ("MissBookWeek".equals(host)) {
                  result = openMissBookWeek(context, uri);
                } else if ("NewBookZone".equals(host)) {
                  result = openNewBookZone(context, uri);
                } else if ("Toast".equals(host)) {
                  result = showToast(context, uri);
                } else if (!"DiscussArea".equals(host)) {
                  if ("RedPacket".equals(host)) {
                    result = openRedPacket(context, uri);
                  } else if ("Exit".equals(host)) {
                    result = finishActivity(context, uri);
                  } else if ("Feedback".equals(host)) {
                    result = handleAddBookshelf(context, uri);
                  } else if ("FeadBackBug".equals(host)) {
                    result = openBugFeedback(context, uri, false);
                  } else if ("RecomBookList".equals(host)) {
                    result = openRecomBookList(context, uri);
                  } else if ("LiveShow".equals(host)) {
                    routeLiveShow(context, uri);
                  } else if ("HongBaoSquare".equals(host)) {
                    openHongBao(context, uri);
                  } else if ("AudioBook".equals(host)) {
                    result = routeAudioBook(context, uri);
                  } else if ("Comic".equals(host)) {
                    result = routeComic(context, uri);
                  } else if ("UserCenterView".equals(host)) {
                    if (uri.getPath().endsWith("LingBi")) {
                      result = openOfferWall(context);
                    } else if (uri.getPath().endsWith("Task")) {
                      result = openUserTask(context);
                    }
                  } else if (!host.startsWith("com.jaltelio")) {
                    if (!skipWebPage) {
                      result = openWebPage(context, uri);
                    }
                  } else if (host.startsWith("com.jaltelio")) {
                    result = openAppComponent(context, uri);
                  } else if (uri.getPath().contains("LiveShow")) {
                    result = routeLiveShow(context, uri);
                  } else if ("Debug".equals(host)) {
                    openDebugSettings(context);
                  } else if ("DebugUI".equals(host)) {
                    openDebugUi(context);
                  }
                }
              }
              catch (Exception e)
              {
                Logger.exception(e);
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  public static int updateConfig(Context context, Uri uri)
  {
    return routeUri(context, uri, false);
  }
  
  private static int routeComic(Context context, Uri uri)
  {
    JSONObject query = null;
    if ((context instanceof Activity))
    {
      String target = uri.getPathSegments().get(0);
      String queryJson = uri.getQueryParameter("query");
      if ("ComicSquare".equals(target))
      {
        if (!FormatUtils.isBlank(queryJson))
        {
          try
          {
            query = new JSONObject(queryJson);
          }
          catch (JSONException e)
          {
            Logger.exception(e);
          }
          if (query != null) {
            DalsaTorSquareActivity.launchWithSquareId(context, query.optInt("position", 0));
          } else {
            DalsaTorSquareActivity.launch(context);
          }
        }
        else
        {
          DalsaTorSquareActivity.launch(context);
        }
      }
      else if ("ComicDetail".equals(target))
      {
        if (!FormatUtils.isBlank(queryJson))
        {
          try
          {
            query = new JSONObject(queryJson);
          }
          catch (JSONException e)
          {
            Logger.exception(e);
          }
          if (query != null) {
            DalsaTorDetailActivity.start(context, String.valueOf(query.optLong("comicId", 0L)));
          }
        }
      }
      else if ("ComicRead".equals(target))
      {
        if (!FormatUtils.isBlank(queryJson))
        {
          JSONObject parsedQuery;
          try
          {
            parsedQuery = new JSONObject(queryJson);
          }
          catch (JSONException e)
          {
            Logger.exception(e);
            parsedQuery = null;
          }
          if (parsedQuery != null)
          {
            String comicId = parsedQuery.optString("comicId");
            String sectionId = parsedQuery.optString("sectionId");
            ComicHelper.getInstance().openComic(context, comicId == null ? "" : comicId, sectionId == null ? "" : sectionId);
          }
        }
      }
      else if ("ComicLib".equals(target))
      {
        BookLibraryActivity.startBySite(context, QDBookType.COMIC.getValue());
      }
      else if ("ComicTopic".equals(target))
      {
        DalsaTorTopicListActivity.start(context);
      }
      else if ("ComicTopicDetail".equals(target))
      {
        try
        {
          query = new JSONObject(queryJson);
        }
        catch (JSONException e)
        {
          Logger.exception(e);
        }
        if (query != null) {
          DalsaTorTopicDetailsActivity.start(context, query.optInt("topicId", 0), "");
        }
      }
      else if ("ComicSquareItemDetail".equals(target))
      {
        JSONObject parsedQuery;
        try
        {
          parsedQuery = new JSONObject(queryJson);
        }
        catch (JSONException e)
        {
          Logger.exception(e);
          parsedQuery = null;
        }
        if (parsedQuery != null) {
          DalsaTorSquareItemDetailActivity.start(context, parsedQuery.optInt("squareItemId", 0), parsedQuery.optString("squareItemName"));
        }
      }
    }
    return -1;
  }
  
  private static int routeAudioBook(Context context, Uri uri)
  {
    JSONObject query = null;
    if ((context instanceof Activity))
    {
      String target = uri.getPathSegments().get(0);
      String queryJson = uri.getQueryParameter("query");
      if ("AudioBookSquare".equals(target))
      {
        Intent intent = new Intent();
        intent.setClass(context, MainGroupActivity.class);
        intent.putExtra("MainScreen", 1);
        intent.putExtra("ChildScreen", 3);
        startIntent(context, intent, null);
      }
      else if ("AudioListAll".equals(target))
      {
        Intent intent = new Intent();
        intent.setClass(context, AudioAllActivity.class);
        context.startActivity(intent);
      }
      else if ("AudioList".equals(target))
      {
        if (!FormatUtils.isBlank(queryJson))
        {
          try
          {
            query = new JSONObject(queryJson);
          }
          catch (JSONException e)
          {
            Logger.exception(e);
          }
          if (query != null) {
            AudioListActivity.start(context, query.optLong("itemId", 0L), query.optString("title"));
          }
        }
      }
      else if (("AudioPlay".equals(target)) && (!FormatUtils.isBlank(queryJson)))
      {
        JSONObject parsedQuery;
        try
        {
          parsedQuery = new JSONObject(queryJson);
        }
        catch (JSONException e)
        {
          Logger.exception(e);
          parsedQuery = null;
        }
        if (parsedQuery != null)
        {
          String audioBookId = parsedQuery.optString("adid");
          long chapterId = parsedQuery.optLong("acid", 0L);
          AudioPlayActivity.start(context, Long.valueOf(audioBookId).longValue(), chapterId);
        }
      }
    }
    return -1;
  }
  
  private static int openOfferWall(Context context)
  {
    try
    {
      String offerWallType = CloudConfig.getInstance().getCloudSetting("OfferWallTypeSetting");
      Intent intent = new Intent();
      intent.setClass(context, WallOfferGameActivity.class);
      intent.putExtra("OfferWallTypeSetting", offerWallType);
      context.startActivity(intent);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    return -1;
  }
  
  private static int openUserTask(Context context)
  {
    Intent intent = new Intent();
    intent.setClass(context, UserTaskActivity.class);
    context.startActivity(intent);
    return -1;
  }
  
  public static int routeJsonAction(Context context, String action, JSONObject params)
  {
    int result = -1;
    if (TextUtils.isEmpty(action)) {
      return result;
    }
    if (action.contains("openRecomBookListActivityDetail")) {
      result = openRecomBookListAction(context, params);
    } else if (action.contains("openRecomBookListActivityTop")) {
      result = openRecomBookListTop(context, params);
    } else if (action.contains("openRecomBookListWhole")) {
      result = openRecomBookListWhole(context, params);
    } else if (action.contains("openRecomBookListBookRelativeList")) {
      result = openRecomBookListRelated(context, params);
    } else if (action.contains("openChapterCommentsPublish")) {
      result = openCommentEdit(context, params);
    } else if (action.contains("openChapterCommentsShare")) {
      result = shareComment(context, params);
    } else if (action.contains("openChapterCommentsList")) {
      result = openChapterComments(context, params);
    } else if (action.contains("openRecomBookListTip")) {
      result = openRecomBookListFlower(context, params);
    } else if (action.contains("openFreeRead")) {
      result = openFreeRead(context, params);
    } else if (action.contains("openSpecialColumnSquare")) {
      result = openSpecialColumnSquare(context, params);
    } else if (action.contains("openMySpecialColumn")) {
      result = openMySpecialColumn(context, params);
    } else if (action.contains("openCreateSpecialColumn")) {
      result = openCreateSpecialColumn(context, params);
    } else if (action.contains("openSpecialColumnDetail")) {
      result = openSpecialColumnDetail(context, params);
    } else if (action.contains("finishBookArea")) {
      result = doNothing(context);
    } else if (action.contains("openBookCommentDetail")) {
      result = openBookComment(context, params);
    } else if (action.contains("openReadingPreference")) {
      result = openReadingPreference(context, params);
    } else if (action.contains("openTaskCenter")) {
      result = openNewUserTraining(context, params);
    } else if (action.equals("ComicRead")) {
      result = openComicRead(context, params);
    } else if (action.equals("AudioDetail")) {
      result = openAudioDetail(context, params);
    } else if (action.equals("BookDetail")) {
      result = openBookDetail(context, params);
    } else if (action.equals("BookList")) {
      result = openBookListItem(context, params);
    } else if (action.equals("ComicDetail")) {
      result = openComicDetail(context, params);
    } else if (action.equals("BookStore")) {
      result = openBookStorePage(context, params);
    } else if (action.equals("SanJiang")) {
      result = openSanJiang(context, params);
    } else if (action.equals("BookLimitList")) {
      result = openBookLimitList(context, params);
    } else if (action.equals("AudioLimitList")) {
      result = openAudioLimitList(context, params);
    } else if (action.equals("CategoryList")) {
      result = openCategoryList(context, params);
    } else if (action.equals("BookTopicList")) {
      result = openBookTopicList(context, params);
    } else if (action.contains("RankingList")) {
      result = openRankingList(context, action, params);
    } else if (action.contains("AudioTopicDetail")) {
      result = openAudioTopic(context, params);
    } else if (action.contains("BookLibrary")) {
      result = openBookLibrary(context, action, params);
    } else if (action.contains("MyComment")) {
      result = openMyComment(context, action, params);
    } else if (action.contains("RecomBookList")) {
      result = openRecomBookListPage(context, action, params);
    } else if (action.contains("ComicSquare")) {
      result = openComicSquare(context, action, params);
    } else if (action.contains("QDStore")) {
      result = openStore(context, action, params);
    } else if (action.contains("ComicTopic")) {
      result = openComicTopic(context, action, params);
    } else if (action.contains("AudioList")) {
      result = openAudioList(context, action, params);
    } else if (action.contains("AudioUpdateList")) {
      result = openAudioUpdateList(context, action, params);
    } else if (action.contains("FreeRead")) {
      result = openFreeReadList(context, action, params);
    } else if (action.contains("HomePageInfo")) {
      result = openHomePage(context, action, params);
    } else if (action.contains("PunctualRedPacket")) {
      result = openPunctualRedPacket(context, action, params);
    } else if ((action.contains("MicroBlog")) || ("createTalk".equals(action))) {
      result = openMicroBlog(context, action, params);
    } else if (action.contains("openBookReader")) {
      result = openReaderPage(context, action, params);
    } else if (action.contains("openBookRoleDetail")) {
      result = openBookRole(context, action, params);
    } else if (action.contains("RoleStoryContribute")) {
      result = openRoleStoryContribute(context, params);
    } else if (action.contains("RoleStoryDetail")) {
      result = openRoleStoryDetail(context, params);
    } else if (action.contains("RoleTagList")) {
      result = openRoleTagList(context, params);
    } else if (action.contains("showRoleGiftDialog")) {
      result = openRoleGiftDialog(context, params);
    }
    return result;
  }
  
  private static int routeLiveShow(Context context, Uri uri)
  {
    return -1;
  }
  
  public static int openSpecialColumnComments(Context context, JSONObject params)
  {
    if (params != null)
    {
      long columnId = params.optLong("columnId");
      Intent intent = new Intent(context, SpecialColumnCommentsActivity.class);
      intent.putExtra("id", columnId);
      context.startActivity(intent);
    }
    return -1;
  }
  
  private static int openRecomBookListTop(Context context, JSONObject params)
  {
    if (params != null)
    {
      int actionId = parseActionId(params);
      Intent intent = new Intent();
      intent.setClass(context, QDRecomBookActionTopActivity.class);
      intent.putExtra("sid", actionId);
      context.startActivity(intent);
    }
    return -1;
  }
  
  private static int openRecomBookListAction(Context context, JSONObject params)
  {
    if (params != null)
    {
      int actionId = parseActionId(params);
      Intent intent = new Intent();
      intent.setClass(context, QDRecomBookListActionActivity.class);
      intent.putExtra("ActionId", actionId);
      startIntent(context, intent, null);
    }
    return -1;
  }
  
  private static int parseActionId(JSONObject params)
  {
    if (params != null)
    {
      if (!FormatUtils.isBlank(params.optString("sid"))) {
        return Integer.parseInt(params.optString("sid"));
      }
      if (!FormatUtils.isBlank(params.optString("id"))) {
        return Integer.parseInt(params.optString("id"));
      }
    }
    return -1;
  }
  
  private static int openRecomBookListWhole(Context context, JSONObject params)
  {
    int page = 1;
    if (params != null)
    {
      if (params.has("page"))
      {
        String pageText = params.optString("page", "");
        if (FormatUtils.isAllDigits(pageText)) {
          page = Integer.valueOf(pageText).intValue();
        }
      }
      // labels are parsed but not passed on to the square page
      if (params.has("labels"))
      {
        ArrayList<RecomBookListLabelItem> labels = new ArrayList<>();
        JSONArray labelArray = params.optJSONArray("labels");
        if ((labelArray != null) && (labelArray.length() > 0)) {
          for (int index = 0; index < labelArray.length(); index++)
          {
            JSONObject label = labelArray.optJSONObject(index);
            if (label != null) {
              labels.add(new RecomBookListLabelItem(label));
            }
          }
        }
      }
    }
    QDRecomSquareActivity.start(context, page, 0);
    return -1;
  }
  
  private static int openRecomBookListRelated(Context context, JSONObject params)
  {
    if (params != null)
    {
      long bookId = -1L;
      int type;
      if (params.has("bookId"))
      {
        String bookIdText = params.optString("bookId", "");
        if (FormatUtils.isAllDigits(bookIdText)) {
          bookId = Long.valueOf(bookIdText).longValue();
        }
        String typeText = params.optString("type", String.valueOf(1));
        if (FormatUtils.isAllDigits(typeText)) {
          type = Integer.valueOf(typeText).intValue();
        } else {
          type = 1;
        }
      }
      else
      {
        type = 1;
      }
      if (bookId > 0L)
      {
        Intent intent = new Intent(context, RecomBookListMoreDataActivity.class);
        intent.putExtra("Type", type);
        intent.putExtra("Parameter", bookId);
        context.startActivity(intent);
      }
    }
    return -1;
  }
  
  private static int finishActivity(Context context, Uri uri)
  {
    if ((context instanceof Activity)) {
      ((Activity)context).finish();
    }
    return -1;
  }
  
  public static int handleHttp(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDLoginActivity.class);
    if ((context instanceof BaseActivity))
    {
      ((BaseActivity)context).showRewardDialog();
      return -1;
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static boolean handleCommend(Context context, Uri uri)
  {
    return new UserVerifier((BaseActivity)context).verify();
  }
  
  private static int openRanking(Context context, Uri uri)
  {
    Intent intent = new Intent();
    if (uri.getPathSegments().size() == 1) {
      intent.putExtra("id", Integer.parseInt(uri.getPathSegments().get(0)));
    }
    intent.setClass(context, RankingActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openRankingById(Context context, int rankingId)
  {
    Intent intent = new Intent();
    if (rankingId >= 0) {
      intent.putExtra("id", rankingId);
    }
    intent.setClass(context, RankingActivity.class);
    startIntent(context, intent, null);
    return -1;
  }
  
  public static int handleAddBookshelf(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, SubmitFeedBackActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int handleUpdateBook(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, DailyReadingActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openBugFeedback(Context context, Uri uri, boolean isCrash)
  {
    Intent intent = new Intent();
    if (uri != null) {
      intent.putExtra("ActivityId", Long.parseLong(uri.getQueryParameter("activityId")));
    }
    intent.setClass(context, QDUserFeedBugActivity.class);
    intent.putExtra("isCrash", isCrash);
    if (isCrash)
    {
      startIntentForResult(context, intent, 1017);
      return -1;
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static int openActivityClass(Context context, Class<?> activityClass, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, activityClass);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int handleUpdateApk(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, SweepActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static int openActivityWithBundle(Context context, Class<?> activityClass, Bundle extras, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, activityClass);
    intent.putExtras(extras);
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static void startIntent(Context context, Intent intent, Uri uri)
  {
    int requestCode = 0;
    if ((context instanceof Service))
    {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
    else if ((context instanceof Activity))
    {
      if (uri != null)
      {
        String requestCodeText = uri.getQueryParameter("requestCode");
        if (requestCodeText != null) {
          try
          {
            requestCode = Integer.parseInt(requestCodeText);
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
      }
      if (requestCode > 0) {
        ((Activity)context).startActivityForResult(intent, requestCode);
      } else {
        context.startActivity(intent);
      }
    }
    else
    {
      context.startActivity(intent);
    }
  }
  
  private static void startIntentForResult(Context context, Intent intent, int requestCode)
  {
    if ((context instanceof Activity)) {
      ((Activity)context).startActivityForResult(intent, requestCode);
    }
  }
  
  public static int openBookStore(Context context, String url, String source)
  {
    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(source))) {
      QDBookStoreActivity.start(context, 0L);
    }
    return -1;
  }
  
  public static int handleUpdateSetting(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDSearchActivity.class);
    intent.putExtra("ClickFrom", "BookStoreFilter");
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openSearchKeyword(Context context, JSONObject params)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDSearchActivity.class);
    intent.putExtra("SearchContentType", 2);
    intent.putExtra("KeyWord", params.optString("keyword"));
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int showToast(final Context context, Uri uri)
  {
    final String text = uri.getQueryParameter("text");
    if (!TextUtils.isEmpty(text)) {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          QDToast.show(context, text, 1);
        }
      });
    }
    return 14;
  }
  
  public static int openDiscussArea(Context context, long bookId, String bookName, long hongbaoId, long openHongbaoId)
    throws Exception
  {
    if ((bookId <= 0L) || (TextUtils.isEmpty(bookName))) {
      return -1;
    }
    Intent intent = new Intent();
    intent.setClass(context, DiscussAreaActivity.class);
    intent.putExtra("QDBookId", bookId);
    intent.putExtra("BookName", bookName);
    if (hongbaoId > 0L) {
      intent.putExtra("HongbaoId", hongbaoId);
    }
    if (openHongbaoId > 0L) {
      intent.putExtra("OpenHongbaoId", openHongbaoId);
    }
    UedasUidLoader.track("qd_O08", false);
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int openRedPacket(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    if ("Send".equals(uri.getPathSegments().get(0))) {
      intent.setClass(context, ChooseHongbaoTypeActivity.class);
    }
    intent.putExtra("bookId", Long.parseLong(uri.getQueryParameter("bookID")));
    intent.putExtra("bookName", uri.getQueryParameter("bookName"));
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openChooseHongbao(Context context, long bookId, String bookName)
    throws Exception
  {
    if ((bookId <= 0L) || (TextUtils.isEmpty(bookName))) {
      return -1;
    }
    Intent intent = new Intent();
    intent.setClass(context, ChooseHongbaoTypeActivity.class);
    intent.putExtra("bookId", bookId);
    intent.putExtra("bookName", bookName);
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int openSubject(Context context, Uri uri)
  {
    return -1;
  }
  
  public static int openUnused(Context context, String name, String url)
  {
    return -1;
  }
  
  private static int openBookList(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, BookListActivity.class);
    // a key like "I.name" carries an int extra, "L." a long, "B." a boolean
    for (String key : parseQueryKeys(uri))
    {
      String[] parts = key.split("\\.");
      if (parts.length > 1)
      {
        if ("I".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Integer.valueOf(uri.getQueryParameter(key)));
        } else if ("L".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Long.valueOf(uri.getQueryParameter(key)));
        } else if ("B".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Boolean.parseBoolean(uri.getQueryParameter(key)));
        } else {
          intent.putExtra(parts[1], uri.getQueryParameter(key));
        }
      }
      else {
        intent.putExtra(key, uri.getQueryParameter(key));
      }
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openBookListGroup(Context context, String groupName, String url)
  {
    if ((TextUtils.isEmpty(groupName)) || (TextUtils.isEmpty(url))) {
      return -1;
    }
    Intent intent = new Intent();
    intent.setClass(context, BookListActivity.class);
    intent.putExtra("GroupName", groupName);
    intent.putExtra("Url", url);
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int openBookDetailPath(Context context, Uri uri)
  {
    if (uri.getPathSegments().size() == 2)
    {
      String target = uri.getPathSegments().get(0);
      long bookId = Long.parseLong(uri.getPathSegments().get(1));
      String bookName = uri.getPathSegments().get(2);
      int bookType = Integer.valueOf(uri.getPathSegments().get(3)).intValue();
      Intent intent = new Intent();
      if ("LastPage".equals(target))
      {
        intent.setClass(context, BookLastPageActivity.class);
        intent.putExtra("QDBookId", bookId);
      }
      else if ("Buy".equals(target))
      {
        intent.setClass(context, BuyActivity.class);
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("ChapterId", uri.getQueryParameter("Chaptered"));
        intent.putExtra("type", uri.getQueryParameter("Type"));
      }
      else
      {
        if (!"Comments".equals(target)) {
          return -1;
        }
        ActivityLauncher.openBookComments(context, bookId, bookName, bookType, 1, false);
      }
      startIntent(context, intent, uri);
    }
    return -1;
  }
  
  private static int openMainScreen(Context context, int mainScreen, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, MainGroupActivity.class);
    intent.putExtra("MainScreen", mainScreen);
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static int openMainChildScreen(Context context, int childScreen, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, MainGroupActivity.class);
    intent.putExtra("MainScreen", 0);
    intent.putExtra("ChildScreen", childScreen);
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static int openMyBookList(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, MyBookListActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openMainTab(Context context, int mainScreen)
  {
    if ((mainScreen >= 0) && (mainScreen <= 4))
    {
      Intent intent = new Intent();
      intent.setClass(context, MainGroupActivity.class);
      intent.putExtra("MainScreen", mainScreen);
      startIntent(context, intent, null);
    }
    return -1;
  }
  
  private static int openPushBook(Context context, Uri uri)
    throws Exception
  {
    PushUriHandler.addBookToShelf(context, Long.parseLong(uri.getPathSegments().get(0)), uri.getQueryParameter("BookName"), uri.getQueryParameter("Author"), uri.getQueryParameter("siteType"));
    Intent intent = new Intent();
    intent.setClass(context, MainGroupActivity.class);
    intent.putExtra("MainScreen", 0);
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static int openBookReader(Context context, Uri uri)
  {
    Intent intent = new Intent();
    List<String> segments = uri.getPathSegments();
    if ((segments.size() > 0) && ("book".equals(segments.get(0))))
    {
      intent.setClass(context, QDReaderActivity.class);
      if (segments.size() >= 2)
      {
        intent.putExtra("QDBookId", Long.parseLong(uri.getPathSegments().get(1)));
        if (segments.size() == 3) {
          intent.putExtra("ChapterId", Long.parseLong(uri.getPathSegments().get(2)));
        }
        startIntent(context, intent, uri);
      }
    }
    return -1;
  }
  
  private static int openShowBook(Context context, Uri uri)
    throws Exception
  {
    QDBookDetailActivity.start(context, new ShowBookDetailItem(Long.parseLong(uri.getPathSegments().get(0))));
    return -1;
  }
  
  private static int openBookById(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    List<String> segments = uri.getPathSegments();
    intent.setClass(context, QDReaderActivity.class);
    intent.putExtra("QDBookId", Long.parseLong(uri.getPathSegments().get(0)));
    if (segments.size() == 2)
    {
      intent.putExtra("ChapterId", Long.parseLong(uri.getPathSegments().get(1)));
      intent.putExtra("FromSource", "bookinfo");
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openReaderChapter(Context context, long bookId, long chapterId)
    throws Exception
  {
    Intent intent = new Intent();
    intent.setClass(context, QDReaderActivity.class);
    intent.putExtra("QDBookId", bookId);
    if (chapterId > 0L)
    {
      intent.putExtra("ChapterId", chapterId);
      intent.putExtra("FromSource", "bookinfo");
    }
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int sendNewTaskBroadcast(Context context, Uri uri)
    throws Exception
  {
    if ((uri.getPathSegments().size() == 0) || (!"BeginnersGuideLogin200".equals(uri.getPathSegments().get(0)))) {
      return -1;
    }
    context.sendBroadcast(new Intent("ACTION_NEW_TASK_LOGIN_SUCCESS"));
    return -1;
  }
  
  private static int openCategory(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    if (uri.getPathSegments().size() == 0) {
      intent.setClass(context, QDBookCategoryActivity.class);
    } else if (uri.getPathSegments().size() == 2) {}
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openCategoryFiltered(Context context, int categoryId, String categoryName)
    throws Exception
  {
    Intent intent = new Intent();
    if ((categoryId <= 0) || (TextUtils.isEmpty(categoryName)))
    {
      intent.setClass(context, QDBookCategoryActivity.class);
      startIntent(context, intent, null);
    }
    return -1;
  }
  
  public static int openMissBookWeek(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    intent.setClass(context, MissBookWeekActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int openNewBookZone(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    intent.setClass(context, NewBookZoneActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  public static int doNothing(Context context)
  {
    return -1;
  }
  
  private static int openUserCenter(Context paramContext, Uri paramUri)
    throws Exception
  {
    if (paramUri.getPathSegments().size() == 0)
    {
      openMainScreen(paramContext, 3, paramUri);
    }
    else
    {
      String str = (String)paramUri.getPathSegments().get(0);
      if ("Recharge".equals(str))
      {
        if (paramUri.getPathSegments().size() == 1)
        {
          String localObject = paramUri.getQueryParameter("fromType");
          if (localObject == null)
          {
            openRecharge(paramContext, paramUri);
          }
          else if ((localObject.equals("1")) && (!ChargeHelper.isChargeDisabled()))
          {
            Bundle localBundle = new Bundle();
            localBundle.putString("fromType", "1");
            openActivityWithBundle(paramContext, ChargeHelper.isNewChargeEnabled() ? ChargeSdkActivity.class : ChargeActivity.class, localBundle, paramUri);
          }
        }
        else if ((paramUri.getPathSegments().size() == 2) && ("Detail".equals((String)paramUri.getPathSegments().get(1))))
        {
          String str1 = paramUri.getQueryParameter("name");
          String str2 = paramUri.getQueryParameter("Channel");
          String str3 = paramUri.getQueryParameter("TotalFee");
          String str4 = paramUri.getQueryParameter("Urls");
          Bundle localBundle = new Bundle();
          localBundle.putString("name", str1);
          localBundle.putString("key", str2);
          localBundle.putString("money", str3);
          localBundle.putString("url", str4);
          openIntentWithBundle(paramContext, localBundle, paramUri);
        }
      }
      else if ("Setting".equals(str))
      {
        openSettings(paramContext, paramUri);
      }
      else if ("Sign".equals(str))
      {
        ((BaseActivity)paramContext).openBrowserWithOptions(Urls.getUserCheckInUrl(), false, false);
      }
      else if ("Task".equals(str))
      {
        openTask(paramContext, paramUri);
      }
      else if ("Getqdmoney".equals(str))
      {
        openGetQdMoney(paramContext, paramUri);
      }
    }
    return -1;
  }
  
  public static int openRecharge(Context paramContext, Uri paramUri)
  {
    if (!ChargeHelper.isChargeDisabled()) {
      startIntent(paramContext, ChargeHelper.getChargeDetailIntent(paramContext), paramUri);
    }
    return -1;
  }
  
  public static int openIntentWithBundle(Context paramContext, Bundle paramBundle, Uri paramUri)
  {
    if ((paramBundle != null) && (!ChargeHelper.isChargeDisabled()))
    {
      Intent localIntent = ChargeHelper.getChargeDetailIntent(paramContext);
      localIntent.putExtras(paramBundle);
      startIntent(paramContext, localIntent, paramUri);
    }
    return -1;
  }
  
  public static int openSettings(Context context, Uri uri)
  {
    startIntent(context, new Intent(context, MoreActivity.class), uri);
    return -1;
  }
  
  public static int openGetQdMoney(Context context, Uri uri)
  {
    startIntent(context, new Intent(), uri);
    return -1;
  }
  
  public static int openTask(Context context, Uri uri)
  {
    startIntent(context, new Intent(context, UserTaskActivity.class), uri);
    return -1;
  }
  
  private static int openShare(Context context, Uri uri)
    throws Exception
  {
    if (!(context instanceof Activity)) {
      return -1;
    }
    String target = uri.getPathSegments().get(0);
    if ("Book".equals(target))
    {
      ShareHelper.shareBook((Activity)context, Long.parseLong(uri.getQueryParameter("bookID")), uri.getQueryParameter("shareOption"));
      return -1;
    }
    if ("Note".equals(target))
    {
      ShareHelper.shareMark((Activity)context, Long.parseLong(uri.getQueryParameter("bookID")), uri.getQueryParameter("bookName"), uri.getQueryParameter("content"), uri.getQueryParameter("note"), uri.getQueryParameter("shareOption"));
      return -1;
    }
    if ("Vote".equals(target))
    {
      ShareHelper.shareVote((Activity)context, Long.parseLong(uri.getQueryParameter("bookID")), uri.getQueryParameter("bookName"), Integer.parseInt(uri.getQueryParameter("ticketType")), Integer.parseInt(uri.getQueryParameter("ticketCount")), uri.getQueryParameter("shareOption"));
      return -1;
    }
    if ("Donate".equals(target))
    {
      ShareHelper.shareDonate((Activity)context, Long.parseLong(uri.getQueryParameter("bookID")), uri.getQueryParameter("bookName"), Integer.parseInt(uri.getQueryParameter("count")), uri.getQueryParameter("shareOption"));
      return -1;
    }
    if ("Other".equals(target)) {
      ShareHelper.shareLinkWithOption((Activity)context, uri.getQueryParameter("title"), uri.getQueryParameter("desc"), uri.getQueryParameter("url"), uri.getQueryParameter("imageUrl"), Integer.parseInt(uri.getQueryParameter("shareType")), uri.getQueryParameter("shareOption"));
    }
    return -1;
  }
  
  private static int openWebPage(Context context, Uri uri)
    throws Exception
  {
    if (uri.getHost().contains("."))
    {
      String url = uri.toString();
      // strip the client key parameter before opening the page
      if (uri.toString().contains("QDKEY=QDKEY_PLACEHOLDER"))
      {
        if (uri.toString().contains("&"))
        {
          if (uri.toString().endsWith("?QDKEY=QDKEY_PLACEHOLDER")) {
            url = uri.toString().replace("?QDKEY=QDKEY_PLACEHOLDER", "");
          } else if (uri.toString().endsWith("&QDKEY=QDKEY_PLACEHOLDER")) {
            url = uri.toString().replace("&QDKEY=QDKEY_PLACEHOLDER", "");
          } else if (uri.toString().contains("?QDKEY=QDKEY_PLACEHOLDER")) {
            url = uri.toString().replace("QDKEY=QDKEY_PLACEHOLDER&", "");
          } else if (uri.toString().contains("QDKEY=QDKEY_PLACEHOLDER&")) {
            url = uri.toString().replace("QDKEY=QDKEY_PLACEHOLDER&", "");
          }
        }
        else {
          url = uri.toString().split("\\?")[0];
        }
      }
      String resolvedUrl = UrlUtils.resolveUrl(url);
      Intent intent = new Intent(context, QDBrowserActivity.class);
      intent.putExtra("Url", resolvedUrl);
      startIntent(context, intent, uri);
    }
    return -1;
  }
  
  private static int openAppComponent(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    intent.setClassName(context, uri.getHost().contains("com.jaltelio.QDReader") ? "com.jaltelio.QDReader.ui.activity" + uri.getHost().split("com.jaltelio.QDReader")[1] : uri.getHost());
    for (String key : parseQueryKeys(uri))
    {
      String[] parts = key.split("\\.");
      if (parts.length > 1)
      {
        if ("I".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Integer.valueOf(uri.getQueryParameter(key)));
        } else if ("L".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Long.valueOf(uri.getQueryParameter(key)));
        } else if ("B".equalsIgnoreCase(parts[0])) {
          intent.putExtra(parts[1], Boolean.parseBoolean(uri.getQueryParameter(key)));
        } else {
          intent.putExtra(parts[1], uri.getQueryParameter(key));
        }
      }
      else {
        intent.putExtra(key, uri.getQueryParameter(key));
      }
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  private static Set<String> parseQueryKeys(Uri uri)
  {
    if (uri.isOpaque()) {
      throw new UnsupportedOperationException("This isn't a hierarchical URI.");
    }
    String query = uri.getEncodedQuery();
    Set<String> result;
    if (query == null)
    {
      result = Collections.emptySet();
    }
    else
    {
      Set<String> keys = new LinkedHashSet<>();
      int start = 0;
      do
      {
        int end = query.indexOf('&', start);
        if (end == -1) {
          end = query.length();
        }
        int nameEnd = query.indexOf('=', start);
        if ((nameEnd > end) || (nameEnd == -1)) {
          nameEnd = end;
        }
        keys.add(Uri.decode(query.substring(start, nameEnd)));
        start = end + 1;
      } while (start < query.length());
      result = Collections.unmodifiableSet(keys);
    }
    return result;
  }
  
  private static int openPayment(Context context, Uri uri)
    throws Exception
  {
    if (uri.getPathSegments().size() >= 2)
    {
      String target = uri.getPathSegments().get(0);
      if ("DaShang".equals(target)) {
        return 11;
      }
      if ("YuePiao".equals(target)) {
        return 12;
      }
    }
    return -1;
  }
  
  private static void openRecomSquare(Context context)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDRecomSquareActivity.class);
    context.startActivity(intent);
  }
  
  private static int openHongBao(Context context, Uri uri)
    throws Exception
  {
    String target = uri.getPathSegments().get(0);
    Intent intent = new Intent();
    if ("HongBaoMine".equals(target))
    {
      String type = uri.getQueryParameter("type");
      if (!FormatUtils.isBlank(type)) {
        MyHongBaoActivity.start(context, Integer.valueOf(type).intValue());
      }
    }
    else if ("RichTop".equals(target))
    {
      intent.setClass(context, HongBaoRichTopActivity.class);
      context.startActivity(intent);
    }
    else if ("BookTop".equals(target))
    {
      intent.setClass(context, HongBaoBookTopActivity.class);
      context.startActivity(intent);
    }
    else if ("HongBaoResult".equals(target))
    {
      GetHongBaoResultActivity.start(context, Long.valueOf(uri.getQueryParameter("id")).longValue());
    }
    return -1;
  }
  
  private static int openRecomBookList(Context context, Uri uri)
    throws Exception
  {
    if ((context instanceof Activity))
    {
      String target = uri.getPathSegments().get(0);
      if ("Detail".equals(target))
      {
        String listId = uri.getQueryParameter("listId");
        if (!FormatUtils.isBlank(listId))
        {
          String listName = uri.getQueryParameter("listName");
          Intent intent = new Intent(context, RecomBookListDetailActivity.class);
          intent.putExtra("RecomBookListId", Long.valueOf(listId));
          intent.putExtra("RecomBookListName", listName);
          startIntent(context, intent, uri);
        }
      }
      else if ((!"Recom".equals(target)) && (!"Square".equals(target)))
      {
        if ("Mine".equals(target))
        {
          openMyBookList(context, uri);
        }
        else if ("Comments".equals(target))
        {
          String listId = uri.getQueryParameter("listId");
          if (!FormatUtils.isBlank(listId))
          {
            Intent intent = new Intent(context, QDRecomBooksCommentsActivity.class);
            intent.putExtra("BookListId", Long.valueOf(listId));
            context.startActivity(intent);
          }
        }
        else if ("Create".equals(target))
        {
          openCreateBookList(context);
        }
        else if ("ReceiveList".equals(target))
        {
          context.startActivity(new Intent(context, BookListTipsActivity.class));
        }
        else if ("BookRelativeList".equals(target))
        {
          String bookId = uri.getQueryParameter("bookId");
          if (FormatUtils.isAllDigits(bookId))
          {
            Intent intent = new Intent(context, RecomBookListMoreDataActivity.class);
            intent.putExtra("Type", 1);
            intent.putExtra("Parameter", Long.valueOf(bookId));
            context.startActivity(intent);
          }
        }
        else if ("WholeView".equals(target))
        {
          String page = uri.getQueryParameter("page");
          QDRecomSquareActivity.start(context, FormatUtils.isAllDigits(page) ? Integer.valueOf(page).intValue() : 1, 0);
        }
        else if ("QDBookListLastWeekDetailActivity".equals(target))
        {
          String listIdText = uri.getQueryParameter("listId");
          int listId = FormatUtils.isAllDigits(listIdText) ? Integer.valueOf(listIdText).intValue() : 0;
          Intent intent = new Intent(context, QDBookListLastWeekDetailActivity.class);
          intent.putExtra("listId", listId);
          context.startActivity(intent);
        }
        else if ("QDBookListLabelActivity".equals(target))
        {
          String listIdText = uri.getQueryParameter("listId");
          int listId = FormatUtils.isAllDigits(listIdText) ? Integer.valueOf(listIdText).intValue() : 0;
          Intent intent = new Intent(context, QDBookListLabelActivity.class);
          intent.putExtra("listId", listId);
          context.startActivity(intent);
        }
      }
      else
      {
        openRecomSquare(context);
      }
    }
    return -1;
  }
  
  private static void openCreateBookList(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, CreateRecomBookListActivity.class);
    localIntent.putExtra("recomBookListType", 0);
    paramContext.startActivity(localIntent);
  }
  
  private static void fillCommentExtras(Intent paramIntent, JSONObject paramJSONObject)
  {
    if ((paramJSONObject == null) || (!paramJSONObject.has("bookId")) || (!paramJSONObject.has("bookName")) || (!paramJSONObject.has("authorName")) || (!paramJSONObject.has("chapterId")) || (!paramJSONObject.has("chapterName"))) {
      return;
    }
    long l1 = paramJSONObject.optLong("bookId", 0L);
    String str1 = paramJSONObject.optString("bookName", "");
    String str2 = paramJSONObject.optString("authorName", "");
    long l2 = paramJSONObject.optLong("chapterId", 0L);
    String str3 = paramJSONObject.optString("chapterName", "");
    String str4 = paramJSONObject.optString("content", "");
    String str5 = paramJSONObject.optString("userName", "");
    String str6 = paramJSONObject.optString("userHeadImageUrl", "");
    long l3 = paramJSONObject.optLong("reviewId", 0L);
    boolean bool = paramJSONObject.optInt("showBookCard", 0) == 1;
    paramIntent.putExtra("bookId", l1);
    paramIntent.putExtra("bookName", str1);
    paramIntent.putExtra("authorName", str2);
    paramIntent.putExtra("chapterId", l2);
    paramIntent.putExtra("chapterName", str3);
    paramIntent.putExtra("content", str4);
    paramIntent.putExtra("userName", str5);
    paramIntent.putExtra("userHeadImageUrl", str6);
    paramIntent.putExtra("reviewId", l3);
    paramIntent.putExtra("showBookCard", bool);
  }
  
  public static int openCommentEdit(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      Intent localIntent = new Intent(paramContext, ChapterCommentEditActivity.class);
      fillCommentExtras(localIntent, paramJSONObject);
      if (localIntent.getLongExtra("bookId", 0L) != 0L)
      {
        paramContext.startActivity(localIntent);
        if ((paramContext instanceof Activity)) {
          ((Activity)paramContext).overridePendingTransition(0, 0);
        }
      }
    }
    return -1;
  }
  
  public static int openChapterComments(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      Intent localIntent = new Intent(paramContext, ChapterCommentActivity.class);
      fillCommentExtras(localIntent, paramJSONObject);
      if (localIntent.getLongExtra("bookId", 0L) != 0L) {
        paramContext.startActivity(localIntent);
      }
    }
    return -1;
  }
  
  private static int openRecomBookListFlower(Context paramContext, JSONObject paramJSONObject)
  {
    if ((paramJSONObject != null) && (paramJSONObject.has("id")))
    {
      String str = paramJSONObject.optString("id");
      if (FormatUtils.isAllDigits(str))
      {
        Intent localIntent = new Intent(paramContext, RecomBookListDetailActivity.class);
        localIntent.putExtra("RecomBookListId", Long.valueOf(str));
        localIntent.putExtra("Flower", true);
        startIntent(paramContext, localIntent, null);
      }
    }
    return -1;
  }
  
  private static int openRecomFlowers(Context paramContext, JSONObject paramJSONObject)
  {
    if ((paramJSONObject != null) && (paramJSONObject.has("id")))
    {
      String str = paramJSONObject.optString("id");
      boolean bool = paramJSONObject.optBoolean("isSelfCreate");
      if (FormatUtils.isAllDigits(str))
      {
        Intent localIntent = new Intent(paramContext, QDRecomBookListFlowersActivity.class);
        localIntent.putExtra("bookListId", Long.valueOf(str));
        localIntent.putExtra("isSelfCreate", bool);
        startIntent(paramContext, localIntent, null);
      }
    }
    return -1;
  }
  
  public static int shareComment(Context paramContext, JSONObject paramJSONObject)
  {
    if ((paramJSONObject != null) && ((paramContext instanceof Activity)))
    {
      Intent localIntent = new Intent();
      fillCommentExtras(localIntent, paramJSONObject);
      if ((localIntent.getLongExtra("bookId", 0L) != 0L) && (!TextUtils.isEmpty(localIntent.getStringExtra("content")))) {
        CommentShareHelper.shareChapterComment((Activity)paramContext, localIntent.getLongExtra("bookId", 0L), localIntent.getLongExtra("chapterId", 0L), localIntent.getStringExtra("bookName"), localIntent.getStringExtra("chapterName"), localIntent.getStringExtra("authorName"), Urls.getCoverImageUrlDefault(localIntent.getLongExtra("bookId", 0L)), localIntent.getStringExtra("content"), localIntent.getStringExtra("userName"), localIntent.getStringExtra("userHeadImageUrl"), localIntent.getLongExtra("reviewId", 0L), null, null);
      }
    }
    return -1;
  }
  
  public static int openNone(Context paramContext, String paramString)
  {
    return -1;
  }
  
  public static int openFreeRead(Context paramContext, JSONObject paramJSONObject)
  {
    Intent localIntent = new Intent(paramContext, FreeReadListActivity.class);
    localIntent.putExtra("SiteType", true);
    if ((paramJSONObject != null) && (paramJSONObject.has("sId"))) {
      localIntent.putExtra("sId", paramJSONObject.optInt("sId", 0));
    }
    paramContext.startActivity(localIntent);
    return -1;
  }
  
  public static int openSpecialColumnSquare(Context paramContext, JSONObject paramJSONObject)
  {
    Intent localIntent = new Intent(paramContext, SpecialColumnSquareActivity.class);
    localIntent.putExtra("type", 0);
    paramContext.startActivity(localIntent);
    return -1;
  }
  
  public static int openMySpecialColumn(Context paramContext, JSONObject paramJSONObject)
  {
    Intent localIntent = new Intent(paramContext, SpecialColumnListActivity.class);
    localIntent.putExtra("type", 2);
    paramContext.startActivity(localIntent);
    return -1;
  }
  
  public static int openCreateSpecialColumn(Context paramContext, JSONObject paramJSONObject)
  {
    paramContext.startActivity(new Intent(paramContext, SpecialColumnEditActivity.class));
    return -1;
  }
  
  public static int openSpecialColumnDetail(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      long l = paramJSONObject.optLong("columnId");
      Intent localIntent = new Intent(paramContext, SpecialColumnDetailActivity.class);
      localIntent.putExtra("columnId", l);
      paramContext.startActivity(localIntent);
    }
    return -1;
  }
  
  public static int openBookComment(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      long l1 = paramJSONObject.optLong("bookId", -1L);
      long l2 = paramJSONObject.optLong("commentId", -1L);
      int i = paramJSONObject.optInt("bookType", QDBookType.TEXT.getValue());
      boolean bool = paramJSONObject.optBoolean("showBookCard", false);
      if ((l1 > 0L) && (l2 > 0L))
      {
        CommentItem localCommentItem = new CommentItem();
        localCommentItem.id = l2;
        BookCommentDetailActivity.start(paramContext, l1, i, bool, false, localCommentItem);
      }
    }
    return -1;
  }
  
  public static int openReadingPreference(Context paramContext, JSONObject paramJSONObject)
  {
    Intent localIntent = new Intent(paramContext, GuidActivity.class);
    localIntent.putExtra("Type", GuidActivity.TYPE_SETTING);
    paramContext.startActivity(localIntent);
    return -1;
  }
  
  public static int openNewUserTraining(Context paramContext, JSONObject paramJSONObject)
  {
    paramContext.startActivity(new Intent(paramContext, NewUserTrainingDetailActivity.class));
    return -1;
  }
  
  public static int openPunctualRedPacket(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    if ("openPunctualRedPacket".equalsIgnoreCase(paramString))
    {
      paramContext.startActivity(new Intent(paramContext, HourHongBaoSquareActivity.class));
    }
    else if ("myPunctualRedPacketDetail".equalsIgnoreCase(paramString))
    {
      if (paramJSONObject != null)
      {
        long l = paramJSONObject.optLong("hbId", -1L);
        if (l > 0L) {
          GetMyHourHongBaoResultActivity.start(paramContext, l);
        }
      }
    }
    else if ("openMinePunctualRedPacket".equalsIgnoreCase(paramString))
    {
      paramContext.startActivity(new Intent(paramContext, MyHourHongBaoActivity.class));
    }
    else if ("sendPunctualRedPacket".equalsIgnoreCase(paramString))
    {
      long l = paramJSONObject == null ? -1L : paramJSONObject.optLong("bookId", -1L);
      String str = paramJSONObject == null ? "" : paramJSONObject.optString("bookName", "");
      Intent localIntent = new Intent(paramContext, SendHourHongBaoActivity.class);
      localIntent.putExtra("QDBookId", l);
      localIntent.putExtra("QDBookName", str);
      paramContext.startActivity(localIntent);
    }
    return -1;
  }
  
  public static int openComicRead(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      String str1 = paramJSONObject.optString("comicId");
      String str2 = paramJSONObject.optString("sectionId");
      ComicHelper.getInstance().openComic(paramContext, str1 == null ? "" : str1, str2 == null ? "" : str2);
    }
    return -1;
  }
  
  public static int openAudioDetail(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      QDAudioDetailActivity.start(paramContext, paramJSONObject.optLong("adid"));
    }
    return -1;
  }
  
  public static int openBookDetail(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      QDBookDetailActivity.start(paramContext, new ShowBookDetailItem(paramJSONObject.optLong("bookId")));
    }
    return -1;
  }
  
  public static int openBookListItem(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      int i = paramJSONObject.optInt("itemId");
      String str = paramJSONObject.optString("itemName");
      Intent localIntent = new Intent();
      localIntent.setClass(paramContext, BookListActivity.class);
      localIntent.putExtra("Url", Urls.getBookItemListUrl(i));
      localIntent.putExtra("GroupName", str);
      paramContext.startActivity(localIntent);
    }
    return -1;
  }
  
  public static int openComicDetail(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      DalsaTorDetailActivity.start(paramContext, String.valueOf(paramJSONObject.optLong("comicId")));
    }
    return -1;
  }
  
  public static int openBookStorePage(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      QDBookStoreActivity.start(paramContext, paramJSONObject.optLong("pageId"));
    }
    return -1;
  }
  
  public static int openSanJiang(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      QDSanJiangActivity.start(paramContext, paramJSONObject.optInt("siteId"), paramJSONObject.optInt("tabIndex"));
    }
    return -1;
  }
  
  public static int openBookLimitList(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      BookLimitListActivity.start(paramContext, paramJSONObject.optInt("siteId"), paramJSONObject.optInt("bookType"));
    }
    return -1;
  }
  
  public static int openAudioLimitList(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      AudioLimitListActivity.start(paramContext);
    }
    return -1;
  }
  
  public static int openCategoryList(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      QDBookCategoryActivity.launch(paramContext, paramJSONObject.optInt("siteId"));
    }
    return -1;
  }
  
  public static int openBookTopicList(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      BookStoreSpecialTopicActivity.start(paramContext, paramJSONObject.optInt("itemId"), paramJSONObject.optInt("pageType"));
    }
    return -1;
  }
  
  public static int openAudioTopic(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null) {
      AudioTopicActivity.start(paramContext, paramJSONObject.optLong("topicId"));
    }
    return -1;
  }
  
  public static int openRankingList(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    if (("RankingList".equals(paramString)) && (paramJSONObject != null)) {
      RankingActivity.start(paramContext, paramJSONObject.optString("title", ""), paramJSONObject.optInt("siteId", QDBookType.TEXT.getValue()), paramJSONObject.optInt("topId", 0), paramJSONObject.optInt("categoryId", -1));
    } else if (("RankingListRecord".equals(paramString)) && (paramJSONObject != null)) {
      RankingPastRecordActivity.start(paramContext, paramJSONObject.optString("title", paramContext.getString(R.string.wangqi)), paramJSONObject.optInt("siteId", QDBookType.TEXT.getValue()), paramJSONObject.optInt("topId", 0), paramJSONObject.optInt("timeId", 0), paramJSONObject.optInt("categoryId", -1));
    }
    return -1;
  }
  
  public static int openBookLibrary(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      if ("BookLibraryAll".equalsIgnoreCase(paramString)) {
        BookLibraryActivity.startBySite(paramContext, paramJSONObject.optInt("siteId", QDBookType.TEXT_BOY.getValue()));
      } else if ("BookLibraryWithFilter".equalsIgnoreCase(paramString)) {
        BookLibraryActivity.startWithFilter(paramContext, paramJSONObject.optInt("siteId", QDBookType.TEXT_BOY.getValue()), paramJSONObject.optString("filter", ""));
      }
    }
    return -1;
  }
  
  public static int openMyComment(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    boolean bool = true;
    if ("MyCommentList".equalsIgnoreCase(paramString)) {
      MyCommentListActivity.start(paramContext);
    } else if (("MyCommentDetail".equalsIgnoreCase(paramString)) && (paramJSONObject != null)) {
      MyCommentDetailActivity.start(paramContext, paramJSONObject.optLong("qdBookId", -1L), paramJSONObject.optInt("bookType", QDBookType.TEXT.getValue()), paramJSONObject.optString("bookName", ""), paramJSONObject.optInt("jingpai", 0) != 1 ? false : bool);
    }
    return -1;
  }
  
  private static int openRecomBookListPage(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    int i = -1;
    if ("RecomBookListSquare".equalsIgnoreCase(paramString))
    {
      QDRecomSquareActivity.start(paramContext, paramJSONObject.optInt("groupId", 1), paramJSONObject.optInt("tagId", -1));
    }
    else if ("RecomBookListDetail".equalsIgnoreCase(paramString))
    {
      long l = paramJSONObject.optLong("listId");
      String str = paramJSONObject.optString("listName");
      Intent localIntent = new Intent(paramContext, RecomBookListDetailActivity.class);
      localIntent.putExtra("RecomBookListId", Long.valueOf(l));
      localIntent.putExtra("RecomBookListName", str);
      paramContext.startActivity(localIntent);
    }
    else if ("RecomBookListFlowers".equalsIgnoreCase(paramString))
    {
      i = openRecomFlowers(paramContext, paramJSONObject);
    }
    return i;
  }
  
  private static int openComicSquare(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    if ("ComicSquare".equals(paramString))
    {
      int i = paramJSONObject.optInt("position", 1);
      if (i == 2)
      {
        DalsaTorSquareActivity.launchWithSquareId(paramContext, i);
      }
      else
      {
        Intent localIntent = new Intent();
        localIntent.setClass(paramContext, MainGroupActivity.class);
        localIntent.putExtra("MainScreen", 0);
        localIntent.putExtra("ChildScreen", 2);
        startIntent(paramContext, localIntent, null);
      }
    }
    else if ("ComicSquareItemDetail".equals(paramString))
    {
      DalsaTorSquareItemDetailActivity.start(paramContext, paramJSONObject.optInt("squareItemId", 0), paramJSONObject.optString("squareItemName"));
    }
    return -1;
  }
  
  private static int openComicTopic(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    if ("ComicTopic".equals(paramString)) {
      DalsaTorTopicListActivity.start(paramContext);
    } else if (("ComicTopicDetail".equals(paramString)) && (paramJSONObject != null)) {
      DalsaTorTopicDetailsActivity.start(paramContext, paramJSONObject.optInt("topicId", 0), "");
    }
    return -1;
  }
  
  private static int openStore(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    int i = paramJSONObject.optInt("tabIndex");
    Intent localIntent = new Intent();
    localIntent.setClass(paramContext, MainGroupActivity.class);
    localIntent.putExtra("MainScreen", 1);
    localIntent.putExtra("ChildScreen", i);
    startIntent(paramContext, localIntent, null);
    return -1;
  }
  
  private static int openAudioList(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    AudioListActivity.start(paramContext, paramJSONObject.optLong("itemId"), paramJSONObject.optString("itemName"));
    return -1;
  }
  
  private static int openAudioUpdateList(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    AudioUpdateListActivity.start(paramContext, paramJSONObject.optString("itemName"));
    return -1;
  }
  
  private static int openFreeReadList(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    FreeReadListActivity.start(paramContext, paramJSONObject.optInt("siteId"));
    return -1;
  }
  
  private static int openHomePage(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    long l1 = paramJSONObject.optInt("userId", 0);
    long l2 = paramJSONObject.optInt("authorId", 0);
    if (l2 > 0L) {
      ActivityLauncher.openBookReader(paramContext, l2);
    } else if (l1 > 0L) {
      ActivityLauncher.openBookDetail(paramContext, l1);
    }
    return -1;
  }
  
  private static int openMicroBlog(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    long l;
    if (("openMicroBlogDetail".equals(paramString)) && (paramJSONObject != null))
    {
      l = paramJSONObject.optLong("id", 0L);
      if (l > 0L) {
        ActivityLauncher.openMicroBlogTrend(paramContext, l);
      }
    }
    else if ("openMicroBlogMine".equals(paramString))
    {
      ActivityLauncher.openMicroBlogMine(paramContext, -1);
    }
    else if (("createTalk".equals(paramString)) && (paramContext != null))
    {
      if ((paramContext instanceof BaseActivity)) {
        ActivityLauncher.openUserDynamicPublish((BaseActivity)paramContext, -1, null);
      } else {
        paramContext.startActivity(new Intent(paramContext, QDUserDynamicPublishActivity.class));
      }
    }
    else if (("openMicroBlogFeedDetail".equals(paramString)) && (paramJSONObject != null))
    {
      l = paramJSONObject.optLong("id", 0L);
      if (l > 0L) {
        ActivityLauncher.openMicroBlogFeedDetail(paramContext, l, -1);
      }
    }
    else if ("openMicroBlogRBLUpdateList".equals(paramString))
    {
      ActivityLauncher.openMicroBlogRblUpdate(paramContext);
    }
    return -1;
  }
  
  private static int openReaderPage(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    long l = paramJSONObject.optLong("bookId", 0L);
    if (l > 0L)
    {
      Intent localIntent = new Intent();
      localIntent.setClass(paramContext, QDReaderActivity.class);
      paramJSONObject.optString("bookName");
      String str = paramJSONObject.optString("chapterName");
      long l1 = paramJSONObject.optLong("chapterId", 0L);
      paramJSONObject.optInt("isPublication", 0);
      int j = paramJSONObject.optInt("isJingpai", 0);
      long l2 = paramJSONObject.optInt("isWholeSale", 0);
      int i = paramJSONObject.optInt("checkLevel", 0);
      if ((i == 7) && (j != 1))
      {
        QDReaderLiteActivity.launch(paramContext, l, l1, str);
      }
      else
      {
        localIntent.putExtra("QDBookId", l);
        localIntent.putExtra("CheckLevel", i);
        if ((l1 > 0L) && (j != 1))
        {
          localIntent.putExtra("ChapterId", l1);
          localIntent.putExtra("FromSource", "bookinfo");
        }
        startIntent(paramContext, localIntent, null);
      }
    }
    return -1;
  }
  
  private static int openGameBrowser(Context paramContext, Uri paramUri)
  {
    try
    {
      if (paramUri.getHost().contains("."))
      {
        String str = UrlUtils.resolveUrlScheme(paramUri.toString(), true);
        Intent localIntent = new Intent(paramContext, GameBrowserActivity.class);
        localIntent.putExtra("Url", str);
        startIntent(paramContext, localIntent, paramUri);
      }
    }
    catch (Exception localException)
    {
      Logger.exception(localException);
    }
    return -1;
  }
  
  private static int openBookRole(Context paramContext, String paramString, JSONObject paramJSONObject)
  {
    BookRoleDetailActivity.start(paramContext, paramJSONObject.optLong("bookId", 0L), paramJSONObject.optLong("roleId", 0L));
    return -1;
  }
  
  private static void openDebugSettings(Context paramContext)
  {
    startIntent(paramContext, new Intent(paramContext, QDDdebugSettingActivity.class), null);
  }
  
  private static void openDebugUi(Context paramContext)
  {
    startIntent(paramContext, new Intent(paramContext, QDDebugComponentActivity.class), null);
  }
  
  private static int openRoleStoryContribute(Context paramContext, JSONObject paramJSONObject)
  {
    QDRoleStoryContributeActivity.start(paramContext, 2005, paramJSONObject.optLong("bookId", 0L), paramJSONObject.optLong("roleId", 0L), Long.valueOf(paramJSONObject.optString("storyId")).longValue());
    return -1;
  }
  
  private static int openRoleStoryDetail(Context paramContext, JSONObject paramJSONObject)
  {
    QDRoleStoryDetailActivity.start(paramContext, paramJSONObject.optLong("bookId", 0L), paramJSONObject.optLong("roleId", 0L));
    return -1;
  }
  
  private static int openRoleTagList(Context paramContext, JSONObject paramJSONObject)
  {
    RoleTagListActivity.start(paramContext, paramJSONObject.optLong("bookId", 0L), paramJSONObject.optLong("roleId", 0L), paramJSONObject.optInt("tagNameLimit", 0));
    return -1;
  }
  
  private static int openRoleGiftDialog(Context paramContext, JSONObject paramJSONObject)
  {
    BookRoleDetailActivity.startShowGift(paramContext, paramJSONObject.optLong("bookId", 0L), paramJSONObject.optLong("roleId", 0L), true);
    return -1;
  }
}
