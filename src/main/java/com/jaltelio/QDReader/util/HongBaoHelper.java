/*
 * Opens the red packet dialog in two ways: from a list of packets already in hand, or by loading
 * one packet from the server by its id first. Both paths build a ReaderHongBaoView and end in the
 * private show, which wraps the view in a HongbaoDialog, gives the view that dialog and the
 * caller's callback, and shows it at full width. The loading path only shows the dialog when the
 * server's answer is good. Otherwise it shows a toast with the server's or the network's message.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.dialog.HongbaoDialog;
import com.jaltelio.QDReader.ui.view.ReaderHongBaoView;

import org.json.JSONObject;

import java.util.List;

/**
 * Opens the red packet dialog: for a list of red packets (one at a time, the rest stay in the
 * list), or for one red packet that is first loaded by its id.
 */
public class HongBaoHelper {

    /**
     * Items must not be empty, because the first item's id becomes the dialog's packet id and
     * get(0) throws on an empty list. A null book is passed to the dialog as book id 0.
     */
    public HongbaoDialog showHongBaoListDialog(Context context, List<HongBaoItem> items, int dialogType, BookItem book,
                                               String pageName, ReaderHongBaoView.HongBaoCallBack callBack) {
        long hongBaoId = items.get(0).getHongBaoId();
        ReaderHongBaoView view = new ReaderHongBaoView(context, items, dialogType, book);
        return show(context, view, pageName, book == null ? 0 : book.QDBookId, hongBaoId, callBack);
    }

    /**
     * Shorthand for a packet that is not opened from the red packet square, so fromSquare is
     * false.
     */
    public void fetchHongBao(Context context, long hongBaoId, int dialogType, String pageName,
                             ReaderHongBaoView.HongBaoCallBack callBack) {
        fetchHongBao(context, hongBaoId, dialogType, false, pageName, callBack);
    }

    public void fetchHongBao(final Context context, final long hongBaoId, final int dialogType, final boolean fromSquare,
                             final String pageName, final ReaderHongBaoView.HongBaoCallBack callBack) {
        // The request is asynchronous, so this method returns before any dialog exists and the
        // caller gets no dialog back. The dialog is shown from onSuccess.
        SocialApi.requestHongBao(context, hongBaoId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String message, int subCode) {
                JSONObject data = json.optJSONObject("Data");
                // A missing Result is read as -1, so only an explicit 0 with a Data object counts
                // as success. The toast falls back to the callback's message when the JSON has no
                // Message.
                if (json.optInt("Result", -1) != 0 || data == null) {
                    QDToast.show(context, json.optString("Message", message), false);
                    return;
                }
                HongBaoItem item = new HongBaoItem(data);
                ReaderHongBaoView view = new ReaderHongBaoView(context, item, 0, dialogType);
                view.setIsFromHongbaoSquare(fromSquare);
                // The book id comes from the loaded packet itself, unlike the list path, where it
                // comes from the caller's book.
                show(context, view, pageName, item.getBookId(), hongBaoId, callBack);
            }

            @Override
            public void onFailure(QDHttpResp resp, String errorMessage) {
                QDToast.show(context, errorMessage, false);
            }
        });
    }

    private HongbaoDialog show(Context context, ReaderHongBaoView view, String pageName, long bookId, long hongBaoId,
                               ReaderHongBaoView.HongBaoCallBack callBack) {
        HongbaoDialog dialog = new HongbaoDialog(context, view, pageName, bookId, hongBaoId);
        // The view is given its dialog and callback before the dialog is shown, so both are set by
        // the time the user can act on the view.
        view.setAlertDialog(dialog);
        view.setCallBack(callBack);
        dialog.showFullWidth();
        return dialog;
    }
}
