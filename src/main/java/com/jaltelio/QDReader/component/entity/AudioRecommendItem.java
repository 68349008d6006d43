/*
 * Serializable entry for one recommended audio title. Gson's @SerializedName maps the keys Adid,
 * AudioName, AuthorName and ReadAll onto the camel-case fields, while pos, col and parentAudioId
 * have no annotation and are filled through their setters.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioRecommendItem implements Serializable {

    @SerializedName("Adid")
    private long adid;
    @SerializedName("AudioName")
    private String audioName;
    @SerializedName("AuthorName")
    private String authorName;
    /**
     * Kept as a long, while AudioDetailItem stores its ReadAll as an int.
     */
    @SerializedName("ReadAll")
    private long readAll;

    private int pos;

    /**
     * col and parentAudioId have setters but no getters, so nothing in this class reads them back.
     */
    private String col;
    private long parentAudioId;


    public long getAdid() {
        return adid;
    }

    public void setAdid(long adid) {
        this.adid = adid;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getReadAll() {
        return readAll;
    }

    public void setReadAll(long readAll) {
        this.readAll = readAll;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public void setParentAudioId(long parentAudioId) {
        this.parentAudioId = parentAudioId;
    }
}
