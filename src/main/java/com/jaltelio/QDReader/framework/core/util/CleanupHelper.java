/*
 * Reads and clears private InputMethodManager fields by reflection, looking them up by name. The
 * three entry points differ only in which context's manager is inspected and which owner they
 * pass. With an owner, a field is cleared only when its view belongs to that activity; with none,
 * only when the view's activity is finishing. Each field is handled on its own, so a missing or
 * inaccessible field skips only that field.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltelio.QDReader.framework.core.AppContext;

import java.lang.reflect.Field;

/**
 * Lets a destroyed activity be collected: the input method manager keeps the last focused views
 * (and so their activity) in its fields; those that belong to the activity, or to any finished
 * activity, are cleared.
 */
public class CleanupHelper {
    /**
     * Field names looked up by reflection on InputMethodManager; a name the running platform lacks
     * throws and is skipped.
     */
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    /**
     * Clears the views of this activity.
     */
    public static void release(Activity activity) {
        if (activity != null) {
            clearInputMethodViews(activity, activity);
        }
    }

    /**
     * Clears the views of any finished activity held by the activity-level input method manager.
     */
    public static void releaseAll() {
        Context context = AppContext.getContext();
        if (context != null) {
            clearInputMethodViews(context, null);
        }
    }

    /**
     * Clears the views of any finished activity held by the application's input method manager.
     */
    public static void releaseApplication(Application application) {
        if (application != null) {
            clearInputMethodViews(application, null);
        }
    }

    /**
     * owner null means any finished activity.
     */
    private static void clearInputMethodViews(Context context, Activity owner) {
        // Which manager instance is inspected depends on the context passed in.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View) {
                    Activity activity = findActivity(((View) value).getContext());
                    // A view whose context chain holds no Activity, such as one built on the
                    // application context, is never cleared.
                    if (activity != null && (activity == owner || (owner == null && activity.isFinishing()))) {
                        field.set(imm, null);
                    }
                }
            } catch (Throwable ignored) {
                // the field is missing on this platform version
            }
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; a context that is not a
        // wrapper, or a chain without an activity, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
