/*
 * Describes the comment summary for one paragraph: its id, start and end position indexes, comment
 * count, a containSelf flag and an optional first page of comments. It is built from a JSON
 * object, where opt getters turn absent keys into 0, and written back with parseToJSON.
 * parseToJSON writes only the five scalar fields. FirstPage therefore does not survive a round
 * trip through JSON and comes back null.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentCountItem {
    private int ParagraphId = 0;
    private int StartPositionIndex = 0;
    private int EndPositionIndex = 0;
    private int CommentCount = 0;
    private int containSelf;
    private List<ParagraphCommentItem> FirstPage;

    /**
     * Leaves the ids, indexes and count at 0 and FirstPage null, for callers that fill the item
     * through setters.
     */
    public ParagraphCommentCountItem() {

    }

    /**
     * A null object keeps the defaults. FirstPage stays null unless the FirstPage key holds an
     * array, and an empty array gives an empty list.
     */
    public ParagraphCommentCountItem(JSONObject json) {
        if (json != null) {
            this.ParagraphId = json.optInt("ParagraphId");
            this.StartPositionIndex = json.optInt("StartPositionIndex");
            this.EndPositionIndex = json.optInt("EndPositionIndex");
            this.CommentCount = json.optInt("CommentCount");
            this.containSelf = json.optInt("containSelf");
            JSONArray jarr = json.optJSONArray("FirstPage");
            if (jarr != null) {
                this.FirstPage = new ArrayList<ParagraphCommentItem>();
                for (int u = 0, len = jarr.length(); u < len; u++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed on to the ParagraphCommentItem constructor as is.
                    this.FirstPage.add(new ParagraphCommentItem(jarr.optJSONObject(u)));
                }
            }
        }
    }

    /**
     * Returns null instead of throwing if a put fails, so callers must check the result before
     * using it.
     */
    public JSONObject parseToJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("ParagraphId", this.ParagraphId);
            json.put("StartPositionIndex", this.StartPositionIndex);
            json.put("EndPositionIndex", this.EndPositionIndex);
            json.put("CommentCount", this.CommentCount);
            json.put("containSelf", this.containSelf);
        } catch (JSONException e) {
            Logger.exception(e);
            json = null;
        }
        return json;
    }


    public int getParagraphId() {
        return ParagraphId;
    }

    public void setParagraphId(int paragraphId) {
        ParagraphId = paragraphId;
    }

    public int getStartPositionIndex() {
        return StartPositionIndex;
    }

    public void setStartPositionIndex(int startPositionIndex) {
        StartPositionIndex = startPositionIndex;
    }

    public int getEndPositionIndex() {
        return EndPositionIndex;
    }

    public void setEndPositionIndex(int endPositionIndex) {
        EndPositionIndex = endPositionIndex;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public List<ParagraphCommentItem> getFirstPage() {
        return FirstPage;
    }

    public void setFirstPage(
            List<ParagraphCommentItem> firstPage) {
        FirstPage = firstPage;
    }

    public int getContainSelf() {
        return containSelf;
    }

    public void setContainSelf(int containSelf) {
        this.containSelf = containSelf;
    }

}
