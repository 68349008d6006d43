/*
 * A popup for an existing note. setBookMarkItem stores the item in the base view and shows its
 * Description in noteText. Taps on edit, delete and share are passed to a NoteEditPopupListener
 * together with that item, and each action is ignored while no bookmark is set. Edit and delete
 * also pass an event code to setCmfuTracker after notifying the listener.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.view.View;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.readerengine.ReaderResources;

/**
 * Note edit popup
 */
public class NoteEditPopup extends BookMarkBaseView implements View.OnClickListener {
    /**
     * Note text
     */
    private MessageTextView noteText;

    /**
     * Note edit popup listener
     */
    private NoteEditPopupListener noteListener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ReaderResources.ViewIds.note_edit) {
            if (bookMark != null) {
                noteListener.onNoteEdit(bookMark);
                setCmfuTracker("textmarkeditnoteclick");
            }
        } else if (id == ReaderResources.ViewIds.note_delete) {
            if (bookMark != null) {
                noteListener.onNoteDelete(bookMark);
                setCmfuTracker("textmarkdelnoteclick");
            }
        } else if (id == ReaderResources.ViewIds.note_share) {
            if (bookMark != null) {
                noteListener.onNoteShare(bookMark);
            }
        }
    }

    @Override
    public void setBookMarkItem(QDBookMarkItem bookMarkItem) {
        // super runs first so the base view holds the bookMark that onClick later forwards; a null
        // item leaves noteText showing the previous description.
        super.setBookMarkItem(bookMarkItem);
        if (bookMarkItem != null) {
            noteText.setText(bookMarkItem.Description);
        }
    }

    private void setCmfuTracker(String eventCode) {

    }

    /**
     * Set note click listener
     *
     * @param listener Click listener
     */
    public void setOnNoteClickListener(NoteEditPopupListener listener) {
        // Must be set before the first tap, because onClick calls noteListener directly.
        this.noteListener=listener;
    }

    /**
     * Note edit popup listener
     */
    public interface NoteEditPopupListener {
        /**
         * Note edit
         *
         * @param bookMarkItem Bookmark item
         */
        void onNoteEdit(QDBookMarkItem bookMarkItem);

        /**
         * Delete note
         *
         * @param bookMarkItem Bookmark item
         */
        void onNoteDelete(QDBookMarkItem bookMarkItem);

        /**
         * Note share action
         *
         * @param bookMarkItem Bookmark item
         */
        void onNoteShare(QDBookMarkItem bookMarkItem);
    }
}
