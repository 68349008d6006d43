/*
 * Holds one paragraph comment as a flat set of fields that can be filled from a JSON object,
 * turned back into JSON and carried in an Android Parcel. The JSON constructor and parseToJSON use
 * the same key names except for the disliked flag, which is written in lowercase and read with a
 * fallback to that lowercase key. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, so a new field has to go at the same position in both. A missing JSON key
 * leaves a number at 0 and a string at the empty string, except for the three keys given explicit
 * defaults.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每条评论的对象
 */
public class ParagraphCommentItem implements  Parcelable{
    private long Id;  //评论id
    private String Content;//评论内容
    private String RefferContent;//引用段落
    private long CreateTime; // 评论时间
    private String UserName; // 评论人名称
    private long UserId; // 评论人Id
    private String UserHeadIcon; // 评论人头像
    private int AgreeAmount; // 赞数量
    private int OpposeAmount; //反对数量
    private int InteractionStatus  ; //互动状态
    private long UserGUID; // 评论人的GUID
    private int UserDisLiked; // 当前用户是否反对
    private int ReviewType; // 用户类型
    private String RelatedUser; // 当前评论表示对谁评论，如果空，表示是普通评论。
    private String FansTitle; //用户书评权威头衔
    private int FansTitleType; //权威头衔类型
    private int EsseceType; //精选点赞类型



    public ParagraphCommentItem(){

    }

    /**
     * Fills every field through its setter. A null object skips all of them, leaving 0 and null
     * strings, which differs from a missing key, where optString gives an empty string.
     */
    public ParagraphCommentItem(JSONObject js) {
        if (js != null) {
            setId(js.optLong("Id"));
            setContent(js.optString("Content"));
            setRefferContent(js.optString("RefferContent"));
            setCreateTime(js.optLong("CreateTime"));
            setUserName(js.optString("UserName"));
            setUserId(js.optLong("UserId"));
            setUserHeadIcon(js.optString("UserHeadIcon"));
            setAgreeAmount(js.optInt("AgreeAmount"));
            setInteractionStatus(js.optInt("InteractionStatus"));
            setUserGUID(js.optLong("UserGUID"));
            setReviewType(js.optInt("ReviewType"));
            // Tries "UserDisLiked" first, then "userDisLiked", the key parseToJSON writes, and
            // finally 0. For example, {"userDisLiked":1} gives 1, and
            // {"UserDisLiked":0,"userDisLiked":1} gives 0 because the first key wins.
            setUserDisLiked(js.optInt("UserDisLiked", js.optInt("userDisLiked")));
            setRelatedUser(js.optString("RelatedUser"));
            setOpposeAmount(js.optInt("OpposeAmount"));
            setFansTitle(js.optString("FansTitle",""));
            // FansTitleType falls back to 4 and EsseceType (next line) to 1 when the key is
            // missing, unlike the other numeric fields, which fall back to 0.
            setFansTitleType(js.optInt("FansTitleType",4));
            setEsseceType(js.optInt("EsseceType",1));
        }
    }

    /**
     * Builds the JSON form of this comment. The disliked flag is written under "userDisLiked",
     * which the JSON constructor also reads when "UserDisLiked" is absent, so the flag survives
     * a round trip through these two. Returns null if a put throws.
     */
    public JSONObject parseToJSON() {
        JSONObject js = null;
        try {
            js = new JSONObject();
            js.put("Id", Id);
            js.put("Content", Content);
            js.put("RefferContent", RefferContent);
            js.put("CreateTime", CreateTime);
            js.put("UserName", UserName);
            js.put("UserId", UserId);
            js.put("UserHeadIcon", UserHeadIcon);
            js.put("AgreeAmount", AgreeAmount);
            js.put("InteractionStatus", InteractionStatus);
            js.put("UserGUID", UserGUID);
            js.put("ReviewType", ReviewType);
            js.put("userDisLiked", UserDisLiked);
            js.put("RelatedUser", RelatedUser);
            js.put("OpposeAmount", OpposeAmount);
            js.put("FansTitle",FansTitle);
            js.put("FansTitleType",FansTitleType);
            js.put("EsseceType",EsseceType);
        } catch (JSONException e) {
            Logger.exception(e);
            js = null;
        }
        return js;
    }

    public long getId() {return Id;}

    public void setId(long id) {this.Id = id;}

    public String getContent() {return Content;}

    public void setContent(String content) {this.Content = content;}

    public String getRefferContent() {return RefferContent;}

