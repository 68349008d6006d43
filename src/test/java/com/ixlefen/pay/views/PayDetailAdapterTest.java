/*
 * Checks how the pay detail list builds its rows from a PayConfig parsed from JSON, for channel 1
 * and for channel 20. It checks which rows appear, the view type at each position, and that the
 * config keeps its fields through a Parcel round trip. Each check builds a fresh adapter on a
 * Robolectric activity, because setPayInfo fills one adapter for one channel.
 */
package com.ixlefen.pay.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcel;

import com.ixlefen.pay.core.model.PayConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDetailAdapterTest {

    /**
     * Two channels. Channel 1 has isCustom and two preset amounts, the second preselected. Channel
     * 20 has one amount and no isCustom. The JSON also carries banner text, so the adapter puts a
     * banner row first.
     */
    private static PayConfig config() throws Exception {
        return new PayConfig(new JSONObject("{\"curyName\":\"coins\",\"bannerText\":\"sale\",\"bannerUrl\":\"https://b.example\","
                + "\"channelList\":[{\"channelId\":1,\"isCustom\":1,\"rate\":1,\"amountList\":"
                + "[{\"amount\":\"1\",\"ywAmount\":100},{\"amount\":\"6\",\"ywAmount\":600,\"isSelected\":1}]},"
                + "{\"channelId\":20,\"amountList\":[{\"amount\":\"2\",\"ywAmount\":200}]}]}"));
    }

    @Test
    public void rowsAreTheBannerTheChannelRowsAndThePayButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PayDetailAdapter adapter = new PayDetailAdapter(activity);

        adapter.setPayInfo(1, "key", "guid", config());
        // banner + (info, 2 amounts, custom row) + pay button
        assertEquals(6, adapter.getItemCount());
        // With the banner at 0, positions 1, 2 and 4 are the info row, the first amount and the
        // custom row. Their types 0, 1 and 2 come back in the next test.
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(4));

        PayDetailAdapter sms = new PayDetailAdapter(activity);
        // Same config, channel 20. It has no isCustom, so there is no custom row; the phone and
        // code rows come in, and the count is again 6.
        sms.setPayInfo(20, "key", "guid", config());
        // banner + (info, 1 amount, phone, code) + pay button
        assertEquals(6, sms.getItemCount());
        // Positions 3 and 4 are the phone and code rows, after the banner, the info row and the
        // one amount.
        assertEquals(6, sms.getItemViewType(3));
        assertEquals(7, sms.getItemViewType(4));
    }

    @Test
    public void smsChannelWithCustomAmountShowsTheCustomRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PayDetailAdapter sms = new PayDetailAdapter(activity);
        // This JSON has no bannerText or bannerUrl, so there is no banner row. Position 0 is the
        // info row, and the amount and custom rows sit one place earlier than in the first test.
        sms.setPayInfo(20, "key", "guid", new PayConfig(new JSONObject("{\"channelList\":[{\"channelId\":20,\"isCustom\":1,"
                + "\"amountList\":[{\"amount\":\"2\",\"ywAmount\":200}]}]}")));
        // info, 1 amount, custom row, phone, code + pay button
        assertEquals(6, sms.getItemCount());
        assertEquals(1, sms.getItemViewType(1));
        assertEquals(2, sms.getItemViewType(2));
        // The custom row comes before phone and code, which keep types 6 and 7 from the first
        // test.
        assertEquals(6, sms.getItemViewType(3));
        assertEquals(7, sms.getItemViewType(4));
    }

    @Test
    public void payConfigSurvivesAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Writing the config and reading it back from position 0 rebuilds it through its
        // Parcelable creator. The class loader must be PayConfig's for readParcelable to find that
        // creator.
        parcel.writeParcelable(config(), 0);
        parcel.setDataPosition(0);
        PayConfig copy = parcel.readParcelable(PayConfig.class.getClassLoader());
        parcel.recycle();

        assertEquals("coins", copy.getCuryName());
        assertEquals("sale", copy.getBanner().getText());
        assertEquals(2, copy.getChannelList().size());
        assertEquals(20, copy.getChannelList().get(1).getChannelId());
        // 600 is the ywAmount of the second amount of channel 1, so nested lists and long fields
        // come back in order.
        assertEquals(600L, copy.getChannelList().get(0).getAmountList().get(1).getYwAmount());
    }
}
