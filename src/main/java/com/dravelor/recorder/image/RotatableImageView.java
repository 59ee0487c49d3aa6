/*
 * PhotoView subclass that can animate its image matrix from the current value to a target one over
 * 250 ms instead of jumping. setAnimationEnable has to be turned on first, since it creates the
 * Transformation that onDraw fills. setAnimationImageMatrix then restarts a single reused
 * MatrixAnimation, and each onDraw applies the animation's current matrix until it ends.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.dravelor.recorder.image.animation.MatrixAnimation;

public class RotatableImageView extends PhotoView {
    private boolean animationEnabled = false;
    private boolean animating = false;
    private MatrixAnimation animation = null;
    private Transformation transformation = null;

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAnimationEnable(boolean z) {
        animationEnabled = z;
        if (animationEnabled && transformation == null) {
            transformation = new Transformation();
        }
    }

    /**
     * Does nothing while animation is disabled, so the target matrix is dropped rather than
     * applied. The animation object is created once and reused; each call restarts it from the
     * matrix shown now, so a call made mid-animation continues from the partly moved state.
     */
    public void setAnimationImageMatrix(Matrix matrix) {
        if (animationEnabled) {
            animating = true;
            if (animation == null) {
                animation = new MatrixAnimation(getImageMatrix(), matrix);
                animation.setDuration(250);
            }
            animation.setFromMatrix(getImageMatrix());
            animation.setToMatrix(matrix);
            animation.start();
            invalidate();
        }
    }

    /**
     * The base image is drawn first, so a matrix set here shows only on the next frame.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animationEnabled) {
            if (animation == null || animation.hasEnded()) {
                animating = false;
                return;
            }
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
                    transformation);
            // When the frame's matrix already matches the shown one, invalidate keeps frames
            // coming; otherwise the change made by setImageMatrix is what triggers the next draw.
            if (transformation.getMatrix().equals(getImageMatrix())) {
                invalidate();
            } else {
                setImageMatrix(transformation.getMatrix());
            }
        }
    }
}
