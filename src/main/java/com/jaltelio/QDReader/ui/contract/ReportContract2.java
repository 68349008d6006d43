/*
 * Describes a report screen. The view receives the target and report ids, subtitle, content and
 * hint text, the list of reasons as key-value pairs, raw JSON detail and results, and the outcomes
 * of a submission, including a reward dialog. The presenter interface declares nothing.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;

import java.util.List;

import org.json.JSONObject;

public interface ReportContract2 {

    interface ReportView extends BaseView<ReportPresenter> {

        void finish();

        void setTargetId(long targetId);

        void setReportId(long reportId);

        void setSubtitle(String subTitle);

        void setContent(String strContent);

        void setHint(String inputName);

        void showReasons(List<ReportKeyValuePair> reasons);

        void showHeader();

        void showSection(String inputName);

        void showMessage(String msg);

        /**
         * onSubmitted carries a reward id together with the target id, while onReported carries
         * only the target id.
         */
        void onSubmitted(String rewardId, long targetId);

        void showRewardDialog();

        void onReported(long targetId);

        void showDetail(JSONObject detail);

        void showResult(JSONObject resultJson);

        void showResultWithMessage(JSONObject resultJson, String msg);
    }

    interface ReportPresenter {

    }
}
