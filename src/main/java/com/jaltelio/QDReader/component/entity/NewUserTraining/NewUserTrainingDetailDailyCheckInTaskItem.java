/*
 * Builds the daily check-in entry. The title and subtitle always come from string resources, and
 * the award text is the JSON "Award" number formatted into a resource pattern. With no JSON the
 * award is an empty string, and a missing key is formatted as 0.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.component.ResourceIds;

import org.json.JSONObject;

public class NewUserTrainingDetailDailyCheckInTaskItem extends NewUserTrainingDetailBaseItem {

    public NewUserTrainingDetailDailyCheckInTaskItem(JSONObject jsonObject) {
        type = TYPE_DAILY_TASK_CHECKIN;
        title = getString(ResourceIds.StringIds.qiandaochoudajiang);
        subTitle = getString(ResourceIds.StringIds.qiandaobizhongjiang_zuigaokede);

        if (null != jsonObject) {
            final String dianStr = getString(ResourceIds.StringIds.shuliang_dian);
            final int award = jsonObject.optInt("Award", 0);
            this.award = String.format(dianStr, award);
        } else {
            award = "";
        }
    }
}
