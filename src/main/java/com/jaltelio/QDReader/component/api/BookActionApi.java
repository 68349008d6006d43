/*
 * Static helpers that each build a fresh QDHttpClient and enqueue one book-list request, handing
 * the raw reply to the caller's JsonCallback. Read calls use enqueueGet with every argument placed
 * in the URL by a Urls getter. Write calls use enqueuePost with a ContentValues form, where IDs
 * mostly go out as decimal strings and most free text is URL-encoded first. No state is kept
 * between calls, so the methods can be called in any order, and each context only supplies its
 * toString() as the first enqueue argument. fetchBookComments, fetchBookListPage and
 * fetchUserBookLists take flag C from the caller, and every other call sets it to false.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;

import java.net.URLEncoder;

public class BookActionApi
{
  /**
   * Sends the list id as "id" and the book id as "bookid" to the URL from
   * getRecomBookListDeleteBookUrl, both as decimal strings, so 42 becomes "42".
   */
  public static void postBookInBookList(Context context, long bookListId, long bookId, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("bookid", String.valueOf(bookId));
    client.enqueuePost(context.toString(), Urls.getRecomBookListDeleteBookUrl(), params, callback);
  }

  /**
   * Posts only the list id, as "id", to the URL from getRecomBookListDeleteUrl.
   */
  public static void postBookListById(Context context, long bookListId, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    client.enqueuePost(context.toString(), Urls.getRecomBookListDeleteUrl(), params, callback);
  }

  /**
   * Each of the four text fields goes through URLEncoder.encode, which throws NullPointerException
   * on null, so none of them may be null. The label id is optional.
   */
  public static void createBookList(Context context, int labelId, String name, String description, String forwardWords, String thanksWords, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    // URLEncoder.encode without a charset uses the platform default charset: a space becomes "+"
    // and non-ASCII characters become %XX byte escapes.
    params.put("name", URLEncoder.encode(name));
    params.put("des", URLEncoder.encode(description));
    params.put("forwardWords", URLEncoder.encode(forwardWords));
    params.put("thanksWords", URLEncoder.encode(thanksWords));
    // Label ids of 100 or below are left out of the form entirely, so 101 adds labelId=101 while
    // 100, 0 or -1 send nothing. recommendBookList and updateBookList use the same cut-off.
    if (labelId > 100)
      params.put("labelId", Integer.valueOf(labelId));
    client.enqueuePost(context.toString(), Urls.getCreateRecomBookListUrl(), params, callback);
  }

  /**
   * Only the list id is sent, inside the URL from getRecomBookListBasicInfoUrl, and there is no
   * form body.
   */
  public static void fetchBookListData(Context context, long bookListId, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    String url = Urls.getRecomBookListBasicInfoUrl(bookListId);
    client.enqueueGet(context.toString(), url, callback);
  }

  /**
   * Posts a paged query for one book and lets the caller choose flag C.
   */
  public static void fetchBookComments(Context context, long bookId, int type, int pageSize, int pageIndex, boolean flagC, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(flagC).build();
    ContentValues params = new ContentValues();
    params.put("bookId", String.valueOf(bookId));
    params.put("type", String.valueOf(type));
    params.put("size", String.valueOf(pageSize));
    params.put("page", String.valueOf(pageIndex));
    // Only type 2 adds isRecommended=1. Any other type sends just the four base fields.
    if (type == 2)
      params.put("isRecommended", Integer.valueOf(1));
    client.enqueuePost(context.toString(), Urls.getBookRelativeListUrl(), params, callback);
  }

  public static void fetchBookListConfig(Context context, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListEditConfigUrl(), callback);
  }

  /**
   * Requests the URL from getRecomBookListReportReasonUrl for the given list id.
   */
  public static void fetchBookListInfo(Context context, long bookListId, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListReportReasonUrl(bookListId), callback);
  }

  public static void fetchBookListDetailPage(Context context, long bookListId, int pageIndex, int pageSize, JsonCallback callback)
  {
    // Turns off flag B as well as flag C; most fetches in this class leave flag B at the builder
    // default.
    new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListDetailUrl(bookListId, pageIndex, pageSize), callback);
  }

  public static void fetchBookListItem(Context context, long bookListId, long bookId, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListSubItemWordUrl(bookListId, bookId), callback);
  }

  public static void fetchBookListOverview(Context context, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListFilterLabelsUrl(), callback);
  }

  public static void fetchBookListPage(Context context, long authorId, int pageIndex, boolean flagC, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(flagC).build().enqueueGet(context.toString(), Urls.getYouTaBookListUrl(authorId, pageIndex), callback);
  }

  public static void fetchBookListRelation(Context context, long bookListId, int labelId, long bookId, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getBeforeAddBookUrl(bookListId, labelId, bookId), callback);
  }

  /**
   * Requests the URL from getRecomBookListTipListUrl for the given list id.
   */
  public static void fetchBookListById(Context context, long bookListId, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListTipListUrl(bookListId), callback);
  }

  /**
   * isMaster, size, page and the list id all go into the URL from getRecomBookListFlowerListUrl.
   */
  public static void fetchFeed(Context context, boolean isMaster, int size, int page, long bookListId, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    String url = Urls.getRecomBookListFlowerListUrl(isMaster, size, page, bookListId);
    client.enqueueGet(context.toString(), url, callback);
  }

  public static void fetchTopicPage(Context context, int size, int page, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    String url = Urls.getRecomBookListReceiveTipUrl(size, page);
    client.enqueueGet(context.toString(), url, callback);
  }

  /**
   * The numbers here are put as Long and Integer objects rather than strings.
   */
  public static void fetchUserBookLists(Context context, long userIdOrAuthorId, int type, long bookListId, boolean flagC, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(flagC).build();
    ContentValues params = new ContentValues();
    params.put("userIdOrAuthorId", Long.valueOf(userIdOrAuthorId));
    params.put("type", Integer.valueOf(type));
    // bookListId is sent only when it is positive, so 0 or a negative id leaves the field out.
    if (bookListId > 0L)
      params.put("bookListId", Long.valueOf(bookListId));
    client.enqueuePost(context.toString(), Urls.getTaBookListUrl(), params, callback);
  }

  /**
   * Sends the URL-encoded text under "recom" to getUpdateBookInfoInRecomListUrl. recommendBookList
   * posts the same fields plus an optional labelId to getAddBookToRecomListUrl.
   */
  public static void recommendBook(Context context, long bookListId, long bookId, String recommendation, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("bookid", String.valueOf(bookId));
    params.put("recom", URLEncoder.encode(recommendation));
    client.enqueuePost(context.toString(), Urls.getUpdateBookInfoInRecomListUrl(), params, callback);
  }

  public static void recommendBookList(Context context, long bookListId, int labelId, long bookId, String recommendation, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("bookid", String.valueOf(bookId));
    params.put("recom", URLEncoder.encode(recommendation));
    if (labelId > 100)
      params.put("labelId", Integer.valueOf(labelId));
    client.enqueuePost(context.toString(), Urls.getAddBookToRecomListUrl(), params, callback);
  }

  /**
   * Posts the id, bookid and type trio to getDisLikeBookInListUrl. setBookType sends the same trio
   * to getFavorBookInListUrl.
   */
  public static void removeBookType(Context context, long bookListId, long bookId, int type, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("bookid", String.valueOf(bookId));
    params.put("type", String.valueOf(type));
    client.enqueuePost(context.toString(), Urls.getDisLikeBookInListUrl(), params, callback);
  }

  /**
   * Same form as reportBookReason (id, reasonid and the encoded reason), sent to
   * getRecomBookListReportUrl instead of getRecomBookListReportCommentsUrl.
   */
  public static void reportBookListReason(Context context, long bookListId, int reasonId, String reason, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("reasonid", String.valueOf(reasonId));
    params.put("reason", URLEncoder.encode(reason));
    client.enqueuePost(context.toString(), Urls.getRecomBookListReportUrl(), params, callback);
  }

  /**
   * Posts the list id and tip gear, as "tipgear", to getRecomBookListGoTipUrl.
   */
  public static void reportBookListReasonTip(Context context, long bookListId, int tipGear, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    String url = Urls.getRecomBookListGoTipUrl();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("tipgear", String.valueOf(tipGear));
    client.enqueuePost(context.toString(), url, params, callback);
  }

  public static void reportBookReason(Context context, long bookListId, int reasonId, String reason, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("reasonid", String.valueOf(reasonId));
    params.put("reason", URLEncoder.encode(reason));
    client.enqueuePost(context.toString(), Urls.getRecomBookListReportCommentsUrl(), params, callback);
  }

  /**
   * Flags B and C are both off. type is put as a string while the other numbers are Long or
   * Integer objects, and tagName is put as given without URL encoding.
   */
  public static void searchBookListByTag(Context context, long bookListId, String tagName, long tagId, long type, long categoryId, int pageSize, int pageIndex, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("bookListId", Long.valueOf(bookListId));
    params.put("tagName", tagName);
    params.put("type", String.valueOf(type));
    params.put("categoryId", Long.valueOf(categoryId));
    params.put("page", Integer.valueOf(pageIndex));
    params.put("tagId", Long.valueOf(tagId));
    params.put("size", Integer.valueOf(pageSize));
    client.enqueuePost(context.toString(), Urls.getRecomBookListDetailFilterUrl(), params, callback);
  }

  public static void searchRelatedBooks(Context context, int size, int fsIndex, int titleType, long labelId, String labelName, JsonCallback callback)
  {
    // Flag B is set to true here. Only labelName is URL-encoded before the URL is built, so it
    // must be non-null.
    new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build().enqueueGet(context.toString(), Urls.getRecomBookListSearchUrl(size, fsIndex, titleType, labelId, URLEncoder.encode(labelName)), callback);
  }

  /**
   * Posts the list id and type to getCollectRecomBookListUrl.
   */
  public static void setBookListType(Context context, long bookListId, int type, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("type", String.valueOf(type));
    client.enqueuePost(context.toString(), Urls.getCollectRecomBookListUrl(), params, callback);
  }

  public static void setBookType(Context context, long bookListId, long bookId, int type, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("id", String.valueOf(bookListId));
    params.put("bookid", String.valueOf(bookId));
    params.put("type", String.valueOf(type));
    client.enqueuePost(context.toString(), Urls.getFavorBookInListUrl(), params, callback);
  }

  /**
   * Takes the same encoded text fields as createBookList, but keys the list by "bookListId".
   */
  public static void updateBookList(Context context, long bookListId, int labelId, String name, String description, String forwardWords, String thanksWords, String label, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("bookListId", String.valueOf(bookListId));
    params.put("name", URLEncoder.encode(name));
    params.put("des", URLEncoder.encode(description));
    params.put("forwardWords", URLEncoder.encode(forwardWords));
    params.put("thanksWords", URLEncoder.encode(thanksWords));
    // A null or blank label (per FormatUtils.isBlank) is skipped, and any other label is
    // URL-encoded.
    if (!FormatUtils.isBlank(label))
      params.put("label", URLEncoder.encode(label));
    if (labelId > 100)
      params.put("labelId", Integer.valueOf(labelId));
    client.enqueuePost(context.toString(), Urls.getUpdateRecomBookListBasicInfoUrl(), params, callback);
  }
}
