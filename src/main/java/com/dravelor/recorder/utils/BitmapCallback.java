/*
 * Callbacks reporting a bitmap bean's width and height, and its readiness.
 */
package com.dravelor.recorder.utils;

import com.dravelor.recorder.image.model.BitmapBean;

public interface BitmapCallback {
  void onBitmapSized(BitmapBean bitmapBean, int width, int height);

  void onBitmapReady(BitmapBean bitmapBean);
}
