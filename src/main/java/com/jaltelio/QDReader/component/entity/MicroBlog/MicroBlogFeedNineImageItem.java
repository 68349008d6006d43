/*
 * Converts a JSON array of picture objects into NineGridImageInfo entries for the grid widget,
 * copying both urls of each picture in array order.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pictures of a feed entry, shown in a grid of up to nine. Each picture has a full-size url
 * ("Img") and a preview url ("ImgPreview"), read the same way as in MicroBlogTrendItem.
 */
public class MicroBlogFeedNineImageItem {
    /**
     * Null when the constructor gets a null array, and an empty list when the array holds no
     * objects, so callers must tell these apart.
     */
    private ArrayList<NineGridImageInfo> imageList;

    public MicroBlogFeedNineImageItem(JSONArray imageArray) {
        if (imageArray != null) {
            imageList = new ArrayList<>();
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject imageJson = imageArray.optJSONObject(i);
                // Entries that are not objects are dropped, so the grid may show fewer pictures
                // than the array holds.
                if (imageJson != null) {
                    NineGridImageInfo imageInfo = new NineGridImageInfo();
                    imageInfo.setBigImageUrl(imageJson.optString("Img"));
                    imageInfo.setThumbnailUrl(imageJson.optString("ImgPreview"));
                    imageList.add(imageInfo);
                }
            }
        }
    }

    public ArrayList<NineGridImageInfo> getImageList() {
        return imageList;
    }
}
