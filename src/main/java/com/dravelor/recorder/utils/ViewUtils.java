package com.dravelor.recorder.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewUtils {

    public static RectF getViewBounds(View view) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        int left = locations[0];
        int top = locations[1];

        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
