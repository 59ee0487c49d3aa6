/*
 * Adds, updates and removes views through the application's WindowManager, and keeps a list of the
 * views it added so callers can ask whether a view is attached. The manager is fetched lazily from
 * the application instance and then shared. Every call catches exceptions and prints them.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.RecordApplication;

import java.util.ArrayList;
import java.util.List;

public class OverlayUtils {

  private static WindowManager windowManager;
  private static List<View> attachedViews = new ArrayList<>();

  private static WindowManager getWindowManager() {
    if (windowManager == null) {
      windowManager = (WindowManager) RecordApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }

  public static void addView(View view, WindowManager.LayoutParams params) {
    // A view that already has a parent is skipped rather than added a second time.
    if (view == null || view.getParent() != null) {
      return;
    }
    try {
      getWindowManager().addView(view, params);
      // Recorded only after addView returns, so a failed add leaves the list unchanged.
      attachedViews.add(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void updateView(View view, WindowManager.LayoutParams params) {
    if (view == null) {
      return;
    }
    try {
      getWindowManager().updateViewLayout(view, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void removeView(View view) {
    if (view == null) {
      return;
    }
    try {
      getWindowManager().removeView(view);
      // Dropped from the list only when the window manager call succeeds.
      attachedViews.remove(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean isAttached(View view) {
    if (view == null) {
      return false;
    }
    return attachedViews.contains(view);
  }
}
