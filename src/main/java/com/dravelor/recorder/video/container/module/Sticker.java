package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Contract for an on-screen item that can be moved, scaled and rotated by touch and is drawn from
 * getBitmap.
 */
public interface Sticker {
    /**
     * Gets the bounding box of sticker
     * @return bounding RectF
     */
    RectF getBounds();

    /**
     * returns target bitmap
     * @return Bitmap
     */
    Bitmap getBitmap();

    /**
     * Recycle resources
     */
    void recycle();

    /**
     * Gets rotation matrix
     * @return Matrix
     */
    Matrix getRotationMatrix();

    /**
     * Gets the sticker type
     * @return sticker type
     */
    int getType ();

    boolean isHidden ();

    /**
     * Set sticker selected
     * @param selected true or false
     */
    void setSelected (boolean selected);

    void setStrokeWidth (float strokeWidth);

    void setCornerRadius (float cornerRadius);

    void setShadowRadius(float radius);

    /**
     *  Gets the rectangle
     *  @return rectangle
     */
    RectF getRect ();

    /**
     * Rotates sticker by angle
     * @param angle angle we want to rotate by
     */
    void rotateBy (float angle);

    /**
     * Degrees. TextSticker returns the snapped angle that getRotationMatrix uses.
     */
    float getRotation();

    /**
     * Scales the sticker by scale
     * @param scale scale multiplier in float
     */
    void scaleBy (float scale);

    void setMinScale(float scale);

    /**
     * Transforms the sticker by touch event
     * @param rawX last known touch event x coordinate
     * @param rawY last known touch event y coordinate
     * @param x current touch event x coordinate
     * @param y current touch event y coordinate
     */
    void transformByTouch (float rawX, float rawY, float x, float y);

    /**
     * Transform rectangle
     * @param newRect transform by newRect
     * @param scaleDown how much to scale down or up
     */
    void transformRect (RectF newRect, float scaleDown);

    /**
     * Offset by x and y in the coordinates of getRect.
     */
    void moveBy (float x, float y);

    /**
     * Hit areas for the corner, rotate and flip controls. TextSticker returns its own live RectF
     * objects, not copies.
     */
    RectF getBottomRightHandle ();
    RectF getBottomLeftHandle ();
    RectF getTopRightHandle ();
    RectF getTopLeftHandle ();
    RectF getRotateHandle ();
    RectF getFlipHandle ();
    RectF getTouchRect ();

    /**
     * sets the rectangle to the given bounds shifted back by x and y
     * @param bounds given bounds
     * @param x relative x
     * @param y relative y
     */
    void setBoundsFrom(RectF bounds, float x, float y);

    String getExtra ();
}
