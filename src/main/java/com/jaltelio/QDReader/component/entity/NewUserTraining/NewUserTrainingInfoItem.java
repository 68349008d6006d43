/*
 * Holds process-wide summary state for new-user training: a limited-free end time, a slogan, and
 * status flags for the gift, the freshman task and the daily task. The single instance comes from
 * getInstance. The setters store raw codes, and each isXxxAvailable check treats 0 as available.
 * clear() puts every field back to its starting value.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;

public class NewUserTrainingInfoItem {

    public static final int RESULTCODE_MISMATCH = 20000009;

    /**
     * The status fields start at 0, so all three checks report available until a setter stores
     * another code.
     */
    private long limitedFreeEndTime;
    private int giftStatus;
    private int freshmanTaskStatus;
    private int dailyTaskStatus;
    private String slogan = AppContext.getInstance().getString(ResourceIds.StringIds.xinren_zhuanxiang_fuli);

    /**
     * The nested holder class is initialized on the first getInstance call, and JVM class
     * initialization creates the instance exactly once across threads.
     */
    private static class NewUserTrainingInfoItemHolder {

        private static final NewUserTrainingInfoItem sInstance = new NewUserTrainingInfoItem();
    }

    private NewUserTrainingInfoItem() {
    }

    public static NewUserTrainingInfoItem getInstance() {
        return NewUserTrainingInfoItemHolder.sInstance;
    }

    public long getLimitedFreeEndTime() {
        return limitedFreeEndTime;
    }

    public void setLimitedFreeEndTime(long limitedFreeEndTime) {
        this.limitedFreeEndTime = limitedFreeEndTime;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    /**
     * Only the exact code 0 counts as available, so every other value, including negative ones,
     * reads as unavailable.
     */
    public boolean isFreshmanTaskAvailable() {
        return freshmanTaskStatus == 0;
    }

    public void setFreshmanTaskStatus(int freshmanTaskStatus) {
        this.freshmanTaskStatus = freshmanTaskStatus;
    }

    public boolean isDailyTaskAvailable() {
        return dailyTaskStatus == 0;
    }

    public void setDailyTaskStatus(int dailyTaskStatus) {
        this.dailyTaskStatus = dailyTaskStatus;
    }

    public boolean isGiftAvailable() {
        return giftStatus == 0;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    /**
     * The slogan is looked up again from resources here rather than cleared, so getSlogan never
     * returns null after a reset.
     */
    public void clear() {
        limitedFreeEndTime = 0;
        giftStatus = 0;
        freshmanTaskStatus = 0;
        dailyTaskStatus = 0;
        slogan = AppContext.getInstance().getString(ResourceIds.StringIds.xinren_zhuanxiang_fuli);
    }

}
