/*
 * Controls a TTS download panel shown inside a popup. A click on the download_tts view cancels a
 * running download through the TTSDownloadManager singleton, or starts a new one if none is
 * running; any other click closes the popup. While the popup is showing, the menu key also closes
 * it. The popup comes from setPopWin(), and the click and key handlers act on that popup.
 */
package com.jaltelio.QDReader.readerengine.view.menu;

import android.R;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.tts.TTSDownloadManager;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.readerengine.ReaderResources;

/**
 * TTS下载布局控制类
 */
public class TTSDownloadLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Container whose visibility decides isDownloadLayoutVisible(); a null container reads as not
     * visible.
     */
    private LinearLayout layoutTTSDownload;
    private TextView statusText;
    private QDPopupWindow popupWindow;
    private TTSDownloadListener ttsDownloadListener;

    protected TTSDownloadLayout() {
        super(null);
    }

    // 设置点击文字按钮的背景
    private void setTextBgDrawable(TextView textView) {
        // The selected-state shape is recoloured with the toolbar press colour and then serves
        // every focused, selected or pressed state.
        GradientDrawable pressDrawable = (GradientDrawable) getResources().
                getDrawable(ReaderResources.DrawableIds.readmenu_tts_stop_bg_selected_shape);

        pressDrawable.setColor(ContextCompat.getColor(getContext(), ReaderResources.ColorIds.readmenu_toolbar_press_color));

        // StateListDrawable uses the first entry whose states all match, and a negated attribute
        // requires that state to be off. Only the idle state (not focused, selected or pressed)
        // shows the plain stop shape. For example, a view that is only selected fails the first
        // entry, matches the second and shows the press drawable.
        StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[] {-R.attr.state_focused, -R.attr.state_selected, -R.attr.state_pressed},
                getResources().getDrawable(ReaderResources.DrawableIds.readmenu_tts_stop_bg_shape));
        bgDrawable.addState(new int[] {-R.attr.state_focused, R.attr.state_selected, -R.attr.state_pressed},
                pressDrawable);
        bgDrawable.addState(new int[] {+R.attr.state_focused, -R.attr.state_selected, -R.attr.state_pressed},
                pressDrawable);
        bgDrawable.addState(new int[] {+R.attr.state_focused, R.attr.state_selected, -R.attr.state_pressed},
                pressDrawable);
        bgDrawable.addState(new int[] {R.attr.state_selected, R.attr.state_pressed}, pressDrawable);
        bgDrawable.addState(new int[] {R.attr.state_pressed}, pressDrawable);

        textView.setBackgroundDrawable(bgDrawable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed only when it actually closes a showing popup; every other key,
        // and the menu key with no popup showing, goes to the default handling.
        boolean ret = false;
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                ret = true;
            }
        }
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // The download button toggles. A running download is cancelled; otherwise a new download
        // starts and the status text at once shows the preparing message formatted into the
        // progress template.
        if (v.getId() == ReaderResources.ViewIds.download_tts) {
            TTSDownloadManager ttsManager = TTSDownloadManager.getInstance();
            if (ttsManager.isDownloading()) {
                ttsManager.cancel();
            } else {
                ttsManager.start();
                if (statusText != null) {
                    statusText.setText(String.format(getStringRes(ReaderResources.ReaderStringRes.yuyinbao_progress_dianji_quxiao),
                                                     getStringRes(ReaderResources.ReaderStringRes.yuyinbao_xiazai_zhunbei)));
                }
            }
        } else {
            // Any other clicked view closes the popup, if one was supplied through setPopWin().
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }


    public void setPopWin(QDPopupWindow pop) {
        popupWindow = pop;
    }

    private String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    public void setTTSDownloadListener(TTSDownloadListener listener) {
        ttsDownloadListener = listener;
    }

    public LinearLayout getLayoutTTSDownload() {
        return layoutTTSDownload;
    }

    public boolean isDownloadLayoutVisible() {
        return layoutTTSDownload != null && layoutTTSDownload.getVisibility() == View.VISIBLE;
    }

    /**
     * Goes through the shared manager instance, so it stops that instance's download whichever
     * layout started it.
     */
    public void stopTTSDownload() {
        TTSDownloadManager.getInstance().stop();
    }

    // TTS下载状态回调接口
    public interface TTSDownloadListener {
    }

}
