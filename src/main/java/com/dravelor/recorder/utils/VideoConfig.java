/*
 * Video settings held as shared static state: base and maximum output heights, an enabled flag,
 * and two fixed file paths in the app's video directory.
 */
package com.dravelor.recorder.utils;

import android.os.Build;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.FileUtils;

import java.io.File;

public class VideoConfig {

  public static int baseHeight = 720;
  public static int maxHeight = 1080;
  public static boolean enabled = true;

  public static final String basicVideo30Path = getVideoDir() + File.separator + "basic_video_30.mp4";
  public static final String basicVideo50Path = getVideoDir() + File.separator + "basic_video_50.mp4";

  static {
    // Below Lollipop the maximum height is lowered to 720, equal to the base height.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      maxHeight = 720;
    }
  }

  public static String getVideoDir() {
    return FileUtils.getDirPath(AppContextHolder.getContext(), "video", true);
  }


}
