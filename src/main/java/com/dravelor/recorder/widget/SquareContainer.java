/*
 * A RelativeLayout whose height is measured at most the width it is offered, so it is never taller
 * than wide; onMeasure is its only change.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareContainer extends RelativeLayout {


    public SquareContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不超过宽度
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST));
    }
}
