/*
 * Shows a purchase sheet for one audiobook chapter. It displays the user's balance and an auto-buy
 * switch stored in the SettingAudioBookAutoBuy setting. It then shows either a buy button or a
 * recharge panel, depending on whether the balance covers the chapter price. createContentView
 * finds the views and calls refresh, which chooses the layout; setup can point the same dialog at
 * another chapter, after which refresh must redraw it. buyChapter submits the order through
 * BookApi and reports the outcome through BuyCallback. After a successful order, if auto-buy is on
 * and the player service is available, it also buys the song at the chapter's index in the
 * player's list.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.util.ChargeHelper;

public class AudioBuyDialog extends BaseDialogBuilder implements View.OnClickListener {

    private LinearLayout buyLayout;
    private TextView buyText;
    private TextView balanceText;
    private QuickChargeView quickChargeView;
    private SwitchCompat autoBuySwitch;
    private ChargeWayItem chargeWay;
    private BuyCallback buyCallback;
    /**
     * Balance in the same unit as chapter.Price; refresh compares the two directly and shows the
     * balance with the dian suffix.
     */
    private long balance;
    /**
     * Only 2 and 3 are acted on: they choose the button text in refresh and the auto value sent in
     * buyChapter. Any other value leaves the text unset and sends 0.
     */
    private int buyType;
    private ChapterItem chapter;
    private long bookId;
    private BaseActivity activity;

    /**
     * Receives the outcome of the first order only; the follow-up song purchase in buyChapter is
     * only logged.
     */
    public interface BuyCallback {
        void onBuySuccess();
        void onBuyFailure(int code, String message);
    }


    public AudioBuyDialog(Context context, long bookId, long balance, ChapterItem chapter, int buyType, BuyCallback buyCallback) {
        super(context);
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) context;
        this.buyCallback = buyCallback;
        this.balance = balance;
        this.buyType = buyType;
        this.chapter = chapter;
        this.bookId = bookId;
    }

    /**
     * Replaces all purchase inputs without touching the views. refresh must run afterwards to show
     * the new values, and only once createContentView has found the views.
     */
    public void setup(Context context, long bookId, long balance, ChapterItem chapter, int buyType, BuyCallback buyCallback) {
        activity = (BaseActivity) context;
        this.buyCallback = buyCallback;
        this.balance = balance;
        this.buyType = buyType;
        this.chapter = chapter;
        this.bookId = bookId;
    }

    public void refresh() {
        // Parses the stored flag as an int, with 0 when unset; 1 means auto-buy is on and any
        // other number means off. A non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException.
        final int flag = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0"));

        balanceText.setText(balance + context.getResources().getString(R.string.dian));
        if (flag == 1) {
            autoBuySwitch.setChecked(true);
        } else {
            autoBuySwitch.setChecked(false);
        }

        autoBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On later refreshes the setChecked calls above fire the listener already
                // attached. This check ignores such programmatic changes, so only a user's tap
                // buys or saves.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // Turning auto-buy on also buys the current chapter at once, which closes the
                    // dialog, and then saves the flag.
                    buyChapter();
                    QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(1));
                    UedasUidLoader.track("qd_Z20", false,
                            new IdNamePair(20161017, String.valueOf(bookId)),
                            new IdNamePair(20161018, String.valueOf(chapter.ChapterId)));
                } else {
                    QDConfig.getInstance().SetSetting("SettingAudioBookAutoBuy", String.valueOf(0));
                    UedasUidLoader.track("qd_Z21", false,
                            new IdNamePair(20161017, String.valueOf(bookId)),
                            new IdNamePair(20161018, String.valueOf(chapter.ChapterId)));
                }
            }
        });

        // The last used charge way feeds both the quick-charge label and the recharge started from
        // the quick-charge listener.
        chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();

        // Example: balance 50 and Price 30 show the buy button; balance 20 and Price 30 hide it
        // and show the recharge panel. Equal values count as enough.
        if (balance >= chapter.Price) {
            buyLayout.setVisibility(View.VISIBLE);
            quickChargeView.setVisibility(View.GONE);


            if(buyType == 2){
                buyText.setText(String.format(context.getString(R.string.audio_buy_chapter_all),chapter.Price));
            } else if(buyType == 3){
                buyText.setText(String.format(context.getString(R.string.audio_buy_chapter),chapter.Price));
            }

        } else {
            buyLayout.setVisibility(View.GONE);
            quickChargeView.setVisibility(View.VISIBLE);
            quickChargeView.showOtherCharge(chargeWay);
            // The label always reads 10.00, matching the fixed amount 10.0 that the quick-charge
            // listener passes to startRecharge.
            quickChargeView.setQuickChargeText(chargeWay.Name + "¥ 10.00");
        }

    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.dialog_audio_buy_single, null);
        balanceText = (TextView)contentView.findViewById(R.id.tv_balance);
        buyText = (TextView)contentView.findViewById(R.id.tv_buy);
        autoBuySwitch = (SwitchCompat)contentView.findViewById(R.id.tbAutoBuy);
        buyLayout = (LinearLayout)contentView.findViewById(R.id.buy_layout);
        quickChargeView = (QuickChargeView)contentView.findViewById(R.id.quick_charge_view);
        buyText.setOnClickListener(this);
        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IdNamePair name = new IdNamePair(20161036, String.valueOf(1000));
                UedasUidLoader.track("qd_Z25", false, new IdNamePair(20161017, String.valueOf(bookId)), name);

                // If the host BaseActivity reports isRefreshing, the tap starts a 10.0 recharge
                // with the last charge way; otherwise the host shows its reward dialog instead.
                if (context instanceof BaseActivity) {
                    if (((BaseActivity) context).isRefreshing()) {
                        ChargeHelper.startRecharge(activity, 10.0, chargeWay, null);
                    } else {
                        ((BaseActivity) context).showRewardDialog();
                    }
                }
            }
        });
        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UedasUidLoader.track("qd_Z26", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20161036, String.valueOf(1000)));
                if (context instanceof BaseActivity) {
                    if (((BaseActivity) context).isRefreshing()) {
                        showBatchOrderDialog();
                    } else {
                        ((BaseActivity) context).showRewardDialog();
                    }
                }
            }
        });
        // Stays hidden until refresh, which runs next, decides whether the balance needs it.
        quickChargeView.setVisibility(View.GONE);

        // refresh uses every view found above, so it must come after the lookups.
        refresh();

        return contentView;
    }

    @Override
    public void onClick(View v) {

        IdNamePair name = new IdNamePair(20161036, String.valueOf(1000));

        // Only the buy text is registered with this listener, so only tv_buy starts a purchase.
        switch (v.getId()) {
            case R.id.tv_buy:
                buyChapter();
                break;
            default:
                break;
        }
    }

    private void showBatchOrderDialog() {
        // Opens the activity's recharge screen with a source name and code.
        activity.openRechargeWithSource("BatchOrderDialog", 119);
    }

    public void buyChapter() {
        UedasUidLoader.track("qd_Z19", false);

        // The order takes chapter ids as a string; here it holds just the one id.
        String str = "" + chapter.ChapterId;
        int auto = 0;
        // buyType 2 sends auto 1, buyType 3 sends 3, and any other value sends 0. The value is
        // copied to a final local so that the nested callback can reuse it.
        if(buyType == 2){
            auto = 1;
        } else if(buyType == 3){
            auto = 3;
        }

        final int autoBatch = auto;
        BookApi.submitBuyChapters(context, bookId, str, auto, new BookApi.BuyResultCallback() {
            @Override
            public void onBuySucceeded(String jsonData) {
                if(buyCallback != null) {
                    buyCallback.onBuySuccess();
                }
                final int autoBuyFlag = Integer.valueOf(QDConfig.getInstance().
                        GetSetting("SettingAudioBookAutoBuy", "0"));
                // The follow-up purchase runs only after success, only when auto-buy is saved as
                // 1, and only when the player service is set.
                if (autoBuyFlag == 1 && AudioPlayerHolder.service != null) {
                    try {
                        SongInfo[] cartoonIems = AudioPlayerHolder.service.getSongs();
                        // The chapter's index is used as a position in the player's song list, and
                        // past the end no second order is sent. Example: ChapterIndex 4 with 5
                        // songs buys songs[4]; with 4 songs nothing happens.
                        if(chapter.ChapterIndex < cartoonIems.length){
                            SongInfo info = cartoonIems[chapter.ChapterIndex];
                            // This second order reuses the same auto value. Its outcome is only
                            // logged and never reaches buyCallback.
                            BookApi.submitBuyChapters(context, bookId, "" + info.getId(), autoBatch, new BookApi.BuyResultCallback() {
                                @Override
                                public void onBuySucceeded(String jsonData) {
                                    Logger.d("AudioBuy", jsonData);
                                }

                                @Override
                                public void onBuyFailed(int code, String message) {
                                    Logger.d("AudioBuy", message);
                                }
                            });
                        }

                    } catch (RemoteException e) {
                        // A failed remote call to the player service is printed and skipped; the
                        // first order's success has already been reported.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onBuyFailed(int code, String message) {
                if(buyCallback != null){
                    buyCallback.onBuyFailure(code, message);
                }
            }
        });
        // The dialog closes right after the order is submitted; results reach the caller only
        // through buyCallback.
        dismiss();
    }


}
