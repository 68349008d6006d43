/*
 * Describes one text-to-speech voice parsed from JSON; processNick replaces the nickname with a
 * regional label for known accents.
 */
package com.jaltelio.QDReader.component.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class TTSVoicerItem {
    public String language;
    public String accent;
    public String nick_name;
    public String name;
    public boolean selected;

    public TTSVoicerItem(JSONObject object) {
        if (object != null) {
            language = object.optString("language");
            accent = object.optString("accent");
            nick_name = object.optString("nickname");
            name = object.optString("name");
            // Only the integer 1 marks the voice as selected; a missing key or any other value
            // gives false.
            selected = (object.optInt("selected") == 1);
        }
    }

    public TTSVoicerItem() {

    }

    /**
     * Changes the item in place. Each of the six accent codes below overwrites nick_name with a
     * Chinese label, and any other accent keeps the nickname from the server. A null item or an
     * empty accent does nothing.
     */
    public static void processNick(TTSVoicerItem item) {
        if (item != null && !TextUtils.isEmpty(item.accent)) {
            if (item.accent.equals("dongbei")) {
                item.nick_name = "东北";
            } else if (item.accent.equals("sichuan")) {
                item.nick_name = "四川";
            } else if (item.accent.equals("taiwan")) {
                item.nick_name = "台湾";
            } else if (item.accent.equals("hunan")) {
                item.nick_name = "湖南";
            } else if (item.accent.equals("cantonese")) {
                item.nick_name = "粤语";
            } else if (item.accent.equals("henan")) {
                item.nick_name = "河南";
            }
        }
    }
}
