/*
 * Checks that ChargeReceiver turns the data_result extra of an ALIPAY broadcast into an int for
 * its callback: a numeric string comes through as its number, a non-numeric one as -1.
 */
package com.jaltelio.QDReader.receiver;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChargeReceiverTest {
    /**
     * Starts at 99, which neither broadcast should produce, so the first assertion can only pass
     * if the callback really ran.
     */
    private int result = 99;

    @Test
    public void alipayResultIsParsedAndBadResultGivesMinusOne() {
        ChargeReceiver receiver = new ChargeReceiver(new ChargeReceiver.PayResultCallback() {
            @Override
            public void onPayResult(int r) {
                result = r;
            }
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.jaltelio.QDReader.ALIPAY").putExtra("data_result", "0"));
        assertEquals(0, result);

        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.jaltelio.QDReader.ALIPAY").putExtra("data_result", "x"));
        assertEquals(-1, result);
    }
}
