package com.dravelor.recorder.utils;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ViewUtils {

    public static RectF getViewBounds(View view) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        int left = locations[0];
        int top = locations[1];

        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /**
     * Where the image's drawable is shown, in window coordinates like getViewBounds; the whole
     * view when it has no drawable.
     */
    public static RectF getImageDisplayRect(ImageView view) {
        RectF rect = getViewBounds(view);
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            view.getImageMatrix().mapRect(shown);
            shown.offset(rect.left + view.getPaddingLeft(), rect.top + view.getPaddingTop());
            rect = shown;
        }
        return rect;
    }
}
