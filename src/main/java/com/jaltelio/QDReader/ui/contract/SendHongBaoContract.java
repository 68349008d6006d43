/*
 * Pairs a view for sending a HongBao with the presenter that prepares it. The view moves through
 * prepare, sending and sent states and shows counts, balance, the result, share text, a subtitle
 * and the button label. The presenter loads data, checks whether the input is valid, and takes the
 * id, blessing, amount text and count. It also returns a title, an item index for a message id,
 * and a rate for an id and amount.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.SendHongBaoItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

public interface SendHongBaoContract {

    interface SendHongBaoView extends BaseView<SendHongBaoPresenter> {

        void showPrepare();

        void showSending();

        void showSent();

        void updateCounts(int monthTicketCount, int recomTicketCount);

        void showRedEnvelope(long hongBaoId, String code);

        void showSendResult(SendHongBaoItem item);

        void showFailure(QDHttpResp resp);

        void showJson(JSONObject json);

        /**
         * The balance arrives as raw JSON, together with the year-month, coin name and cost given
         * alongside it.
         */
        void showBalance(JSONObject jsonData, String yearMonth, String coinName, float cost);

        void showMessage(String msg);

        void showShareText(String strShare);

        void showSubtitle(String format);

        void showButtonText(String text);
    }

    interface SendHongBaoPresenter {

        void loadComments();

        boolean isValid();

        int getItemIndex(int userMsgId);

        int calcRate(int id, float amount);

        String getTitle();

        void setHongBaoId(long hongBaoId);

        void setBlessing(String blessing);

        void setAmountText(String yearMonth, String coinName);

        /**
         * The count is set together with the HongBao id it belongs to.
         */
        void setHongBaoCount(long hongBaoId, int hongBaoCount);
    }
}
