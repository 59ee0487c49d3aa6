package com.dravelor.recorder.widget;

import android.graphics.Matrix;

/**
 * Computes the matrix that fits a video frame into a TextureView, which otherwise stretches the
 * frame to the view's size.
 */
public class ScaleManager {

    public enum ScaleType {
        FIT_XY,
        FIT_CENTER,
        CENTER_CROP
    }

    public static Matrix getScaleMatrix(ScaleType scaleType, int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        Matrix matrix = new Matrix();
        if (scaleType == ScaleType.FIT_XY || viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return matrix;
        }
        // The view already stretches the frame to its size; scale each axis back to the video's
        // aspect ratio, then apply the common fit or crop factor around the centre.
        float sx = (float) videoWidth / viewWidth;
        float sy = (float) videoHeight / viewHeight;
        float fit = scaleType == ScaleType.CENTER_CROP ? Math.max(1 / sx, 1 / sy) : Math.min(1 / sx, 1 / sy);
        matrix.setScale(sx * fit, sy * fit, viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }
}
