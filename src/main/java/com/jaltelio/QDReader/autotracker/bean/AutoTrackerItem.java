/*
 * Holds one tracking event as a bean: the device and session fields come from BaseTrackItem, and
 * the string fields declared here describe the page and element involved. toPostString turns the
 * event into one '&'-joined key=value record ending in a newline, while toString gives a shorter
 * ';'-joined form. Callers fill the fields through the setters first, and neither string method
 * changes any state.
 */
package com.jaltelio.QDReader.autotracker.bean;

import android.text.TextUtils;

public class AutoTrackerItem extends BaseTrackItem {

    private String pn;
    private String pdt;
    private String pdid;
    private String col;
    private String pos;
    private String button;
    private String spdt;
    private String spdid;
    private String did;
    private String dt;
    private String chapid;
    private String algid;
    private String keyword;
    private String ex1;
    private String ex2;
    private String f_one;
    private String f_two;
    /**
     * eventType is kept only through its getter and setter; neither toPostString nor toString
     * writes it.
     */
    private int eventType;

    /**
     * Builds the record in two parts: a fixed head in which every inherited key is always present,
     * then optional keys that appear only when their value is non-empty. The same field values
     * always give the same string, and the code, not the field declaration order, fixes the key
     * order.
     */
    public String toPostString() {
        StringBuilder postString = new StringBuilder();
        // Head keys are written even when their value is null, because StringBuilder.append turns
        // a null String into the text null; only guid is guarded, so a null or empty guid becomes
        // NULL.
        postString.append("logtime=")
                .append(logTime)
                .append("&qimei=")
                .append(qimei)
                .append("&imei=")
                .append(imei)
                .append("&brand=")
                .append(brand)
                .append("&model=")
                .append(model)
                .append("&osVersion=")
                .append(osVersion)
                .append("&androidId=")
                .append(androidId)
                .append("&googleAdId=")
                .append(googleAdId)
                .append("&isMiuiPreinstallApp=")
                .append(isMiuiPreinstallApp)
                .append("&preinstallPhoneBrand=")
                .append(preinstallPhoneBrand)
                .append("&networkType=")
                .append(networkType)
                .append("&clientIp=")
                .append(clientIp)
                .append("&guid=")
                .append(TextUtils.isEmpty(guid) ? "NULL" : guid)
                .append("&userId=")
                .append(userId)
                .append("&platform=")
                .append(platform)
                .append("&version=")
                .append(version)
                .append("&loadSource=")
                .append(loadSource)
                .append("&updateSource=")
                .append(updateSource)
                .append("&pre=")
                .append(pre)
                .append("&event=")
                .append(event);

        // Each optional key is skipped when its value is null or empty, since TextUtils.isEmpty
        // covers both. For example, with pn set to p1 and every other field here null, the tail is
        // just &pn=p1 followed by the newline.
        if (!TextUtils.isEmpty(pn)) {
            postString.append("&pn=").append(pn);
        }
        if (!TextUtils.isEmpty(pdt)) {
            postString.append("&pdt=").append(pdt);
        }

        if (!TextUtils.isEmpty(pdid)) {
            postString.append("&pdid=").append(pdid);
        }
        if (!TextUtils.isEmpty(col)) {
            postString.append("&col=").append(col);
        }
        // Here dt comes before did, and chapid follows button, so the tail order is not the field
        // declaration order.
        if (!TextUtils.isEmpty(dt)) {
            postString.append("&dt=").append(dt);
        }
        if (!TextUtils.isEmpty(did)) {
            postString.append("&did=").append(did);
        }
        if (!TextUtils.isEmpty(pos)) {
            postString.append("&pos=").append(pos);
        }
        if (!TextUtils.isEmpty(button)) {
            postString.append("&button=").append(button);
        }

        if (!TextUtils.isEmpty(chapid)) {
            postString.append("&chapid=").append(chapid);
        }

        if (!TextUtils.isEmpty(spdt)) {
            postString.append("&spdt=").append(spdt);
        }

        if (!TextUtils.isEmpty(spdid)) {
            postString.append("&spdid=").append(spdid);
        }

        if (!TextUtils.isEmpty(algid)) {
            postString.append("&algid=").append(algid);
        }

        if (!TextUtils.isEmpty(ex1)) {
            postString.append("&ex1=").append(ex1);
        }

        if (!TextUtils.isEmpty(ex2)) {
            postString.append("&ex2=").append(ex2);
        }

        if (!TextUtils.isEmpty(keyword)) {
            postString.append("&keyword=").append(keyword);
        }

        // f_one and f_two are the last optional keys, so when present they end the record just
        // before the newline.
        if (!TextUtils.isEmpty(f_one)) {
            postString.append("&f_one=").append(f_one);
        }

        if (!TextUtils.isEmpty(f_two)) {
            postString.append("&f_two=").append(f_two);
        }
        // The trailing newline closes the record, so records joined one after another stay one per
        // line.
        postString.append("\n");
        return postString.toString();
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getPdt() {
        return pdt;
    }

    public void setPdt(String pdt) {
        this.pdt = pdt;
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getChapid() {
        return chapid;
    }

    public void setChapid(String chapid) {
        this.chapid = chapid;
    }

    public String getSpdt() {
        return spdt;
    }

    public void setSpdt(String spdt) {
        this.spdt = spdt;
    }

    public String getSpdid() {
        return spdid;
    }

    public void setSpdid(String spdid) {
        this.spdid = spdid;
    }

    public String getAlgid() {
        return algid;
    }

    public void setAlgid(String algid) {
        this.algid = algid;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getF_one() {
        return f_one;
    }

    public void setF_one(String f_one) {
        this.f_one = f_one;
    }

    public String getF_two() {
        return f_two;
    }

    public void setF_two(String f_two) {
        this.f_two = f_two;
    }

    public String getEx1() {
        return ex1;
    }

    public void setEx1(String ex1) {
        this.ex1 = ex1;
    }

    public String getEx2() {
        return ex2;
    }

    public void setEx2(String ex2) {
        this.ex2 = ex2;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Gives a compact form for reading: every key is written, nulls show as null, fields are
     * joined with ';', button appears under the key btn, and chapid, ex1, ex2 and eventType are
     * left out. No trailing newline is added, so this cannot stand in for toPostString.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("pn=").append(pn);
        stringBuilder.append(";pdid=").append(pdid);
        stringBuilder.append(";pdt=").append(pdt);
        stringBuilder.append(";btn=").append(button);
        stringBuilder.append(";col=").append(col);
        stringBuilder.append(";did=").append(did);
        stringBuilder.append(";dt=").append(dt);
        stringBuilder.append(";spdid=").append(spdid);
        stringBuilder.append(";spdt=").append(spdt);
        stringBuilder.append(";pos=").append(pos);
        stringBuilder.append(";algid=").append(algid);
        stringBuilder.append(";keyword=").append(keyword);
        stringBuilder.append(";f_one=").append(f_one);
        stringBuilder.append(";f_two=").append(f_two);
        return stringBuilder.toString();
    }
}
