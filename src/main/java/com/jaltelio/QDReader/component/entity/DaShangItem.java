/*
 * Parses a donation screen response into flat fields and three lists: donate options, donate
 * messages and price gears. The constructor creates all three lists before parsing, so they are
 * non-null even when an array is missing. Missing scalar keys take the optJSON defaults of 0 or
 * "". resolveThanks fills the Thanks fields from a nested object. dsDefaultSelected records which
 * gear, if any, starts out selected.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaShangItem {
    public String bookAuthor;
    public String bookName;
    public int countNum;
    public String fansLevel;
    public int giveMonthTicket;
    public String msg;
    public String time;
    public ArrayList<VoteLogItem> donateInfoMsgList;
    public ArrayList<DaShangItem.DSOption> options;
    public int isGetDashangOptions;
    public String UserName;
    public int userType;
    public int DQBalance;
    public int balance;
    public ArrayList<DSGradeItem> gearList;
    public int Enable;
    public String EnableMsg;
    public int weekCount;
    public int todayCount;
    public String voteLogFansLevel;
    public long ThanksAuthorId;
    public String ThanksAuthorName;
    public String ThanksAuthorImg;
    public String ThanksTips;
    public String helpUrl;
    /**
     * -1 means no gear was flagged as selected; any other value is an index into gearList.
     */
    public int dsDefaultSelected = -1;

    public DaShangItem(JSONObject object) {
        // The lists are created before any parsing, so a response without the arrays still gives
        // empty lists rather than null.
        options = new ArrayList<>();
        donateInfoMsgList = new ArrayList<>();
        gearList = new ArrayList<>();
        Enable = object.optInt("Enable");
        EnableMsg = object.optString("EnableMsg");
        balance = object.optInt("Balance");
        DQBalance = object.optInt("DQBalance");
        weekCount = object.optInt("WeekCount");
        todayCount = object.optInt("TodayCount");
        voteLogFansLevel = object.optString("VoteLogFansLevel");
        msg = object.optString("Msg");
        countNum = object.optInt("CountNum");
        bookName = object.optString("BookName");
        bookAuthor = object.optString("Author");
        time = object.optString("Time");
        userType = object.optInt("UserType");
        UserName = object.optString("UserName");
        isGetDashangOptions = object.optInt("IsGetDonateOptions");
        JSONArray array = object.optJSONArray("GetDonateOptionsObj");
        int i;
        DaShangItem.DSOption option;
        if (array != null && array.length() > 0) {
            for (i = 0; i < array.length(); ++i) {
                // Each option keeps its position in GetDonateOptionsObj as its index.
                option = new DaShangItem.DSOption(i, array.optJSONObject(i));
                options.add(option);
            }
        }

        giveMonthTicket = object.optInt("GiveMonthTicket");
        array = object.optJSONArray("DonateInfoMsg");
        if (array != null && array.length() > 0) {
            for (i = 0; i < array.length(); ++i) {
                VoteLogItem item = new VoteLogItem();
                // Only the DonateMsg string of each entry is kept, stored as the Msg of a new
                // VoteLogItem.
                item.Msg = array.optJSONObject(i).optString("DonateMsg");
                donateInfoMsgList.add(item);
            }
        }

        // The local text is reused further down to hold each gear's Selected string.
        String text = "HelpUrl";
        helpUrl = object.optString(text);
        // Without a Thanks object the Thanks fields stay null or 0.
        resolveThanks(object);
        JSONArray gearArray = object.optJSONArray("GearList");
        if (gearArray != null && gearArray.length() > 0) {
            for (int index = 0; index < gearArray.length(); ++index) {
                DSGradeItem gradeItem = new DSGradeItem();
                gradeItem.gradePrice = gearArray.optJSONObject(index).optInt("Price");
                gradeItem.gradeUnit = gearArray.optJSONObject(index).optString("Unit");
                gradeItem.gradeText = gearArray.optJSONObject(index).optString("Text");
                gradeItem.toastText = gearArray.optJSONObject(index).optString("Toast");
                // only the first gear flagged as selected becomes the default
                if (dsDefaultSelected == -1) {
                    text = gearArray.optJSONObject(index).optString("Selected");
                    // Selected must parse as the integer 1. For example, gears with Selected "0",
                    // "1", "1" give dsDefaultSelected = 1, and only the second gear is flagged,
                    // because the check at the top stops looking once an index is set.
                    if (text != null && !"".equals(text) && Integer.parseInt(text) == 1) {
                        dsDefaultSelected = index;
                        gradeItem.isDefaultSelect = true;
                    }
                }

                gearList.add(gradeItem);
            }
        }

    }

    /**
     * Returns without changes when the object is null or has no Thanks object.
     */
    private void resolveThanks(JSONObject object) {
        if (object != null) {
            JSONObject thanks = object.optJSONObject("Thanks");
            if (thanks != null) {
                ThanksTips = thanks.optString("Tips");
                ThanksAuthorId = thanks.optLong("AuthorId");
                ThanksAuthorName = thanks.optString("AuthorName");
                ThanksAuthorImg = thanks.optString("AuthorImg");
            }

        }
    }

    /**
     * As a non-static inner class, each option holds a reference to the DaShangItem that created
     * it.
     */
    public class DSOption {
        public String description;
        public long endDate;
        public int id;
        public String imageUrl;
        public int index;
        public String name;
        public int price;
        public long startDate;

        public DSOption(int index, JSONObject object) {
            this.index = index;
            id = object.optInt("Id");
            name = object.optString("Name");
            price = object.optInt("Price");
            description = object.optString("Description");
            startDate = object.optLong("StartDate");
            endDate = object.optLong("EndDate");
            imageUrl = object.optString("ImgUrl");
        }
    }
}
