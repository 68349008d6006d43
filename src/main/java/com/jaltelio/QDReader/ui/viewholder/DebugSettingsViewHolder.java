/*
 * Wraps the footer row through BaseViewHolder and keeps nothing, so the row shows its layout
 * exactly as inflated.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.view.View;

/**
 * Footer row that closes the debug URL list; it shows the footer layout and binds no data.
 */
public class DebugSettingsViewHolder extends BaseViewHolder {

    public DebugSettingsViewHolder(View itemView, Context context) {
        super(itemView);
    }
}
