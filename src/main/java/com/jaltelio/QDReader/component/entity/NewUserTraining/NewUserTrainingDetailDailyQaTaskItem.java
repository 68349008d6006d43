/*
 * Builds the daily Q&A entry with fixed resource titles. It also reads an award, a question and a
 * day from the JSON, and each of these falls back to a default when the JSON or the key is absent.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.component.ResourceIds;

import org.json.JSONObject;

public class NewUserTrainingDetailDailyQaTaskItem extends NewUserTrainingDetailBaseItem {

    private String question;
    private int day;

    public NewUserTrainingDetailDailyQaTaskItem(JSONObject jsonObject) {
        type = TYPE_DAILY_TASK_QA;
        title = getString(ResourceIds.StringIds.xinrenwenda_datiyouli);
        subTitle = getString(ResourceIds.StringIds.datidejiang_zuigao);

        if (null != jsonObject) {
            final String dianStr = getString(ResourceIds.StringIds.shuliang_dian);
            final int award = jsonObject.optInt("Award", 0);
            // The resource string serves as the format pattern, so an Award of 30 is formatted
            // into that pattern as 30.
            this.award = String.format(dianStr, award);
            question = jsonObject.optString("Question", "");
            // Day defaults to 1 both when the key is missing and when no JSON is given, so callers
            // never see 0 from this constructor.
            day = jsonObject.optInt("Day", 1);
        } else {
            award = "";
            question = "";
            day = 1;
        }
    }

    public String getQuestion() {
        return question;
    }

    public int getDay() {
        return day;
    }
}
