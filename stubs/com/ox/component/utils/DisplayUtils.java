// Stand-in for the maker's com.ox.component.utils.DisplayUtils (not served by any registry):
// dp/sp to pixel conversion and screen sizes from the display metrics. The calls without a
// Context use AppContextHolder's context, or the system resources while none is set.
package com.ox.component.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ox.component.AppContextHolder;

public class DisplayUtils {

    private static Resources resources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics(Context context) {
        return resources(context).getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)) + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(AppContextHolder.getContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(AppContextHolder.getContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int sp2px(Context context, float sp) {
        return (int) (spToPx(context, sp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(AppContextHolder.getContext());
    }

    public static int getDisplayWidth() {
        return getScreenWidth(AppContextHolder.getContext());
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(AppContextHolder.getContext());
    }

    public static int getDensityDpi() {
        return metrics(AppContextHolder.getContext()).densityDpi;
    }

    /** The system's status_bar_height dimension, or 0 when the platform has none. */
    public static int getStatusBarHeight() {
        Resources res = resources(AppContextHolder.getContext());
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
