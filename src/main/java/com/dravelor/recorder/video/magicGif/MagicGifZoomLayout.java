/*
 * A LinearLayout with only the two standard constructors and no behaviour of its own, usable from
 * code or XML.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MagicGifZoomLayout extends LinearLayout {
    public MagicGifZoomLayout(Context context) {
        super(context);
    }

    public MagicGifZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
