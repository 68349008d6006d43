/*
 * Routes in-app links and JSON action calls to the app's screens. routeUri is reached directly or
 * through updateConfig and routeWithSource. It offers the URI to a web router and to
 * PushUriHandler, then opens http links as web pages, and finally sends qdreader and qdreaderhant
 * hosts, android-app reader links and qdgame links to the private open helpers. routeJsonAction
 * does the same for an action name plus JSON parameters. Most helpers build an Intent and pass it
 * to startIntent, which picks a launch mode from the context type and an optional requestCode
 * query value; nearly every helper returns -1. The shared state is the static pendingSource and
 * webRouter fields.
 */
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
import android.widget.Toast;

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
import com.jaltelio.QDReader.ui.activity.HongBaoSquareActivity;
import com.jaltelio.QDReader.ui.activity.HourHongBaoSquareActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.MissBookWeekActivity;
import com.jaltelio.QDReader.ui.activity.MoreActivity;
import com.jaltelio.QDReader.ui.activity.MsgListActivity;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All routing methods are static, and each takes the Context to launch from, which decides how
 * startIntent starts the screen. The class extends PushUriHandler and calls its static handleUri
 * and addBookToShelf.
 */
@SuppressLint({"NewApi"})
public class DeepLinkRouter extends PushUriHandler
{
  // Written by routeWithSource just before it routes. Nothing in this class clears it, so it holds
  // the last source passed in until the next call overwrites it.
  public static String pendingSource = "";
  // Replaced by a new WebViewRouter on every routeUri call, so it only holds the router built for
  // the most recent URI.
  private static WebViewRouter webRouter;
  // the screens that the app's links open by their class name (openAppComponent, QidianPlugin.GoTo)
  static final List<String> APP_COMPONENTS = Arrays.asList(HongBaoSquareActivity.class.getName(), MsgListActivity.class.getName());
  
  // Records the source and then routes exactly as updateConfig does, so unknown qdreader hosts
  // still fall back to the browser.
  public static int routeWithSource(Context context, Uri uri, String source)
  {
    // Set before routing, so that anything reading pendingSource while the screen launches sees
    // this call's source.
    pendingSource = source;
    return updateConfig(context, uri);
  }
  
