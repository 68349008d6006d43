/*
 * Holds the views of one charge-way row: logo, name, event and info labels, an arrow, the item
 * layout and a divider, all looked up once by bindViews during construction.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class ChargeWayViewHolder  extends BaseViewHolder {
    public ImageView logoImage;
    public TextView eventText;
    public TextView nameText;
    public TextView infoText;
    public View itemLayout;
    public ImageView arrowImage;
    public View divider;

    public ChargeWayViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Package-private and called from the constructor right after super, so every field is set
     * before the holder is returned; a missing id leaves its field null.
     */
    void bindViews(View itemView) {
        logoImage = (ImageView) itemView.findViewById(R.id.chargeway_logo);
        nameText = (TextView) itemView.findViewById(R.id.chargeway_name);
        eventText = (TextView) itemView.findViewById(R.id.chargeway_event);
        infoText = (TextView) itemView.findViewById(R.id.chargeway_info);
        itemLayout = itemView.findViewById(R.id.layoutChargeItem);
        arrowImage = (ImageView) itemView.findViewById(R.id.charge_arrrow);
        divider = itemView.findViewById(R.id.divide);
    }
}
