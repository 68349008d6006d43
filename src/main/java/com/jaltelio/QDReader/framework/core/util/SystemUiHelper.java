/*
 * Switches an activity between normal and full-screen display. From Lollipop on it sets system UI
 * visibility flags on a view; on older versions it toggles window flags instead. setImmersive
 * chooses between these two paths. Each flag setter replaces the view's whole flag set rather than
 * adding to it.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class SystemUiHelper {

  public static void setFullscreen(Activity activity, boolean fullscreen) {
    // setImmersive falls back to this below Lollipop; the window flag hides the status bar.
    if (fullscreen)
      activity.getWindow()
          .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
      activity.getWindow()
          .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * isLocked is passed on as hideNavigation, so it decides whether the navigation bar is hidden
   * too; below Lollipop, view and isLocked are ignored.
   */
  public static void setImmersive(View view, Activity activity, boolean fullScreen, boolean isLocked) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (fullScreen) {
        setFullScreenView(view, isLocked);
      } else {
        resetSystemUi(view);
      }
    } else {
      setFullscreen(activity, fullScreen);
    }
  }


  public static void resetSystemUi(View view) {
    // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag set by the other methods.
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }


  public static void setStatusBarMode(Activity activity, boolean hideNavigation) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (hideNavigation) {
        // Lays content out behind the status bar, and with hideNavigation also behind the
        // navigation bar, without hiding either bar.
        activity.getWindow()
            .getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      } else {
        activity.getWindow()
            .getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
    } else {
      // Below Lollipop it only forces the window out of full screen.
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
  }

  public static void setFullScreenView(View view, boolean hideNavigation) {
    if (hideNavigation) {
      // IMMERSIVE keeps the hidden bars hidden when the user touches the screen; an edge swipe
      // brings them back.
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  public static void setStableLayoutFlags(View view, boolean hideNavigation) {
    if (hideNavigation) {
      // Unlike setFullScreenView, neither branch sets HIDE_NAVIGATION: the navigation bar stays
      // visible, and hideNavigation only lets content lay out behind it.
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }
}
