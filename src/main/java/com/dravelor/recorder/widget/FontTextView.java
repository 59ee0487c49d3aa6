/*
 * A TextView whose constructors apply the regular font from FontUtils, except in the layout
 * editor's preview mode.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dravelor.recorder.utils.FontUtils;

/**
 * TextView drawn in the app's regular font.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        // Delegating with null attributes sends views built in code through the same font step.
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            FontUtils.applyRegularFont(this);
        }
    }
}
