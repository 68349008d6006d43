/*
 * Shows a centred, fixed-width prompt with an open button and a dismiss button. The open button
 * tracks an event for the book, stores 1 under "SettingMobilePlayAudio", calls the caller's
 * listener if one was given and closes the dialog. The dismiss button only closes it.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class MobilePlayAudioNotifyDialog extends BaseDialogBuilder {

    private TextView openButton;
    private TextView dismissButton;
    private OnOpenListener listener;
    private long bookId;

    public MobilePlayAudioNotifyDialog(Context context, long bookId, OnOpenListener listener) {
        super(context);
        this.bookId = bookId;
        this.listener = listener;
    }

    /**
     * Shows the dialog centred at 280 dp converted to pixels, with zero margins and the standard
     * dialog animation. Touches outside it do not cancel it.
     */
    @Override
    public void showFullWidth() {
        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        setWidth(DensityUtil.dip2px(280.0F));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.dialog_mobile_play_audio_notify, null);
        openButton = (TextView) contentView.findViewById(R.id.tv_open);
        dismissButton = (TextView) contentView.findViewById(R.id.tv_dismiss);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UedasUidLoader.track("qd_Z43",false,new IdNamePair(20161017, String.valueOf(bookId)));
                QDConfig.getInstance().SetSetting("SettingMobilePlayAudio", String.valueOf(1));
                // The listener is optional; a null passed to the constructor is simply skipped
                // here.
                if(null != listener){
                    listener.onOpenClicked();
                }
                dismiss();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    /**
     * Called after the setting has been saved and before the dialog is dismissed.
     */
    public interface OnOpenListener {
        void onOpenClicked();
    }
}
