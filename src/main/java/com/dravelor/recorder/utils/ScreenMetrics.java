package com.dravelor.recorder.utils;

import android.util.DisplayMetrics;

import com.ox.component.AppContextHolder;

public final class ScreenMetrics {

    public static float density = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    static {
        DisplayMetrics metrics = AppContextHolder.getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
