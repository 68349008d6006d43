/*
 * Holds the category and name text views of a book list row; the constructor looks them up in the
 * row view and binds no data.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class CategoryNameViewHolder extends BookItemHolderBase {

    public TextView categoryText;
    public TextView nameText2;


    public CategoryNameViewHolder(View convertView, int type) {
        initViews(convertView,type);

    }

    public void initViews(View convertView, int type) {
        categoryText = (TextView) convertView.findViewById(R.id.category);
        nameText2 = (TextView) convertView.findViewById(R.id.name);


    }

}
