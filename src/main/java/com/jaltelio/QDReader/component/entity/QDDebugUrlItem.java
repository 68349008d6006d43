package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * Describes one row in a list of URLs, which mType marks as a title, an item or a footer. Items
 * carry an address, a description, an environment flag and selection state.
 */
public class QDDebugUrlItem {
    public String urlAdress;
    public String urlDescrition;
    public int mType;
    public boolean mAdd;
    public String typeName;
    public static final int DATA_TITLE_TYPE = 0;
    public static final int DATA_ITEM = 1;
    public static final int DATA_FOOTER = 2;
    public int mUrlType;
    //环境Flag
    public String mEnv = "0";
    public boolean mChecked = false;

    public QDDebugUrlItem(String Adess, String Descrition, int type, int urlType, String env) {
        urlAdress = Adess;
        urlDescrition = Descrition;
        mType = type;
        mEnv = env;
        mUrlType = urlType;
    }

    /**
     * Title rows keep only tName. Item rows also keep isAdd and, when json is non-null, read Url,
     * Desc and Test. Other types set only mType and mUrlType, and a null json leaves mEnv at "0".
     */
    public QDDebugUrlItem(JSONObject json, int type, boolean isAdd, String tName, int urlType) {
        mUrlType = urlType;
        mType = type;
        if (type == DATA_TITLE_TYPE) {
            typeName = tName;
        } else if (type == DATA_ITEM) {
            mAdd = isAdd;
            if (json != null) {
                urlAdress = json.optString("Url");
                urlDescrition = json.optString("Desc");
                mEnv = json.optString("Test");
            }
        }

    }

}
