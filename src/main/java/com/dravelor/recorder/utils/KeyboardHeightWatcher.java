/*
 * Infers when the soft keyboard is shown or hidden from changes in the window's visible height. On
 * each global layout of the activity's decor view, the visible frame height is compared with the
 * last recorded one. A jump of more than 200 pixels is reported to the listener as shown or
 * hidden. attach builds a watcher and sets its listener in one step.
 */
package com.dravelor.recorder.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {

  public interface KeyboardHeightListener{
    public void onKeyboardShown(int height);
    public void onKeyboardHidden(int height);
  }

  private KeyboardHeightListener listener;
  private View decorView;
  int lastVisibleHeight;


  public KeyboardHeightWatcher(Activity activity) {
    decorView = activity.getWindow().getDecorView();
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.height();
        // The first layout only records the baseline, since zero means no height has been measured
        // yet.
        if(lastVisibleHeight == 0){
          lastVisibleHeight = visibleHeight;
          return;
        }
        if(lastVisibleHeight == visibleHeight){
          return;
        }
        // A shrink of more than 200 px, for example 1800 to 1100, reports 700 as the keyboard
        // height. Changes of 200 px or less keep the old baseline, so the next layout still
        // compares against it.
        if(lastVisibleHeight - visibleHeight > 200){
          if(listener != null){
            listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
          }
          lastVisibleHeight = visibleHeight;
          return;
        }
        if(visibleHeight - lastVisibleHeight > 200){
          if(listener != null){
            listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
          }
          lastVisibleHeight = visibleHeight;
          return;
        }
      }
    });
  }

  private void setListener(KeyboardHeightListener listener) {
    this.listener = listener;
  }

  public static void attach(Activity context, KeyboardHeightListener listener){
    KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(context);
    watcher.setListener(listener);
  }

}
