/*
 * Holds comic dialogs in a shared set that any thread can use.
 */
package com.jaltelio.QDReader.comic.util;

import android.app.Dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the comic dialogs that are still up, so none is left behind when its screen closes.
 */
public class DialogUtils {

    /**
     * The WeakHashMap backing lets a dialog that nothing else refers to drop out of the set by
     * itself; every access locks the set.
     */
    private static final Set<Dialog> dialogs = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    public static void untrack(Dialog dialog) {
        synchronized (dialogs) {
            dialogs.remove(dialog);
        }
    }
}
