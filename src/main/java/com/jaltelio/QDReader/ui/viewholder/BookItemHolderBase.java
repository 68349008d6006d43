/*
 * Declares cover, name and author view fields shared by the holder classes that extend it.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public abstract class BookItemHolderBase {

    public ImageView coverIcon;
    public TextView nameText, authorText;

}
