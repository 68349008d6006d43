/*
 * A deprecated plain View that only passes construction to View and, as a Handler callback,
 * reports each message as handled without acting on it.
 */
package com.jaltelio.QDReader.comic.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class DalsaTorScrollReaderPager extends View implements Handler.Callback{

    public DalsaTorScrollReaderPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return true;
    }
}
