/*
 * Builds a GlobalNameItem that names a view for tracking. It combines the class name of the
 * unwrapped context, the given fragment name and the nearest namespace tag up the view tree with
 * either the view's resource entry name or, for a view with no id, a root_id label built from the
 * tag. A view with neither an id nor its own namespace tag gets null, as does any exception while
 * building.
 */
package com.jaltelio.QDReader.autotracker.util;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.AppResources;
import com.jaltelio.QDReader.autotracker.bean.GlobalNameItem;

import java.util.Locale;

public class ViewNameHelper {
    public static GlobalNameItem buildNameItem(View view, String fragmentName) {
        GlobalNameItem globalNameItem;
        int id = view.getId();
        // Only the view's own tag counts here; a tag on an ancestor alone does not qualify a view
        // that has no id.
        int hasNamespaceTag = !TextUtils.isEmpty((String) view.getTag(AppResources.IdResources.id_namespace_tag)) ? 1 : 0;
        if (id != -1 || hasNamespaceTag != 0) {
            try {
                Context context = view.getContext();
                // A single level of support ContextThemeWrapper is unwrapped, so the simple name
                // is that of the base context and not the wrapper.
                if (context instanceof ContextThemeWrapper) {
                    context = ((ContextThemeWrapper) context).getBaseContext();
                }
                String simpleName = context.getClass().getSimpleName();
                String findNamespaceTag = findNamespaceTag(view);
                // With id -1 the view got this far only because of its own tag, so
                // findNamespaceTag returns that tag; a tag "home" gives the name "root_id:home".
                if (id == -1) {
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = findNamespaceTag;
                    return new GlobalNameItem(simpleName, fragmentName, findNamespaceTag, String.format(Locale.CHINA, "root_id:%s", formatArgs));
                }
                globalNameItem = new GlobalNameItem(simpleName, fragmentName, findNamespaceTag, getResourceName(context, id));
                return globalNameItem;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        globalNameItem = null;
        return globalNameItem;
    }

    // Returns the namespace tag of the view or of its nearest tagged ancestor.
    private static String findNamespaceTag(View view) {
        String tag = (String) view.getTag(AppResources.IdResources.id_namespace_tag);
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        while (view.getParent() != null && (view.getParent() instanceof View)) {
            view = (View) view.getParent();
            tag = (String) view.getTag(AppResources.IdResources.id_namespace_tag);
            if (!TextUtils.isEmpty(tag)) {
                return tag;
            }
        }
        return "";
    }

    /**
     * getResourceEntryName throws for an id with no resource entry, such as one generated at
     * runtime; that exception is caught and "" is returned.
     */
    public static String getResourceName(Context context, int id) {
        String emptyName = "";
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return emptyName;
        }
    }

    /**
     * Looks the name up in the app's own package; getIdentifier returns 0 when nothing matches.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
