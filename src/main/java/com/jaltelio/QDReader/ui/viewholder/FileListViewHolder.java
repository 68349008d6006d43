/*
 * Holds the views of one file list row (icon, name, size, path and an action label), looked up
 * once via bindViews from the constructor.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class FileListViewHolder extends BaseViewHolder {

    public ImageView iconImage;
    public TextView nameText;
    public TextView sizeText;
    public TextView actionText;
    public TextView pathText;

    public FileListViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Public, so calling it again with another view re-points every field to that view's children.
     */
    public void bindViews(View itemView) {
        iconImage = (ImageView) itemView.findViewById(R.id.fileListIcon);
        nameText = (TextView) itemView.findViewById(R.id.fileListName);
        sizeText = (TextView) itemView.findViewById(R.id.fileSizeName);
        pathText = (TextView) itemView.findViewById(R.id.fileListPath);
        actionText = (TextView) itemView.findViewById(R.id.action);
    }
}
