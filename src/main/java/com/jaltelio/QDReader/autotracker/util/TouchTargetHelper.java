/*
 * Finds which child of a ViewGroup is receiving the current touch by reading, through reflection,
 * the group's mFirstTouchTarget field and then that object's child field. When a link in this
 * chain is null it is logged under the AutoTracker tag and the group itself is returned; an
 * exception during reflection returns null instead.
 */
package com.jaltelio.QDReader.autotracker.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.lang.reflect.Field;

public class TouchTargetHelper {
    // Reads the group's private touch-target chain to find the child receiving the current gesture;
    // falls back to the group itself.
    public static View findFirstTouchView(ViewGroup viewGroup) {
        View view = viewGroup;
        Preconditions.checkNotNull(viewGroup);
        try {
            // findField also searches superclasses, so the field is found on ViewGroup subclasses
            // that do not declare it themselves.
            Field findField = JsonHelper.findField(viewGroup, "mFirstTouchTarget");
            if (findField == null) {
                logMissingChild("firstTouchTargetField null");
            } else {
                findField.setAccessible(true);
                Object obj = findField.get(viewGroup);
                if (obj == null) {
                    logMissingChild("firstTouchTarget null");
                } else {
                    // getDeclaredField throws instead of returning null when child is absent, so
                    // that case reaches the catch and yields null rather than the group.
                    findField = obj.getClass().getDeclaredField("child");
                    if (findField == null) {
                        logMissingChild("child null");
                    } else {
                        findField.setAccessible(true);
                        View view2 = (View) findField.get(obj);
                        if (view2 == null) {
                            logMissingChild("firstTouchView null");
                        } else {
                            view = view2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            view = null;
        }
        return view;
    }

    private static void logMissingChild(String str) {
        // For example, the argument "child null" logs "cannot get child null child".
        Logger.e("AutoTracker", String.format("cannot get %s child", new Object[]{str}));
    }
}
