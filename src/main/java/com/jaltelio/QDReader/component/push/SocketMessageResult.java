package com.jaltelio.QDReader.component.push;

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

        public long getTypeId() {
            return this.typeId;
        }
    }

    public List<MsgItem> getMsgList() {
        return this.mMsgList;
    }
}
