/*
 * Handles taps on the rows of the debug address list. Before the first tap, each holder needs
 * setAddMode, setUrlType, setSelectedIndex and setItemSelectedListener, because onClick reads all
 * four. A tap on an address row rewrites the mChecked flags of the items in the list given to the
 * constructor, in place, and then asks the adapter to redraw. A tap on the add row changes no list
 * item itself: it stores the new address and passes it on to the listener.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDDebugUrlItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDDebugSettingView;
import com.jaltelio.QDReader.util.DebugUrlStore;

import org.json.JSONException;

import java.util.List;

/**
 * One address row of the debug URL list, or the "add" row that ends a section. Tapping an address
 * checks it and unchecks the other addresses of the same url type. Tapping the add row asks for an
 * address, stores it with DebugUrlStore and hands it, checked, to the select listener, which
 * rebuilds the list with it in its section.
 */
public class DebugUrlViewHolder extends BaseViewHolder implements View.OnClickListener {
    public TextView addressText;
    public TextView commentsText;
    public View addItemView;

    private Context context;
    private RecyclerView.Adapter adapter;
    private List<QDDebugUrlItem> urlItems;
    private QDDebugSettingView.OnUrlSelectListener selectListener;
    private boolean addMode;
    private int urlType;
    /**
     * Index into urlItems of the item this row shows; onClick reads the item at this index.
     */
    private int selectedIndex;

    public DebugUrlViewHolder(Context context, View itemView, RecyclerView.Adapter adapter, List<QDDebugUrlItem> urlItems) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
        this.urlItems = urlItems;
        addressText = (TextView) itemView.findViewById(R.id.tvTitle);
        commentsText = (TextView) itemView.findViewById(R.id.tvDesc);
        addItemView = itemView.findViewById(R.id.icon_add);
        itemView.setOnClickListener(this);
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setItemSelectedListener(QDDebugSettingView.OnUrlSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The row's index in the list, which is the adapter position of the row.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View view) {
        if (addMode) {
            showAddDialog();
        } else if (urlItems != null && selectedIndex >= 0 && selectedIndex < urlItems.size()) {
            // Reached only for an index inside the list; a null list or an out-of-range index,
            // such as 5 on a five-item list, makes the tap do nothing.
            QDDebugUrlItem selected = urlItems.get(selectedIndex);
            for (QDDebugUrlItem item : urlItems) {
                // Only data rows of this holder's url type that are not add rows are touched, so
                // each url type keeps its own checks and rows of other types are left as they are.
                if (item.mType == QDDebugUrlItem.DATA_ITEM && !item.mAdd && item.mUrlType == urlType) {
                    // Compares by identity, so the tapped item becomes checked and every other
                    // matching item is unchecked, even one holding the same address text.
                    item.mChecked = item == selected;
                }
            }
            // The whole list is refreshed because any row of the section may have lost its check.
            adapter.notifyDataSetChanged();
        }
    }

    private void showAddDialog() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        // Input that is blank after trimming closes the dialog with nothing stored
                        // and no listener call.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // The new item is a data row of this holder's url type with an empty
                        // comment; it is marked checked so the listener receives it already
                        // chosen.
                        QDDebugUrlItem item = new QDDebugUrlItem(url, "", QDDebugUrlItem.DATA_ITEM, urlType, "0");
                        item.mChecked = true;
                        try {
                            // A JSON failure while saving is only logged, and the listener below
                            // is still called with the item.
                            DebugUrlStore.saveDebugUrlItem(item);
                        } catch (JSONException e) {
                            Logger.exception(e);
                        }
                        // With no listener set, the address is saved but the list is not rebuilt.
                        if (selectListener != null) {
                            selectListener.onSelected(item);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
