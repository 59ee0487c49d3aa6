/*
 * Shows or hides the soft keyboard for an EditText by posting a task to ThreadPool instead of
 * calling the input method manager directly. Each task holds the field through a weak reference.
 * If the field has been collected by the time the task runs, the task does nothing.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ox.component.utils.thread.ThreadPool;

import java.lang.ref.WeakReference;

public class KeyboardUtils {
  public static void hideKeyboard(Context context, EditText editText) {
    if (editText == null || context == null) {
      return;
    }
    // Looked up from the given context on the calling thread, then handed to the posted task.
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    if (editText != null) {
      ThreadPool.post(new HideKeyboardTask(imm, editText));
    }
  }

  public static void showKeyboard(Context context, EditText editText) {
    if (editText == null || context == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (editText != null) {
      ThreadPool.post(new ShowKeyboardTask(imm, editText));
    }
  }

  static class ShowKeyboardTask implements Runnable {
    private InputMethodManager inputMethodManager;
    /**
     * Weak, so a pending task does not keep the field, and through it its view hierarchy,
     * reachable.
     */
    private WeakReference<EditText> editTextRef;

    public ShowKeyboardTask(InputMethodManager inputMethodManager, EditText editText) {
      this.inputMethodManager = inputMethodManager;
      this.editTextRef = new WeakReference<>(editText);
    }

    @Override
    public void run() {
      // Null when the field was garbage-collected before the posted task ran.
      if (editTextRef.get() == null) {
        return;
      }

      inputMethodManager.showSoftInput(editTextRef.get(), 0);
    }
  }

  static class HideKeyboardTask implements Runnable {
    private InputMethodManager inputMethodManager;
    private WeakReference<EditText> editTextRef;

    public HideKeyboardTask(InputMethodManager inputMethodManager, EditText editText) {
      this.inputMethodManager = inputMethodManager;
      this.editTextRef = new WeakReference<>(editText);
    }

    @Override
    public void run() {
      if (editTextRef.get() == null) {
        return;
      }
      // Hiding goes through the field's window token, so it targets the window that holds the
      // field.
      inputMethodManager.hideSoftInputFromWindow(editTextRef.get().getWindowToken(), 0);
    }
  }
}
