/*
 * Routes taps on a text mark popup's edit, delete, note, share and error views to a
 * MarkEditPopupListener, passing the bookMark held by BookMarkBaseView. The item actions do
 * nothing while bookMark is null, but the error action is always reported.
 * setEditModeMarkPopClickListener must be called before the first tap, because onClick invokes the
 * listener directly.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.view.View;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;

/**
 * Mark edit popup
 */
public class MarkEditPopup extends BookMarkBaseView implements View.OnClickListener {
    /**
     * Mark edit popup listener
     */
    private MarkEditPopupListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ReaderResources.ViewIds.mark_edit_text) {
            if (bookMark != null) {
                listener.onMarkEdit(bookMark);
            }
        } else if (id == ReaderResources.ViewIds.mark_delete_text) {
            if (bookMark != null) {
                listener.onMarkDelete(bookMark);
            }
        } else if (id == ReaderResources.ViewIds.mark_note) {
            if (bookMark != null) {
                listener.onMarkNote(bookMark);
            }
        }  else if (id == ReaderResources.ViewIds.mark_share) {
            if (bookMark != null) {
                listener.onMarkShare(bookMark);
            }
        } else if (id == ReaderResources.ViewIds.mark_error) {
            // onMarkError takes no item, so it fires even when no bookmark has been set.
            listener.onMarkError();
        }
    }

    public void setEditModeMarkPopClickListener(MarkEditPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Mark edit popup listener
     */
    public interface MarkEditPopupListener {
        /**
         * Mark edit
         *
         * @param bookMarkItem Bookmark item
         */
        void onMarkEdit(QDBookMarkItem bookMarkItem);

        /**
         * Delete mark
         *
         * @param bookMarkItem Bookmark item
         */
        void onMarkDelete(QDBookMarkItem bookMarkItem);

        /**
         * Mark note action
         *
         * @param bookMarkItem Bookmark item
         */
        void onMarkNote(QDBookMarkItem bookMarkItem);

        /**
         * Mark share action
         *
         * @param bookMarkItem Bookmark item
         */
        void onMarkShare(QDBookMarkItem bookMarkItem);

        /**
         * Error content callback
         */
        void onMarkError();

        /**
         * These two are invoked by ParaCommentPopup, which passes its bookmark, paragraph and
         * share flag as they stand; either of the first two may be null.
         */
        void onParaCommentEdit(QDBookMarkItem bookMark, ParaItem paraItem, boolean allowShare);
        void onParaCommentShare(QDBookMarkItem bookMark, ParaItem paraItem, boolean allowShare);
    }
}
