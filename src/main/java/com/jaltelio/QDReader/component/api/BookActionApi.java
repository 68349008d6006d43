package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;

import java.net.URLEncoder;

public class BookActionApi
{
  public static void postBookInBookList(Context paramContext, long paramLong1, long paramLong2, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong1));
    localContentValues.put("bookid", String.valueOf(paramLong2));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getRecomBookListDeleteBookUrl(), localContentValues, paramJsonCallback);
  }

  public static void postBookListById(Context paramContext, long paramLong, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getRecomBookListDeleteUrl(), localContentValues, paramJsonCallback);
  }

  public static void createBookList(Context paramContext, int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    // The four text fields are URL-encoded before they go into the form values; a null string
    // would make URLEncoder.encode throw.
    localContentValues.put("name", URLEncoder.encode(paramString1));
    localContentValues.put("des", URLEncoder.encode(paramString2));
    localContentValues.put("forwardWords", URLEncoder.encode(paramString3));
    localContentValues.put("thanksWords", URLEncoder.encode(paramString4));
    // labelId is only sent when it is above 100, so values of 100 or less leave the field out.
    if (paramInt > 100)
      localContentValues.put("labelId", Integer.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getCreateRecomBookListUrl(), localContentValues, paramJsonCallback);
  }

  public static void fetchBookListData(Context paramContext, long paramLong, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    String str = Urls.getRecomBookListBasicInfoUrl(paramLong);
    localQDHttpClient.enqueueGet(paramContext.toString(), str, paramJsonCallback);
  }

  public static void fetchBookComments(Context paramContext, long paramLong, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, JsonCallback paramJsonCallback)
  {
    // The caller chooses flag C here, while most calls in this class set it false.
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(paramBoolean).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("bookId", String.valueOf(paramLong));
    localContentValues.put("type", String.valueOf(paramInt1));
    localContentValues.put("size", String.valueOf(paramInt2));
    localContentValues.put("page", String.valueOf(paramInt3));
    // Type 2 also sends isRecommended=1; other types send no such field.
    if (paramInt1 == 2)
      localContentValues.put("isRecommended", Integer.valueOf(1));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getBookRelativeListUrl(), localContentValues, paramJsonCallback);
  }

  public static void fetchBookListConfig(Context paramContext, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListEditConfigUrl(), paramJsonCallback);
  }

  public static void fetchBookListInfo(Context paramContext, long paramLong, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListReportReasonUrl(paramLong), paramJsonCallback);
  }

  public static void fetchBookListDetailPage(Context paramContext, long paramLong, int paramInt1, int paramInt2, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListDetailUrl(paramLong, paramInt1, paramInt2), paramJsonCallback);
  }

  public static void fetchBookListItem(Context paramContext, long paramLong1, long paramLong2, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListSubItemWordUrl(paramLong1, paramLong2), paramJsonCallback);
  }

  public static void fetchBookListOverview(Context paramContext, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListFilterLabelsUrl(), paramJsonCallback);
  }

  public static void fetchBookListPage(Context paramContext, long paramLong, int paramInt, boolean paramBoolean, JsonCallback paramJsonCallback)
  {
    // Flag C comes from the caller, as in fetchBookComments and fetchUserBookLists.
    new QDHttpClient.Builder().setFlagC(paramBoolean).build().enqueueGet(paramContext.toString(), Urls.getYouTaBookListUrl(paramLong, paramInt), paramJsonCallback);
  }

  public static void fetchBookListRelation(Context paramContext, long paramLong1, int paramInt, long paramLong2, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getBeforeAddBookUrl(paramLong1, paramInt, paramLong2), paramJsonCallback);
  }

  public static void fetchBookListById(Context paramContext, long paramLong, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListTipListUrl(paramLong), paramJsonCallback);
  }

  public static void fetchFeed(Context paramContext, boolean paramBoolean, int paramInt1, int paramInt2, long paramLong, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    String str = Urls.getRecomBookListFlowerListUrl(paramBoolean, paramInt1, paramInt2, paramLong);
    localQDHttpClient.enqueueGet(paramContext.toString(), str, paramJsonCallback);
  }

  public static void fetchTopicPage(Context paramContext, int paramInt1, int paramInt2, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    String str = Urls.getRecomBookListReceiveTipUrl(paramInt1, paramInt2);
    localQDHttpClient.enqueueGet(paramContext.toString(), str, paramJsonCallback);
  }

  public static void fetchUserBookLists(Context paramContext, long paramLong1, int paramInt, long paramLong2, boolean paramBoolean, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(paramBoolean).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("userIdOrAuthorId", Long.valueOf(paramLong1));
    localContentValues.put("type", Integer.valueOf(paramInt));
    // bookListId is only sent for positive ids, so 0 or a negative id leaves it out.
    if (paramLong2 > 0L)
      localContentValues.put("bookListId", Long.valueOf(paramLong2));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getTaBookListUrl(), localContentValues, paramJsonCallback);
  }

  public static void recommendBook(Context paramContext, long paramLong1, long paramLong2, String paramString, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong1));
    localContentValues.put("bookid", String.valueOf(paramLong2));
    // The recommendation text is URL-encoded; a null text makes encode throw before any request is
    // queued.
    localContentValues.put("recom", URLEncoder.encode(paramString));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getUpdateBookInfoInRecomListUrl(), localContentValues, paramJsonCallback);
  }

  public static void recommendBookList(Context paramContext, long paramLong1, int paramInt, long paramLong2, String paramString, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong1));
    localContentValues.put("bookid", String.valueOf(paramLong2));
    localContentValues.put("recom", URLEncoder.encode(paramString));
    // As in createBookList, labelId is sent only when above 100.
    if (paramInt > 100)
      localContentValues.put("labelId", Integer.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getAddBookToRecomListUrl(), localContentValues, paramJsonCallback);
  }

  public static void removeBookType(Context paramContext, long paramLong1, long paramLong2, int paramInt, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong1));
    localContentValues.put("bookid", String.valueOf(paramLong2));
    localContentValues.put("type", String.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getDisLikeBookInListUrl(), localContentValues, paramJsonCallback);
  }

  public static void reportBookListReason(Context paramContext, long paramLong, int paramInt, String paramString, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong));
    localContentValues.put("reasonid", String.valueOf(paramInt));
    localContentValues.put("reason", URLEncoder.encode(paramString));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getRecomBookListReportUrl(), localContentValues, paramJsonCallback);
  }

  public static void reportBookListReasonTip(Context paramContext, long paramLong, int paramInt, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    String str = Urls.getRecomBookListGoTipUrl();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong));
    localContentValues.put("tipgear", String.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), str, localContentValues, paramJsonCallback);
  }

  public static void reportBookReason(Context paramContext, long paramLong, int paramInt, String paramString, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong));
    localContentValues.put("reasonid", String.valueOf(paramInt));
    localContentValues.put("reason", URLEncoder.encode(paramString));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getRecomBookListReportCommentsUrl(), localContentValues, paramJsonCallback);
  }

  public static void searchBookListByTag(Context paramContext, long paramLong1, String paramString, long paramLong2, long paramLong3, long paramLong4, int paramInt1, int paramInt2, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("bookListId", Long.valueOf(paramLong1));
    localContentValues.put("tagName", paramString);
    // type is sent as a string, while the other ids and paging values go in as numbers.
    localContentValues.put("type", String.valueOf(paramLong3));
    localContentValues.put("categoryId", Long.valueOf(paramLong4));
    localContentValues.put("page", Integer.valueOf(paramInt2));
    localContentValues.put("tagId", Long.valueOf(paramLong2));
    localContentValues.put("size", Integer.valueOf(paramInt1));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getRecomBookListDetailFilterUrl(), localContentValues, paramJsonCallback);
  }

  public static void searchRelatedBooks(Context paramContext, int paramInt1, int paramInt2, int paramInt3, long paramLong, String paramString, JsonCallback paramJsonCallback)
  {
    // The search keyword is URL-encoded before it is built into the GET URL.
    new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getRecomBookListSearchUrl(paramInt1, paramInt2, paramInt3, paramLong, URLEncoder.encode(paramString)), paramJsonCallback);
  }

  public static void setBookListType(Context paramContext, long paramLong, int paramInt, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong));
    localContentValues.put("type", String.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getCollectRecomBookListUrl(), localContentValues, paramJsonCallback);
  }

  public static void setBookType(Context paramContext, long paramLong1, long paramLong2, int paramInt, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", String.valueOf(paramLong1));
    localContentValues.put("bookid", String.valueOf(paramLong2));
    localContentValues.put("type", String.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getFavorBookInListUrl(), localContentValues, paramJsonCallback);
  }

  public static void updateBookList(Context paramContext, long paramLong1, int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("bookListId", String.valueOf(paramLong1));
    localContentValues.put("name", URLEncoder.encode(paramString1));
    localContentValues.put("des", URLEncoder.encode(paramString2));
    localContentValues.put("forwardWords", URLEncoder.encode(paramString3));
    localContentValues.put("thanksWords", URLEncoder.encode(paramString4));
    // label is sent only when the text is not blank; labelId follows the same above-100 rule as
    // the other calls.
    if (!FormatUtils.isBlank(paramString5))
      localContentValues.put("label", URLEncoder.encode(paramString5));
    if (paramInt > 100)
      localContentValues.put("labelId", Integer.valueOf(paramInt));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getUpdateRecomBookListBasicInfoUrl(), localContentValues, paramJsonCallback);
  }
}
