/*
 * Holds the three text views of an info row, looked up once by id from the given view, so callers
 * can set them without repeated lookups.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class ItemInfoHolder
{
    public TextView numView;
    public TextView typeView;
    public TextView infoView;

    public ItemInfoHolder(View v)
    {
        numView = (TextView) v.findViewById(R.id.num_view);
        typeView = (TextView) v.findViewById(R.id.type_view);
        infoView = (TextView) v.findViewById(R.id.info_view);
    }
}
