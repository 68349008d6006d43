/*
 * Gson model of a socket message payload: a result code, a type, message text, server time, a list
 * of message items and a list of users. Only the message list and each item's TypeId are exposed
 * to callers.
 */
package com.jaltelio.QDReader.component.push;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SocketMessageResult implements Serializable {
    @SerializedName("CurrTime")
    private String mCurrTime;
    @SerializedName("Message")
    private String mMessage;
    @SerializedName("MsgList")
    private List<MsgItem> mMsgList = new ArrayList();
    @SerializedName("Result")
    private int mResult;
    @SerializedName("Type")
    private int mType;
    @SerializedName("UserList")
    private List<Object> mUserList = new ArrayList();

    public static class MsgItem {
        @SerializedName("TypeId")
        private long typeId;
        /**
         * An item whose JSON has no Id keeps -1.
         */
        @SerializedName("Id")
        private long id = -1;
        @SerializedName("FromId")
        private long fromId;
        @SerializedName("Report")
        private int report;
        @SerializedName("Position")
        private int position;
        @SerializedName("Type")
        private int type;
        @SerializedName("FormatType")
        private int formatType;
        @SerializedName("Title")
        private String title;
        @SerializedName("Content")
        private String content;
        @SerializedName("Image")
        private String image;
        @SerializedName("ActionText")
        private String actionText;
        @SerializedName("ActionUrl")
        private String actionUrl;
        @SerializedName("RefId")
        private String refId;
        @SerializedName("RefText")
        private String refText;
        @SerializedName("RefUrl")
        private String refUrl;
        @SerializedName("RichContent")
        private String richContent;
        @SerializedName("CreateTime")
        private long createTime;
        @SerializedName("ExpireTime")
        private long expireTime;
        /**
         * Extra is kept as a raw JsonElement, so it accepts any JSON shape without a fixed type.
         */
        @SerializedName("Extra")
        private JsonElement extra;

        public long getTypeId() {
            return this.typeId;
        }
    }

    public List<MsgItem> getMsgList() {
        // Returns the list itself rather than a copy, so changes made by callers affect this
        // object.
        return this.mMsgList;
    }
}
