package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.FileBrowserActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Where to get more books for the shelf: the book store tab, or a local file import (request code
 * 1037, as the shelf menu starts it). The context must be an Activity.
 */
public class BookSourceListDialog extends BottomListDialog {

    public BookSourceListDialog(Context context) {
        super(context);
    }

    @Override
    protected List<String> loadItems() {
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.find_more_book));
        items.add(context.getString(R.string.daoru_bendishu));
        return items;
    }

    @Override
    protected void onItemSelected(int position) {
        Intent intent = new Intent();
        if (position == 0) {
            intent.setClass(context, MainGroupActivity.class);
            intent.putExtra("MainScreen", MainGroupActivity.TAB_STORE);
            context.startActivity(intent);
        } else if (position == 1) {
            intent.setClass(context, FileBrowserActivity.class);
            ((Activity) context).startActivityForResult(intent, 1037);
        }
    }
}
