/*
 * Reads the channel, key and user from the intent, sets up a PayDetailAdapter and registers for
 * pay results before any config is shown, so no result is missed. The config comes from the intent
 * or through PayManager.getPayInfo; either way showPayInfo settles the channel and fills the
 * adapter. Each broadcast result goes through onPayResult, which finishes with RESULT_OK on
 * success; onDestroy calls cancelCountDown on the adapter and unregisters the receiver.
 */
package com.ixlefen.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ixlefen.pay.core.PayCallback;
import com.ixlefen.pay.core.PayManager;
import com.ixlefen.pay.core.PayResultReceiver;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.views.PayDetailAdapter;
import com.ixlefen.pay.widget.ToastHelper;

/**
 * Pay screen of one channel ("channelId" extra; the first channel when it is not in the list).
 * The pay config comes from the "payInfo" extra or from the server with the "ywKey" cookies and
 * the "ywGuid" user. Pay results arrive as the SDK's broadcast: 0 is paid, an order placed for
 * the SMS channel keeps its order id for the code check, anything else is shown and re-enables
 * the pay button.
 */
public class YWPayDetailActivity extends Activity {

    /**
     * Channel id for which an order-placed result is kept instead of shown.
     */
    private static final int CHANNEL_SMS = 20;

    private PayDetailAdapter adapter;
    private int channelId;
    private String ywKey;
    private String ywGuid;
    /**
     * Set only from an order-placed result on the SMS channel; null until then.
     */
    private String smsOrderId;

    private final PayResultReceiver resultReceiver = new PayResultReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getResult is read only after super.onReceive has handled the intent.
            super.onReceive(context, intent);
            onPayResult(getResult());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.yw_pay_detail_layout);
        // -1 when absent; showPayInfo then falls back to the first channel unless one has that id.
        channelId = getIntent().getIntExtra("channelId", -1);
        ywKey = getIntent().getStringExtra("ywKey");
        ywGuid = getIntent().getStringExtra("ywGuid");

        findViewById(ResourceIds.Id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(ResourceIds.Id.recyclerPayDetail);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayDetailAdapter(this);
        list.setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so results are heard for the whole life
        // of the screen.
        PayManager.registerResultReceiver(this, resultReceiver);

        PayConfig payInfo = getIntent().getParcelableExtra("payInfo");
        if (payInfo != null) {
            showPayInfo(payInfo);
        } else {
            PayManager.getPayInfo(this, ywKey, ywGuid, new PayCallback() {
                @Override
                public void onSuccess(int source, PayConfig config) {
                    showPayInfo(config);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // On failure the screen stays open, the adapter gets no pay info and only the
                    // message is shown.
                    ToastHelper.show(YWPayDetailActivity.this, errMsg, Toast.LENGTH_LONG);
                }
            });
        }
    }

    private void showPayInfo(PayConfig payInfo) {
        boolean found = false;
        // The loop runs to the end and ORs each match, so found is true if any channel has the id.
        for (PayChannel channel : payInfo.getChannelList()) {
            found |= channel.getChannelId() == channelId;
        }
        // Example: extra channelId 5 with channels 3 and 7 gives channelId 3; an empty channel
        // list keeps the id unchanged.
        if (!found && payInfo.getChannelList().size() > 0) {
            channelId = payInfo.getChannelList().get(0).getChannelId();
        }
        adapter.setPayInfo(channelId, ywKey, ywGuid, payInfo);
        adapter.notifyDataSetChanged();
    }

    void onPayResult(PayResultItem result) {
        if (result == null) {
            return;
        }
        // Code 0 is paid; code 1 is PlaceOrderHandler's order-placed code.
        if (result.code == 0) {
            onPaySuccess();
        } else if (result.code == 1 && channelId == CHANNEL_SMS) {
            // On the SMS channel an order-placed result is not an error: its order id is kept for
            // getSmsPayParam and the pay state is left as it is.
            smsOrderId = result.orderId;
        } else {
            // Any other result, including order-placed on other channels, shows the message and
            // resets the pay state.
            ToastHelper.show(this, result.info, Toast.LENGTH_LONG);
            adapter.resetPayState();
        }
    }

    /**
     * Order id of the SMS order placed when the code was asked for; the code check confirms it.
     */
    public String getSmsPayParam() {
        return smsOrderId;
    }

    public void onPaySuccess() {
        // The screen that opened this one gets RESULT_OK only for a paid result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        adapter.cancelCountDown();
        PayManager.unregisterResultReceiver(this, resultReceiver);
        super.onDestroy();
    }
}
