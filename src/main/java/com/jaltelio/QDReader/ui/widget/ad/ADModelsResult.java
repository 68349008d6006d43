/*
 * Deserializes an ad response with Gson into a map from position key to ad list, then turns it
 * into QDADItem objects in the caller's position order. parseItems takes the first entry for each
 * requested position and parses that entry's nested extra JSON into ADExtra. It copies the extra
 * fields into the ADItemData and converts it with toQDADItem. Each result is stamped with its
 * position key and that key's index in the request array.
 */
package com.jaltelio.QDReader.ui.widget.ad;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.entity.QDADItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用ad模型经过解析返回的数据对象
 */
public class ADModelsResult implements Serializable {

    @SerializedName(value = "Result")
    private int mResult;

    @SerializedName(value = "Message")
    private String mMessage;

    @SerializedName(value = "Data")
    private HashMap<String, List<ADItemData>> mData = new HashMap<>();

    public HashMap<String, List<ADItemData>> getData() {
        return mData;
    }

    /**
     * 按广告位顺序解析返回数据，每个广告位取第一条
     * @param jsonData
     * @param adPositions
     * @param ignoreEmpty 为true时跳过没有数据的广告位
     * @return
     */
    public static ArrayList<QDADItem> parseItems(String jsonData, String[] adPositions, boolean ignoreEmpty) {
        ArrayList<QDADItem> adItems = new ArrayList<>();
        // A null jsonData makes fromJson return null, and malformed JSON throws from here without
        // being caught.
        ADModelsResult result = new Gson().fromJson(jsonData, ADModelsResult.class);
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            for (int i = 0; i < adPositions.length; i++) {
                String position = adPositions[i];
                // A position absent from the map yields null and is skipped whatever ignoreEmpty
                // says; only a present but empty list can produce a placeholder.
                List<ADItemData> items = result.getData().get(position);
                if (items != null) {
                    if (items.size() == 0) {
                        if (ignoreEmpty) {
                            continue;
                        } else {
                            // The placeholder is a bare QDADItem with neither PositionMark nor
                            // mOrder set, so it fills a slot but carries no position.
                            adItems.add(new QDADItem());
                        }
                        continue;
                    }

                    // Only the first ad of each position is used; any later ones are dropped.
                    ADItemData itemData = items.get(0);
                    // ExtraText is a JSON string nested inside the response, so it is parsed a
                    // second time. A null ExtraText makes fromJson return null, and the extra
                    // fields are then left unset.
                    ADExtra extra = new Gson().fromJson(itemData.getExtraText(), ADExtra.class);
                    if (extra != null) {
                        itemData.setActionUrl(extra.getActionUrl());
                        itemData.setDownloadUrl(extra.getDownloadUrl());
                        itemData.setDescription(extra.getDescription());
                    }

                    QDADItem adItem = itemData.toQDADItem();
                    adItem.PositionMark = position;
                    // mOrder is the index in adPositions, not in the result list, so skipped
                    // positions leave gaps: for {"a","b","c"} with "b" missing, the results carry
                    // orders 0 and 2.
                    adItem.mOrder = i;
                    adItems.add(adItem);
                }
            }
        }

        return adItems;
    }

    /**
     * ADItem的扩展字段对象
     */
    public static class ADExtra implements Serializable {
        /**
         * The alternate names let the nested JSON spell each key in any of the listed casings.
         */
        @SerializedName(value = "ActionUrl", alternate = {"actionUrl", "Actionurl"})
        private String mActionUrl;

        @SerializedName(value = "DownloadUrl", alternate = {"downloadUrl", "Downloadurl"})
        private String mDownloadUrl;

        @SerializedName(value = "Description", alternate = {"description"})
        private String mDescription;

        private String getDescription() {
            return mDescription;
        }

        private String getActionUrl() {
            return mActionUrl;
        }

        private String getDownloadUrl() {
            return mDownloadUrl;
        }
    }

    public static class ADItemData {
        @SerializedName(value = "Id")
        private int id;

        @SerializedName(value = "ADImage")
        private String adImage;

        @SerializedName(value = "ADText")
        private String adText;

        @SerializedName(value = "ExtraText")
        private String extraText;

        /**
         * These three fields have no annotation, so Gson fills them from same-named keys of the
         * item itself; when ExtraText parses, parseItems overwrites them, null values included.
         */
        private String actionUrl;

        private String downloadUrl;

        private String description;

        QDADItem toQDADItem() {
            QDADItem adItem = new QDADItem();
            adItem.Id = id;
            adItem.ADText = adText;
            adItem.ActionUrl = actionUrl;
            adItem.description = description;
            adItem.downloadUrl = downloadUrl;
            adItem.ADImage = adImage;
            return adItem;
        }

        public String getExtraText() {
            return extraText;
        }

        private void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        private void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        private void setDescription(String description) {
            this.description = description;
        }
    }
}
