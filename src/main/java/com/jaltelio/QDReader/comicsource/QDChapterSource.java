/*
 * Implements ComicChapterSource over the app's comic server. Every call makes a blocking HTTP
 * request through get, which turns a missing, failed or empty response into an exception. The JSON
 * answers are then mapped into the reader's entities, with Gson for whole typed responses and
 * org.json for single fields. loadComic hands back server error codes inside the Comic, while
 * buySections and QDImageSource turn a bad code into an exception.
 */
package com.jaltelio.QDReader.comicsource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicBase;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.comic.entity.QDSectionBuyStatus;
import com.jaltelio.QDReader.comic.source.ComicChapterSource;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's comic source for the comic reader: the comic's info, its full section list, the
 * sections the user bought and buying sections, from the comic server APIs the directory and
 * batch order screens use.
 */
public class QDChapterSource implements ComicChapterSource {

    /**
     * Package-private so QDImageSource shares it. A null response throws with the text "no
     * response"; a failed response, or one with no data, throws with the response's error message.
     */
    static String get(String url) throws Exception {
        QDHttpResp resp = new QDHttpClient.Builder().build().executeRequest(url);
        if (resp == null || !resp.isSuccess() || resp.getData() == null) {
            throw new Exception(resp == null ? "no response" : resp.getErrorMessage());
        }
        return resp.getData();
    }

    @Override
    public Comic loadComic(String comicId) throws Exception {
        // The anonymous TypeToken subclass keeps the generic arguments, so Gson can build
        // ServerResponse holding a ComicBase rather than plain maps.
        ServerResponse<ComicBase> response = new Gson().fromJson(get(Urls.getComicInfoUrl(comicId)),
                new TypeToken<ServerResponse<ComicBase>>() {
                }.getType());
        Comic comic = new Comic();
        comic.comicId = comicId;
        // A Comic is returned even when the server reports an error, so callers must check
        // errorCode and errorMsg; with no data, every other field keeps its default.
        comic.errorCode = response.code;
        comic.errorMsg = response.message;
        ComicBase base = response.data;
        if (base != null) {
            comic.comicName = base.getComicName();
            comic.comicCoverUrl = base.getCoverUrl();
            comic.sectionCount = base.getSectionCount();
            comic.buyType = base.getBuyType();
            comic.comicStatus = base.getActionStatus();
            comic.updateTime = base.getLastUpdateSectionUpdateTime();
            // A missing check level counts as 0, while a non-numeric one throws
            // NumberFormatException out of loadComic.
            comic.checkLevel = base.getCheckLevel() == null ? 0 : Integer.parseInt(base.getCheckLevel());
        }
        return comic;
    }

    @Override
    public List<ComicSection> loadSections(String comicId) throws Exception {
        JSONArray array = new JSONObject(get(Urls.getFullSectionListUrl(comicId))).optJSONArray("Data");
        List<ComicSection> sections = new ArrayList<>();
        // A missing Data array gives an empty list rather than an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            ComicSectionInfo section = new ComicSectionInfo(array.getJSONObject(i));
            // Every section gets the comicId it was requested with.
            section.comicId = comicId;
            sections.add(section);
        }
        return sections;
    }

    @Override
    public List<String> loadBoughtSectionIds(String comicId) throws Exception {
        JSONObject data = new JSONObject(get(Urls.getComicSubscriptionInfoUrl(comicId, null))).optJSONObject("Data");
        // A missing Data object or status list gives an empty list.
        JSONArray array = data == null ? null : data.optJSONArray("SectionBuyStatusList");
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Only sections whose status equals ALREADY_BUY are kept; optString yields an empty
            // string for an item with no SectionId.
            if (item.optInt("BuyStatus") == QDSectionBuyStatus.ALREADY_BUY) {
                ids.add(item.optString("SectionId"));
            }
        }
        return ids;
    }

    /**
     * Buys the listed sections one by one (buy type 1; the whole comic is buy type 2).
     */
    @Override
    public QDBuyComicSectionResult buySections(String comicId, List<String> sectionIds) throws Exception {
        ServerResponse<QDBuyComicSectionResult> response = new Gson().fromJson(get(Urls.getBuyComicUrl(comicId, sectionIds, 1)),
                new TypeToken<ServerResponse<QDBuyComicSectionResult>>() {
                }.getType());
        // Unlike loadComic, a code other than RESULT_OK, or a missing result, becomes an exception
        // carrying the server's message.
        if (response.code != ServerResponse.RESULT_OK || response.data == null) {
            throw new Exception(response.message);
        }
        return response.data;
    }
}
