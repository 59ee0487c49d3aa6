/*
 * A RelativeLayout subclass with only the XML inflation constructor, adding no behaviour of its
 * own.
 */
package com.dravelor.recorder.ui.main.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PhotoItemView extends RelativeLayout {

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
