/*
 * Describes one row of a user's book-list tab, tagged by mType with one of the TYPE_ constants.
 * The JSON constructor reads the list's name, counts, author, label and edit flags, then collects
 * cover image ids from imgUrls; the int constructor makes a bare row with only a type. The three
 * image getters then pick the first, second and third ids, falling back to -1.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDRecomBookListMineTabItem
{
    public static final int TYPE_CREATED = 100;
    public static final int TYPE_COLLECTED = 101;
    public static final int TYPE_FOOTER_BUTTONS = 102;
    public static final int TYPE_EMPTY_DATA = 103;
    public String mListName;
    public long mListId;
    public int mIsAdd;
    public String mAddDesc;
    public long mBookCount;
    public long mBeCollectedCount;
    public long mCreatorId;
    public String mCreatorName;
    public String mUpdateTime;
    public String mLabelContent;
    public int mEditable;
    public int mIsAtt;
    public int mLabelId;
    public String mLabel;
    public String newStr;
    public List<Integer> mCoverImgIds;
    public int mType;
    public int commentCount = 0;

    /**
     * A null object leaves even mType at 0, which matches none of the TYPE_ constants.
     */
    public QDRecomBookListMineTabItem(JSONObject object, int type)
    {
        if (object != null)
        {
            mType = type;
            // Defaults when a key is missing: id -1, counts and flags 0, strings "".
            mListId = object.optLong("id", -1);
            mListName = object.optString("name", "");
            mIsAdd = object.optInt("isAddBook", 0);
            mAddDesc = object.optString("isAddBookMsg", "");
            mBookCount = object.optInt("bookCount", 0);
            mBeCollectedCount = object.optInt("collectCount", 0);
            mCreatorId = object.optLong("authorId");
            mCreatorName = object.optString("authorName", "");
            mUpdateTime = object.optString("bookEditTimeDesc", "");
            mLabelContent = object.optString("editLabelMsg", "");
            mEditable = object.optInt("isEditLabel", 0);
            mLabelId = object.optInt("labelId", 0);
            mLabel = object.optString("label", "");
            commentCount = object.optInt("commentCount");

            // In a newly built object mCoverImgIds is still null here, so this creates a fresh
            // empty list.
            if (mCoverImgIds == null) {
                mCoverImgIds = new ArrayList();
            } else {
                mCoverImgIds.clear();
            }

            JSONArray imgUrls = object.optJSONArray("imgUrls");
            // Returning early leaves mCoverImgIds empty rather than null, so the getters return
            // -1.
            if (imgUrls == null || imgUrls.length() < 1) {
                return;
            }

            for(int i = 0; i < imgUrls.length(); ++i)
            {
                JSONObject imgObject = imgUrls.optJSONObject(i);
                if (imgObject != null) {
                    // Each non-null entry adds its imgUrl as an int, or -1 when missing; null
                    // entries are skipped, so later ids move up. Example: [{imgUrl:5}, null,
                    // {imgUrl:7}] gives [5, 7].
                    mCoverImgIds.add(imgObject.optInt("imgUrl", -1));
                }
            }
        }

    }

    /**
     * mCoverImgIds stays null here; the image getters check for that.
     */
    public QDRecomBookListMineTabItem(int type)
    {
        commentCount = 0;
        mType = type;
    }

    /**
     * Example: with ids [5, 7], middle is 5, left is 7 and right is -1.
     */
    public int getMiddleImgId() {
        return mCoverImgIds != null && mCoverImgIds.size() > 0 ? mCoverImgIds.get(0) : -1;
    }

    public int getLeftImgId() {
        return mCoverImgIds != null && mCoverImgIds.size() > 1 ? mCoverImgIds.get(1) : -1;
    }

    public int getRightImgId() {
        return mCoverImgIds != null && mCoverImgIds.size() > 2 ? mCoverImgIds.get(2) : -1;
    }
}
