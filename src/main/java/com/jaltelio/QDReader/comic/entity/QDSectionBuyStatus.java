/*
 * Holds one comic section's purchase state, filled from JSON through the Gson field names or built
 * directly in code. A status of 1 means bought and 2 means not bought.
 */
package com.jaltelio.QDReader.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class QDSectionBuyStatus {

    public static final int ALREADY_BUY = 1;
    public static final int NOT_BUY = 2;

    /**
     * sectionId
     */
    @SerializedName("SectionId")
    public String sectionId;

    /**
     * 1已购买 2未购买
     */
    @SerializedName("BuyStatus")
    public int payStatus;

    /**
     * 话单价
     */
    @SerializedName("QdPrice")
    public int price;

    public QDSectionBuyStatus(String sectionId, int payStatus) {
        this.sectionId = sectionId;
        this.payStatus = payStatus;
        // Any other status is only logged and the object is still built; isSectionPaid then
        // reports false for it.
        if (payStatus != ALREADY_BUY && payStatus != NOT_BUY) {
            Logger.d("DalsaTorBuyInfo", "payStatus error , = " + payStatus);
        }
    }

    public boolean isSectionPaid() {
        return payStatus == ALREADY_BUY;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof QDSectionBuyStatus) {
            QDSectionBuyStatus qdSectionBuyStatus = (QDSectionBuyStatus) o;
            // Equality needs a non-null sectionId on the other object and the same status, and it
            // ignores price.
            return qdSectionBuyStatus.sectionId != null
                    && qdSectionBuyStatus.sectionId.equals(sectionId) && qdSectionBuyStatus.payStatus == payStatus;
        }
        return false;
    }
}
