/*
 * Builds the new-user gift entry. Its title comes from a resource, and its subtitle and status
 * come from the JSON. isAvailable reports whether the status equals STATUS_AVAILABLE, and
 * setStatus lets callers change it after a claim.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.component.ResourceIds;

import org.json.JSONObject;

public class NewUserTrainingDetailGiftItem extends NewUserTrainingDetailBaseItem {

    private int status = STATUS_AVAILABLE;

    public NewUserTrainingDetailGiftItem(JSONObject jsonObject) {
        type = TYPE_GIFT;
        title = getString(ResourceIds.StringIds.xinren_zhuanxiang_fuli);

        if (null != jsonObject) {
            // Unlike the task items, the raw Status is stored without mapping, so only a value of
            // 0 counts as available. A missing key also gives 0.
            status = jsonObject.optInt("Status", 0);
            subTitle = jsonObject.optString("Document", "");
        } else {
            status = STATUS_AVAILABLE;
            subTitle = "";
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return status == STATUS_AVAILABLE;
    }
}
