/*
 * Keeps search history in QDConfig under one key per search type. getHistory splits the stored
 * text, addHistory rebuilds the list with the new word in front, and clearHistory stores an empty
 * text. No state is cached, so every call reads or writes the setting directly.
 */
package com.jaltelio.QDReader.component.setting;

import android.text.TextUtils;

import com.jaltelio.QDReader.core.config.QDConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's recent search words, one list per search type (books, comics, audio, ...), newest
 * first, at most MAX_COUNT words. A word searched again moves to the front. Kept in the settings
 * as a "\n"-joined text.
 */
public class SearchHistoryManager {
    private static final int MAX_COUNT = 10;
    private static SearchHistoryManager instance;

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    private static String key(int searchContentType) {
        return "SettingSearchHistory" + searchContentType;
    }

    public String[] getHistory(int searchContentType) {
        String value = QDConfig.getInstance().GetSetting(key(searchContentType), "");
        // An empty setting gives an empty array rather than one blank entry.
        return TextUtils.isEmpty(value) ? new String[0] : value.split("\n");
    }

    public void addHistory(String keyword, int searchContentType) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        // Inner newlines become spaces because a newline is the separator; without this, one word
        // would read back as two.
        String word = keyword.trim().replace("\n", " ");
        List<String> words = new ArrayList<>();
        words.add(word);
        for (String old : getHistory(searchContentType)) {
            // Drops the old copy of the word and stops at MAX_COUNT. With ten saved words a to j,
            // adding k stores k and a to i, and j is dropped.
            if (!old.equals(word) && words.size() < MAX_COUNT) {
                words.add(old);
            }
        }
        QDConfig.getInstance().SetSetting(key(searchContentType), TextUtils.join("\n", words));
    }

    public void clearHistory(int searchContentType) {
        QDConfig.getInstance().SetSetting(key(searchContentType), "");
    }
}
