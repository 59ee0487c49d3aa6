/*
 * A LinearLayout subclass with only the XML inflation constructor, adding no behaviour of its own.
 */
package com.dravelor.recorder.ui.main.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DateItemView extends LinearLayout {

    public DateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
