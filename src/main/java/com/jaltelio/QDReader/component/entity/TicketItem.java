/*
 * Parses a vote-ticket response for a book into one object, choosing a key set by the type string.
 * "0" sets TICKET_ITEM_TYPE_TJP and reads the Commend-, Week- and Day-keyed fields, while "1" sets
 * TICKET_TTEM_TYPE_YP and reads the month-vote fields; both read the vote log list. After either
 * branch, the help and action texts are read, resolveString turns JSON nulls into empty strings,
 * and resolveThanks reads the optional Thanks block. Every step sits inside one try, so a failure
 * is logged and leaves the object partly filled instead of throwing.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketItem {
    public int ticketType;
    public int enable;
    public int commendedCount;
    /**
     * Filled from the ticketAvailable key, and only in the type "0" branch.
     */
    public int allTickethas;
    public int ticketAvailableMain;
    public int ticketAvallableWX;
    public int ticketAvallableMM;
    public int voteAll;
    public int toadayVote;
    public String mActionUrl; // 领取月票地址
    public String mActionText; // 领取月票文本
    public String mToastText24h; //用户24小时月票上限Toast提示
    public String mToastText1m; //用户本月月票上限Toast提示
    public int mSameDayMaxMonthVoteNum; //用户24小時月票投票上限
    public int mSameMonthMaxMonthVoteMum; //用户1月月票投票上限

    public int userMonthCount;
    public String userMonthDes = "";
    public long ThanksAuthorId;
    public String ThanksAuthorName;
    public String ThanksAuthorImg;
    public String ThanksTips;


    public int topNum;
    /**
     * These strings start out empty so that resolveString can call equals on them even when the
     * branch taken never assigns them.
     */
    public String time = "";
    public String msg = "";
    public String topName = "";
    public String topDes = "";
    /**
     * The constructor sets this to -1, and only a type "0" response that has BookType replaces it.
     */
    public int fromType;
    public String voteLogFansLevel = "";

    public String msgTicketUtype = "";
    public String msgTicketDes = "";
    public String msgTicketTime = "";

    public String comment = "";

    public String bookName = "";
    public String bookAuthor = "";
    public String coverUrl = "";

    public int authorId;
    /**
     * The per-vote cap, its type and its message; each branch reads them from its own keys,
     * MaxVoteCommend for "0" and MaxVoteMonth for "1".
     */
    public int mMaxVoteNum;
    public int mMaxVoteNumType;
    public String mMaxVoteNumMsg;

    public String helpUrl;

    public static final int TICKET_ITEM_TYPE_TJP = 0;
    public static final int TICKET_TTEM_TYPE_YP = 1;
    /**
     * Stays 0, which equals TICKET_ITEM_TYPE_TJP, when the type string is neither "0" nor "1".
     */
    public int ticketItemType;
    /**
     * Created eagerly so it is never null; entries are appended only when VoteLogList is a
     * non-empty array.
     */
    public ArrayList<VoteLogItem> voteLogs = new ArrayList<>();

    /**
     * type is compared with equals, so a null type throws at once. The exception is caught below,
     * and only fromType has been set by then.
     */
    public TicketItem(JSONObject json, String type) {
        try {
            fromType = -1;
            if (type.equals("0")) {
                ticketItemType = TICKET_ITEM_TYPE_TJP;
                enable = json.optInt("Enable");
                commendedCount = json.optInt("CommendedCount");
                allTickethas = json.optInt("ticketAvailable");
                ticketAvailableMain = json.optInt("ticketAvailableMain");
                ticketAvallableWX = json.optInt("ticketAvallableWX");
                ticketAvallableMM =  json.optInt("ticketAvallableMM");
                voteAll = json.optInt("VoteWeek");
                toadayVote = json.optInt("VoteDay");
                bookName = json.optString("BookName");
                authorId = json.optInt("AuthorId");
                bookAuthor = json.optString("Author");
                coverUrl = json.optString("ImgUrl");
                // The has check keeps -1 for a missing key; optInt alone would give 0.
                if(json.has("BookType")) {
                    fromType = json.optInt("BookType");
                }

                topNum = json.optInt("Rank");
                voteLogFansLevel = json.optString("VoteLogFansLevel");
                time = json.optString("Time");
                msg = json.optString("Msg");
                topDes = json.optString("Differ");
                // Each element becomes a VoteLogItem in array order; an absent or empty list
                // leaves voteLogs empty.
                JSONArray jsonArray = json.optJSONArray("VoteLogList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VoteLogItem markItem = new VoteLogItem(jsonArray.optJSONObject(i));
                        voteLogs.add(markItem);
                    }
                }
                mMaxVoteNum = json.optInt("MaxVoteCommendNum");
                mMaxVoteNumMsg= json.optString("MaxVoteCommendNumMsg");
                mMaxVoteNumType = json.optInt("MaxVoteCommendNumType");
                Logger.d("TicketItem  mMaxVoteNum :" + mMaxVoteNum);
                Logger.d("TicketItem  mMaxVoteNumType :" + mMaxVoteNumType);
                Logger.d("TicketItem  ticket type :" + ticketItemType);
            } else if (type.equals("1")) {
                ticketItemType = TICKET_TTEM_TYPE_YP;
                bookName = json.optString("BookName");
                coverUrl = json.optString("BookImageUrl");
                authorId = json.optInt("AuthorId");
                bookAuthor = json.optString("Author");
                enable = json.optInt("Enable");
                // In this branch the rank comes from TopNum and the total from TicketCount, where
                // type "0" uses Rank and VoteWeek.
                topNum = json.optInt("TopNum");
                voteAll = json.optInt("TicketCount");

                topName = json.optString("TopName");
                topDes = json.optString("TopDes");

                msgTicketUtype = json.optString("MsgTicketUtype");
                msgTicketDes = json.optString("MsgTicketDes");

                msgTicketTime = json.optString("MsgTicketTime");
                ticketType = json.optInt("TicketType");
                userMonthCount = json.optInt("UserMonthCount");
                userMonthDes = json.optString("UserMonthDes");
                comment = json.optString("Comment");
                JSONArray jsonArray = json.optJSONArray("VoteLogList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VoteLogItem markItem = new VoteLogItem(jsonArray.optJSONObject(i));
                        voteLogs.add(markItem);
                    }
                }

                mMaxVoteNum = json.optInt("MaxVoteMonthNum");
                mMaxVoteNumMsg = json.optString("MaxVoteMonthNumMsg");
                mMaxVoteNumType = json.optInt("MaxVoteMonthNumType");
                // Only type 2 carries separate 24-hour and monthly caps with their toast texts.
                // For any other type those caps stay 0, and the toast fields stay null until
                // resolveString sets them to empty strings.
                if(mMaxVoteNumType == 2){
                    mSameDayMaxMonthVoteNum = json.optInt("SameDayMaxVoteMonthNum");
                    mSameMonthMaxMonthVoteMum = json.optInt("SameMonthMaxVoteMonthNum");
                    mToastText24h = json.optString("ToastText24h");
                    mToastText1m = json.optString("ToastText1m");
                    Logger.d("TicketItem  mSameDayMaxMonthVoteNum :" + mSameDayMaxMonthVoteNum);
                    Logger.d("TicketItem  mSameMonthMaxMonthVoteMum :" + mSameMonthMaxMonthVoteMum);
                }
                Logger.d("TicketItem  mMaxVoteNumType :" + mMaxVoteNumType);
                Logger.d("TicketItem  ticket type :" + ticketItemType);
            }
            // Read for every type string, after the branch.
            helpUrl = json.optString("HelpUrl");
            mActionUrl = json.optString("ActionUrl");
            mActionText = json.optString("ActionText");

            // This must run after all the optString calls. Android's JSONObject.optString returns
            // the text "null" for a JSON null value, and this step replaces that text, so calling
            // it earlier would let "null" stay in fields set later.
            resolveString();
            resolveThanks(json);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * The Thanks block is optional; without it the four Thanks fields keep null or 0.
     */
    private void resolveThanks(JSONObject json) {
        if (json != null) {
            JSONObject object = json.optJSONObject("Thanks");
            if (object != null) {
                ThanksTips = object.optString("Tips");
                ThanksAuthorId = object.optLong("AuthorId");
                ThanksAuthorName = object.optString("AuthorName");
                ThanksAuthorImg = object.optString("AuthorImg");
            }
        }
    }

    /**
     * Replaces the literal text "null" with an empty string in each listed field. Only the two
     * toast texts get a null check, because they are assigned only when mMaxVoteNumType is 2.
     */
    private void resolveString() {
        if (voteLogFansLevel.equals("null")) {
            voteLogFansLevel = "";
        }

        if (time.equals("null")) {
            time = "";
        }

        if (msg.equals("null")) {
            msg = "";
        }

        if (topName.equals("null")) {
            topName = "";
        }

        if (msgTicketUtype.equals("null")) {
            msgTicketUtype = "";
        }

        if (msgTicketDes.equals("null")) {
            msgTicketDes = "";
        }

        if (userMonthDes.equals("null")) {
            userMonthDes = "";
        }

        if (comment.equals("null")) {
            comment = "";
        }

        if (topDes.equals("null")) {
            topDes = "";
        }

        if (msgTicketTime.equals("null")) {
            msgTicketTime = "";
        }

        if (bookName.equals("null")) {
            bookName = "";
        }

        if (bookAuthor.equals("null")) {
            bookAuthor = "";
        }

        if (coverUrl.equals("null")) {
            coverUrl = "";
        }

        if (helpUrl.equals("null")) {
            helpUrl = "";
        }

        if (mActionUrl.equals("null")) {
            mActionUrl = "";
        }

        if (mMaxVoteNumMsg.equals("null")) {
            mMaxVoteNumMsg = "";
        }

        if (mActionText.equals("null")) {
            mActionText = "";
        }

        if (mToastText24h == null || mToastText24h.equals("null")) {
            mToastText24h = "";
        }

        if (mToastText1m == null || mToastText1m.equals("null")) {
            mToastText1m = "";
        }
    }


}
