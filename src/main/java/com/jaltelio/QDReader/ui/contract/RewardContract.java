/*
 * RewardPresenter declares no methods, so a RewardView bound to it through setPresenter has
 * nothing to call on it at this level. The view takes reward amounts as separate ints, and reward
 * info as strings plus a pid. It takes several results as raw JSONObject data paired with a
 * string, alongside error, message, tips, dialog and loading calls.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

public interface RewardContract {
    interface RewardPresenter {
        
    }

    interface RewardView extends BaseView<RewardPresenter> {
        void showRewardDialog();

        void showRewardAmounts(int monthTicket, int money, int totalTicket, int extraCount, int platform);

        void showError(QDHttpResp error);

        void showMessage(String parseHint);

        void showRewardInfo(String author_nick_name,String cover,String top_message,String subtitle,String redeemTitle,int pid);

        void showTips(String tips);

        void showRewardDetails(JSONObject item,String dynamicInfo);

        void showLoginResult(JSONObject data,String url);

        void showLoadingMore();

        void showSignResult(JSONObject data, String s);

        void showReceiveResult(JSONObject data, String url);

        void onNoticeClick();
    }
}
