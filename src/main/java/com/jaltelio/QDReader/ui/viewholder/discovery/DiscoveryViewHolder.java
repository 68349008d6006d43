/*
 * Base holder for discovery list rows: callers set the item and the click listener, then call
 * bind, which subclasses override to fill their views from the shared item and context fields.
 * hasNewVersion compares an item's version number with the one saved in settings under "Find_"
 * plus its key name.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class DiscoveryViewHolder extends BaseViewHolder {
    public OnClickListener clickListener;
    public DiscoveryItem item;
    public Context context;

    public DiscoveryViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void setItem(DiscoveryItem item) {
        this.item = item;
    }

    public void bind() {

    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected boolean hasNewVersion(DiscoveryItem item) {
        long version = item.PointVersion;
        // With the default "0", an item that has never been saved counts as new whenever its
        // version is above zero; a saved value that is not a number makes parseLong throw.
        long oldVersion = Long.parseLong(QDConfig.getInstance().GetSetting("Find_" + item.KeyName, "0"));
        return version > oldVersion;
    }
}
