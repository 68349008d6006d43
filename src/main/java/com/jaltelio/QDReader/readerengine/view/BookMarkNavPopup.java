/*
 * A popup that steps through a list of bookmarks one at a time. For the bookmark shown it displays
 * the bookmark's time and area, the reader's current chapter progress, and the bookmark's chapter
 * name, with a page number when the bookmark belongs to the loaded chapter. setBookMarks must be
 * called before refreshBookMark or any tap, because both index bookMarkList at showPosition;
 * setController is needed for the progress texts. showPosition starts at 0. The previous and next
 * buttons move it in onClick, clamped to the list bounds, and then call updateTexts for the new
 * item.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.markline.ReaderModel;

import java.util.ArrayList;

/**
 * Bookmark navigation popup
 * */
public class BookMarkNavPopup extends RelativeLayout implements View.OnClickListener {
    /**
     * Previous item button
     * */
    private TextView preButton;

    /**
     * Next item button
     * */
    private TextView nextButton;

    /**
     * Local progress
     * */
    private TextView localProcessText;

    /**
     * Net progress
     * */
    private TextView netProcessText;

    /**
     * Source
     */
    private TextView sourceText;

    /**
     * Bookmark list
     * */
    private ArrayList<QDBookMarkItem> bookMarkList;

    /**
     * Current show position
     * */
    private int showPosition;

    /**
     * Reader controller
     * */
    private ReaderModel controller;
    
    public BookMarkNavPopup(Context context) {
        super(context);

        // The layout is inflated without a parent, so its root's XML layout attributes are not
        // applied; it becomes this view's only child at the addView call below.
        View view = LayoutInflater.from(context).inflate(ReaderResources.LayoutIds.bookmark_popup, null);
        preButton = (TextView) view.findViewById(ReaderResources.ViewIds.txvBookMarkPre);
        nextButton = (TextView) view.findViewById(ReaderResources.ViewIds.txvBookMarkNext);
        localProcessText = (TextView) view.findViewById(ReaderResources.ViewIds.bookmark_local_process);
        netProcessText = (TextView) view.findViewById(ReaderResources.ViewIds.bookmark_net_process);
        sourceText = (TextView) view.findViewById(ReaderResources.ViewIds.update_laiyuan);

        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addView(view);
    }

    /**
     * Refresh bookmark UI
     * */
    public void refreshBookMark() {
        // Requires a non-null list with an element at showPosition; an empty list throws here.
        QDBookMarkItem markItem = bookMarkList.get(showPosition);

        if (markItem != null) {
            updateTexts(markItem);

            String timeString = DateFormatUtil.formatDate(new java.util.Date(markItem.HostTime));
            sourceText.setText(timeString + "  " + markItem.Area);
        }

        // With one bookmark both buttons are hidden. Otherwise each button is enabled when there is
        // an item in its direction.
        if (bookMarkList != null && bookMarkList.size() == 1) {
            nextButton.setVisibility(View.GONE);
            preButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            preButton.setVisibility(View.VISIBLE);
            preButton.setEnabled(showPosition > 0);
            // For example, with three bookmarks at position 2, next is disabled because 2 < 2 is
            // false.
            nextButton.setEnabled(showPosition < bookMarkList.size() - 1);
        }
    }

    /**
     * Update text contents
     *
     * @param markItem Bookmark item
     * */
    private void updateTexts(QDBookMarkItem markItem) {
        if (markItem != null) {
            sourceText.setText(DateFormatUtil.formatDate(new java.util.Date(markItem.HostTime)) + "  " + markItem.Area);
        }
        //  Update progress texts
        if (controller != null) {
            // Java adds getPageIndex() and 1 as numbers before joining strings, so index 4 of 12
            // pages gives "5/12".
            String processString = controller.getPageIndex() + 1 + "/" + controller.getPageCount();
            String progressLabel = "";
            // With no chapter name the label stays empty and localProcessText is cleared.
            if (controller.getChapterName() != null) {
                progressLabel = controller.getChapterName() + "(" + processString + ")";
            }

            localProcessText.setText(progressLabel);
            String chapterNameString = markItem.ChapterName;
            // The page number is appended only when the bookmark's Position equals
            // controller.getBookmark(); otherwise the plain chapter name is shown.
            if (markItem.Position == controller.getBookmark()) {
                //  Judge page number of bookmark
                int count = controller.getPageCount();
                // Every page is checked, and a page matches when Position2 lies in
                // [getParagraphIndex(), getCharOffset()). For example, Position2 30 on page 3 of
                // 10 spanning 20 to 40 gives "Name(3/10)"; each further matching page appends
                // another suffix.
                for (int i = 0; i < count; ++i) {
                    if (controller.getPages() == null) {
                        continue;
                    }
                    PageInfo pageInfo = (PageInfo) controller.getPages().get(i);
                    if (pageInfo != null && markItem.Position2 >= pageInfo.getParagraphIndex() && markItem.Position2 < pageInfo.getCharOffset()) {
                        chapterNameString = chapterNameString + "(" + (i + 1) + "/" + count + ")";
                    }
                }
            }

            netProcessText.setText(chapterNameString);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ReaderResources.ViewIds.txvBookMarkNext) {
            showPosition++;
            // A tap on next at the last item keeps showPosition at the last index.
            if (showPosition > bookMarkList.size() - 1) {
                showPosition = bookMarkList.size() - 1;
            }
            // The progress texts and sourceText change here to the bookmark now shown.
            updateTexts(bookMarkList.get(showPosition));
            // Position 0 is tested first, so it wins over the last-index case; the last index
            // disables next, and any middle index enables both buttons.
            if (showPosition == 0) {
                nextButton.setEnabled(true);
                preButton.setEnabled(false);
            } else if (showPosition == bookMarkList.size() - 1) {
                nextButton.setEnabled(false);
                preButton.setEnabled(true);
            } else {
                nextButton.setEnabled(true);
                preButton.setEnabled(true);
            }
        } else if (id == ReaderResources.ViewIds.txvBookMarkPre) {
            showPosition--;
            // A tap on previous at the first item keeps showPosition at 0; the button states below
            // follow the same order as for next.
            if (showPosition < 0) {
                showPosition = 0;
            }
            updateTexts(bookMarkList.get(showPosition));
            if (showPosition == 0) {
                nextButton.setEnabled(true);
                preButton.setEnabled(false);
            } else if (showPosition == bookMarkList.size() - 1) {
                nextButton.setEnabled(false);
                preButton.setEnabled(true);
            } else {
                nextButton.setEnabled(true);
                preButton.setEnabled(true);
            }
        }
    }

    /**
     * Set controller
     *
     * @param controller Controller instance
     * */
    public void setController(ReaderModel controller) {
        this.controller = controller;
    }

    /**
     * Set bookmark list
     *
     * @param bookMarks Bookmark list
     * */
    public void setBookMarks(ArrayList<QDBookMarkItem> bookMarks) {
        // The list is stored as given, and showPosition is not reset, so a shorter new list needs
        // a valid position before it is refreshed.
        bookMarkList = bookMarks;
    }

    /**
     * Get show position
     *
     * @return Current show position
     * */
    public int getShowPosition() {
        return showPosition;
    }
}
