/*
 * Draws only a ring in the highlight colour, with the 3 dp stroke kept inside the view's width.
 * The Paint is static and shared by every instance. It is built on the first onAttachedToWindow,
 * so draw relies on the view having been attached first.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

public class ArcBgView extends View {
    public static final int strokeWidth = DisplayUtils.dpToPx(AppContextHolder.getContext(), 3.0f);
    private static Paint paint;

    public ArcBgView(Context context) {
        super(context);
    }

    public ArcBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // 2 is View.LAYER_TYPE_HARDWARE.
        setLayerType(2, null);
        super.onAttachedToWindow();
        if (paint == null) {
            paint = new Paint();
            paint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.highlight_color));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth((float) strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Set bits 3 turn on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // super.draw is not called, so no background is drawn. Example: width 100 with strokeWidth
        // 9 gives a radius of 50 - 4 - 0.5 = 45.5, so the stroke's outer edge sits at 50.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), getWidth() / 2 - strokeWidth / 2 - 0.5f, paint);
    }
}
