/*
 * Shows a ticket purchase prompt whose title and body depend on the type given to setType. Type 0
 * formats the ticket count into its body text, type 1 uses fixed strings, and any other type
 * leaves both empty. setType must be called before the content view is built, because
 * createContentView reads it only once. The buy button calls OnBuyClickListener, while the close
 * and dismiss buttons only dismiss the dialog.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class TicketBuyDialog extends BaseDialogBuilder {
    private View dialogView;
    private TextView dismissView;
    private TextView buyView;
    private TextView numView;

    private TextView titleView;
    /**
     * Defaults to 0, so the type 0 texts are used unless setType is called first.
     */
    private int type;
    private ImageView closeView;

    private int ticketNum;
    private OnBuyClickListener listener;

    public TicketBuyDialog(Context context, int ticketNum, OnBuyClickListener listener) {
        super(context);
        this.ticketNum = ticketNum;
        this.listener = listener;
    }

    @Override
    public void showFullWidth() {
        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dpToPx(290));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    @Override
    protected View createContentView() {
        dialogView = inflater.inflate(R.layout.dialog_common_ticket_buy, null);
        titleView = (TextView) dialogView.findViewById(R.id.tv_ticket);
        closeView = (ImageView) dialogView.findViewById(R.id.ivClose);

        numView = (TextView) dialogView.findViewById(R.id.tv_common_ticket_num);
        dismissView = (TextView) dialogView.findViewById(R.id.tv_dismiss);
        buyView = (TextView) dialogView.findViewById(R.id.tv_buy);

        String title = "";
        String content = "";
        switch (type) {
            case 0 :
                title = context.getString(R.string.comic_ticket_buy_title);
                // ticketNum is shown only for type 0, as the format argument of this string
                // resource.
                content = String.format(context.getString(R.string.comic_ticket_buy_num), ticketNum);
                break;
            case 1 :
                title = context.getString(R.string.coupon_audio_ticket_title);
                content = context.getString(R.string.coupon_audio_buy_tip);
                break;
        }
        numView.setText(content);
        titleView.setText(title);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        buyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Buying does not dismiss the dialog, and with a null listener the button does
                // nothing.
                if (listener != null) listener.onBuy();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        return dialogView;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Called each time the buy button is tapped, so it can fire more than once while the dialog
     * stays open.
     */
    public interface OnBuyClickListener {
        void onBuy();
    }
}
