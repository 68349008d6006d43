/*
 * Checks SweepActivity.decode both ways: a 200 by 200 bitmap drawn from a QR code of an app link
 * gives back that link, and an all-white bitmap of the same size gives null.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SweepActivityTest {

    @Test
    public void readsTheLinkOfAQrCodeAndNothingFromAPlainPhoto() throws Exception {
        String link = "QDReader://app/BookDetail?bookId=1001";
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Copies the matrix cell by cell, a set cell black and an unset one white, since decode
        // takes an Android bitmap.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals(link, SweepActivity.decode(code));

        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        assertNull(SweepActivity.decode(plain));
    }
}