  // Tries handlers in a fixed order and stops at the first one that claims the URI: the web
  // router, PushUriHandler.handleUri, the literal text GoBack, http links, then the scheme and
  // host table. The result stays -1 unless a branch assigns one. The codes assigned here are 13
  // for GoBack, 14 for Toast, 11 and 12 from openPayment, 0 for a failed UserCheck, and whatever
  // the push handler returned. skipWebPage only stops unknown qdreader hosts from falling back to
  // openWebPage.
  public static int routeUri(Context context, Uri uri, boolean skipWebPage)
  {
    int result = -1;
    webRouter = new WebViewRouter(context);
    // The app API is registered after the router is created and before handleUrl runs, so the
    // router already has the plugin under the name app when it checks the URI.
    webRouter.registerApi(new WebApiRegistration(AppApiPlugin.class, "app", "qdsdk.app.* API", "1.0"));
    // When the web router claims the URI, routeUri returns -1 without running any of the handlers
    // below.
    if ((webRouter == null) || (!webRouter.handleUrl(uri)))
    {
      // The push handler signals a miss with -1. Any other value becomes the result and ends
      // routing.
      int pushResult = PushUriHandler.handleUri(context, uri);
      if (pushResult != -1) {
        result = pushResult;
      }
      else if (uri != null)
      {
        // Compared against the whole URI string, so only a URI that is exactly GoBack, with no
        // scheme, gets code 13.
        if (uri.toString().equals("GoBack")) {
          result = 13;
        }
        else
        {
          // Lowercased only for the prefix test, so HTTP and Http prefixes count too. Because the
          // first test is startsWith http, https URLs already match it.
          String lowerUrl = uri.toString().toLowerCase();
          if ((lowerUrl.startsWith("http")) || (lowerUrl.startsWith("https"))) {
            try
            {
              // A web page that opens returns here and skips the scheme table. If openWebPage
              // throws, the stack trace is printed and routing goes on to the scheme checks, where
              // an http scheme matches nothing and the result stays -1.
              return openWebPage(context, uri);
            }
            catch (Exception e)
            {
              ThrowableExtension.printStackTrace(e);
            }
          }
          // A URI with no scheme, other than GoBack, ends with -1.
          if (uri.getScheme() != null)
          {
            // Scheme names are compared ignoring case; hosts below are compared with case, except
            // login.
            if ((!"qdreader".equalsIgnoreCase(uri.getScheme())) && (!"qdreaderhant".equalsIgnoreCase(uri.getScheme())))
            {
              if ("android-app".equalsIgnoreCase(uri.getScheme()))
              {
                // Only this host is handled under the android-app scheme. This call sits outside
                // the try block below, so a NumberFormatException from a bad id in openBookReader
                // reaches routeUri's caller.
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
              // An exception from any host handler, such as a NumberFormatException from a bad id
              // or an IndexOutOfBoundsException from a missing path segment, is caught below and
              // logged. Because the result is assigned only after a handler returns, the call then
              // returns -1.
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
                  // Bookshelf and QDRecomBookList both land on main screen 0, child screen 0.
                  result = openMainChildScreen(context, 0, uri);
                } else if ("QDRecomBookList".equals(host)) {
                  result = openMainChildScreen(context, 0, uri);
                } else if ("Bookstore".equals(host)) {
                  // Bookstore and Find differ only in the main-screen index they pass, 1 and 2.
                  result = openMainScreen(context, 1, uri);
                } else if ("Find".equals(host)) {
                  result = openMainScreen(context, 2, uri);
                } else if ("login".equalsIgnoreCase(host)) {
                  // login is the only host matched ignoring case.
                  result = handleHttp(context, uri);
                } else if ("UserCheck".equals(host)) {
                  // UserCheck returns 0 when verification fails and leaves -1 when it passes.
                  // handleCommend casts the context to BaseActivity, so any other context type
                  // throws, and the catch below logs it.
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
                  // Reads the site type setting, default "0", and passes it to openNone, which
                  // launches nothing and returns -1.
                  result = openNone(context, QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
                } else if ("Boutiques".equals(host)) {
                  // The stored site type is parsed with Integer.valueOf, so a non-numeric value
                  // throws and ends in the catch below. openBookStore only checks that the URL and
                  // the source are non-empty.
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
                    // The return values of routeLiveShow and openHongBao are not kept, so these
                    // hosts leave the result at -1 whatever the helper does.
                    routeLiveShow(context, uri);
                  } else if ("HongBaoSquare".equals(host)) {
                    openHongBao(context, uri);
                  } else if ("AudioBook".equals(host)) {
                    result = routeAudioBook(context, uri);
                  } else if ("Comic".equals(host)) {
                    result = routeComic(context, uri);
                  } else if ("UserCenterView".equals(host)) {
                    // The branch only acts when the path ends in LingBi or in Task; any other path
                    // leaves -1.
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
                    // Hosts that start with com.jaltelio name a screen class; openAppComponent
                    // resolves the name and checks it against APP_COMPONENTS.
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
  
  // Routes with skipWebPage false, so unknown qdreader hosts fall back to the browser.
  public static int updateConfig(Context context, Uri uri)
  {
    return routeUri(context, uri, false);
  }
  
  private static int routeComic(Context context, Uri uri)
  {
    // Shared by the branches: each one parses the query into it, and a failed parse leaves it
    // null.
    JSONObject query = null;
    if ((context instanceof Activity))
    {
      // get(0) throws when the URI has no path segment; the catch in routeUri logs it.
      String target = uri.getPathSegments().get(0);
      String queryJson = uri.getQueryParameter("query");
      if ("ComicSquare".equals(target))
      {
        // With no query, or with JSON that fails to parse, the square opens at its default. With a
        // parsed query, the position field (0 when absent) selects the square id.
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
            // comicId is read as a long, so a missing or non-numeric value becomes 0 and is passed
            // on as the string "0".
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
            // A missing comicId or sectionId reaches ComicHelper.openComic as an empty string.
            ComicHelper.getInstance().openComic(context, comicId == null ? "" : comicId, sectionId == null ? "" : sectionId);
          }
        }
      }
      else if ("ComicLib".equals(target))
      {
        // Opens the book library filtered to the comic site type.
        BookLibraryActivity.startBySite(context, QDBookType.COMIC.getValue());
      }
      else if ("ComicTopic".equals(target))
      {
        DalsaTorTopicListActivity.start(context);
      }
      else if ("ComicTopicDetail".equals(target))
      {
        // Unlike the branches above, this one parses the query without a blank check. A
        // JSONException is logged, query stays null and nothing opens.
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
          // squareItemId falls back to 0 and the item name to an empty string when they are
          // absent.
          DalsaTorSquareItemDetailActivity.start(context, parsedQuery.optInt("squareItemId", 0), parsedQuery.optString("squareItemName"));
        }
      }
    }
    return -1;
  }
  
  // Same pattern as routeComic: only an Activity context acts, the first path segment picks the
  // target, the query parameter holds the JSON arguments, and the result is -1 on every path.
  private static int routeAudioBook(Context context, Uri uri)
  {
    JSONObject query = null;
    if ((context instanceof Activity))
    {
      String target = uri.getPathSegments().get(0);
      String queryJson = uri.getQueryParameter("query");
      if ("AudioBookSquare".equals(target))
      {
        // The audio square is a tab of the main screen: main screen 1, child screen 3.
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
        // Started directly rather than through startIntent, so a requestCode query value has no
        // effect on this launch.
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
          // adid is read as a string and converted with Long.valueOf, so a missing or non-numeric
          // id throws NumberFormatException, which reaches the catch in routeUri. acid defaults to
          // 0. Example: {"adid":"10","acid":3} plays audio book 10 from chapter 3.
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
      // The cloud setting is passed on unchanged as the OfferWallTypeSetting extra. Any failure
      // while reading it or starting the screen is logged, and the method still returns -1.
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
  
  // Reached from UserCenterView paths that end in Task; it starts UserTaskActivity directly.
  private static int openUserTask(Context context)
  {
    Intent intent = new Intent();
    intent.setClass(context, UserTaskActivity.class);
    context.startActivity(intent);
    return -1;
  }
  
  // Dispatches on an action name plus JSON arguments; a null or empty action returns -1 at once.
  // Most names are matched with contains and some with equals, tested in this order, so the
  // earlier test wins. For example, openFreeRead goes to openFreeRead, while FreeReadList skips
  // that test and reaches the FreeRead check. The result is the chosen helper's return value, or
  // -1 when no name matches. Exceptions from helpers are not caught here.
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
  
  // Returns -1 without launching anything.
  private static int routeLiveShow(Context context, Uri uri)
  {
    return -1;
  }
  
  // columnId falls back to 0 when absent and is passed as the id extra; null params start nothing.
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
      // parseActionId prefers sid over id and can throw NumberFormatException for non-numeric
      // text.
      int actionId = parseActionId(params);
      Intent intent = new Intent();
      intent.setClass(context, QDRecomBookActionTopActivity.class);
      // This screen reads the number under the key sid, while openRecomBookListAction passes the
      // same number under ActionId.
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
  
  // Returns sid when it is non-blank, otherwise id, otherwise -1. Example: {"sid":"12","id":"5"}
  // gives 12, and {"id":"5"} gives 5. Integer.parseInt throws for text such as "5a" or for values
  // outside the int range, and the exception reaches the caller.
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
    // Defaults to page 1. A page value is used only when it is all digits, so "3" gives 3, while
    // "-3" or "x" keep 1. A digit string too large for an int makes Integer.valueOf throw.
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
    // The second argument is fixed at 0, so only the page comes from params.
    QDRecomSquareActivity.start(context, page, 0);
    return -1;
  }
  
  private static int openRecomBookListRelated(Context context, JSONObject params)
  {
    if (params != null)
    {
      // bookId stays -1 unless a digit-only bookId is given, and nothing opens unless it ends up
      // positive. type defaults to 1 when it is missing or non-numeric. Example:
      // {"bookId":"88","type":"2"} opens the list with Type 2 and Parameter 88.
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
  
  // Finishes the calling activity and leaves any other context alone; returns -1 either way.
  private static int finishActivity(Context context, Uri uri)
  {
    if ((context instanceof Activity)) {
      ((Activity)context).finish();
    }
    return -1;
  }
  
  // A BaseActivity shows its reward dialog, and the login screen is not started. Any other context
  // starts QDLoginActivity through startIntent, so a requestCode query value applies.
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
  
  // Casts without a type check, so the context must be a BaseActivity or a ClassCastException is
  // thrown. The boolean is whatever UserVerifier.verify returns.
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
  
  // A negative rankingId opens the ranking screen without an id extra; 0 is passed through.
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
  
  // Starts SubmitFeedBackActivity; routeUri reaches it from the Feedback host.
  public static int handleAddBookshelf(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, SubmitFeedBackActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // Starts the daily reading screen, the same screen the DailyReading host opens through
  // openActivityClass.
  public static int handleUpdateBook(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, DailyReadingActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // activityId is optional and parsed with Long.parseLong when present, so a non-numeric value
  // throws. With isCrash true, the screen starts for a result with request code 1017, which only
  // happens for an Activity context. Otherwise it goes through startIntent, where a requestCode
  // query value can still apply.
  public static int openBugFeedback(Context context, Uri uri, boolean isCrash)
  {
    Intent intent = new Intent();
    if ((uri != null) && (uri.getQueryParameter("activityId") != null)) {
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
  
  // Generic launcher used by the Sweep and DailyReading hosts; the URI is passed only so that
  // startIntent can read requestCode.
  private static int openActivityClass(Context context, Class<?> activityClass, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, activityClass);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // Starts SweepActivity, the same screen as the Sweep host.
  public static int handleUpdateApk(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, SweepActivity.class);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // Copies every extra in the bundle onto the intent before launching; the Recharge route uses it
  // to pass fromType.
  private static int openActivityWithBundle(Context context, Class<?> activityClass, Bundle extras, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, activityClass);
    intent.putExtras(extras);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // Chooses how to launch from the context type. A Service needs FLAG_ACTIVITY_NEW_TASK to start
  // an activity outside a task, and setFlags replaces any flags already on the intent. An Activity
  // starts for a result when the URI has a positive requestCode query value: ?requestCode=7 calls
  // startActivityForResult(intent, 7). Any other context starts the intent as it is.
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
            // A parse failure is only logged; requestCode stays 0 and the activity starts without
            // a result.
            Logger.exception(e);
          }
        }
      }
      // Zero and negative values, as well as a missing parameter, all take the plain startActivity
      // path.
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
  
  // Does nothing when the context is not an Activity, since only an Activity can receive a result.
  private static void startIntentForResult(Context context, Intent intent, int requestCode)
  {
    if ((context instanceof Activity)) {
      ((Activity)context).startActivityForResult(intent, requestCode);
    }
  }
  
  // url and source only decide whether to launch: when both are non-empty the store opens at page
  // id 0, and otherwise nothing opens.
  public static int openBookStore(Context context, String url, String source)
  {
    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(source))) {
      QDBookStoreActivity.start(context, 0L);
    }
    return -1;
  }
  
  // Reached from the Filter host; the ClickFrom extra marks the search as coming from
  // BookStoreFilter.
  public static int handleUpdateSetting(Context context, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDSearchActivity.class);
    intent.putExtra("ClickFrom", "BookStoreFilter");
    startIntent(context, intent, uri);
    return -1;
  }
  
  // params must not be null. The keyword falls back to an empty string, and SearchContentType is
  // fixed at 2.
  public static int openSearchKeyword(Context context, JSONObject params)
  {
    Intent intent = new Intent();
    intent.setClass(context, QDSearchActivity.class);
    intent.putExtra("SearchContentType", 2);
    intent.putExtra("KeyWord", params.optString("keyword"));
    startIntent(context, intent, null);
    return -1;
  }
  
  // Posts to the main looper so the toast appears on the UI thread, whichever thread called
  // routeUri. An empty or missing text shows nothing. The method returns 14 in both cases, and
  // routeUri passes that code back.
  private static int showToast(final Context context, Uri uri)
  {
    final String text = uri.getQueryParameter("text");
    if (!TextUtils.isEmpty(text)) {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          QDToast.show(context, text, Toast.LENGTH_LONG);
        }
      });
    }
    return 14;
  }
  
  // Returns -1 without launching unless bookId is positive and bookName is non-empty. The two
  // hongbao ids are added only when positive. The tracking event is sent before the screen starts.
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
  
  // Same guard as openDiscussArea: bookId must be positive and bookName non-empty, or nothing
  // starts.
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
        // Keys without a dot are copied as strings, so requestCode also ends up among the extras
        // as well as steering startIntent.
        intent.putExtra(key, uri.getQueryParameter(key));
      }
    }
    startIntent(context, intent, uri);
    return -1;
  }
  
  // groupName and url must both be non-empty, or nothing starts.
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
    if (uri.getPathSegments().size() >= 2)
    {
      String target = uri.getPathSegments().get(0);
      // Parsed before the target is checked, so a non-numeric second segment throws for every
      // target.
      long bookId = Long.parseLong(uri.getPathSegments().get(1));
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
        String bookName = uri.getPathSegments().get(2);
        int bookType = Integer.valueOf(uri.getPathSegments().get(3)).intValue();
        ActivityLauncher.openBookComments(context, bookId, bookName, bookType, 1, false);
      }
      startIntent(context, intent, uri);
    }
    return -1;
  }
  
  // MainScreen selects the main tab: routeUri passes 1 for Bookstore and 2 for Find, and
  // openUserCenter passes 3.
  private static int openMainScreen(Context context, int mainScreen, Uri uri)
  {
    Intent intent = new Intent();
    intent.setClass(context, MainGroupActivity.class);
    intent.putExtra("MainScreen", mainScreen);
    startIntent(context, intent, uri);
    return -1;
  }
  
  // Main screen is always 0; only the child screen varies.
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
  
  // Only tabs 0 through 4 are accepted; any other value starts nothing.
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
  
  // A chapterId of 0 or less opens the book with neither a chapter nor a FromSource extra.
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
  
  // Sends the broadcast only when the first path segment is BeginnersGuideLogin200; the result is
  // -1 either way.
  private static int sendNewTaskBroadcast(Context context, Uri uri)
    throws Exception
  {
    if ((uri.getPathSegments().size() == 0) || (!"BeginnersGuideLogin200".equals(uri.getPathSegments().get(0)))) {
      return -1;
    }
    // The broadcast carries only its action string, with no extras.
    context.sendBroadcast(new Intent("ACTION_NEW_TASK_LOGIN_SUCCESS"));
    return -1;
  }
  
  private static int openCategory(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    // With no path segments this opens the category screen.
    if (uri.getPathSegments().size() == 0) {
      intent.setClass(context, QDBookCategoryActivity.class);
    } else if (uri.getPathSegments().size() == 2) {}
    startIntent(context, intent, uri);
    return -1;
  }
  
  // The category screen starts only when categoryId is not positive or categoryName is empty; a
  // positive id together with a name starts nothing.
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
  
  // Reached for finishBookArea; returns -1 without doing anything.
  public static int doNothing(Context context)
  {
    return -1;
  }
  
  // With no path segments, opens main tab 3. Otherwise the first segment picks Recharge
  // (optionally followed by Detail), Setting, Sign, Task or Getqdmoney, and any other name does
  // nothing. The method returns -1, and exceptions from the helpers it calls reach routeUri's
  // catch.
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
          // fromType decides the Recharge path. When absent, the charge detail screen opens
          // through openRecharge. The value "1" opens ChargeSdkActivity or ChargeActivity,
          // depending on ChargeHelper.isNewChargeEnabled. Both need charging not disabled, and any
          // other fromType opens nothing.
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
          // Query names are renamed on their way into the bundle: name stays name, Channel becomes
          // key, TotalFee becomes money and Urls becomes url.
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
  
  // Does nothing while ChargeHelper reports charging disabled; otherwise the intent comes from
  // ChargeHelper.getChargeDetailIntent.
  public static int openRecharge(Context paramContext, Uri paramUri)
  {
    if (!ChargeHelper.isChargeDisabled()) {
      startIntent(paramContext, ChargeHelper.getChargeDetailIntent(paramContext), paramUri);
    }
    return -1;
  }
  
  // A null bundle, or charging disabled, starts nothing; otherwise the bundle's extras are added
  // to the charge detail intent.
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
  
  // Only hosts that contain a dot are opened. The QDKEY parameter is taken out of the URL string,
  // and the rest goes through UrlUtils.resolveUrl before it is passed as the Url extra to
  // QDBrowserActivity.
  private static int openWebPage(Context context, Uri uri)
    throws Exception
  {
    if (uri.getHost().contains("."))
    {
      String url = uri.toString();
      // strip the client key parameter before opening the page
      if (uri.toString().contains("QDKEY=QDKEY_PLACEHOLDER"))
      {
        // Which text is removed depends on where the parameter sits. For a.b/p?QDKEY=k&x=1 the
        // ?QDKEY form is present, so QDKEY=k& is deleted, leaving a.b/p?x=1. For a.b/p?x=1&QDKEY=k
        // the trailing &QDKEY=k is deleted, leaving a.b/p?x=1.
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
          // Without an & the parameter is the only query, so everything from the first ? onward is
          // dropped, leaving just the path.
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
  
  // Turns the host into a class name. A host containing com.jaltelio.QDReader keeps what follows
  // that text and gets the ui.activity package in front, so
  // com.jaltelio.QDReader.HongBaoSquareActivity becomes
  // com.jaltelio.QDReader.ui.activity.HongBaoSquareActivity. Any other host is used as the class
  // name unchanged. Launching goes ahead only for names in APP_COMPONENTS, and query parameters
  // become extras by the same prefix rules as openBookList.
  private static int openAppComponent(Context context, Uri uri)
    throws Exception
  {
    Intent intent = new Intent();
    // String.split takes a regular expression, so each dot in the separator matches any character.
    intent.setClassName(context, uri.getHost().contains("com.jaltelio.QDReader") ? "com.jaltelio.QDReader.ui.activity" + uri.getHost().split("com.jaltelio.QDReader")[1] : uri.getHost());
    // setClassName has just set the component, so the name checked is exactly the resolved string.
    if (!APP_COMPONENTS.contains(intent.getComponent().getClassName())) {
      return -1;
    }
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
  
  // Collects the distinct, decoded names of the query parameters in first-seen order. It reads the
  // encoded query between & separators and takes each name up to the first =. Example: a=1&b&a=2
  // gives the set {a, b}. A null query gives an empty set, an opaque URI such as mailto:x throws,
  // and the returned set cannot be modified.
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
        // A piece with no =, or whose = lies in a later piece, is a name with no value, so the
        // whole piece is the name.
        if ((nameEnd > end) || (nameEnd == -1)) {
          nameEnd = end;
        }
        // Names are decoded with Uri.decode, so %20 becomes a space before it is added.
        keys.add(Uri.decode(query.substring(start, nameEnd)));
        // Moves past the & just found; the loop ends once start reaches the end of the query.
        start = end + 1;
      } while (start < query.length());
      result = Collections.unmodifiableSet(keys);
    }
    return result;
  }
  
  // Starts nothing. With at least two path segments, DaShang returns 11 and YuePiao returns 12,
  // and routeUri hands those codes to its caller. Fewer segments, or any other first segment, give
  // -1.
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
  
  // The first path segment picks the red-packet screen. HongBaoMine needs a non-blank type query
  // value, parsed as an int. HongBaoResult parses the id query value as a long, so a missing id
  // throws.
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
  
  // Needs an Activity context. Detail and Comments need a non-blank listId, parsed with
  // Long.valueOf. Recom and Square both open the recommendation square. BookRelativeList,
  // WholeView and the two list-id screens use only digit-only query values and fall back, in turn,
  // to no launch, page 1 or id 0.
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
  
  // Called only for the Create target; recomBookListType is fixed at 0.
  private static void openCreateBookList(Context context)
  {
    Intent intent = new Intent(context, CreateRecomBookListActivity.class);
    intent.putExtra("recomBookListType", 0);
    context.startActivity(intent);
  }
  
  // Copies comment fields from params into the intent only when bookId, bookName, authorName,
  // chapterId and chapterName are all present. Otherwise the intent is left untouched and callers
  // read a bookId of 0. content, userName, userHeadImageUrl and reviewId are optional, and
  // showBookCard becomes true only for the int 1.
  private static void fillCommentExtras(Intent intent, JSONObject params)
  {
    if ((params == null) || (!params.has("bookId")) || (!params.has("bookName")) || (!params.has("authorName")) || (!params.has("chapterId")) || (!params.has("chapterName"))) {
      return;
    }
    long bookId = params.optLong("bookId", 0L);
    String bookName = params.optString("bookName", "");
    String authorName = params.optString("authorName", "");
    long chapterId = params.optLong("chapterId", 0L);
    String chapterName = params.optString("chapterName", "");
    String content = params.optString("content", "");
    String userName = params.optString("userName", "");
    String userHeadImageUrl = params.optString("userHeadImageUrl", "");
    long reviewId = params.optLong("reviewId", 0L);
    boolean showBookCard = params.optInt("showBookCard", 0) == 1;
    intent.putExtra("bookId", bookId);
    intent.putExtra("bookName", bookName);
    intent.putExtra("authorName", authorName);
    intent.putExtra("chapterId", chapterId);
    intent.putExtra("chapterName", chapterName);
    intent.putExtra("content", content);
    intent.putExtra("userName", userName);
    intent.putExtra("userHeadImageUrl", userHeadImageUrl);
    intent.putExtra("reviewId", reviewId);
    intent.putExtra("showBookCard", showBookCard);
  }
  
  public static int openCommentEdit(Context context, JSONObject params)
  {
    if (params != null)
    {
      Intent intent = new Intent(context, ChapterCommentEditActivity.class);
      fillCommentExtras(intent, params);
      // A bookId of 0 means either the required keys were missing or the book id itself was 0; in
      // both cases nothing starts.
      if (intent.getLongExtra("bookId", 0L) != 0L)
      {
        context.startActivity(intent);
        // Passing 0 for both animations turns off the transition, which only an Activity can do.
        if ((context instanceof Activity)) {
          ((Activity)context).overridePendingTransition(0, 0);
        }
      }
    }
    return -1;
  }
  
  public static int openChapterComments(Context context, JSONObject params)
  {
    if (params != null)
    {
      Intent intent = new Intent(context, ChapterCommentActivity.class);
      fillCommentExtras(intent, params);
      if (intent.getLongExtra("bookId", 0L) != 0L) {
        context.startActivity(intent);
      }
    }
    return -1;
  }
  
  // The id must be digits only; the list detail then opens with the Flower flag set.
  private static int openRecomBookListFlower(Context context, JSONObject params)
  {
    if ((params != null) && (params.has("id")))
    {
      String listId = params.optString("id");
      if (FormatUtils.isAllDigits(listId))
      {
        Intent intent = new Intent(context, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", Long.valueOf(listId));
        intent.putExtra("Flower", true);
        startIntent(context, intent, null);
      }
    }
    return -1;
  }
  
  // Reached from routeJsonAction through openRecomBookListPage. The id must be digits only, and
  // isSelfCreate defaults to false.
  private static int openRecomFlowers(Context context, JSONObject params)
  {
    if ((params != null) && (params.has("id")))
    {
      String listId = params.optString("id");
      boolean isSelfCreate = params.optBoolean("isSelfCreate");
      if (FormatUtils.isAllDigits(listId))
      {
        Intent intent = new Intent(context, QDRecomBookListFlowersActivity.class);
        intent.putExtra("bookListId", Long.valueOf(listId));
        intent.putExtra("isSelfCreate", isSelfCreate);
        startIntent(context, intent, null);
      }
    }
    return -1;
  }
  
  // Needs an Activity context, a filled bookId and non-empty content. The values are read back
  // from a scratch Intent that is never started; the cover URL is built from the book id, and the
  // last two arguments are null.
  public static int shareComment(Context context, JSONObject params)
  {
    if ((params != null) && ((context instanceof Activity)))
    {
      Intent intent = new Intent();
      fillCommentExtras(intent, params);
      if ((intent.getLongExtra("bookId", 0L) != 0L) && (!TextUtils.isEmpty(intent.getStringExtra("content")))) {
        CommentShareHelper.shareChapterComment((Activity)context, intent.getLongExtra("bookId", 0L), intent.getLongExtra("chapterId", 0L), intent.getStringExtra("bookName"), intent.getStringExtra("chapterName"), intent.getStringExtra("authorName"), Urls.getCoverImageUrlDefault(intent.getLongExtra("bookId", 0L)), intent.getStringExtra("content"), intent.getStringExtra("userName"), intent.getStringExtra("userHeadImageUrl"), intent.getLongExtra("reviewId", 0L), null, null);
      }
    }
    return -1;
  }
  
  public static int openNone(Context context, String siteTypeId)
  {
    return -1;
  }
  
  // Starts even when params is null. sId is added only when the key is present, and falls back to
  // 0 when its value is not a number.
  public static int openFreeRead(Context context, JSONObject params)
  {
    Intent intent = new Intent(context, FreeReadListActivity.class);
    intent.putExtra("SiteType", true);
    if ((params != null) && (params.has("sId"))) {
      intent.putExtra("sId", params.optInt("sId", 0));
    }
    context.startActivity(intent);
    return -1;
  }
  
  // type 0 here and type 2 in openMySpecialColumn are fixed values; params are not read.
  public static int openSpecialColumnSquare(Context context, JSONObject params)
  {
    Intent intent = new Intent(context, SpecialColumnSquareActivity.class);
    intent.putExtra("type", 0);
    context.startActivity(intent);
    return -1;
  }
  
  public static int openMySpecialColumn(Context context, JSONObject params)
  {
    Intent intent = new Intent(context, SpecialColumnListActivity.class);
    intent.putExtra("type", 2);
    context.startActivity(intent);
    return -1;
  }
  
  public static int openCreateSpecialColumn(Context context, JSONObject params)
  {
    context.startActivity(new Intent(context, SpecialColumnEditActivity.class));
    return -1;
  }
  
  public static int openSpecialColumnDetail(Context context, JSONObject params)
  {
    if (params != null)
    {
      long columnId = params.optLong("columnId");
      Intent intent = new Intent(context, SpecialColumnDetailActivity.class);
      intent.putExtra("columnId", columnId);
      context.startActivity(intent);
    }
    return -1;
  }
  
  // bookId and commentId must both be positive, and bookType defaults to the TEXT type. The
  // comment passed on carries only its id.
  public static int openBookComment(Context context, JSONObject params)
  {
    if (params != null)
    {
      long bookId = params.optLong("bookId", -1L);
      long commentId = params.optLong("commentId", -1L);
      int bookType = params.optInt("bookType", QDBookType.TEXT.getValue());
      boolean showBookCard = params.optBoolean("showBookCard", false);
      if ((bookId > 0L) && (commentId > 0L))
      {
        CommentItem comment = new CommentItem();
        comment.id = commentId;
        BookCommentDetailActivity.start(context, bookId, bookType, showBookCard, false, comment);
      }
    }
    return -1;
  }
  
  public static int openReadingPreference(Context context, JSONObject params)
  {
    Intent intent = new Intent(context, GuidActivity.class);
    intent.putExtra("Type", GuidActivity.TYPE_SETTING);
    context.startActivity(intent);
    return -1;
  }
  
  public static int openNewUserTraining(Context context, JSONObject params)
  {
    context.startActivity(new Intent(context, NewUserTrainingDetailActivity.class));
    return -1;
  }
  
  // Actions are matched exactly, ignoring case. sendPunctualRedPacket opens even when params is
  // null, with book id -1 and an empty name; myPunctualRedPacketDetail needs a positive hbId.
  public static int openPunctualRedPacket(Context context, String action, JSONObject params)
  {
    if ("openPunctualRedPacket".equalsIgnoreCase(action))
    {
      context.startActivity(new Intent(context, HourHongBaoSquareActivity.class));
    }
    else if ("myPunctualRedPacketDetail".equalsIgnoreCase(action))
    {
      if (params != null)
      {
        long hongbaoId = params.optLong("hbId", -1L);
        if (hongbaoId > 0L) {
          GetMyHourHongBaoResultActivity.start(context, hongbaoId);
        }
      }
    }
    else if ("openMinePunctualRedPacket".equalsIgnoreCase(action))
    {
      context.startActivity(new Intent(context, MyHourHongBaoActivity.class));
    }
    else if ("sendPunctualRedPacket".equalsIgnoreCase(action))
    {
      long bookId = params == null ? -1L : params.optLong("bookId", -1L);
      String bookName = params == null ? "" : params.optString("bookName", "");
      Intent intent = new Intent(context, SendHourHongBaoActivity.class);
      intent.putExtra("QDBookId", bookId);
      intent.putExtra("QDBookName", bookName);
      context.startActivity(intent);
    }
    return -1;
  }
  
  // Same as the ComicRead URI route, but comicId and sectionId come straight from params.
  public static int openComicRead(Context context, JSONObject params)
  {
    if (params != null)
    {
      String comicId = params.optString("comicId");
      String sectionId = params.optString("sectionId");
      ComicHelper.getInstance().openComic(context, comicId == null ? "" : comicId, sectionId == null ? "" : sectionId);
    }
    return -1;
  }
  
  // adid is read as a long and falls back to 0 when absent.
  public static int openAudioDetail(Context context, JSONObject params)
  {
    if (params != null) {
      QDAudioDetailActivity.start(context, params.optLong("adid"));
    }
    return -1;
  }
  
  public static int openBookDetail(Context context, JSONObject params)
  {
    if (params != null) {
      QDBookDetailActivity.start(context, new ShowBookDetailItem(params.optLong("bookId")));
    }
    return -1;
  }
  
  // The list URL is built from itemId (0 when absent), and itemName becomes the group title.
  public static int openBookListItem(Context context, JSONObject params)
  {
    if (params != null)
    {
      int itemId = params.optInt("itemId");
      String itemName = params.optString("itemName");
      Intent intent = new Intent();
      intent.setClass(context, BookListActivity.class);
      intent.putExtra("Url", Urls.getBookItemListUrl(itemId));
      intent.putExtra("GroupName", itemName);
      context.startActivity(intent);
    }
    return -1;
  }
  
  public static int openComicDetail(Context context, JSONObject params)
  {
    if (params != null) {
      DalsaTorDetailActivity.start(context, String.valueOf(params.optLong("comicId")));
    }
    return -1;
  }
  
  public static int openBookStorePage(Context context, JSONObject params)
  {
    if (params != null) {
      // pageId falls back to 0, the same page openBookStore always opens.
      QDBookStoreActivity.start(context, params.optLong("pageId"));
    }
    return -1;
  }
  
  public static int openSanJiang(Context context, JSONObject params)
  {
    if (params != null) {
      // siteId and tabIndex both fall back to 0 when absent.
      QDSanJiangActivity.start(context, params.optInt("siteId"), params.optInt("tabIndex"));
    }
    return -1;
  }
  
  public static int openBookLimitList(Context context, JSONObject params)
  {
    if (params != null) {
      BookLimitListActivity.start(context, params.optInt("siteId"), params.optInt("bookType"));
    }
    return -1;
  }
  
  public static int openAudioLimitList(Context context, JSONObject params)
  {
    if (params != null) {
      // Opens the list whenever params is non-null; no value is read from them.
      AudioLimitListActivity.start(context);
    }
    return -1;
  }
  
  public static int openCategoryList(Context context, JSONObject params)
  {
    if (params != null) {
      QDBookCategoryActivity.launch(context, params.optInt("siteId"));
    }
    return -1;
  }
  
  public static int openBookTopicList(Context context, JSONObject params)
  {
    if (params != null) {
      BookStoreSpecialTopicActivity.start(context, params.optInt("itemId"), params.optInt("pageType"));
    }
    return -1;
  }
  
  public static int openAudioTopic(Context context, JSONObject params)
  {
    if (params != null) {
      AudioTopicActivity.start(context, params.optLong("topicId"));
    }
    return -1;
  }
  
  // Only the exact names RankingList and RankingListRecord act. siteId defaults to TEXT, topId to
  // 0 and categoryId to -1. The record screen's title defaults to a string resource.
  public static int openRankingList(Context context, String action, JSONObject params)
  {
    if (("RankingList".equals(action)) && (params != null)) {
      RankingActivity.start(context, params.optString("title", ""), params.optInt("siteId", QDBookType.TEXT.getValue()), params.optInt("topId", 0), params.optInt("categoryId", -1));
    } else if (("RankingListRecord".equals(action)) && (params != null)) {
      RankingPastRecordActivity.start(context, params.optString("title", context.getString(R.string.wangqi)), params.optInt("siteId", QDBookType.TEXT.getValue()), params.optInt("topId", 0), params.optInt("timeId", 0), params.optInt("categoryId", -1));
    }
    return -1;
  }
  
  // Names are matched ignoring case; siteId defaults to the TEXT_BOY type and the filter to an
  // empty string.
  public static int openBookLibrary(Context context, String action, JSONObject params)
  {
    if (params != null)
    {
      if ("BookLibraryAll".equalsIgnoreCase(action)) {
        BookLibraryActivity.startBySite(context, params.optInt("siteId", QDBookType.TEXT_BOY.getValue()));
      } else if ("BookLibraryWithFilter".equalsIgnoreCase(action)) {
        BookLibraryActivity.startWithFilter(context, params.optInt("siteId", QDBookType.TEXT_BOY.getValue()), params.optString("filter", ""));
      }
    }
    return -1;
  }
  
  // MyCommentList needs no params. MyCommentDetail needs them, with qdBookId -1, the TEXT type and
  // an empty name as defaults; a jingpai value of 1 maps to true.
  public static int openMyComment(Context context, String action, JSONObject params)
  {
    if ("MyCommentList".equalsIgnoreCase(action)) {
      MyCommentListActivity.start(context);
    } else if (("MyCommentDetail".equalsIgnoreCase(action)) && (params != null)) {
      MyCommentDetailActivity.start(context, params.optLong("qdBookId", -1L), params.optInt("bookType", QDBookType.TEXT.getValue()), params.optString("bookName", ""), params.optInt("jingpai", 0) != 1 ? false : true);
    }
    return -1;
  }
  
  // Returns openRecomFlowers' result for RecomBookListFlowers and -1 otherwise. groupId defaults
  // to 1 and tagId to -1.
  private static int openRecomBookListPage(Context context, String action, JSONObject params)
  {
    int result = -1;
    if ("RecomBookListSquare".equalsIgnoreCase(action))
    {
      QDRecomSquareActivity.start(context, params.optInt("groupId", 1), params.optInt("tagId", -1));
    }
    else if ("RecomBookListDetail".equalsIgnoreCase(action))
    {
      long listId = params.optLong("listId");
      String listName = params.optString("listName");
      Intent intent = new Intent(context, RecomBookListDetailActivity.class);
      intent.putExtra("RecomBookListId", Long.valueOf(listId));
      intent.putExtra("RecomBookListName", listName);
      context.startActivity(intent);
    }
    else if ("RecomBookListFlowers".equalsIgnoreCase(action))
    {
      result = openRecomFlowers(context, params);
    }
    return result;
  }
  
  // position defaults to 1. Only position 2 opens the comic square screen; any other value opens
  // main screen 0, child screen 2.
  private static int openComicSquare(Context context, String action, JSONObject params)
  {
    if ("ComicSquare".equals(action))
    {
      int position = params.optInt("position", 1);
      if (position == 2)
      {
        DalsaTorSquareActivity.launchWithSquareId(context, position);
      }
      else
      {
        Intent intent = new Intent();
        intent.setClass(context, MainGroupActivity.class);
        intent.putExtra("MainScreen", 0);
        intent.putExtra("ChildScreen", 2);
        startIntent(context, intent, null);
      }
    }
    else if ("ComicSquareItemDetail".equals(action))
    {
      DalsaTorSquareItemDetailActivity.start(context, params.optInt("squareItemId", 0), params.optString("squareItemName"));
    }
    return -1;
  }
  
  private static int openComicTopic(Context context, String action, JSONObject params)
  {
    if ("ComicTopic".equals(action)) {
      DalsaTorTopicListActivity.start(context);
    } else if (("ComicTopicDetail".equals(action)) && (params != null)) {
      DalsaTorTopicDetailsActivity.start(context, params.optInt("topicId", 0), "");
    }
    return -1;
  }
  
  // tabIndex (0 when absent) becomes the child screen of main screen 1.
  private static int openStore(Context context, String action, JSONObject params)
  {
    int tabIndex = params.optInt("tabIndex");
    Intent intent = new Intent();
    intent.setClass(context, MainGroupActivity.class);
    intent.putExtra("MainScreen", 1);
    intent.putExtra("ChildScreen", tabIndex);
    startIntent(context, intent, null);
    return -1;
  }
  
  private static int openAudioList(Context context, String action, JSONObject params)
  {
    // itemId falls back to 0 and itemName to an empty string.
    AudioListActivity.start(context, params.optLong("itemId"), params.optString("itemName"));
    return -1;
  }
  
  private static int openAudioUpdateList(Context context, String action, JSONObject params)
  {
    AudioUpdateListActivity.start(context, params.optString("itemName"));
    return -1;
  }
  
  private static int openFreeReadList(Context context, String action, JSONObject params)
  {
    FreeReadListActivity.start(context, params.optInt("siteId"));
    return -1;
  }
  
  // Both ids are read as ints and widened to long. authorId is checked first, so when both are
  // positive only the authorId call runs.
  private static int openHomePage(Context context, String action, JSONObject params)
  {
    long userId = params.optInt("userId", 0);
    long authorId = params.optInt("authorId", 0);
    if (authorId > 0L) {
      ActivityLauncher.openBookReader(context, authorId);
    } else if (userId > 0L) {
      ActivityLauncher.openBookDetail(context, userId);
    }
    return -1;
  }
  
  // Each action is matched exactly. The two detail actions need a positive id, and createTalk uses
  // ActivityLauncher for a BaseActivity and a plain start for any other context.
  private static int openMicroBlog(Context context, String action, JSONObject params)
  {
    long id;
    if (("openMicroBlogDetail".equals(action)) && (params != null))
    {
      id = params.optLong("id", 0L);
      if (id > 0L) {
        ActivityLauncher.openMicroBlogTrend(context, id);
      }
    }
    else if ("openMicroBlogMine".equals(action))
    {
      ActivityLauncher.openMicroBlogMine(context, -1);
    }
    else if (("createTalk".equals(action)) && (context != null))
    {
      if ((context instanceof BaseActivity)) {
        ActivityLauncher.openUserDynamicPublish((BaseActivity)context, -1, null);
      } else {
        context.startActivity(new Intent(context, QDUserDynamicPublishActivity.class));
      }
    }
    else if (("openMicroBlogFeedDetail".equals(action)) && (params != null))
    {
      id = params.optLong("id", 0L);
      if (id > 0L) {
        ActivityLauncher.openMicroBlogFeedDetail(context, id, -1);
      }
    }
    else if ("openMicroBlogRBLUpdateList".equals(action))
    {
      ActivityLauncher.openMicroBlogRblUpdate(context);
    }
    return -1;
  }
  
  // Needs a positive bookId. checkLevel 7 without isJingpai 1 opens the lite reader at the given
  // chapter. Every other case opens QDReaderActivity with CheckLevel, adding the chapter only when
  // it is positive and isJingpai is not 1. Example: {"bookId":5,"chapterId":9,"checkLevel":7}
  // opens the lite reader at chapter 9, while checkLevel 3 opens the full reader at chapter 9.
  private static int openReaderPage(Context context, String action, JSONObject params)
  {
    long bookId = params.optLong("bookId", 0L);
    if (bookId > 0L)
    {
      Intent intent = new Intent();
      intent.setClass(context, QDReaderActivity.class);
      params.optString("bookName");
      String chapterName = params.optString("chapterName");
      long chapterId = params.optLong("chapterId", 0L);
      params.optInt("isPublication", 0);
      int isJingpai = params.optInt("isJingpai", 0);
      long isWholeSale = params.optInt("isWholeSale", 0);
      int checkLevel = params.optInt("checkLevel", 0);
      if ((checkLevel == 7) && (isJingpai != 1))
      {
        QDReaderLiteActivity.launch(context, bookId, chapterId, chapterName);
      }
      else
      {
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("CheckLevel", checkLevel);
        if ((chapterId > 0L) && (isJingpai != 1))
        {
          intent.putExtra("ChapterId", chapterId);
          intent.putExtra("FromSource", "bookinfo");
        }
        startIntent(context, intent, null);
      }
    }
    return -1;
  }
  
  // Only hosts that contain a dot are opened, and the URL is rewritten by
  // UrlUtils.resolveUrlScheme before GameBrowserActivity gets it. Any exception, including one
  // from a null host, is logged and -1 returned.
  private static int openGameBrowser(Context context, Uri uri)
  {
    try
    {
      if (uri.getHost().contains("."))
      {
        String url = UrlUtils.resolveUrlScheme(uri.toString(), true);
        Intent intent = new Intent(context, GameBrowserActivity.class);
        intent.putExtra("Url", url);
        startIntent(context, intent, uri);
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    return -1;
  }
  
  // bookId and roleId fall back to 0 when absent.
  private static int openBookRole(Context context, String action, JSONObject params)
  {
    BookRoleDetailActivity.start(context, params.optLong("bookId", 0L), params.optLong("roleId", 0L));
    return -1;
  }
  
  // Launched through startIntent with no URI, so no requestCode applies; the same holds for
  // openDebugUi.
  private static void openDebugSettings(Context context)
  {
    startIntent(context, new Intent(context, QDDdebugSettingActivity.class), null);
  }
  
  private static void openDebugUi(Context context)
  {
    startIntent(context, new Intent(context, QDDebugComponentActivity.class), null);
  }
  
  private static int openRoleStoryContribute(Context context, JSONObject params)
  {
    // bookId, roleId and storyId all fall back to 0; the first argument is a fixed 2005.
    QDRoleStoryContributeActivity.start(context, 2005, params.optLong("bookId", 0L), params.optLong("roleId", 0L), params.optLong("storyId", 0L));
    return -1;
  }
  
  private static int openRoleStoryDetail(Context context, JSONObject params)
  {
    QDRoleStoryDetailActivity.start(context, params.optLong("bookId", 0L), params.optLong("roleId", 0L));
    return -1;
  }
  
  private static int openRoleTagList(Context context, JSONObject params)
  {
    // tagNameLimit falls back to 0 along with the two ids.
    RoleTagListActivity.start(context, params.optLong("bookId", 0L), params.optLong("roleId", 0L), params.optInt("tagNameLimit", 0));
    return -1;
  }
  
  private static int openRoleGiftDialog(Context context, JSONObject params)
  {
    // Opens the role detail screen with the gift flag set to true.
    BookRoleDetailActivity.startShowGift(context, params.optLong("bookId", 0L), params.optLong("roleId", 0L), true);
    return -1;
  }
}
