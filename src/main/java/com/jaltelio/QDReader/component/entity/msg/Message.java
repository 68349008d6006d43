/*
 * Models one message and moves it between three forms: a database row (read from a Cursor, written
 * back as ContentValues), a server JSON object, and a Parcel. The JSON constructor maps the fields
 * and sets sender and read state relative to the given account. It then runs
 * processForDiscussArea, processBody and, for FORMATTYPE_XG_MSG, processXGMsg in that order,
 * because each step reads the FormatType the previous step may have rewritten. processBody derives
 * the display fields (showBody, bodyImg, bookList and the global fields) from MessageBody,
 * FormatType, Position and Extra. Equality depends on MessageId alone.
 */
package com.jaltelio.QDReader.component.entity.msg;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {
    public static final int MESSAGE_SYSTEM = 0;
    public static final int MESSAGE_SOCIAL = 99;

    public static final int FORMATTYPE_TEXT = 0;
    public static final int FORMATTYPE_IMG_AND_TEXT = 1;
    public static final int FORMATTYPE_BOOK = 3;
    public static final int FORMATTYPE_DISCUSS_MSG = 4;
    public static final int FORMATTYPE_DISCUSS_MSG_GET = 5;
    public static final int FORMATTYPE_DISCUSS_MSG_SEND = 6;
    public static final int FORMATTYPE_GLOBAL = 7;
    public static final int FORMATTYPE_XG_MSG = 9999;

    public static final int SENDER_FROM_OTHER = 0;
    public static final int SENDER_FROM_ME = 1;

    public static final int STATE_NOT_SEND = 0;
    public static final int STATE_SENDED = 1;
    public static final int STATE_NOT_READ = 2;
    public static final int STATE_READ = 3;
    public static final int STATE_READ_ASYNC = 4;

    public static final int SHOW_NOTICE_NORMAL = -1;
    /**
     * 显示”书籍“标记
     */
    public static final int SHOW_NOTICE_BOOK = 0;
    /**
     * 显示”APK更新“标记
     */
    public static final int SHOW_NOTICE_APK_UPDATE = 1;
    /**
     * 显示”讨论区“标记
     */
    public static final int SHOW_NOTICE_DISCUSS = 3;

    /**
     * -1 marks a message without a server id; the JSON constructor also uses -1 when the Id key is
     * missing. Because equals compares only this value, two such messages are equal.
     */
    public long MessageId = -1;

    public long TypeId;
    public long FromUserId = -1;
    public long ToUserId;
    public String MessageTitle;
    public String MessageBody;
    public String MessageImage;
    public String ActionText;
    public String ActionUrl;

    public String RefId;
    public String RefText;
    public String RefUrl;

    public int Position = -1;
    public int FormatType = -1;
    public long Time = -1;
    public int State = -1;
    public int SenderFrom = -1;

    /**
     * The account the message was loaded for; the JSON constructor sets both this and ToUserId to
     * that account.
     */
    public long Userid = -1;

    public int Report;
    public int MessageType;
    public String RichContent;
    public long ExpireTime;
    public JSONObject Extra;
    public String PloyMericIds;

    public long ADId;
    public String ADName;
    public String ADText;
    public String ADUrl;
    public long ADBeginTime;
    public long ADEndTime;

    /**
     * Only processForDiscussArea sets this to SHOW_NOTICE_DISCUSS; apart from that, only a Parcel
     * can change it from SHOW_NOTICE_NORMAL.
     */
    public int mShowNoticeType = SHOW_NOTICE_NORMAL;
    public BookItem mBookItem = null;
    public MessageDiscuss mMessDiscuss;
    public String showBody = null;
    public String bodyImg = null;
    /**
     * Filled by processBook. It is transient and not written to the Parcel, so a copy made through
     * a Parcel has an empty list.
     */
    public transient ArrayList<Book> bookList = new ArrayList<Book>();
    //是否在请求中
    public boolean showingProgressbar;
    public LongSparseArray<MsgSender> ReferSenders;
    public String globalUserImg;
    public String globalBookImag;
    public String globalMessageType;
    public int isNeedReceipt = 0;
    public Message() {
    }
    /**
     * Column names match the keys written by getContentValues, so a saved row reads back into the
     * same fields. Every column read here must be present in the query's projection.
     */
    public Message(Cursor cursor) {
        MessageId = cursor.getLong(cursor.getColumnIndex("MsgId"));
        TypeId = cursor.getLong(cursor.getColumnIndex("TypeId"));
        FromUserId = cursor.getLong(cursor.getColumnIndex("SenderID"));
        Report = cursor.getInt(cursor.getColumnIndex("Report"));
        Position = cursor.getInt(cursor.getColumnIndex("Position"));
        MessageType = cursor.getInt(cursor.getColumnIndex("MessageType"));
        FormatType = cursor.getInt(cursor.getColumnIndex("FormatType"));
        MessageTitle = cursor.getString(cursor.getColumnIndex("Title"));
        MessageBody = cursor.getString(cursor.getColumnIndex("MsgBody"));
        MessageImage = cursor.getString(cursor.getColumnIndex("PushImage"));
        ActionText = cursor.getString(cursor.getColumnIndex("ActionTitle"));
        ActionUrl = cursor.getString(cursor.getColumnIndex("ActionUrl"));
        RichContent = cursor.getString(cursor.getColumnIndex("RichContent"));
        Time = cursor.getLong(cursor.getColumnIndex("Time"));
        ExpireTime = cursor.getLong(cursor.getColumnIndex("ExpireTime"));
        Userid = cursor.getLong(cursor.getColumnIndex("Userid"));
        // FromUserId is read a second time, from its own column, replacing the SenderID value read
        // above.
        FromUserId = cursor.getLong(cursor.getColumnIndex("FromUserId"));
        ToUserId = cursor.getLong(cursor.getColumnIndex("ToUserId"));
        SenderFrom = cursor.getInt(cursor.getColumnIndex("SenderFrom"));
        State = cursor.getInt(cursor.getColumnIndex("State"));
        Id = cursor.getLong(cursor.getColumnIndex("Id"));
        RefId = cursor.getString(cursor.getColumnIndex("RefId"));
        RefText = cursor.getString(cursor.getColumnIndex("RefText"));
        RefUrl = cursor.getString(cursor.getColumnIndex("RefUrl"));
        PloyMericIds = cursor.getString(cursor.getColumnIndex("PloyMericIds"));
        // A malformed Extra string is logged and Extra stays null, so the rest of the row still
        // loads.
        try {
            String strExtra = cursor.getString(cursor.getColumnIndex("Extra"));
            if (strExtra != null && !TextUtils.isEmpty(strExtra)) {
                Extra = new JSONObject(strExtra);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        isNeedReceipt = cursor.getInt(cursor.getColumnIndex("isNeedReceipt"));
        // SenderFrom is recomputed instead of kept from the column: a message counts as the
        // account's own when sender and recipient ids are equal.
        if (FromUserId == ToUserId) {
            SenderFrom = SENDER_FROM_ME;
        } else {
            SenderFrom = SENDER_FROM_OTHER;
        }
        ADId = cursor.getInt(cursor.getColumnIndex("ADId"));
        ADName = cursor.getString(cursor.getColumnIndex("ADName"));
        ADText = cursor.getString(cursor.getColumnIndex("ADText"));
        ADUrl = cursor.getString(cursor.getColumnIndex("ADUrl"));
        ADBeginTime = cursor.getLong(cursor.getColumnIndex("ADBeginTime"));
        ADEndTime = cursor.getLong(cursor.getColumnIndex("ADEndTime"));

        // processForDiscussArea is not run for rows, so mMessDiscuss stays null and the stored
        // FormatType is used as is. The book is looked up by the bookid query parameter of
        // ActionUrl, or by -1 when there is none.
        mBookItem = BookShelfManager.getInstance().findByQdBookId(getQDBookId(ActionUrl));
        processBody();
    }

    /**
     * userid is the account the message belongs to and becomes both Userid and ToUserId. optString
     * gives an empty string for missing keys, so string fields read here are not null when a key
     * is absent.
     */
    public Message(JSONObject jsonObject, long userid) {
        MessageId = jsonObject.optLong("Id", -1);
        TypeId = jsonObject.optLong("TypeId");
        FromUserId = jsonObject.optLong("FromId");
        Report = jsonObject.optInt("Report");
        Position = jsonObject.optInt("Position");
        MessageType = jsonObject.optInt("Type");
        FormatType = jsonObject.optInt("FormatType");
        MessageTitle = jsonObject.optString("Title");
        MessageBody = jsonObject.optString("Content");
        MessageImage = jsonObject.optString("Image");
        ActionText = jsonObject.optString("ActionText");
        ActionUrl = jsonObject.optString("ActionUrl");
        RefId = jsonObject.optString("RefId");
        RefText = jsonObject.optString("RefText");
        RefUrl = jsonObject.optString("RefUrl");
        RichContent = jsonObject.optString("RichContent");
        Time = jsonObject.optLong("CreateTime");
        ExpireTime = jsonObject.optLong("ExpireTime");
        try {
            if (jsonObject.optString("Extra") != null && !TextUtils.isEmpty(jsonObject.optString("Extra"))) {
                Extra = new JSONObject(jsonObject.optString("Extra"));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        Userid = userid;
        ToUserId = userid;
        // Incoming messages start as STATE_NOT_READ, which isNewMsg tests for. A message the
        // account sent itself gets STATE_READ_ASYNC instead.
        State = STATE_NOT_READ;
        if (FromUserId == Userid) {
            SenderFrom = SENDER_FROM_ME;
            State = STATE_READ_ASYNC;
        } else {
            SenderFrom = SENDER_FROM_OTHER;
        }
        // Order matters here. processForDiscussArea may change FormatType from 4 to 5 or 6 before
        // processBody reads it. processBody may then set FormatType to FORMATTYPE_GLOBAL, in which
        // case the XG check below no longer matches.
        processForDiscussArea(jsonObject);
        processBody();
        if (FormatType == FORMATTYPE_XG_MSG) {
            processXGMsg();
        }
    }

    /**
     * Only a FORMATTYPE_DISCUSS_MSG message with Extra is rewritten: Extra becomes mMessDiscuss
     * and the notice type becomes discuss. mMessDiscuss.Type 2 maps to _GET and 1 to _SEND; any
     * other value keeps FormatType 4. The book is looked up by mMessDiscuss.BookId.
     */
    private void processForDiscussArea(JSONObject jsonObject) {
        //processed for discussion area
        if (FormatType == FORMATTYPE_DISCUSS_MSG) {
            if (Extra != null) {
                mMessDiscuss = new MessageDiscuss(Extra);
                mShowNoticeType = SHOW_NOTICE_DISCUSS;
                if (mMessDiscuss.Type == 2) {
                    FormatType = FORMATTYPE_DISCUSS_MSG_GET;
                } else if (mMessDiscuss.Type == 1) {
                    FormatType = FORMATTYPE_DISCUSS_MSG_SEND;
                }
                mBookItem = BookShelfManager.getInstance().findByQdBookId(mMessDiscuss.BookId);
            }
        } else if (FormatType == FORMATTYPE_TEXT) {
            if (Extra != null) {
                int iType = Extra.optInt("Type", -1);
                if (iType == 4 && Extra.has("IsSetAdmin")) {
                    mMessDiscuss = new MessageDiscuss(Extra);
                }
            }
        }
    }

    private void processBody() {
        showBody = MessageBody;
        if (MessageBody != null) {
            if (FormatType == FORMATTYPE_IMG_AND_TEXT && MessageBody.startsWith("[img=http://")) {
                processImgText();
            } else if (FormatType == FORMATTYPE_BOOK) {
                processBook();
            }
            if ((Position & 0x4) == 0x4) {
                processGlobal();
            }
        }
    }

    /**
     * Replaces the recipient with the logged-in user and the time with the current time in
     * milliseconds, overriding ToUserId and CreateTime from the JSON.
     */
    private void processXGMsg() {
        Logger.d("qdmessage，xg");
        ToUserId = QDUserManager.getInstance().getUserId();
        Time = System.currentTimeMillis();
    }

    /**
     * For a body '[img=<url>]Hello', bodyImg is <url>: the text from index 5, just past '[img=',
     * up to the first ']'. showBody becomes 'Hello'. With no ']' both fields stay as they were.
     */
    private void processImgText() {
        int end = MessageBody.indexOf("]");
        if (end < 0) {
            return;
        }
        bodyImg = MessageBody.substring(5, end);
        showBody = MessageBody.replace("[img=" + bodyImg + "]", "");
    }

    /**
     * For a body 'See [12,N,A,I/34,N2,A2,I2]', data_all is the bracket content. It splits on '/'
     * into two entries, which yield books 12 and 34, and showBody becomes 'See '. If data_all is
     * only slashes, the split is empty and nothing changes.
     */
    private void processBook() {
        try {
            String data_all = getData_all(MessageBody);
            if (!TextUtils.isEmpty(data_all)) {
                String[] data_bookSs = data_all.split("/");
                if (data_bookSs.length == 0) {
                    return;
                }
                showBody = MessageBody.replace("[" + data_all + "]", "");
                // Entries without exactly four comma-separated fields are skipped. A non-numeric
                // id throws, the catch below ends the loop, and books already added remain.
                for (String data_book : data_bookSs) {
                    final String[] data_atrs = data_book.split(",");
                    if (data_atrs.length == 4) {
                        Book book = new Book();
                        book.mBookId = Long.parseLong(data_atrs[0]);
                        book.mName = data_atrs[1];
                        book.mAuthor = data_atrs[2];
                        book.mIntroduction = data_atrs[3];
                        bookList.add(book);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Marks the message global whatever FormatType it had before; with no Extra, the three global
     * fields stay null.
     */
    private void processGlobal() {
        try {
            FormatType = FORMATTYPE_GLOBAL;
            if (Extra != null) {
                globalBookImag = Extra.optString("BookImage");
                globalUserImg = Extra.optString("UserImage");
                globalMessageType = Extra.optString("MessageType");
            }
            showBody = MessageBody;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the text inside the first [...] of the line, without the brackets. With no match it
     * returns an empty string, which processBook treats as no books.
     */
    private String getData_all(String line) {
        Pattern pattern = Pattern.compile("\\s*\\[([^\\]]+)\\]");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The whole URL is lowercased before parsing, so the query key matches bookid in any letter
     * case. Returns -1 for an empty URL, a missing parameter, or a value that does not parse as a
     * long.
     */
    private long getQDBookId(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return -1;
        }
        long qdbookid = -1;
        Uri uri = Uri.parse(strUrl.toLowerCase());
        try {
            String bookID = uri.getQueryParameter("bookid");
            if (bookID != null) {
                qdbookid = Long.parseLong(bookID);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return qdbookid;
    }

    /**
     * Null strings are stored as empty strings for PushImage, the Ref fields, PloyMericIds and the
     * AD text fields. A null Extra is stored as an empty string, which the Cursor constructor
     * reads back as no Extra. Id is not written here.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MsgId", MessageId);
        contentValues.put("Time", Time);
        contentValues.put("SenderID", FromUserId);
        contentValues.put("FromUserId", FromUserId);
        contentValues.put("ToUserId", ToUserId);
        contentValues.put("SenderFrom", SenderFrom);
        contentValues.put("Userid", Userid);
        contentValues.put("MsgBody", MessageBody);
        contentValues.put("ActionUrl", ActionUrl);
        contentValues.put("State", State);
        contentValues.put("Title", MessageTitle);
        contentValues.put("ActionTitle", ActionText);
        contentValues.put("PushImage", TextUtils.isEmpty(MessageImage) ? "" : MessageImage);
        contentValues.put("RefText", RefText != null ? RefText : "");
        contentValues.put("RefUrl", RefUrl != null ? RefUrl : "");
        contentValues.put("RefId", RefId != null ? RefId : "");
        contentValues.put("MessageType", MessageType);
        contentValues.put("FormatType", FormatType);
        contentValues.put("PloyMericIds", PloyMericIds != null ? PloyMericIds : "");
        contentValues.put("TypeId", TypeId);
        contentValues.put("Report", Report);
        contentValues.put("Position", Position);
        contentValues.put("RichContent", RichContent);
        contentValues.put("ExpireTime", ExpireTime);
        contentValues.put("Extra", Extra == null ? "" : Extra.toString());

        contentValues.put("ADId", ADId);
        contentValues.put("ADName", ADName != null ? ADName : "");
        contentValues.put("ADText", ADText != null ? ADText : "");
        contentValues.put("ADUrl", ADUrl != null ? ADUrl : "");
        contentValues.put("ADBeginTime", ADBeginTime);
        contentValues.put("ADEndTime", ADEndTime);
        contentValues.put("isNeedReceipt", isNeedReceipt);
        return contentValues;
    }

    /**
     * True only for STATE_NOT_READ. STATE_READ_ASYNC messages, such as ones the account sent
     * itself, do not count as new.
     */
    public boolean isNewMsg() {
        return State == STATE_NOT_READ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Message(Parcel) must read back in exactly this order and with the same types, so a new field
     * must go at the same spot in both methods. Fields not written here (PloyMericIds, the AD
     * fields, globalMessageType, bookList and ReferSenders) come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(MessageId);
        parcel.writeLong(TypeId);
        parcel.writeLong(FromUserId);
        parcel.writeInt(Report);
        parcel.writeInt(Position);
        parcel.writeInt(MessageType);
        parcel.writeInt(FormatType);
        // Extra travels as its JSON text, or an empty string when null, and is reparsed on read.
        parcel.writeString(Extra == null ? "" : Extra.toString());
        parcel.writeString(MessageTitle);
        parcel.writeString(MessageBody);
        parcel.writeString(MessageImage);
        parcel.writeString(ActionText);
        parcel.writeString(ActionUrl);
        parcel.writeString(RichContent);

        parcel.writeString(RefId);
        parcel.writeString(RefText);
        parcel.writeString(RefUrl);
        parcel.writeLong(ExpireTime);
        parcel.writeLong(Time);

        parcel.writeLong(Id);
        parcel.writeInt(State);
        parcel.writeInt(SenderFrom);
        parcel.writeLong(ToUserId);
        parcel.writeLong(Userid);
        parcel.writeParcelable(mMessDiscuss, i);
        parcel.writeByte((byte) (showingProgressbar ? 1 : 0));
        parcel.writeInt(mShowNoticeType);
        parcel.writeParcelable(mBookItem, i);
        parcel.writeString(showBody);
        parcel.writeString(bodyImg);

        parcel.writeString(globalUserImg);
        parcel.writeString(globalBookImag);

        parcel.writeInt(isNeedReceipt);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            return new Message(parcel);
        }

        @Override
        public Message[] newArray(int i) {
            return new Message[i];
        }
    };

    /**
     * Mirrors writeToParcel step by step. Unlike the other constructors it runs no processing, so
     * derived fields such as showBody and FormatType come straight from the parcel.
     */
    protected Message(Parcel parcel) {
        MessageId = parcel.readLong();
        TypeId = parcel.readLong();
        FromUserId = parcel.readLong();
        Report = parcel.readInt();
        Position = parcel.readInt();
        MessageType = parcel.readInt();
        FormatType = parcel.readInt();

        // A JSON error is logged and leaves Extra null. The string has already been consumed, so
        // the reads that follow stay aligned.
        try {
            String strExtra = parcel.readString();
            if (strExtra != null && !TextUtils.isEmpty(strExtra)) {
                Extra = new JSONObject(strExtra);
            }
        } catch (JSONException e) {
            Logger.exception(e);
        }
        MessageTitle = parcel.readString();
        MessageBody = parcel.readString();
        MessageImage = parcel.readString();
        ActionText = parcel.readString();
        ActionUrl = parcel.readString();
        RichContent = parcel.readString();
        RefId = parcel.readString();
        RefText = parcel.readString();
        RefUrl = parcel.readString();
        ExpireTime = parcel.readLong();
        Time = parcel.readLong();
        Id = parcel.readLong();
        State = parcel.readInt();
        SenderFrom = parcel.readInt();
        ToUserId = parcel.readLong();
        Userid = parcel.readLong();
        mMessDiscuss = parcel.readParcelable(MessageDiscuss.class.getClassLoader());
        showingProgressbar = (parcel.readByte() != 0);
        mShowNoticeType = parcel.readInt();
        mBookItem = parcel.readParcelable(BookItem.class.getClassLoader());
        showBody = parcel.readString();
        bodyImg = parcel.readString();
        globalUserImg = parcel.readString();
        globalBookImag = parcel.readString();
        isNeedReceipt = parcel.readInt();
    }

    /**
     * One book parsed from a FORMATTYPE_BOOK body by processBook. As a non-static inner class,
     * each instance keeps a reference to its Message.
     */
    public class Book {
        public String mName;
        public long mBookId;
        public String mAuthor;
        public String mIntroduction;
    }

    /**
     * Database row id, read from the Id column and carried through the Parcel. It is separate from
     * MessageId, which is what equals compares.
     */
    public long Id;

    /**
     * Two messages are equal when their MessageId values match, whatever their content; null or a
     * non-Message object is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Message)) {
            return false;
        }
        Message m = (Message) o;
        return MessageId == m.MessageId;
    }
}
