/*
 * Gson-mapped description of one comic image: the section, picture and comic ids that locate it,
 * its URL, and request headers to send with it.
 */
package com.jaltelio.QDReader.comic.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RealImageData {
        @SerializedName("SectionId")
        public String sectionId;
        @SerializedName("PicId")
        public String picId;
        @SerializedName("ImgUrl")
        public String imgUrl;
        @SerializedName("ComicId")
        public String comicId;
        @SerializedName("headers")
        public Map<String, String> headers;

        @Override
        public String toString() {
            // The headers map is left out of this text form.
            return "RealImageData{" +
                    "comicId='" + comicId + '\'' +
                    ", sectionId='" + sectionId + '\'' +
                    ", picId='" + picId + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    '}';
        }
    
}
