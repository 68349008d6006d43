/*
 * Keeps one interaction record per book in the "interaction" table of the ReaderDatabase
 * singleton. saveInteraction looks up the existing row with getInteraction and then inserts or
 * updates, inside one transaction so the lookup and the write commit together.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.InteractionItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class InteractionDao {
    public static boolean saveInteraction(InteractionItem item) throws Exception {
        boolean result = false;
        if (item != null) {
            try {
                ReaderDatabase.getInstance().beginTransaction();
                // getInteraction also returns null on a read error, which sends the save down the
                // insert path.
                InteractionItem interaction = getInteraction(item.QDBookId);
                ContentValues cv = item.getContentValues();
                if (interaction == null) {
                    if (ReaderDatabase.getInstance().insert("interaction", null, cv) >= 0) {
                        result = true;
                        ReaderDatabase.getInstance().setTransactionSuccessful();
                    }
                } else {
                    // QDBookId is dropped from the values so the update never rewrites the key
                    // used in its own where clause.
                    cv.remove("QDBookId");
                    // Zero updated rows still counts as success, since the test is >= 0.
                    if (ReaderDatabase.getInstance().update("interaction", cv,
                            "QDBookId" + "=" + item.QDBookId, null) >= 0) {
                        result = true;
                        ReaderDatabase.getInstance().setTransactionSuccessful();
                    }
                }

            } catch (Exception ex) {
                Logger.exception(ex);
                result = false;
            } finally {
                // endTransaction commits only if the transaction was marked successful; a failed
                // insert (-1) leaves it unmarked and the method returns false.
                ReaderDatabase.getInstance().endTransaction();
            }
        }
        return result;
    }

    public  static InteractionItem getInteraction(long bookId) {
        InteractionItem item = null;
        Cursor c = null;
        try {
            c = ReaderDatabase.getInstance().query("interaction", null, "QDBookId" + "=" + bookId, null, null, null, null);
            // Only the first row for the book is read; no row returns null.
            if (c.moveToNext()) {
                item = new InteractionItem(c);
            }
            return item;
        } catch (Exception ex) {
            Logger.exception(ex);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }
}
