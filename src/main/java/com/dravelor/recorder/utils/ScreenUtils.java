/*
 * Reads screen metrics: the default display's width and height in pixels, the status bar height,
 * and whether a navigation bar is shown. The status bar height is cached in a static field after
 * the first call. The navigation bar check combines a framework boolean resource with a system
 * property read through reflection.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ox.component.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtils {

    /**
     * -1 marks the height as not yet computed; any other value is returned directly.
     */
    private static int cachedStatusBarHeight = -1;

    public static int getScreenWidth(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }



    public static int getStatusBarHeight(Context context) {
        if (cachedStatusBarHeight != -1) {
            return cachedStatusBarHeight;
        }

        // fallback value, replaced by the system dimension when it can be read
        cachedStatusBarHeight = DisplayUtils.dpToPx(context, 25.0F);
        int id = 0;
        try {
            // Reads the framework's internal dimen resource id by reflection. If any step throws,
            // the 25 dp fallback set above stays cached.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field's value is the resource id, parsed from its string form.
            id =  Integer.parseInt(field.get(obj).toString());
            cachedStatusBarHeight = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedStatusBarHeight;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Looks up the framework's config_showNavigationBar flag; an id of 0 means not found,
        // which leaves false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0)  {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // A property value of "1" forces no navigation bar and "0" forces one. Any other
            // value, or a reflection failure, keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

}