    public void setRefferContent(String refferContent) {this.RefferContent = refferContent;}

    public long getCreateTime() {return CreateTime;}

    public void setCreateTime(long createTime) {this.CreateTime = createTime;}

    public String getUserName() {return UserName;}

    public void setUserName(String userName) {this.UserName = userName;}

    public long getUserId() {return UserId;}

    public void setUserId(long userId) {this.UserId = userId;}

    public String getUserHeadIcon() {return UserHeadIcon;}

    public void setUserHeadIcon(String userHeadIcon) {this.UserHeadIcon = userHeadIcon;}

    public int getAgreeAmount() {return AgreeAmount;}

    public void setAgreeAmount(int agreeAmount) {this.AgreeAmount = agreeAmount;}

    public int getInteractionStatus() {return InteractionStatus;}

    public void setInteractionStatus(int interactionStatus) {this.InteractionStatus = interactionStatus;}

    public long getUserGUID() {return UserGUID;}

    public void setUserGUID(long userGUID) {this.UserGUID = userGUID;}

    public int getOpposeAmount() {return OpposeAmount;}

    public void setOpposeAmount(int opposeAmount) {this.OpposeAmount = opposeAmount;}

    public int getUserDisLiked() {return UserDisLiked;}

    public void setUserDisLiked(int userDisLiked) {this.UserDisLiked = userDisLiked;}

    public int getReviewType() {return ReviewType;}

    public void setReviewType(int reviewType) {this.ReviewType = reviewType;}

    public String getRelatedUser() {return RelatedUser;}

    public void setRelatedUser(String relatedUser) {this.RelatedUser = relatedUser;}

    public String getFansTitle() {
        return FansTitle;
    }

    public void setFansTitle(String fansTitle) {
        FansTitle = fansTitle;
    }

    public int getFansTitleType() {
        return FansTitleType;
    }

    public void setFansTitleType(int fansTitleType) {
        FansTitleType = fansTitleType;
    }

    public int getEsseceType() {
        return EsseceType;
    }

    public void setEsseceType(int esseceType) {
        EsseceType = esseceType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Longs, ints and
        // strings must also be read with the matching read method, or every later field is
        // shifted.
        dest.writeLong(this.Id);
        dest.writeString(this.Content);
        dest.writeString(this.RefferContent);
        dest.writeLong(this.CreateTime);
        dest.writeString(this.UserName);
        dest.writeLong(this.UserId);
        dest.writeString(this.UserHeadIcon);
        dest.writeInt(this.AgreeAmount);
        dest.writeInt(this.InteractionStatus);
        dest.writeLong(this.UserGUID);
        dest.writeInt(this.ReviewType);
        // In the parcel, UserDisLiked comes before OpposeAmount and RelatedUser, and the Parcel
        // constructor reads them in that same order.
        dest.writeInt(this.UserDisLiked);
        dest.writeInt(this.OpposeAmount);
        dest.writeString(this.RelatedUser);
        dest.writeString(this.FansTitle);
        dest.writeInt(this.FansTitleType);
        dest.writeInt(this.EsseceType);
    }

    /**
     * Rebuilds an item by reading values back in exactly the order writeToParcel wrote them.
     */
    protected ParagraphCommentItem(Parcel in) {
        this.Id = in.readLong();
        this.Content = in.readString();
        this.RefferContent = in.readString();
        this.CreateTime = in.readLong();
        this.UserName = in.readString();
        this.UserId = in.readLong();
        this.UserHeadIcon = in.readString();
        this.AgreeAmount = in.readInt();
        this.InteractionStatus = in.readInt();
        this.UserGUID = in.readLong();
        this.ReviewType = in.readInt();
        this.UserDisLiked = in.readInt();
        this.OpposeAmount = in.readInt();
        this.RelatedUser = in.readString();
        this.FansTitle = in.readString();
        this.FansTitleType = in.readInt();
        this.EsseceType = in.readInt();
    }

    /**
     * Used by the Parcel machinery and by ParagraphCommentListEntry when it reads its typed list
     * of comments.
     */
    public static final Creator<ParagraphCommentItem> CREATOR=new Creator<ParagraphCommentItem>() {
        @Override
        public ParagraphCommentItem createFromParcel(Parcel source) {
            return new ParagraphCommentItem(source);
        }

        @Override
        public ParagraphCommentItem[] newArray(int size) {
            return new ParagraphCommentItem[size];
        }
    };
}
