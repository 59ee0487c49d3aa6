package com.dravelor.recorder.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.ox.component.AppContextHolder;

public class FontUtils {

    public static final Typeface regularFont = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), "fonts/Lato-Regular.ttf");
    public static final Typeface boldFont = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), "fonts/Lekton-Bold.ttf");

    public static void applyRegularFont(TextView view) {
        if (view != null) view.setTypeface(regularFont);
    }

    public static void applyBoldFont(TextView view) {
        if (view != null) view.setTypeface(boldFont);
    }

    public static void applyBoldFonts(TextView... views) {
        for (TextView view : views) {
            applyBoldFont(view);
        }
    }

    public static void applyRegularFonts(TextView... views) {
        for (TextView view : views) {
            applyRegularFont(view);
        }
    }
}
