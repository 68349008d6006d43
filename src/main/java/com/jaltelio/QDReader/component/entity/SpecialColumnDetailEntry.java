/*
 * Extends the column model with detail-page data. The superclass constructor parses the shared
 * column fields with position 0. This constructor then reads follower count, share, write and help
 * texts and links, and the isAuth and isFavor flags. Last it builds two lists, related columns and
 * recommended comments.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnDetailEntry extends SpecialColumnItem
{
    public int followerCount;
    public String shareTitle;
    public String shareUrl;
    public String shareImgUrl;
    public String writeText;
    public String writeUrl;
    public String helpText;
    public String helpUrl;
    public int relevantColumnCount;
    /**
     * Redeclares isAuth and isFavor, hiding the superclass fields of the same names. Both copies
     * get the same JSON keys here, but code holding a SpecialColumnItem reference reads the
     * superclass copy, so a later write through one type does not show through the other.
     */
    public int isAuth;
    public int isFavor;
    public List<SpecialColumnItem> relevantColumns;
    public List<SpecialColumnCommentsItem> recComments;

    public SpecialColumnDetailEntry(JSONObject jsonObject)
    {
        super(jsonObject, 0);
        this.followerCount = jsonObject.optInt("followerCount");
        this.shareTitle = jsonObject.optString("shareTitle");
        this.shareUrl = jsonObject.optString("shareUrl");
        this.shareImgUrl = jsonObject.optString("shareImgUrl");
        this.writeText = jsonObject.optString("writeText");
        this.writeUrl = jsonObject.optString("writeUrl");
        this.helpText = jsonObject.optString("helpText");
        this.helpUrl = jsonObject.optString("helpUrl");
        this.relevantColumnCount = jsonObject.optInt("relevantColumnCount");
        this.isAuth = jsonObject.optInt("isAuth");
        this.isFavor = jsonObject.optInt("isFavor");
        JSONArray relevantColumnJsonArray = jsonObject.optJSONArray("relevantColumns");
        // Both lists are always created, so after construction they are empty rather than null
        // when their arrays are absent.
        this.relevantColumns = new ArrayList<SpecialColumnItem>();
        if (relevantColumnJsonArray != null) {
            for (int i = 0; i < relevantColumnJsonArray.length(); i++) {
                // Related columns are built with position 0, which SpecialColumnItem stores in
                // specialType.
                this.relevantColumns.add(new SpecialColumnItem(relevantColumnJsonArray.optJSONObject(i), 0));
            }
        }
        JSONArray  recCommentJsonArray = jsonObject.optJSONArray("recComments");
        this.recComments = new ArrayList<SpecialColumnCommentsItem>();
        if (recCommentJsonArray != null) {
            for (int i =0; i < recCommentJsonArray.length(); i++)
                this.recComments.add(new SpecialColumnCommentsItem(recCommentJsonArray.optJSONObject(i)));
        }
    }
}
