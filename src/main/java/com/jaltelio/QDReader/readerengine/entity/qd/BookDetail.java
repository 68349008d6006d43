/*
 * Parses a book detail JSON string once, in the constructor, into string fields and a short list
 * of formatted fan entries, then exposes them through getters. Every key is read with optString,
 * so a missing key gives an empty string instead of an error. Only text that is not a valid JSON
 * object throws, and that exception is logged and swallowed, so the field defaults stay in place.
 * Two getters add their own fallbacks for empty or null values.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail {
	private String bookName = ""; // 书名
	private String author = "";
	private String categoryName = "";
	private String wordsCount = ""; // 全书字数
	private String punishTime = "";
	private String punishInfo = "";
	private String copyright = ""; // 免责条款
	private String welcomeSpeech = ""; // 本书欢迎语
	private ArrayList<String> fansList = new ArrayList<String>();
	private String authorWords = ""; // 作者的话
    /**
     * Unlike the other fields this starts null, so it stays null when the JSON fails to parse;
     * getBookStatus handles that case.
     */
    private String bookStatus;//图书状态

	public BookDetail(String jsonString) {
		try {

			JSONObject jObject = new JSONObject(jsonString);
			if (jObject != null) {
				bookName = jObject.optString("BookName");
				author = jObject.optString("Author");
				categoryName = jObject.optString("CategoryName");
				wordsCount = jObject.optString("WordsCnt");
				punishTime = jObject.optString("PunishTime");
				punishInfo = jObject.optString("PunishInfo");
				copyright = jObject.optString("Copyright");
				welcomeSpeech = jObject.optString("WelcomeSpeech");
                bookStatus = jObject.optString("BookStatus");
				authorWords = jObject.optString("AuthorWords", "");

				JSONArray jsonArray = jObject.optJSONArray("FansList");
				if (jsonArray != null) {
					// At most six fans are kept: an array of ten entries yields six, and an array
					// of four yields four.
					int fc = jsonArray.length() <= 6 ? jsonArray.length() : 6;
					for (int i = 0; i < fc; i++) {
						JSONObject o = jsonArray.optJSONObject(i);
						// Entries that are not objects are skipped, so the list can hold fewer
						// than fc items; an entry with RankName "A" and NickName "B" becomes
						// "[A]B".
						if (o != null) {
							fansList.add("["
									+ o.optString("RankName") + "]"
									+ o.optString("NickName"));
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.exception(e);
		}
	}

	public String getBookName() {
		return bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getWordsCount() {
		return wordsCount;
	}

	public String getPunishTime() {
		return punishTime;
	}

	public String getPunishInfo() {
		return punishInfo;
	}

	public String getCopyright() {
		return copyright;
	}

	/**
	 * Returns the live list, so a caller's changes show up in this object.
	 */
	public ArrayList<String> getFansList() {
		return fansList;
	}

	public String getWelcomeSpeech() {
		return welcomeSpeech;
	}

    public String getBookStatus() {
        // A null or empty status falls back to 未完结.
        return TextUtils.isEmpty(bookStatus)?"未完结":bookStatus;
    }

	public String getAuthorWords() {
		return authorWords == null ? "" : authorWords;
	}

}
