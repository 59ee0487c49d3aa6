/*
 * Spacing sizes of 3, 4 and 8 dp, converted to pixels once, when the class loads, using the app
 * context's density.
 */
package com.dravelor.recorder.utils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;

public class Spacing {
  public static final int smallSpacing = DisplayUtils.dp2px(AppContextHolder.getContext(), 3.0F);
  public static final int mediumSpacing = DisplayUtils.dp2px(AppContextHolder.getContext(), 4.0F);
  public static final int largeSpacing = DisplayUtils.dp2px(AppContextHolder.getContext(), 8.0F);
}
