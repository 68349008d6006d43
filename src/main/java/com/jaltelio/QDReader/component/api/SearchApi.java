/*
 * Sends search-related requests and turns the JSON replies into SearchItem lists for display. The
 * fetch methods each build a fresh QDHttpClient, pick a Urls endpoint, and enqueue a GET or POST
 * to the caller's ResponseListener. parseSearchResults fills each result through applyItemType,
 * applyItemDetails and applyExtraFields in that order, then marks shelf status through the
 * BookShelfManager singleton. parseCards maps each card type to an item Type and reuses the same
 * detail helpers plus applyCategoryAndTag, applyRecommendInfo and attachRecommendBooks.
 * filterBooksByKeyword searches a local book list without any request.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.R;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.entity.search.SearchRecommendBookItem;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchApi
{

    /**
     * 获取搜索热词
     */
    public static void fetchHotSearch(Context context, int siteId, ResponseListener listener)
    {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).build();
        String url = Urls.getSearchHotWordsUrl();

        ContentValues data = new ContentValues();
        data.put("siteId",siteId);
        // The page is fixed at index 1 with 30 entries, so callers cannot page further through
        // this method.
        data.put("pageIndex",1);
        data.put("pageSize",30);

        httpClient.enqueuePost(context.toString(), url, data, listener);
    }

    /**
     * 获取推荐列表
     */
    public static void fetchRecommend(Context context, int gender, int siteId, int pageIndex, ResponseListener listener)
    {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(true).build();
        // The third argument is always -1L here, and pageIndex is forwarded unchanged.
        String url = Urls.getRankingBookListUrl(gender, siteId, -1L, pageIndex);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 获取联想搜索
     */
    public static void fetchAssociateWords(Context context, String keyword, int siteId, ResponseListener listener)
    {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).build();
        String url = Urls.getSearchAssociateUrl();

        ContentValues data = new ContentValues();
        data.put("keyword",keyword);
        // Asks for 10 suggestions. The associate, author and role parsers below also stop after
        // index 9, at most 10 entries.
        data.put("count",10);
        data.put("siteId", siteId);

        httpClient.enqueuePost(context.toString(), url, data, listener);
    }

    /**
     * 搜索排行榜列表
     */
    public static void fetchSearchRanking(Context context, int siteId, ResponseListener listener)
    {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).build();
        String url = Urls.getSearchHotKeyRankUrl();

        ContentValues data = new ContentValues();
        data.put("siteId",siteId);

        httpClient.enqueuePost(context.toString(), url, data, listener);
    }

    public static void fetchSearchConfig(Context context,ContentValues data,ResponseListener listener)
    {
        // The caller supplies the whole request body; nothing is added to it here.
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getSearchResultUrl();

        httpClient.enqueuePost(context.toString(), url, data, listener);
    }

    /**
     * 按书名或其拼音筛选书籍
     */
    public static List<SearchItem> filterBooksByKeyword(String keyword, ArrayList<BookItem> bookItems)
    {
        // The list is empty, never null, when bookItems is null or when nothing matches.
        List<SearchItem> results = new ArrayList<>();
        if (bookItems != null)
        {
            String pinyin;
            for (BookItem book : bookItems)
            {
                // The first test is a case-sensitive substring match with the keyword as given.
                // keyword and each BookName must be non-null.
                if (book.BookName.contains(keyword))
                    results.add(new SearchItem(book));
                else
                {
                    // Fallback: the name is turned into pinyin and searched for the lowercased
                    // keyword, e.g. "Dou" is searched as "dou". The two branches exclude each
                    // other, so each book is added at most once.
                    pinyin = EventKeyBuilder.toPinyin(book.BookName);
                    if (pinyin != null && pinyin.contains(keyword.toLowerCase()))
                        results.add(new SearchItem(book));
                }
            }
        }
        return results;
    }

    /**
     * 解析联想搜索数据
     */
    public static List<SearchItem> parseAssociateItems(JSONArray jsonArray, String keyword, int gender)
    {
        List<SearchItem> items = new ArrayList<>();
        JSONObject itemResult;
        // Reads at most the first 10 entries: a 25-entry array gives 10 items, a 4-entry array
        // gives 4. jsonArray must be non-null.
        for (int i = 0; i < jsonArray.length()&&i<=9; i++)
        {
            itemResult = jsonArray.optJSONObject(i);
            SearchItem item = new SearchItem();
            item.keyword = keyword;
            item.Col = "associate";
            // gender picks the item shape. Cases 1, 2 and 3 set Type to 1, 18 and 19, and Dt and
            // Spdid equal to the case number. Any other value takes the default, with Type 1 and
            // Dt and Spdid 4.
            switch (gender)
            {
                case 1:
                    item.Type = 1;
                    item.Did = itemResult.optLong("BookId");
                    item.Dt = 1;
                    item.Spdid = 1;
                    item.BookId = itemResult.optLong("BookId");
                    item.BookName = itemResult.optString("BookName");
                    item.AuthorId = itemResult.optLong("AuthorId");
                    item.AuthorName = itemResult.optString("AuthorName");
                    item.AlgInfo = itemResult.optString("AlgInfo");
                    break;
                case 2:
                    item.Type = 18;
                    item.Did = itemResult.optLong("BookId");
                    item.Dt = 2;
                    item.Spdid = 2;
                    // For case 2 the BookId value is stored as CmId and the name as ComicName, so
                    // BookId and BookName are not set.
                    item.CmId = itemResult.optLong("BookId");
                    item.ComicName = itemResult.optString("BookName");
                    item.AuthorId = itemResult.optLong("AuthorId");
                    item.AuthorName = itemResult.optString("AuthorName");
                    item.AlgInfo = itemResult.optString("AlgInfo");
                    break;
                case 3:
                    item.Type = 19;
                    item.Did = itemResult.optLong("BookId");
                    item.Dt = 3;
                    item.Spdid = 3;
                    // For case 3 the BookId value goes to AudioId, while the name still goes to
                    // BookName.
                    item.AudioId = itemResult.optLong("BookId");
                    item.BookName = itemResult.optString("BookName");
                    item.AuthorId = itemResult.optLong("AuthorId");
                    item.AuthorName = itemResult.optString("AuthorName");
                    item.AlgInfo = itemResult.optString("AlgInfo");
                    break;
                default:
                    item.Type = 1;
                    item.Did = itemResult.optLong("BookId");
                    item.Dt = 4;
                    item.Spdid = 4;
                    item.BookId = itemResult.optLong("BookId");
                    item.BookName = itemResult.optString("BookName");
                    item.AuthorId = itemResult.optLong("AuthorId");
                    item.AuthorName = itemResult.optString("AuthorName");
                    item.AlgInfo = itemResult.optString("AlgInfo");
                    break;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 作者集合
     */
    public static List<SearchItem> parseAuthorSuggestions(JSONArray jsonArray, String keyword)
    {
        List<SearchItem> items = new ArrayList<>();
        JSONObject itemResult;
        // Uses the same 10-entry cap as parseAssociateItems. Did and AuthorId both hold AuthorId,
        // with Dt 7.
        for (int i = 0; i < jsonArray.length()&&i<=9; i++)
        {
            itemResult = jsonArray.optJSONObject(i);
            SearchItem item = new SearchItem();
            item.Type = 2;
            item.Did = itemResult.optLong("AuthorId");
            item.Dt = 7;
            item.Col = "associate";
            item.AuthorId = itemResult.optLong("AuthorId");
            item.AuthorName = itemResult.optString("AuthorName");
            item.keyword = keyword;
            // Without SimpleBooks, AuthorBooks is left as it was. Otherwise each entry becomes a
            // BookItem with only QDBookId and BookName set, and each entry is expected to be a
            // JSON object.
            JSONArray simpleBooks = itemResult.optJSONArray("SimpleBooks");
            if (simpleBooks != null)
            {
                ArrayList<BookItem> books = new ArrayList<>();
                for (int x = 0; x < simpleBooks.length(); x++)
                {
                    JSONObject jsonObject = simpleBooks.optJSONObject(x);
                    BookItem book = new BookItem();
                    book.QDBookId = jsonObject.optLong("BookId");
                    book.BookName = jsonObject.optString("BookName");
                    books.add(book);
                }
                item.AuthorBooks = books;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 角色集合
     */
    public static List<SearchItem> parseRoleSuggestions(JSONArray jsonArray, String keyword)
    {
        List<SearchItem> items = new ArrayList<>();
        JSONObject itemResult;
        // Uses the same 10-entry cap. Did comes from RoleId with Dt 8, and the role's book id and
        // name are kept alongside it.
        for (int i = 0; i < jsonArray.length()&&i<=9; i++)
        {
            itemResult = jsonArray.optJSONObject(i);
            SearchItem item = new SearchItem();
            item.keyword = keyword;
            item.Type = 3;
            item.Did = itemResult.optLong("RoleId");
            item.Dt = 8;
            item.Col = "associate";
            item.RoleId = itemResult.optLong("RoleId");
            item.RoleName = itemResult.optString("RoleName");
            item.Position = itemResult.optString("Position");
            item.BookId = itemResult.optLong("BookId");
            item.BookName = itemResult.optString("BookName");
            items.add(item);
        }
        return items;
    }

    /**
     * 书单集合
     */
    public static List<SearchItem> parseBookLists(JSONArray jsonArray)
    {
        List<SearchItem> items = new ArrayList<>();
        // Delegates with Type 4 into a fresh list, so a null or empty array returns an empty list.
        return parseBookListItems(items, jsonArray, 4);
    }

    /**
     * 书单Items
     */
    private static List<SearchItem> parseBookListItems(List<SearchItem> items, JSONArray jsonArray, int type)
    {
        // A null or empty array returns the given list unchanged. Otherwise every entry is
        // appended to that same list, which is also the return value.
        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemResult = jsonArray.optJSONObject(i);
                SearchItem item = new SearchItem();
                item.Type = type;
                item.Did = itemResult.optLong("ListId");
                // Dt is always 4, whatever type the caller passes.
                item.Dt = 4;
                item.Col = "associate";
                item.BookListId = itemResult.optLong("ListId");
                item.BookListName = itemResult.optString("ListName");
                item.BookListAuthorId = itemResult.optLong("AuthorId");
                item.BookListAuthorName = itemResult.optString("AuthorName");
                item.BookListTypeName = itemResult.optString("Label");
                // ThreeBookIds are copied in order. An absent or empty array gives an empty list,
                // never null.
                JSONArray jBookIds = itemResult.optJSONArray("ThreeBookIds");
                List<Long> bookIds = new ArrayList<>();
                if (jBookIds != null && jBookIds.length() > 0)
                {
                    for (int j = 0; j < jBookIds.length(); j++)
                    {
                        bookIds.add(jBookIds.optLong(j));
                    }
                }
                item.BookListCoverIds = bookIds;
                item.BookListBookCounts = itemResult.optInt("BookCount");
                item.BookListCollectCounts = itemResult.optInt("CollectCount");
                item.BookListType = itemResult.optInt("Type");
                item.BookListDescription = itemResult.optString("Des");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 搜索集合
     */
    public static List<SearchItem> parseSearchResults(String keyword, JSONArray jsonArray, int gender)
    {
        List<SearchItem> items = new ArrayList<>();
        JSONObject itemResult;
        // A null or empty array gives an empty list.
        if (jsonArray != null && jsonArray.length() > 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                itemResult = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (itemResult != null)
                {
                    SearchItem item = new SearchItem();
                    item.keyword = keyword;
                    item.Col = "result";
                    // The order matters. applyItemDetails may create mBookStoreItem (BookType 1
                    // only), and applyExtraFields then copies ExtValues into it only if it exists.
                    applyItemType(gender, item, itemResult);
                    applyItemDetails(gender, item, itemResult);
                    applyExtraFields(gender, item, itemResult);
                    // The shelf lookup uses BookId, which applyItemDetails sets only for BookType
                    // 1. Comic, audio and book-list items do not get a BookId from the code above.
                    if (BookShelfManager.getInstance().isInShelf(item.BookId))
                    {
                        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(item.BookId);
                        // Reading progress above 0 gives the yidu resource formatted with
                        // FormatUtils.formatPercent. A shelf book with no progress, or one that
                        // cannot be found, gets yizaishujia instead.
                        if (bookItem != null && bookItem.ReadPercent > 0)
                        {
                            item.ReadPercent = String.format(AppContext.getContext().getString(R.string.yidu), FormatUtils.formatPercent(bookItem.ReadPercent));
                        } else
                        {
                            item.ReadPercent = AppContext.getContext().getString(R.string.yizaishujia);
                        }
                        // Copies the same text to the store item, so both objects show the same
                        // shelf status.
                        if (item.mBookStoreItem != null)
                            item.mBookStoreItem.setReadPercent(item.ReadPercent);

                    } else
                    {
                        // Books not on the shelf get an empty string, not null.
                        item.ReadPercent = "";
                    }
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * 单项类型
     */
    private static void applyItemType(int gender, SearchItem item, JSONObject jsonObject)
    {
        jsonObject.optInt("BookType");
        // Maps gender 1 to 10, 2 to 18, 3 to 19 and 4 to 12. Any other gender leaves Type as it
        // was.
        switch (gender)
        {
            case 1:
                item.Type = 10;
                break;
            case 2:
                item.Type = 18;
                break;
            case 3:
                item.Type = 19;
                break;
            case 4:
                item.Type = 12;
                break;
        }
    }

    /**
     * 单项详情
     */
    private static void applyItemDetails(int gender, SearchItem item, JSONObject jsonObject)
    {
        // gender 4 reads book-list fields, with Did taken from ListId and Dt and Spdid set to 4.
        // For any other gender the entry's own BookType chooses the branch.
        if (gender == 4)
        {
            item.BookListId = jsonObject.optLong("ListId");
            item.BookListAuthorId = jsonObject.optLong("AuthorId");
            item.BookListName = jsonObject.optString("ListName");
            item.BookListAuthorName = jsonObject.optString("AuthorName");
            item.BookListTypeName = jsonObject.optString("Label");
            item.BookListAuthorIcon = jsonObject.optString("OwnerIconUrl");
            // TopBookIds are copied in order. A missing array gives an empty list, never null.
            JSONArray jBookIds = jsonObject.optJSONArray("TopBookIds");
            List<Long> bookIds = new ArrayList<>();
            if (jBookIds != null)
            {
                for (int i = 0; i < jBookIds.length(); i++)
                {
                    bookIds.add(jBookIds.optLong(i));
                }
            }
            item.BookListCoverIds = bookIds;
            item.BookListBookCounts = jsonObject.optInt("BookCount");
            item.BookListCollectCounts = jsonObject.optInt("CollectCount");
            item.BookListType = jsonObject.optInt("Type");
            item.BookListDescription = jsonObject.optString("Des");
            item.Did = item.BookListId;
            item.Dt = 4;
            item.Spdid = 4;
        } else
        {
            // A BookType other than 1, 2 or 3 sets none of these details, so Did, Dt and Spdid
            // stay as they were.
            switch (jsonObject.optInt("BookType"))
            {
                case 1:
                    item.BookId = jsonObject.optLong("BookId");
                    item.BookName = jsonObject.optString("BookName");
                    item.AuthorId = jsonObject.optLong("AuthorId");
                    item.CategoryName = jsonObject.optString("CategoryName");
                    item.Description = jsonObject.optString("Description");
                    // The author comes from Author, falling back to AuthorName when blank.
                    // BookStatus below falls back to ActionStatusString in the same way.
                    item.AuthorName = jsonObject.optString("Author");
                    item.Staticscore = jsonObject.optInt("Staticscore");
                    if (FormatUtils.isBlank(item.AuthorName)) {
                        item.AuthorName = jsonObject.optString("AuthorName");
                    }
                    item.BookStatus = jsonObject.optString("BookStatus");
                    if (FormatUtils.isBlank(item.BookStatus)) {
                        item.BookStatus = jsonObject.optString("ActionStatusString");
                    }
                    // AdId and CmId are read even for BookType 1, so a book item may also carry
                    // audio and comic ids.
                    item.AudioId = jsonObject.optLong("AdId");
                    item.CmId = jsonObject.optLong("CmId");
                    item.IsTop = jsonObject.optInt("IsTop", 0);
                    item.IsSpecific = jsonObject.optInt("IsSpecific", 0);
                    // Rate is formatted with up to two decimals and no trailing zeros: 4.567
                    // becomes "4.57", 3.0 becomes "3", and a missing Rate gives "0".
                    item.RecommendRate = new DecimalFormat("#.##").format(jsonObject.optDouble("Rate",0d));
                    item.Did = item.BookId;
                    item.Dt = 1;
                    item.Spdid = 1;
                    // Only BookType 1 builds mBookStoreItem, from the whole JSON object.
                    // item.keyword must already be set before this call, because it is handed on
                    // here together with RecommendRate.
                    item.mBookStoreItem = new BookStoreItem(jsonObject);
                    item.mBookStoreItem.setKeyWord(item.keyword);
                    item.mBookStoreItem.setRecReason(item.RecommendRate);
                    break;

                case 2:
                    item.CmId = jsonObject.optLong("CmId");
                    item.ComicName = jsonObject.optString("BookName");
                    item.SectionCount = jsonObject.optInt("SectionCount");
                    item.Staticscore = jsonObject.optInt("Staticscore");
                    item.AuthorId = jsonObject.optLong("AuthorId");
                    item.CategoryName = jsonObject.optString("CategoryName");
                    item.Description = jsonObject.optString("Description");
                    item.AuthorName = jsonObject.optString("Author");
                    if (FormatUtils.isBlank(item.AuthorName)) {
                        item.AuthorName = jsonObject.optString("AuthorName");
                    }
                    item.BookStatus = jsonObject.optString("BookStatus");
                    if (FormatUtils.isBlank(item.BookStatus) ) {
                        item.BookStatus = jsonObject.optString("ActionStatusString");
                    }
                    // Intro repeats the Description value for comics.
                    item.Intro = jsonObject.optString("Description");
                    item.LastUpdateSectionUpdateTime = jsonObject.optLong("LastUpdateSectionUpdateTime");
                    item.CoverUrl = jsonObject.optString("CoverUrl");
                    item.TagName = jsonObject.optString("TagName");
                    item.ExtraTag = jsonObject.optString("ExtraTag");
                    // Did takes CmId here and AudioId in case 3, so Did always refers to the id
                    // field filled for that type.
                    item.Did = item.CmId;
                    item.Dt = 2;
                    item.Spdid = 2;
                    break;

                case 3:
                    item.AudioId = jsonObject.optLong("AdId");
                    item.BookName = jsonObject.optString("BookName");
                    item.AuthorId = jsonObject.optLong("AuthorId");
                    item.CategoryName = jsonObject.optString("CategoryName");
                    item.Description = jsonObject.optString("Description");
                    item.AuthorName = jsonObject.optString("Author");
                    if (FormatUtils.isBlank(item.AuthorName)) {
                        item.AuthorName = jsonObject.optString("AuthorName");
                    }
                    item.BookStatus = jsonObject.optString("BookStatus");
                    if (FormatUtils.isBlank(item.BookStatus) ) {
                        item.BookStatus = jsonObject.optString("ActionStatusString");
                    }
                    item.SectionCount = jsonObject.optInt("SectionCount");
                    item.Staticscore = jsonObject.optInt("Staticscore");
                    item.AudioPlayCount = jsonObject.optInt("Views");
                    item.Did = item.AudioId;
                    item.Dt = 3;
                    item.Spdid = 3;
                    break;
            }
        }
    }

    /**
     * 单项 Extras
     */
    private static void applyExtraFields(int gender, SearchItem item, JSONObject jsonObject)
    {
        // Book lists (gender 4) get none of these fields. Every other gender reads them from the
        // same object, whatever its BookType.
        if (gender != 4)
        {
            item.ExtValues = jsonObject.optString("ExtValues");
            item.WordsCount = jsonObject.optLong("WordsCount");
            item.AlgInfo = jsonObject.optString("AlgInfo");
            // mBookStoreItem exists only for BookType 1 entries, so other types keep ExtValues
            // only on the SearchItem.
            if (item.mBookStoreItem != null) {
                item.mBookStoreItem.setExtValues(item.ExtValues);
            }
            item.IsVip = jsonObject.optInt("IsVip");
            item.BssReadTotal = jsonObject.optInt("BssReadTotal");
            item.BssRecomTotal = jsonObject.optInt("BssRecomTotal");
            item.LastUpdateChapterName = jsonObject.optString("LastUpdateChapterName");
            item.LastChapterUpdateTime = jsonObject.optLong("LastChapterUpdateTime");
            item.LastVipUpdateChapterName = jsonObject.optString("LastVipUpdateChapterName");
            item.LastVipChapterUpdateTime = jsonObject.optLong("LastVipChapterUpdateTime");
            item.EnableBookUnitBuy = jsonObject.optInt("EnableBookUnitBuy");
            item.EnableBookUnitLease = jsonObject.optInt("EnableBookUnitLease");
        }
    }

    /**
     * 特殊推荐
     */
    public static List<SearchItem> parseCards(String keyword, JSONArray jCards)
    {
        List<SearchItem> items = new ArrayList<>();
        if (jCards != null && jCards.length() > 0)
        {
            SearchItem item;
            JSONObject jsonObject;
            JSONArray jRecommendBookS;
            for (int i = 0; i < jCards.length(); i++)
            {
                // Resetting item each round means a card with an unknown type or a missing inner
                // object adds nothing, instead of adding the previous card again.
                item = null;
                jsonObject = jCards.optJSONObject(i);
                if (jsonObject != null)
                {
                    // SpecificCardType maps to Type as follows: 1 to 11, 2 to 14, 3 to 15, 4 and 5
                    // to 13, 6 to 17, 7 to 16. Any other value is dropped.
                    int type = jsonObject.optInt("SpecificCardType");
                    switch (type)
                    {
                        case 1:// AuthorCard 搜索到作者卡片
                            JSONObject jsonObjectAuthorCard = jsonObject.optJSONObject("AuthorCard");
                            if (jsonObjectAuthorCard != null)
                            {
                                item = new SearchItem();
                                item.Type = 11;
                                item.AuthorId = jsonObjectAuthorCard.optLong("AuthorId");
                                item.AuthorName = jsonObjectAuthorCard.optString("AuthorName");
                                item.AuthorDesc = jsonObjectAuthorCard.optString("Description");
                                item.RealImageUrl = jsonObjectAuthorCard.optString("ImageUrl");
                                item.AuthorLevel = jsonObjectAuthorCard.optString("AuthorLevel");
                            }
                            break;

                        case 2:// 推荐标签/分类
                            jRecommendBookS = jsonObject.optJSONArray("Books");
                            if (jRecommendBookS != null)
                            {
                                item = new SearchItem();
                                item.Type = 14;
                                applyCategoryAndTag(item, jsonObject);// 应用分类&标签
                                applyRecommendInfo(type, item, jsonObject);
                                // attachRecommendBooks fills and returns the same item, so this
                                // assignment does not replace it.
                                item = attachRecommendBooks(item, jRecommendBookS);
                            }
                            break;

                        case 3:// 推荐所有分类
                            jRecommendBookS = jsonObject.optJSONArray("Books");
                            if (jRecommendBookS != null)
                            {
                                item = new SearchItem();
                                item.Type = 15;
                                applyCategoryAndTag(item, jsonObject);// 应用分类&标签
                                applyRecommendInfo(type, item, jsonObject);
                                item = attachRecommendBooks(item, jRecommendBookS);
                            }
                            break;

                        case 4://搜到某本书
                        case 5://搜到某本书
                            JSONObject bookcard = jsonObject.optJSONObject("BookCard");
                            if (bookcard != null)
                            {
                                item = new SearchItem();
                                item.Type = 13;
                                // keyword is set before applyItemDetails so it reaches
                                // mBookStoreItem.setKeyWord there.
                                item.keyword = keyword;
                                // The book card goes through the search-result path with gender 1.
                                // Details and mBookStoreItem are filled only if the card's own
                                // BookType is 1.
                                applyItemDetails(1, item, bookcard);
                                applyExtraFields(1, item, bookcard);
                                // This runs after applyItemDetails, so a Recommend block on the
                                // outer card overwrites RecommendRate and pushes it into
                                // mBookStoreItem.
                                applyRecommendInfo(type, item, jsonObject);
                                // Shelf marking works the same way as in parseSearchResults.
                                if (BookShelfManager.getInstance().isInShelf(item.BookId))
                                {
                                    BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(item.BookId);
                                    if (bookItem != null && bookItem.ReadPercent > 0)
                                    {
                                        item.ReadPercent = String.format(AppContext.getContext().getString(R.string.yidu), FormatUtils.formatPercent(bookItem.ReadPercent));
                                    } else
                                    {
                                        item.ReadPercent = AppContext.getContext().getString(R.string.yizaishujia);
                                    }
                                    if (item.mBookStoreItem != null)
                                        item.mBookStoreItem.setReadPercent(item.ReadPercent);
                                } else
                                {
                                    item.ReadPercent = "";
                                }
                            }
                            break;

                        case 6:// 推荐标签
                            jRecommendBookS = jsonObject.optJSONArray("Books");
                            if (jRecommendBookS != null)
                            {
                                item = new SearchItem();
                                item.Type = 17;
                                applyRecommendInfo(type, item, jsonObject);
                                item = attachRecommendBooks(item, jRecommendBookS);

                            }
                            break;

                        case 7:// 推荐Item
                            jRecommendBookS = jsonObject.optJSONArray("Books");
                            if (jRecommendBookS != null)
                            {
                                item = new SearchItem();
                                item.Type = 16;
                                applyRecommendInfo(type, item, jsonObject);
                                item = attachRecommendBooks(item, jRecommendBookS);
                            }
                            break;
                    }
                }
                if (item != null)
                    items.add(item);
            }
        }
        return items;
    }

    /**
     * 推荐书
     */
    private static void applyRecommendBook(SearchRecommendBookItem item, JSONObject jsonObject)
    {
        // Fills a recommended book with ids, name, author and status. Author falls back to
        // AuthorName, and BookStatus falls back to ActionStatusString, whenever the first value is
        // blank.
        item.BookId = jsonObject.optLong("BookId");
        item.BookName = jsonObject.optString("BookName");
        item.AuthorId = jsonObject.optLong("AuthorId");
        item.Author = jsonObject.optString("Author");
        if (FormatUtils.isBlank(item.Author)) {
            item.Author = jsonObject.optString("AuthorName");
        }
        item.BookStatus = jsonObject.optString("BookStatus");
        if (FormatUtils.isBlank(item.BookStatus) ) {
            item.BookStatus = jsonObject.optString("ActionStatusString");
        }
    }

    /**
     * 分类,标签
     */
    private static void applyCategoryAndTag(SearchItem item, JSONObject jsonObject)
    {
        // Only card types 2 and 3 call this. When both CategoryCard and TagCard are present, the
        // tag's values overwrite TagDesc and TagTitle set from the category.
        JSONObject jCategory = jsonObject.optJSONObject("CategoryCard");
        if (jCategory != null && item != null)
        {
            item.CategoryId = jCategory.optInt("CategoryId");
            item.SubCategoryId = jCategory.optInt("SubCategoryId");
            // CategorySite is read from FreeType.
            item.CategorySite = jCategory.optInt("FreeType");
            item.CategoryName = jCategory.optString("CategoryName");
            item.TagDesc = jCategory.optString("Description");
            item.TagTitle = jCategory.optString("CategoryName");
        }
        JSONObject jTag = jsonObject.optJSONObject("TagCard");
        if (jTag != null && item != null)
        {
            item.LabelId = jTag.optLong("TagId");
            item.LabelName = jTag.optString("TagName");
            item.TagDesc = jTag.optString("Description");
            item.TagTitle = jTag.optString("TagName");
        }
    }

    /**
     * 推荐信息
     */
    private static void applyRecommendInfo(int type, SearchItem item, JSONObject jsonObject)
    {
        JSONObject jRecommend = jsonObject.optJSONObject("Recommend");
        if (jRecommend != null && item != null)
        {
            String bookName = jRecommend.optString("BookName");
            String boldstring = jRecommend.optString("BoldString");
            String recommendFormat = jRecommend.optString("RecommendFormat");
            NumberFormat format = new DecimalFormat("#.##");
            item.RecommendTarget = jRecommend.optString("BoldString");
            // RecommendFormat is a Java format string that gets BookName as its first argument and
            // BoldString as its second. For example, "%s: %s" gives "Name: Bold". A missing format
            // gives an empty Recommend, and the format may use at most two arguments.
            item.Recommend = String.format(recommendFormat, bookName, boldstring);
            // Uses the same two-decimal format as search results, so a missing Rate gives "0".
            item.RecommendRate = format.format(jRecommend.optDouble("Rate",0));
            // mBookStoreItem exists here only for book cards, which ran applyItemDetails first.
            if(item.mBookStoreItem != null){
                item.mBookStoreItem.setRecReason(item.RecommendRate);
            }

            // Tag cards (6) take their label name and id from BoldString and SpecificId. Item
            // cards (7) take category fields instead. Other types set only the common fields.
            if (type == 6)
            {
                item.LabelName = jRecommend.optString("BoldString");
                item.LabelId = jRecommend.optLong("SpecificId");
                item.TagTitle = jRecommend.optString("BoldString");
            } else if (type == 7)
            {
                item.CategoryName = jRecommend.optString("BoldString");
                item.CategoryId = jRecommend.optInt("SpecificId");
                item.CategoryId = jRecommend.optInt("CategoryId");
                item.SubCategoryId = jRecommend.optInt("SubCategoryId");
                item.TagTitle = jRecommend.optString("BoldString");
                item.CategorySite = jRecommend.optInt("FreeType");
            }
        }
    }

    /**
     * 附加推荐书集合
     */
    private static SearchItem attachRecommendBooks(SearchItem item, JSONArray jRecommendBookS)
    {
        if (jRecommendBookS != null)
        {
            ArrayList<SearchRecommendBookItem> recommendBookItems = new ArrayList<>();
            // Entries that are not JSON objects still add an empty SearchRecommendBookItem, so the
            // list is always as long as the array.
            for (int i = 0; i < jRecommendBookS.length(); i++)
            {
                SearchRecommendBookItem recommendBook = new SearchRecommendBookItem();
                JSONObject book = jRecommendBookS.optJSONObject(i);
                if (book != null)
                {
                    SearchApi.applyRecommendBook(recommendBook, book);
                    recommendBook.AlgInfo = book.optString("AlgInfo");
                }
                recommendBookItems.add(recommendBook);
            }
            // With a null array the item is returned with TagRecommendsBooks left unchanged.
            item.TagRecommendsBooks = recommendBookItems;
        }
        return item;
    }

}
