/*
 * Per-comic cache of the user's auto-pay setting and the section ids already bought.
 * mergeComicAutoPayInfo folds newer data from another instance into this one. getVipComicBuyInfo
 * answers a DalsaTorBuyReqInfo from the cache, building a DalsaTorBuyInfo only when the cached
 * data fully covers the request.
 */
package com.jaltelio.QDReader.comic.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class UserBuyAndAutoPayInfo {

    public static final int AUTO_PAY_ON = 1;
    public static final int AUTO_PAY_OFF = 2;
    /**
     * The default equals AUTO_PAY_OFF.
     */
    public static final int AUTO_PAY_DEFAULT_STATUS = 2;

    public int autoPayStatus;
    public String comicId;
    public boolean buyAllBook;
    /**
     * May be null; every reader checks for null before use.
     */
    public HashSet<String> alreadyBuySectionIdSet;

    public UserBuyAndAutoPayInfo() {

    }

    public UserBuyAndAutoPayInfo(String comicId, int autoPayStatus) {
        this.comicId = comicId;
        this.autoPayStatus = autoPayStatus;
    }

    public UserBuyAndAutoPayInfo(String comicId, int autoPayStatus, HashSet<String> alreadyBuySectionIdSet){
        this.comicId = comicId;
        this.autoPayStatus = autoPayStatus;
        this.alreadyBuySectionIdSet = alreadyBuySectionIdSet;
    }

    public boolean isAutoPayOn() {
        return autoPayStatus == AUTO_PAY_ON;
    }

    public void mergeComicAutoPayInfo(UserBuyAndAutoPayInfo autoPayInfo) {
        if (autoPayInfo != null) {

            // comicId is always taken from the other instance, even when that value is null.
            this.comicId = autoPayInfo.comicId;
            // Only 1 or 2 overwrite the current status; any other value, such as 0, keeps the
            // existing one.
            if (autoPayInfo.autoPayStatus == AUTO_PAY_ON || autoPayInfo.autoPayStatus == AUTO_PAY_OFF){
                this.autoPayStatus = autoPayInfo.autoPayStatus;
            }
            if (this.alreadyBuySectionIdSet == null) {
                // Takes the other instance's set by reference, so a later addAll on this object
                // also changes that set.
                this.alreadyBuySectionIdSet = autoPayInfo.alreadyBuySectionIdSet;

            }else if (autoPayInfo.alreadyBuySectionIdSet != null) {

                this.alreadyBuySectionIdSet.addAll(autoPayInfo.alreadyBuySectionIdSet);
            }
        }
    }

    public DalsaTorBuyInfo getVipComicBuyInfo(DalsaTorBuyReqInfo reqInfo, boolean isReturnWhenFullPurchase){

        // TextUtils.equals treats two null ids as equal, so a request with a null id matches a
        // cache with a null id.
        if (reqInfo == null || !TextUtils.equals(reqInfo.comicId, this.comicId)){
            return null;
        }

        DalsaTorBuyInfo buyInfo = new DalsaTorBuyInfo();
        buyInfo.comicId = comicId;
        buyInfo.isAutoBuy = autoPayStatus;
        buyInfo.sectionBuyStatusList = new ArrayList<>();

        if (reqInfo.sectionIdList != null && reqInfo.sectionIdList.size() != 0){

            // Stops at the first section not bought. For a request of a, b, c with a cached set of
            // a and c, the list holds only a, its size 1 differs from 3, and the result is null.
            for (String sectionId : reqInfo.sectionIdList) {

                if (alreadyBuySectionIdSet != null && alreadyBuySectionIdSet.contains(sectionId)){

                    buyInfo.sectionBuyStatusList.add(new QDSectionBuyStatus(sectionId, QDSectionBuyStatus.ALREADY_BUY));
                }else {
                    break;
                }
            }

            return buyInfo.sectionBuyStatusList.size() == reqInfo.sectionIdList.size() ? buyInfo : null;
        }

        // With no section list, the full bought set is returned only when the flag asks for it.
        // The list is empty when the set is null, and its order follows HashSet iteration.
        if (isReturnWhenFullPurchase){
            if (alreadyBuySectionIdSet != null){

                for (String sectionId : alreadyBuySectionIdSet) {
                    buyInfo.sectionBuyStatusList.add(new QDSectionBuyStatus(sectionId, QDSectionBuyStatus.ALREADY_BUY));
                }
            }

            return buyInfo;
        }

        return null;
    }

}
