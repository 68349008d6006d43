/*
 * Reads the key, user and pay config from the intent, fills a ChannelAdapter with the config's
 * channels and acts as its click listener. A click stores the channel id, starts the detail screen
 * with the same key, user and config, and finishes, so this list does not stay on the back stack.
 */
package com.ixlefen.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.views.ChannelAdapter;

/**
 * Lists the pay channels of the "payInfo" extra; a tap remembers the channel (IxlefenPayUser
 * opens it next time) and goes back to the detail screen with it.
 */
public class YWPayChannelsActivity extends Activity implements View.OnClickListener {

    private String ywKey;
    private String ywGuid;
    private PayConfig payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.yw_pay_channels_layout);
        ywKey = getIntent().getStringExtra("ywKey");
        ywGuid = getIntent().getStringExtra("ywGuid");
        payInfo = getIntent().getParcelableExtra("payInfo");

        findViewById(ResourceIds.Id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(ResourceIds.Id.recyclerViewPayChannels);
        list.setLayoutManager(new LinearLayoutManager(this));
        ChannelAdapter adapter = new ChannelAdapter(this);
        // Without a config the adapter gets no data and the list stays empty.
        if (payInfo != null) {
            adapter.setData(payInfo, this);
        }
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Relies on the adapter tagging each clickable row with its channel id as an Integer.
        int channelId = (Integer) view.getTag();
        // apply writes the preference in the background; the value is read later under the same
        // file name and key.
        getSharedPreferences("last_pay_channel", Context.MODE_PRIVATE).edit().putInt("ChannelID", channelId).apply();
        Intent intent = new Intent(this, YWPayDetailActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("ywKey", ywKey);
        intent.putExtra("ywGuid", ywGuid);
        // Passing the config on lets the detail screen skip the server request.
        intent.putExtra("payInfo", payInfo);
        startActivity(intent);
        finish();
    }
}
