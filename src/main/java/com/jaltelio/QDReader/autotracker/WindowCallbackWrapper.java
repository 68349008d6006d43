/*
 * A Window.Callback decorator that forwards every callback to the callback it wraps. When nothing
 * is wrapped, boolean callbacks return false, view and ActionMode callbacks return null, and void
 * callbacks do nothing. Subclasses override single callbacks to observe events and call super to
 * keep the previous callback working. Only dispatchKeyEvent catches an exception from the wrapped
 * callback.
 */
package com.jaltelio.QDReader.autotracker;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 包装原有的 Window.Callback，把所有回调转发给它
 */

public class WindowCallbackWrapper implements Window.Callback {
    /**
     * Protected so that subclasses can reach the previous callback. It can be null; the popup hook
     * in AutoTracker passes null.
     */
    protected Window.Callback wrapped;

    public WindowCallbackWrapper(Window.Callback callback) {
        wrapped = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An IllegalStateException from the wrapped key dispatch is printed and swallowed, and the
        // key is then reported as not consumed.
        if (null != wrapped) {
            try {
                return wrapped.dispatchKeyEvent(event);
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return null != wrapped && wrapped.dispatchKeyShortcutEvent(event);
    }

    /**
     * 触摸事件的入口
     *
     * @param event 事件
     * @return 是否被消耗
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A subclass that overrides this without calling super stops the previous callback from
        // receiving touches.
        return null != wrapped && wrapped.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return null != wrapped && wrapped.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return null != wrapped && wrapped.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return null != wrapped && wrapped.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // Returns null when nothing is wrapped, which leaves the panel without a custom view.
        return null != wrapped ? wrapped.onCreatePanelView(featureId) : null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return null != wrapped && wrapped.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return null != wrapped && wrapped.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return null != wrapped && wrapped.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return null != wrapped && wrapped.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // Lifecycle and attribute notifications are dropped when nothing is wrapped.
        if (null != wrapped) {
            wrapped.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (null != wrapped) {
            wrapped.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (null != wrapped) {
            wrapped.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (null != wrapped) {
            wrapped.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (null != wrapped) {
            wrapped.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (null != wrapped) {
            wrapped.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return null != wrapped && wrapped.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return null != wrapped && wrapped.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // A null ActionMode is returned when nothing is wrapped.
        return null != wrapped ? wrapped.onWindowStartingActionMode(callback) : null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null != wrapped ? wrapped.onWindowStartingActionMode(callback, type) : null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (null != wrapped) {
            wrapped.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (null != wrapped) {
            wrapped.onActionModeFinished(mode);
        }
    }
}
