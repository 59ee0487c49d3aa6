/*
 * Pie-style progress indicator: a filled background circle with a filled wedge on top, whose angle
 * is progress / maxProgress of a full turn. Attributes come from the CircleProgressView styleable,
 * with defaults when they are absent. Each layout change recomputes arcRect as the largest square
 * that fits centred inside the padding, then setProgress invalidates. onDraw clips and translates
 * to the padded area and draws inside arcRect, and mode picks whether the wedge shows the done
 * part or the remaining part.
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

public class CircleFillProgressView extends View {
    private static final String TAG = CircleFillProgressView.class.getSimpleName();
    private RectF arcRect;
    private int backgroundColor;
    private RectF contentRect;
    private int maxProgress;
    /**
     * 0 fills the progressed wedge and 1 fills the remaining wedge; any other value draws the
     * background circle only. The path with no attributes leaves it at 0.
     */
    private int mode = 0;
    private Paint paint;
    private int progress;
    private int progressColor;
    private int strokeWidth;
    private RectF viewRect;

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a;
        Resources resources = getResources();
        if (attrs != null) {
            // Values are read by index 0 to 5, so they follow the order of the styleable's
            // entries.
            a = resources.obtainAttributes(attrs, R.styleable.CircleProgressView);
            this.progress = a.getInt(0, 0);
            this.maxProgress = a.getInt(1, 100);
            // getResourceId gives -1 when the attribute is not a reference. A reference is then
            // resolved through Resources; otherwise the literal value is read directly. The
            // default stroke is 0 dp, which leaves arcRect flush with its square.
            int strokeWidthResId = a.getResourceId(2, -1);
            if (strokeWidthResId != -1) {
                this.strokeWidth = resources.getDimensionPixelSize(strokeWidthResId);
            } else {
                this.strokeWidth = a.getDimensionPixelSize(2, DisplayUtils.dpToPx(getContext(), 0.0f));
            }
            int backgroundColorResId = a.getResourceId(3, -1);
            if (backgroundColorResId != -1) {
                this.backgroundColor = resources.getColor(backgroundColorResId);
            } else {
                this.backgroundColor = a.getColor(3, -1);
            }
            int progressColorResId = a.getResourceId(4, -1);
            if (progressColorResId != -1) {
                this.progressColor = resources.getColor(progressColorResId);
            } else {
                this.progressColor = a.getColor(4, -7829368);
            }
            this.mode = a.getInt(5, 0);
            a.recycle();
        } else {
            this.strokeWidth = DisplayUtils.dpToPx(getContext(), 0.0f);
            this.maxProgress = 100;
            this.progress = 0;
            this.backgroundColor = -1;
            this.progressColor = -7829368;
        }
        this.viewRect = new RectF();
        this.contentRect = new RectF();
        this.arcRect = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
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
        RectF bounds = ViewUtils.getViewBounds(this);
        this.viewRect.set(bounds);
        this.contentRect.set(this.viewRect);
        // Moved to 0,0 so that its right and bottom equal the view's width and height, which
        // onDraw uses to clip off the right and bottom padding.
        this.contentRect.offset(-this.viewRect.left, -this.viewRect.top);
        float vWidth = (this.viewRect.width() - ((float) getPaddingLeft())) - ((float) getPaddingRight());
        float vHeight = (this.viewRect.height() - ((float) getPaddingTop())) - ((float) getPaddingBottom());
        // Example: a 200 x 120 view with padding 10 gives vWidth 180 and vHeight 100, so the side
        // is 100. With stroke 0 the square is 0,0,100,100, and the offset below shifts it right by
        // 40 to centre it.
        if (vWidth > vHeight) {
            sideHeight = vHeight;
            sideWidth = vHeight;
        } else {
            sideHeight = vWidth;
            sideWidth = vWidth;
        }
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
        // save and restoreToCount keep the clip and the padding translation from leaking into
        // later drawing.
        int state = canvas.save();
        canvas.clipRect((float) getPaddingLeft(), (float) getPaddingTop(), this.contentRect.right - ((float) getPaddingRight()), this.contentRect.bottom - ((float) getPaddingBottom()));
        canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
        this.paint.setColor(this.backgroundColor);
        canvas.drawOval(this.arcRect, this.paint);
        this.paint.setColor(this.progressColor);
        // Mode 0 fills the progressed sector from the top, mode 1 fills the remaining sector
        if (this.mode == 0) {
            // Starts at -90 degrees (the top) and sweeps clockwise, and useCenter true makes a pie
            // wedge. Example: progress 25 of 100 sweeps 90 degrees. maxProgress must be nonzero.
            canvas.drawArc(this.arcRect, -90.0f, (((float) this.progress) / ((float) this.maxProgress)) * 360.0f, true, this.paint);
        } else if (this.mode == 1) {
            // Example: progress 25 of 100 starts at 0 degrees and sweeps 270, covering exactly
            // what mode 0 leaves empty.
            canvas.drawArc(this.arcRect, -90.0f + ((((float) this.progress) / ((float) this.maxProgress)) * 360.0f), (((float) (this.maxProgress - this.progress)) / ((float) this.maxProgress)) * 360.0f, true, this.paint);
        }
        canvas.restoreToCount(state);
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Does not invalidate; the new maximum shows on the next redraw, such as after
        // setProgress.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // Not clamped, so a value at or above maxProgress gives a sweep of 360 degrees or more,
        // which draws the whole oval.
        this.progress = progress;
        invalidate();
    }
}
