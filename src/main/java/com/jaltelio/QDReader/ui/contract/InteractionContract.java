/*
 * A single flat interface rather than a view and presenter pair. It holds a page state and a type
 * through matching setters and getters and exposes root and child view ids. It also takes a
 * DaShangContract callback, a barrage text listener and DaShangItem data, and is told about sent
 * barrages and received tickets.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.ui.view.InteractionBarrageView;

public interface InteractionContract {
     void setPageState(int state);

     void onBarrageSent(long bookId, String message);

     void onTicketReceived(int ticket, int ticketCount, TicketItem data);

     int[] getChildViewIds();

     int getRootViewId();

     int getType();

     int getPageState();

     void setType(int type);

     void setCallBack(DaShangContract listener);

     void setErrorActionMessage(String message);

     void setBarrageCallBack(InteractionBarrageView.BarrageTextListener listener);

     void setDSData(DaShangItem item);
}
