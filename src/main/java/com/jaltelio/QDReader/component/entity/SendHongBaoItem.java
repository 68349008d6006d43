/*
 * Holds the result of sending a red packet. The constructor reads six keys from the JSON response;
 * TargetType and AddHongBaoHelpActionUrl stay 0 and null unless set later.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class SendHongBaoItem {

    private String Title;
    private String GiftMsg;
    private String BtnText;
    private String ActionUrl;
    private int TargetType;
    private String AddHongBaoHelpActionUrl;
    private int Result;
    private String Message;

    /**
     * The argument must be non-null. A missing string key becomes "" through optString, and a
     * missing Result becomes 0.
     */
    public SendHongBaoItem(JSONObject json) {
        setTitle(json.optString("Title"));
        setMessage(json.optString("Message"));
        setBtnText(json.optString("BtnText"));
        setActionUrl(json.optString("ActionUrl"));
        setGiftMsg(json.optString("GiftMsg"));
        setResult(json.optInt("Result"));
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setGiftMsg(String GiftMsg) {
        this.GiftMsg = GiftMsg;
    }

    public void setBtnText(String BtnText) {
        this.BtnText = BtnText;
    }

    public void setActionUrl(String ActionUrl) {
        this.ActionUrl = ActionUrl;
    }

    /**
     * No JSON key is read for this value; only this setter assigns it, as with the help URL setter
     * below.
     */
    public void setTargetType(int TargetType) {
        this.TargetType = TargetType;
    }

    public void setAddHongBaoHelpActionUrl(String AddHongBaoHelpActionUrl) {
        this.AddHongBaoHelpActionUrl = AddHongBaoHelpActionUrl;
    }

    public void setResult(int result) {
        this.Result = result;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public String getTitle() {
        return Title;
    }

    public String getGiftMsg() {
        return GiftMsg;
    }

    public String getBtnText() {
        return BtnText;
    }

    public String getActionUrl() {
        return ActionUrl;
    }

    public int getTargetType() {
        return TargetType;
    }

    public String getAddHongBaoHelpActionUrl() {
        return AddHongBaoHelpActionUrl;
    }

    /**
     * The Result code is returned as parsed; this class does not interpret it.
     */
    public int getResult() {
        return Result;
    }

    public String getMessage() {
        return Message;
    }
}
