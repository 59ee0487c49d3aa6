/*
 * Blends the nine values of two matrices one by one, linearly by the interpolated time, and writes
 * the result into the transformation's matrix. The end matrices are copied into arrays when they
 * are set, so later changes to the matrices that were passed in do not affect the animation.
 */
package com.dravelor.recorder.image.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves an image matrix from one matrix to another, value by value.
 */
public class MatrixAnimation extends Animation {
    private final float[] from = new float[9];
    private final float[] to = new float[9];
    private final float[] current = new float[9];

    public MatrixAnimation(Matrix fromMatrix, Matrix toMatrix) {
        setFromMatrix(fromMatrix);
        setToMatrix(toMatrix);
    }

    public void setFromMatrix(Matrix fromMatrix) {
        fromMatrix.getValues(from);
    }

    public void setToMatrix(Matrix toMatrix) {
        toMatrix.getValues(to);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < 9; i++) {
            // For example, a scale value going from 1 to 3 is 2 at interpolated time 0.5.
            current[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(current);
    }
}
