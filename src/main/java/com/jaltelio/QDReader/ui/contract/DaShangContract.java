/*
 * Lists the view calls for a screen that shows DaShang and ticket items: loading state, failures
 * given as raw HTTP responses, ticket counts, enabling the button and a login prompt.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

public interface DaShangContract {
    void showLoading();

    void showDaShang(DaShangItem item);

    void showTicket(TicketItem item);

    void showFailure(QDHttpResp resp);

    void onComplete();

    void hideLoading();

    /**
     * The month ticket count comes first, then the recommendation ticket count.
     */
    void updateCounts(int monthTicketCount, int recomTicketCount);

    void setButtonEnabled(boolean enable);

    void onLoginRequired();
}
