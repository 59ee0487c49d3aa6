/*
 * Ring-style progress indicator: a stroked background circle with a stroked arc over it, covering
 * progress / maxProgress of a full turn and starting at the top. Only the constructor with an
 * AttributeSet exists; when that set is null, built-in defaults replace the styleable values. On
 * each layout change updateArcBounds fits a centred square inside the padding and invalidates
 * through setProgress. onDraw then draws both shapes inside that square with one Paint, switching
 * its colour between them.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ViewUtils;

public class CircleProgressView extends View {
    private static final String TAG = CircleProgressView.class.getSimpleName();
    private RectF arcRect;
    private int backgroundColor;
    private RectF boundsRect;
    private int maxProgress;
    private Paint paint;
    private int progress;
    private int progressColor;
    private int strokeWidth;
    private RectF viewRect;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a;
        Resources resources = getResources();
        if (attrs != null) {
            // Same styleable and index order as CircleFillProgressView, but index 5 is not read
            // here, and the stroke defaults to 2 dp instead of 0.
            a = resources.obtainAttributes(attrs, R.styleable.CircleProgressView);
            this.progress = a.getInt(0, 0);
            this.maxProgress = a.getInt(1, 100);
            // -1 means the attribute is not a resource reference, so the literal value is read
            // instead.
            int strokeWidthResId = a.getResourceId(2, -1);
            if (strokeWidthResId != -1) {
                this.strokeWidth = resources.getDimensionPixelSize(strokeWidthResId);
            } else {
                this.strokeWidth = a.getDimensionPixelSize(2, DisplayUtils.dpToPx(getContext(), 2.0f));
            }
            int backgroundColorResId = a.getResourceId(3, -1);
            if (backgroundColorResId != -1) {
                this.backgroundColor = resources.getColor(backgroundColorResId);
            } else {
                this.backgroundColor = a.getColor(3, -7829368);
            }
            int progressColorResId = a.getResourceId(4, -1);
            if (progressColorResId != -1) {
                this.progressColor = resources.getColor(progressColorResId);
            } else {
                this.progressColor = a.getColor(4, -1);
            }
            a.recycle();
        } else {
            this.strokeWidth = DisplayUtils.dpToPx(getContext(), 2.0f);
            this.maxProgress = 100;
            this.progress = 0;
            this.backgroundColor = -7829368;
            this.progressColor = -1;
        }
        this.viewRect = new RectF();
        this.boundsRect = new RectF();
        this.arcRect = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        // Stroke style makes drawOval a ring rather than a disc, and the round cap rounds both
        // ends of the progress arc.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int progressColor) {
        // Does not invalidate; the new colour appears on the next redraw.
        this.progressColor = progressColor;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateArcBounds();
        }
    }

    private void updateArcBounds() {
        float sideHeight;
        float sideWidth;
        RectF viewBounds = ViewUtils.getViewBounds(this);
        this.viewRect.set(viewBounds);
        this.boundsRect.set(this.viewRect);
        this.boundsRect.offset(-this.viewRect.left, -this.viewRect.top);
        float vWidth = (this.viewRect.width() - ((float) getPaddingLeft())) - ((float) getPaddingRight());
        float vHeight = (this.viewRect.height() - ((float) getPaddingTop())) - ((float) getPaddingBottom());
        if (vWidth > vHeight) {
            sideHeight = vHeight;
            sideWidth = vHeight;
        } else {
            sideHeight = vWidth;
            sideWidth = vWidth;
        }
        // Inset by half the stroke so that the stroke, centred on the oval's edge, stays inside
        // the square. Example: stroke 6 on a side of 100 gives 3,3,97,97. Integer division makes
        // an odd stroke of 5 inset by 2.
        this.arcRect.left = (float) (this.strokeWidth / 2);
        this.arcRect.top = (float) (this.strokeWidth / 2);
        this.arcRect.right = sideWidth - ((float) (this.strokeWidth / 2));
        this.arcRect.bottom = sideHeight - ((float) (this.strokeWidth / 2));
        // Center the square within the padded area
        this.arcRect.offset((vWidth - sideWidth) / 2.0f, (vHeight - sideHeight) / 2.0f);
        setProgress(this.progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int state = canvas.save();
        // Clip to the padded area using boundsRect, which is the view bounds moved to 0,0, then
        // translate so that arcRect coordinates are relative to the padding corner.
        canvas.clipRect((float) getPaddingLeft(), (float) getPaddingTop(), this.boundsRect.right - ((float) getPaddingRight()), this.boundsRect.bottom - ((float) getPaddingBottom()));
        canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
        this.paint.setColor(this.backgroundColor);
        canvas.drawOval(this.arcRect, this.paint);
        this.paint.setColor(this.progressColor);
        // useCenter false draws only the arc. Example: progress 30 of 120 sweeps 90 degrees
        // clockwise from the top. maxProgress must be nonzero.
        canvas.drawArc(this.arcRect, -90.0f, 360.0f * (((float) this.progress) / ((float) this.maxProgress)), false, this.paint);
        canvas.restoreToCount(state);
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // No invalidate here either; call setProgress afterwards to redraw.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
