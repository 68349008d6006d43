/*
 * Keeps debug URL settings in a JSON file on external storage. readDebugSettings returns the
 * file's raw text, or null when the file does not exist. saveDebugUrlItem copies one item's fields
 * into a JSON object and rewrites the whole file; a null item returns without touching the file.
 */
package com.jaltelio.QDReader.util;

import android.os.Environment;

import com.jaltelio.QDReader.component.entity.QDDebugUrlItem;
import com.jaltelio.QDReader.framework.core.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * debug阶段，保存控制域名Title
 */
public class DebugUrlStore {
  private static List<JSONObject> pendingItems = new ArrayList<>();
  private static final String settingsFilePath = Environment.getExternalStorageDirectory().toString() + "/QDDebugSetting.json";


  public static String readDebugSettings() {
    File f = new File(settingsFilePath);
    if (!f.exists()) {
      return null;
    }
    return FileUtil.readText(f);
  }

  public static void saveDebugUrlItem(QDDebugUrlItem _item) throws JSONException {
    if (_item == null) {
      return;
    }

    JSONObject item = new JSONObject();
    item.put("Type", _item.mType);
    item.put("UrlType", _item.mUrlType);
    item.put("Test", _item.mEnv);
    item.put("Desc", _item.urlDescrition);
    item.put("Url", _item.urlAdress);

    // The shared list is emptied before each add, so the file always ends up as a one-element JSON
    // array holding only the latest item.
    if (pendingItems != null && pendingItems.size() > 0) {
      pendingItems.clear();
    }
    pendingItems.add(item);
    String text = pendingItems.toString();
    FileUtil.writeText(new File(settingsFilePath), text);
  }
}
