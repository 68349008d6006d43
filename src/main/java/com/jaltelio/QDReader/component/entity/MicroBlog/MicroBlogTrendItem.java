/*
 * Extends the feed entry for the post detail view. After the superclass parses the common fields,
 * the constructor rereads AuthorTalk and lets its values replace the content, like and comment
 * counts, comment flag, author and time. It also builds the image list and share data from the
 * same object. When AuthorTalk is absent only the superclass values apply, and imageInfoList and
 * shareItem stay null.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态详情实体
 */
public class MicroBlogTrendItem extends MicroBlogFeedItem {

    /**
     * Set from TalkId separately from id. For KOL_TREND entries the superclass has already copied
     * TalkId into id as well.
     */
    private long trendId;
    private ArrayList<NineGridImageInfo> imageInfoList;
    private ShareItem shareItem;
    /**
     * Not read from JSON; it is set only through setEssenceCommentCount and clamped to zero when
     * read.
     */
    protected int essenceCommentCount;

    public MicroBlogTrendItem(JSONObject jsonObject, int dataType) {
        super(jsonObject, dataType);
        if (jsonObject != null) {
            JSONObject authorTalkJson = jsonObject.optJSONObject("AuthorTalk");
            if (authorTalkJson != null) {
                trendId = authorTalkJson.optLong("TalkId", 0);
                contentTxt = authorTalkJson.optString("Content", "");

                imageInfoList = new ArrayList<>();
                JSONArray imageArray = authorTalkJson.optJSONArray("ImageList");
                // A missing ImageList yields an empty list. Null array entries are skipped, so
                // list positions follow only the valid images.
                for (int i = 0; i < (imageArray == null ? 0 : imageArray.length()); i++) {
                    JSONObject imageJson = imageArray.optJSONObject(i);
                    if (imageJson != null) {
                        NineGridImageInfo imageInfo = new NineGridImageInfo();
                        imageInfo.setBigImageUrl(imageJson.optString("Img"));
                        imageInfo.setThumbnailUrl(imageJson.optString("ImgPreview"));
                        imageInfoList.add(imageInfo);
                    }
                }

                isPraised = authorTalkJson.optInt("IsLike", 0) == 1;
                praisedCount = authorTalkJson.optInt("LikeCount", 0);
                commentCount = authorTalkJson.optInt("CommentCount", 0);
                // The flag is inverted: LockComment 0 or absent means comments are allowed. This
                // replaces the CanComment value from the superclass.
                canBeCommented = authorTalkJson.optInt("LockComment", 0) == 0;

                shareItem = new ShareItem();
                shareItem.Title = authorTalkJson.optString("ShareTitle", "");
                shareItem.Description = authorTalkJson.optString("ShareDesc", "");
                shareItem.ImageUrl = authorTalkJson.optString("ShareImgUrl", "");
                shareItem.Url = authorTalkJson.optString("ShareUrl", "");

                // The author is replaced only when the key exists; otherwise the feed-level
                // UserInfo stays.
                if (authorTalkJson.has("UserInfo")) {
                    userItem = new MicroBlogBaseUser(authorTalkJson.optJSONObject("UserInfo"), -1);
                }

                // Only time changes; timeStamp keeps the feed-level Time. A missing CreateTime
                // sets time to 0.
                time = authorTalkJson.optLong("CreateTime");
            }
        }
    }

    public int getEssenceCommentCount() {
        return Math.max(0, essenceCommentCount);
    }

    public void setEssenceCommentCount(int essenceCommentCount) {
        this.essenceCommentCount = essenceCommentCount;
    }

    public long getTrendId() {
        return trendId;
    }

    public ArrayList<NineGridImageInfo> getImageInfoList() {
        // Returns a new empty list when no AuthorTalk was parsed, so callers need no null check.
        // That empty list is not stored.
        return imageInfoList == null ? new ArrayList<NineGridImageInfo>() : imageInfoList;
    }

    public ShareItem getShareItem() {
        return shareItem;
    }
}
