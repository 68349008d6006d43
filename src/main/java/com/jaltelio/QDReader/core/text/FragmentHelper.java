/*
 * Checks done before a callback touches the UI of a fragment or an activity.
 */
package com.jaltelio.QDReader.core.text;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Whether a fragment or context can still be used for work that touches the UI.
 */
public class FragmentHelper {

    /** attached, not detached or being removed, and its activity not finishing */
    public static boolean isFragmentAlive(Fragment fragment) {
        // getActivity is null once the fragment is no longer attached, and isContextValid rejects
        // null.
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                && isContextValid(fragment.getActivity());
    }

    /** present, and not a finishing or destroyed activity */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Contexts that are not activities, such as the application, have no finishing state and
        // always count as valid.
        return true;
    }
}
