/*
 * Builds an edit dialog from the book held by this object and wires its confirm button so that a
 * trimmed, changed name goes to the shelf manager, which saves it with the existing author and
 * cover. The caller creates the object with the book and listener, then calls showRenameDialog.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jaltelio.QDReader.bll.listener.OnDoneListener;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

/**
 * Renames a book on the shelf: an edit dialog prefilled with the book name; a non-blank new name
 * is saved with the book's author and cover kept, and the listener is told when it is saved.
 */
public class BookRenameDialog {
    private Context context;
    private BookItem bookItem;
    private OnDoneListener listener;

    public BookRenameDialog(Context context, BookItem bookItem, OnDoneListener listener) {
        this.context = context;
        this.bookItem = bookItem;
        this.listener = listener;
    }

    public void showRenameDialog() {
        // With no book there is no name to prefill and no id to save, so no dialog opens.
        if (bookItem == null) {
            return;
        }
        final DialogHelper dialog = DialogUtils.createEditDialog(context, "", bookItem.BookName, "",
                context.getString(R.string.queding), context.getString(R.string.quxiao));
        // A null dialog means nothing can be shown or wired, so the method stops here.
        if (dialog == null) {
            return;
        }
        final EditText editText = dialog.getEditTextView();
        dialog.setPositiveButton(context.getString(R.string.queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Trimming first makes a name of only spaces count as blank, and makes " Foo "
                // equal to "Foo".
                String name = editText.getText().toString().trim();
                // If the current name is confirmed unchanged, nothing is written and the listener
                // is not called.
                if (FormatUtils.isBlank(name) || name.equals(bookItem.BookName)) {
                    return;
                }
                // The listener runs only when updateBookInfo returns true, and only if it is not
                // null.
                if (BookShelfManager.getInstance().updateBookInfo(bookItem.BookId, name, bookItem.Author, bookItem.Cover)
                        && listener != null) {
                    listener.onDone();
                }
            }
        });
    }
}
