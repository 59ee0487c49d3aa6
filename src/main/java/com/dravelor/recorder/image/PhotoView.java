/*
 * Sends each touch to a ScaleGestureDetector, whose pinch callback multiplies the current scale by
 * the gesture's factor and zooms around the fingers' focus point. Each finger lift is also checked
 * for a double tap. zoomTo is the only place that changes the matrix and the scale field, and it
 * keeps the two in step.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers, between the fitted size and the maximum
 * scale; a double tap returns to the medium scale.
 */
public class PhotoView extends ImageView {
    private float maximumScale = 3.0f;
    private float mediumScale = 1.0f;
    private float scale = 1.0f;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // The clamp example: with scale 2.5, a factor of 1.5 and maximumScale 3, the target 3.75
        // becomes 3.0. The matrix is then scaled by 3.0 / 2.5 = 1.2, so its total zoom equals the
        // clamped value.
        float clamped = Math.max(1.0f, Math.min(maximumScale, target));
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(clamped / scale, clamped / scale, focusX, focusY);
        scale = clamped;
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Counts as a double tap only when all of these hold: this lift came within 200 ms of its
        // own down, that down came within 300 ms of the previous lift's down, only one finger is
        // on the screen, no pinch is running, and the scale is not already at the medium scale.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200
                && scale != mediumScale && event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                && event.getDownTime() - lastTapTime < 300) {
            zoomTo(mediumScale, event.getX(), event.getY());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every lift records its down time, which the next lift checks against.
            lastTapTime = event.getDownTime();
        }
        return true;
    }

    private long lastTapTime;
}
