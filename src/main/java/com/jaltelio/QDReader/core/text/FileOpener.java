/*
 * Builds an ACTION_VIEW intent carrying the file and a MIME type looked up from its extension,
 * starts it, and logs when no app can handle it.
 */
package com.jaltelio.QDReader.core.text;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;

/**
 * Opens a file in whichever app handles its type, the type taken from the file's extension.
 */
public class FileOpener {

    public static void open(File file, Context context) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.exception(e);
        }
    }
}
