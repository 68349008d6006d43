/*
 * Shows one chapter in a chapter picker, with its name and a check mark when its id matches the
 * selected chapter id. The setters store the item, the selected id, the row position and the click
 * listener, and updateView() applies all of them, so it must run after they are set.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

public class ChapterSelectViewHolder extends BaseViewHolder {
    private TextView chapterNameText;
    private ImageView selectImage;

    private ChapterItem chapterItem;
    private long selectedChapterId;
    private int tagPosition;
    private View.OnClickListener itemClickListener;

    public ChapterSelectViewHolder(View itemView) {
        super(itemView);
        chapterNameText = (TextView) itemView.findViewById(R.id.tvChapterName);
        selectImage = (ImageView) itemView.findViewById(R.id.ivSelect);
    }

    public void setTagPosition(int tagPosition) {
        this.tagPosition = tagPosition;
    }

    public void setChapterItem(ChapterItem chapterItem) {
        this.chapterItem = chapterItem;
    }

    public void setSelectedChapterId(long selectedChapterId) {
        this.selectedChapterId = selectedChapterId;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The row position is stored as the root view's tag next to the listener, so a single listener
     * can serve every row and tell them apart. A chapterItem that was never set makes this throw;
     * the exception is logged and the view keeps its old state.
     */
    public void updateView() {
        try {
            if (chapterNameText != null) {
                chapterNameText.setText(chapterItem.ChapterName);
                selectImage.setVisibility(chapterItem.ChapterId == selectedChapterId ? View.VISIBLE : View.GONE);

                rootView.setTag(tagPosition);
                rootView.setOnClickListener(itemClickListener);
            }
        }catch (Exception ex){
            Logger.exception(ex);
        }
    }
}
