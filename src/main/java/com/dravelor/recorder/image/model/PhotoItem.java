/*
 * Holds one photo placed on an editing surface as a Sticker: an axis-aligned bounds rectangle in
 * container coordinates, a separate rotation angle applied around its center, and seven square
 * touch handles rebuilt from bounds. Gestures reach it through moveBy, scaleBy, rotateBy,
 * transformByTouch and four edge-drag methods that rotate the dragged shape back into an
 * axis-aligned bounds. Drawing goes through renderEdit, which stretches a mutable copy of the
 * source bitmap to the current bounds size and overlays a stroke path; getBitmap hands out that
 * result. setContainer is the sync point that applies stored opacity, places items flagged
 * pendingResize, refreshes displayRect and handles, and re-renders.
 */
package com.dravelor.recorder.image.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.utils.LineSlope;
import com.dravelor.recorder.video.container.module.Sticker;

/**
 * Geometry lives in two rectangles: bounds, which every gesture edits, and displayRect, a copy
 * returned by getBounds. Bitmaps form a chain: originalBitmap is the input, editCopy is its
 * mutable copy used as the drawing source, editedBitmap is the latest render and previousBitmap
 * the render before it.
 */
public class PhotoItem implements Sticker {

    /**
     * These static constants read app resources and the screen size when the class is initialised,
     * so AppContextHolder must already hold a context before PhotoItem is first used. MIN_SIZE is
     * the smallest width that scaleBy and the edge-drag methods accept.
     */
    public static final int MIN_SIZE = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Upper width limit for scaleBy only; on a 1080 px wide screen it is 1620 px. Edge drags do
     * not check it.
     */
    public static final float DEFAULT_MAX_WIDTH = DisplayUtils.getScreenWidth()*1.5f;
    /**
     * Half the side of every handle square: updateHandles extends each handle HANDLE_SIZE on both
     * sides of its anchor point.
     */
    public static final int HANDLE_SIZE = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);

    private String TAG = PhotoItem.class.getSimpleName();
    private boolean flipped;
    /**
     * rawRotation accumulates every rotateBy delta without snapping; rotation is the snapped value
     * used for the rotation matrix and for edge drags.
     */
    private float rotation,rawRotation;
    /**
     * Pixel size of the constructor's bitmap; placeRect uses it for the initial bounds, so a new
     * item starts at one bounds unit per bitmap pixel.
     */
    public final int bitmapWidth, bitmapHeight;
    private RectF bounds, container, bottomRightHandle, bottomLeftHandle, topLeftHandle, leftHandle,topHandle,rightHandle,bottomHandle;
    /**
     * Only placeRect, setContainer, scaleBy, moveBy and setBoundsFrom copy bounds into this
     * rectangle.
     */
    private RectF displayRect = new RectF();
    private float maxWidth,scaleX,scaleY;
    private Matrix rotationMatrix;
    private Bitmap originalBitmap, inputBitmap;
    private Bitmap editCopy, editedBitmap, previousBitmap, spareBitmap;
    private Paint bitmapPaint, strokePaint;
    private PorterDuffXfermode multiplyMode, dstAtopMode, dstOverMode;
    private Path path;
    private Canvas canvas;
    /**
     * progress mirrors opacity as a 0–1 fraction (opacity 50 gives 0.5); the other three values
     * are set once by the constructor and not changed by this class.
     */
    private Quad colorParams;
    private String name, filePath;
    /**
     * Treated as a percentage; toAlpha turns it into a paint alpha.
     */
    private int opacity = 100;
    /**
     * While true the item reports itself hidden, and the next setContainer moves it to the
     * container's top-right corner.
     */
    private boolean pendingResize = false;
    /**
     * Unit for the stroke width: a quarter of dpToPx for 1 dp, so the default strokeSize of 50
     * gives a stroke 12.5 times that 1 dp pixel size.
     */
    public static final float STROKE_WIDTH = DisplayUtils.dpToPx(AppContextHolder.getContext(), 1.0f) * 0.25f;
    private int strokeSize = 50;

    private int activeHandle = 0;
    private int lastHandle = 0;
    private boolean showOriginal = false;
    private boolean ownsSource = true;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so Object.clone is never reached and no CloneNotSupportedException
        // is raised here.
        return copy();
    }

    /**
     * Parameter holder created once in the constructor and updated through its public fields.
     */
    public class Quad {
        public float x1, y1, x2, progress;

        public Quad(float x1, float y1, float x2, float progress){
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.progress = progress;
        }
    }

    /**
     * Geometry is set up before pixels: every handle RectF is allocated before placeRect runs,
     * because placeRect calls updateHandles, which writes into them. editCopy and editedBitmap are
     * separate mutable ARGB_8888 copies, so edits never touch originalBitmap; editedBitmap keeps
     * the bitmap's native size until the first renderEdit.
     */
    public PhotoItem(float x, float y, Bitmap bitmap, RectF c){
        inputBitmap = bitmap;
        container = c;
        rotation = 0.0f;
        rawRotation = rotation;
        rotationMatrix = new Matrix();
        bounds = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        bottomLeftHandle = new RectF();
        leftHandle = new RectF();
        topHandle=new RectF();
        rightHandle=new RectF();
        bottomHandle=new RectF();
        flipped = false;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        maxWidth = DEFAULT_MAX_WIDTH;
        scaleX = 1.0f;
        scaleY = 1.0f;
        originalBitmap = bitmap;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize * STROKE_WIDTH);
        strokePaint.setColor(0xffffff);
        multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        strokePaint.setXfermode(multiplyMode);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        path = new Path();
        colorParams = new Quad(0f, 1f, 1f, 0f);
        placeRect(x, y);
        editCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Decodes the file and delegates; filePath is assigned only after the delegated constructor
     * returns, so it is still null while placeRect runs.
     */
    public PhotoItem(float x, float y, String path,RectF c) {
        this(x,y,BitmapFactory.decodeFile(path),c);
        filePath = path;
    }

    public PhotoItem(float x, float y, Bitmap bitmap, RectF c, String path) {
        this(x,y,bitmap,c);
        filePath = path;
    }

    /**
     * A coordinate of exactly 0 means align to the container (right edge for x, top edge for y);
     * any other value centers the bitmap on it. For x = 500 and a 200 px wide bitmap, left = 400
     * and right = 600; with x = 0 and container.right = 1080, left = 880. The half size uses
     * integer division, so a width of 201 gives left = x - 100.
     */
    private void placeRect(float x, float y) {

        if(x == 0) {
            bounds.right = container.right;
            bounds.left = bounds.right - bitmapWidth;
        }
        else {
            bounds.left = x - bitmapWidth/2;
            bounds.right = bounds.left + bitmapWidth;
        }

        if(y == 0) {
            bounds.top = container.top;
            bounds.bottom = bounds.top + bitmapHeight;
        }
        else {
            bounds.top = y - bitmapHeight/2;
            bounds.bottom = bounds.top + bitmapHeight;
        }
        displayRect.set(bounds);
        updateHandles();
    }

    public String getPath () {
        return filePath;
    }

    /**
     * Rasterizes the current edit at the size of bounds: editCopy is stretched to fill a new
     * editWidth by editHeight bitmap, then the stroke path is drawn over it with the multiply-mode
     * stroke paint. Sizes are truncated to int, so bounds under 1 px in either direction skip the
     * render and editedBitmap stays as it was.
     */
    public void renderEdit() {
        int editWidth = (int)(bounds.width());
        int editHeight = (int)(bounds.height());

        if(editWidth > 0 && editHeight > 0) {
            // Keeps one older render alive: the bitmap replaced now becomes previousBitmap and is
            // recycled only on the next render or in recycle().
            if(previousBitmap != null && !previousBitmap.isRecycled())
                previousBitmap.recycle();
            previousBitmap = editedBitmap;
            editedBitmap = Bitmap.createBitmap(editWidth, editHeight, Bitmap.Config.ARGB_8888);
            // The canvas field is rebuilt on each render, bound to the new editedBitmap.
            canvas = new Canvas(editedBitmap);
            canvas.drawBitmap(editCopy, null, new Rect(0, 0, editWidth, editHeight), bitmapPaint);
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Opacity is applied first, so a value stored by setOpacityRaw reaches bitmapPaint here;
     * opacity 50 gives progress 0.5 and alpha 127. With pendingResize set, bounds keeps its width
     * and height but moves so its top-right corner sits on the container's top-right corner, then
     * the flag clears. Ends by syncing displayRect and handles and re-rendering.
     */
    public void setContainer( RectF c){
        colorParams.progress = ((float)opacity) / (float)100;
        bitmapPaint.setAlpha(toAlpha(opacity));
        container = c;
        if(pendingResize){
            float wd = bounds.width();
            float ht = bounds.height();
            bounds.right = container.right;
            bounds.left = bounds.right-wd;
            bounds.top = container.top;
            bounds.bottom = bounds.top+ht;
            pendingResize = false;
        }
        displayRect.set(bounds);
        updateHandles();
        renderEdit();
    }

    /**
     * Stores the caller's RectF itself, not a copy, and rebuilds neither handles nor displayRect.
     * In-place edits such as moveBy, transformRect and setBoundsFrom then also change the caller's
     * rectangle, until scaleBy or an edge drag replaces bounds with a new object.
     */
    public void setBounds(RectF b) {
        bounds = b;
    }

    /**
     * Updates progress and paint alpha at once and re-renders; setOpacityRaw only records the
     * value for the next setContainer.
     */
    public void setOpacity(int o){
        opacity = o;
        colorParams.progress = ((float)opacity) / (float)100;
        bitmapPaint.setAlpha(toAlpha(o));
        renderEdit();
    }

    public void setOpacityRaw(int o){
        opacity = o;
    }

    /**
     * Percentage to 0–255 alpha, truncated: 100 gives 255, 50 gives 127, 1 gives 2.
     */
    private int toAlpha(int o){
        return (int)(((float)o)/(float)100* 255.0f);
    }

    public int getOpacity(){
        return opacity;
    }

    public void setName(String n){ name = n;}

    @Override
    public String getExtra(){ return name; }

    public RectF getContainer(){ return container; }

    /**
     * Reports hidden from the moment pendingResize is set, as copy() does, until setContainer
     * places the item.
     */
    @Override
    public boolean isHidden(){ return pendingResize; }

    public void setPendingResize(boolean p) {
        pendingResize = p;
    }

    @Override
    public void recycle() {
        // originalBitmap is recycled here only when ownsSource is true. editCopy and editedBitmap
        // are left to recycleCopies, which has to be called on its own.
        if(ownsSource && originalBitmap != null && !originalBitmap.isRecycled())
            originalBitmap.recycle();
        if(spareBitmap != null && !spareBitmap.isRecycled())
            spareBitmap.recycle();
        if(previousBitmap != null && !previousBitmap.isRecycled())
            previousBitmap.recycle();
    }

    /**
     * Frees the two mutable copies. getBitmap then returns a recycled bitmap while showOriginal is
     * false, and renderEdit draws from editCopy, so neither should be used after this call.
     */
    public void recycleCopies() {
        if(editCopy != null && !editCopy.isRecycled())
            editCopy.recycle();
        if(editedBitmap != null && !editedBitmap.isRecycled())
            editedBitmap.recycle();
    }

    @Override
    public int getType(){ return 6; }

    @Override
    public RectF getBounds(){
        return displayRect;
    }

    /**
     * The returned object changes on every renderEdit, so callers fetch it again after any call
     * that re-renders.
     */
    @Override
    public Bitmap getBitmap(){ return showOriginal ? originalBitmap : editedBitmap ; }

    // Snaps the rotation to a multiple of 90 degrees when within 3 degrees of it.
    @Override
    public void rotateBy(float delta) {
        // Java's % keeps the sign of rawRotation, so negative angles snap the same way. Traces:
        // rawRotation 91.5 gives offset 1.5 and rotation 90; 88 gives offset 88 and rotation 88 +
        // 90 - 88 = 90; -88 gives rotation -88 - 90 + 88 = -90; 45 stays 45. Because rawRotation
        // keeps the unsnapped sum, continued small deltas eventually leave the 3-degree band.
        float oldRawRotation = rawRotation;
        float oldRotation = rotation;
        rawRotation += delta;
        float offset = rawRotation % 90.0f;
        if (Math.abs(offset) >= 0.0f && Math.abs(offset) < 3.0f)
            rotation = rawRotation - offset;
        else if(Math.abs(offset) > 87.0f) {
            if(offset > 0)
                rotation = rawRotation + 90.0f - offset;
            else
                rotation = rawRotation - 90.0f - offset;
        }
        else
            rotation = rawRotation;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public RectF getRect(){ return bounds; }

    @Override
    public RectF getBottomRightHandle(){ return bottomRightHandle; }

    @Override
    public RectF getTopRightHandle() { return bottomLeftHandle; }

    @Override
    public RectF getTopLeftHandle(){ return topLeftHandle; }

    @Override
    public void setSelected(boolean selected) { flipped = selected; }

    @Override
    public Matrix getRotationMatrix() {
        // Uses the negative angle around the current bounds center. The same Matrix instance is
        // returned on each call, so a held reference changes with the next call.
        rotationMatrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        return rotationMatrix;
    }

    @Override
    public void scaleBy(float scale) {
        // Scales bounds about its own center, so the center stays put: a 200 by 100 rect scaled by
        // 1.5 becomes 300 by 150 around the same point. Only the new width is tested, against
        // MIN_SIZE and maxWidth; a scale that fails leaves bounds, handles and displayRect
        // untouched. No re-render happens here, so editedBitmap keeps its old size until
        // renderEdit or setContainer runs.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale, bounds.centerX(), bounds.centerY());
        RectF newRect = new RectF();
        scaleMatrix.mapRect(newRect, bounds);

        Logger.d("PhotoBean", "before SR "+bounds.toString() + "   scale= " + scale);
        if((newRect.width()) >= MIN_SIZE && newRect.width() <= maxWidth){
            bounds = newRect;
            Logger.d("PhotoBean","after SR "+bounds.toString());
            displayRect.set(bounds);
            updateHandles();
        }
    }

    @Override
    public void transformRect(RectF base, float scale) {
        // Sets bounds to base scaled about the current bounds center, not base's center, writing
        // into the existing bounds object. No size limits apply and displayRect is not updated.
        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale,bounds.centerX(), bounds.centerY());
        matrix.mapRect(bounds, base);
        updateHandles();
    }

    @Override
    public void moveBy(float x, float y){
        // Offsets bounds and all seven handles by the same amount, which matches what
        // updateHandles would compute after the move.
        bounds.offset(x,y);
        bottomRightHandle.offset(x, y);
        topLeftHandle.offset(x, y);
        bottomLeftHandle.offset(x,y);
        leftHandle.offset(x,y);
        rightHandle.offset(x,y);
        topHandle.offset(x,y);
        bottomHandle.offset(x,y);
        displayRect.set(bounds);
    }

    @Override
    public void setBoundsFrom(RectF base, float x, float y) {
        // Sets bounds to base shifted by (-x, -y), and displayRect with it.
        bounds.left = base.left - x;
        // For base (100, 100, 300, 200) with x = 20 and y = -10 the result is (80, 110, 280, 210).
        bounds.right = base.right - x;
        bounds.top = base.top - y;
        bounds.bottom = base.bottom - y;
        updateHandles();
        displayRect.set(bounds);
    }

    @Override
    public void transformByTouch(float touchX0, float touchY0, float touchX1, float touchY1) {

        // Turns a drag relative to the bounds center into a scale and a rotation. Scale is the
        // ratio of the two distances from the center: moving from 100 px to 150 px away gives 1.5.
        // If the first touch is exactly at the center the ratio is infinite or NaN, and the width
        // test in scaleBy then rejects it.
        float center_x = bounds.centerX();
        float center_y = bounds.centerY();
        float x0 = touchX0 - center_x;
        float y0 = touchY0 - center_y;
        float x1 = touchX1 - center_x;
        float y1 = touchY1 - center_y;
        float scale = (float)(Math.sqrt(x1 * x1 + y1 * y1) / Math.sqrt(x0 * x0 + y0 * y0));
        double angle0 = GeometryUtils.computeAngle(center_x, center_y, touchX0, touchY0, center_x + 1, center_y);
        double angle1 = GeometryUtils.computeAngle(center_x, center_y, touchX1, touchY1, center_x + 1, center_y);
        int quad = GeometryUtils.getQuadrant(x0, y0);
        int newQuad = GeometryUtils.getQuadrant(x1, y1);
        // Each angle is negated when getQuadrant places its own point in quadrant 1 or 2, so the
        // two are adjusted independently before their difference becomes the rotation delta.
        if(newQuad == 1 || newQuad == 2)
            angle1 = -angle1;
        if(quad == 1 || quad == 2)
            angle0 = -angle0;
        double deltaAngle = angle1 - angle0;
        // scaleBy keeps the center fixed, so applying it before rotateBy does not move the pivot
        // that getRotationMatrix rotates around.
        scaleBy(scale);
        rotateBy((float)deltaAngle);
    }

    /**
     * Each handle is a square of side 2 × HANDLE_SIZE centered on a point of the unrotated bounds:
     * the bottom-right, bottom-left and top-left corners and the four edge midpoints; the
     * top-right corner has none. With HANDLE_SIZE 24 and bounds right 600, bottom 400, the
     * bottom-right handle is (576, 376, 624, 424).
     */
    private void updateHandles() {
        bottomRightHandle.left = bounds.right - HANDLE_SIZE;
        bottomRightHandle.top = bounds.bottom - HANDLE_SIZE;
        bottomRightHandle.right = bounds.right + HANDLE_SIZE;
        bottomRightHandle.bottom = bounds.bottom + HANDLE_SIZE;

        bottomLeftHandle.left = bounds.left - HANDLE_SIZE;
        bottomLeftHandle.top = bounds.bottom - HANDLE_SIZE;
        bottomLeftHandle.right = bounds.left + HANDLE_SIZE;
        bottomLeftHandle.bottom = bounds.bottom + HANDLE_SIZE;

        topLeftHandle.left = bounds.left - HANDLE_SIZE;
        topLeftHandle.top = bounds.top - HANDLE_SIZE;
        topLeftHandle.right = bounds.left + HANDLE_SIZE;
        topLeftHandle.bottom = bounds.top + HANDLE_SIZE;

        leftHandle.left = bounds.left - HANDLE_SIZE;
        leftHandle.top = (bounds.top + bounds.bottom) /2 - HANDLE_SIZE;
        leftHandle.right = bounds.left + HANDLE_SIZE;
        leftHandle.bottom = (bounds.top + bounds.bottom) /2 + HANDLE_SIZE;

        rightHandle.left = bounds.right - HANDLE_SIZE;
        rightHandle.top = (bounds.top + bounds.bottom) /2 - HANDLE_SIZE;
        rightHandle.right = bounds.right + HANDLE_SIZE;
        rightHandle.bottom = (bounds.top + bounds.bottom) /2 + HANDLE_SIZE;

        topHandle.left = (bounds.left + bounds.right)/2 - HANDLE_SIZE;
        topHandle.top = bounds.top - HANDLE_SIZE ;
        topHandle.right =(bounds.left + bounds.right)/2 + HANDLE_SIZE;
        topHandle.bottom = bounds.top +HANDLE_SIZE;

        bottomHandle.left = (bounds.left + bounds.right)/2 - HANDLE_SIZE;
        bottomHandle.top = bounds.bottom - HANDLE_SIZE;
        bottomHandle.right = (bounds.left + bounds.right)/2 + HANDLE_SIZE;
        bottomHandle.bottom = bounds.bottom + HANDLE_SIZE;
    }

    // Moves the left edge of the rotated rectangle by delta.
    @Override
    public void setMinScale(float delta) {

        // The four edge-drag methods share one scheme: rotate the corners of bounds by rotation
        // about its center, shift the two corners of the dragged edge by (dx, dy), rotate the four
        // resulting points back by -rotation about the center of their bounding box, and take the
        // box of those as the new bounds.
        float[] topLeft = new float[] { bounds.left, bounds.top };
        float[] topRight = new float[] { bounds.right, bounds.top };
        float[] bottomLeft = new float[] { bounds.left, bounds.bottom };
        float[] bottomRight = new float[] { bounds.right, bounds.bottom };
        float[] rotTopLeft = new float[2];
        float[] rotTopRight = new float[2];
        float[] rotBottomLeft = new float[2];
        float[] rotBottomRight = new float[2];
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), bounds.centerX(),
                bounds.centerY());
        matrix.mapPoints(rotTopLeft, topLeft);
        matrix.mapPoints(rotTopRight, topRight);
        matrix.mapPoints(rotBottomLeft, bottomLeft);
        matrix.mapPoints(rotBottomRight, bottomRight);

        // Y values are negated, so LineSlope works in y-up coordinates rather than the screen's
        // y-down ones.
        LineSlope edgeLine = new LineSlope(rotTopLeft[0], -rotTopLeft[1], rotTopRight[0],
                -rotTopRight[1]);
        double dx, dy;
        // When edgeLine reports horizontal, the whole shift goes into x: at rotation 0 with bounds
        // (100, 100, 300, 200), delta 30 moves the left corners to x = 130, giving (130, 100, 300,
        // 200) if 170 is at least MIN_SIZE. Vertical puts the shift into y; any other angle splits
        // delta by cos and sin within its 90-degree band.
        if (edgeLine.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (edgeLine.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            double angle = GeometryUtils.getAngleForRotation(edgeLine,
                    GeometryUtils.getQuadrant(rotTopLeft[0] - rotTopRight[0],
                            rotTopLeft[1] - rotTopRight[1]));
            if (angle < 90) {
                double radian = Math.toRadians(angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            } else if (angle < 180) {
                double radian = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            } else if (angle < 270) {
                double radian = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = delta * Math.sin(radian);
                    dy = -delta * Math.cos(radian);
                } else {
                    dx = delta * Math.sin(radian);
                    dy = -delta * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            }
        }

        float[] movedTop = new float[2];
        float[] movedBottom = new float[2];
        movedTop[0] = rotTopLeft[0] + (float) dx;
        movedTop[1] = rotTopLeft[1] + (float) dy;
        movedBottom[0] = rotBottomLeft[0] + (float) dx;
        movedBottom[1] = rotBottomLeft[1] + (float) dy;
        // rotatedRect is used only for its center, the pivot for rotating the moved corners back.
        RectF rotatedRect = GeometryUtils.getBoundingRect(movedTop, movedBottom,
                rotTopRight, rotBottomRight);
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedRect.centerX(), rotatedRect.centerY());
        matrix.mapPoints(movedTop);
        matrix.mapPoints(movedBottom);
        matrix.mapPoints(rotTopRight);
        matrix.mapPoints(rotBottomRight);

        RectF mRect = GeometryUtils.getBoundingRect(movedTop, movedBottom, rotTopRight,
                rotBottomRight);
        // Only the width is tested, so a drag that would leave it under MIN_SIZE is dropped whole;
        // height has no limit, and displayRect is not refreshed here.
        if (mRect.width() >= MIN_SIZE) {
            bounds = new RectF(mRect);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }

    }

    // Moves the right edge of the rotated rectangle by delta.
    @Override
    public void setStrokeWidth(float delta) {

        // Same steps as setMinScale, applied to the right-hand corners instead of the left ones.
        float[] topLeft = new float[] { bounds.left, bounds.top };
        float[] topRight = new float[] { bounds.right, bounds.top };
        float[] bottomLeft = new float[] { bounds.left, bounds.bottom };
        float[] bottomRight = new float[] { bounds.right, bounds.bottom };
        float[] rotTopLeft = new float[2];
        float[] rotTopRight = new float[2];
        float[] rotBottomLeft = new float[2];
        float[] rotBottomRight = new float[2];
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), bounds.centerX(),
                bounds.centerY());
        matrix.mapPoints(rotTopLeft, topLeft);
        matrix.mapPoints(rotTopRight, topRight);
        matrix.mapPoints(rotBottomLeft, bottomLeft);
        matrix.mapPoints(rotBottomRight, bottomRight);

        LineSlope edgeLine = new LineSlope(rotTopLeft[0], -rotTopLeft[1], rotTopRight[0],
                -rotTopRight[1]);
        double dx, dy;
        // At rotation 0 with bounds (100, 100, 300, 200), delta 30 moves the right corners to x =
        // 330, widening bounds to (100, 100, 330, 200); a negative delta narrows it.
        if (edgeLine.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (edgeLine.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            // The quadrant is taken from top-right minus top-left, the reverse of setMinScale, and
            // in every band the signs of dx and dy are the opposite of those there.
            double angle = GeometryUtils.getAngleForRotation(edgeLine,
                    GeometryUtils.getQuadrant(rotTopRight[0] - rotTopLeft[0],
                            rotTopRight[1] - rotTopLeft[1]));
            if (angle < 90) {
                double radian = Math.toRadians(angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            } else if (angle < 180) {
                double radian = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            } else if (angle < 270) {
                double radian = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = -delta * Math.sin(radian);
                    dy = delta * Math.cos(radian);
                } else {
                    dx = -delta * Math.sin(radian);
                    dy = delta * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            }
        }

        float[] movedTop = new float[2];
        float[] movedBottom = new float[2];
        movedTop[0] = rotTopRight[0] + (float) dx;
        movedTop[1] = rotTopRight[1] + (float) dy;
        movedBottom[0] = rotBottomRight[0] + (float) dx;
        movedBottom[1] = rotBottomRight[1] + (float) dy;
        RectF rotatedRect = GeometryUtils.getBoundingRect(rotTopLeft, rotBottomLeft,
                movedTop, movedBottom);
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedRect.centerX(), rotatedRect.centerY());
        matrix.mapPoints(rotTopLeft);
        matrix.mapPoints(rotBottomLeft);
        matrix.mapPoints(movedTop);
        matrix.mapPoints(movedBottom);

        RectF mRect = GeometryUtils.getBoundingRect(rotTopLeft, rotBottomLeft, movedTop,
                movedBottom);
        if (mRect.width() >= MIN_SIZE) {
            bounds = new RectF(mRect);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }

    }

    // Moves the top edge of the rotated rectangle by delta.
    @Override
    public void setCornerRadius(float delta) {
        float[] topLeft = new float[] { bounds.left, bounds.top };
        float[] topRight = new float[] { bounds.right, bounds.top };
        float[] bottomLeft = new float[] { bounds.left, bounds.bottom };
        float[] bottomRight = new float[] { bounds.right, bounds.bottom };
        float[] rotTopLeft = new float[2];
        float[] rotTopRight = new float[2];
        float[] rotBottomLeft = new float[2];
        float[] rotBottomRight = new float[2];
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), bounds.centerX(),
                bounds.centerY());
        matrix.mapPoints(rotTopLeft, topLeft);
        matrix.mapPoints(rotTopRight, topRight);
        matrix.mapPoints(rotBottomLeft, bottomLeft);
        matrix.mapPoints(rotBottomRight, bottomRight);

        // edgeLine runs along the left side, from top-left to bottom-left, the direction in which
        // the top edge is shifted. At rotation 0 that side is vertical, so dy = delta: bounds
        // (100, 100, 300, 200) with delta 20 becomes (100, 120, 300, 200).
        LineSlope edgeLine = new LineSlope(rotTopLeft[0], -rotTopLeft[1], rotBottomLeft[0],
                -rotBottomLeft[1]);
        double dx, dy;
        if (edgeLine.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (edgeLine.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            double angle = GeometryUtils.getAngleForRotation(edgeLine,
                    GeometryUtils.getQuadrant(rotTopLeft[0] - rotBottomLeft[0],
                            rotTopLeft[1] - rotBottomLeft[1]));
            if (angle < 90) {
                double radian = Math.toRadians(angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            } else if (angle < 180) {
                double radian = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            } else if (angle < 270) {
                double radian = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = delta * Math.sin(radian);
                    dy = -delta * Math.cos(radian);
                } else {
                    dx = delta * Math.sin(radian);
                    dy = -delta * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            }
        }

        float[] movedLeft = new float[2];
        float[] movedRight = new float[2];
        movedLeft[0] = rotTopLeft[0] + (float) dx;
        movedLeft[1] = rotTopLeft[1] + (float) dy;
        movedRight[0] = rotTopRight[0] + (float) dx;
        movedRight[1] = rotTopRight[1] + (float) dy;
        RectF rotatedRect = GeometryUtils.getBoundingRect(movedLeft, rotBottomLeft,
                movedRight, rotBottomRight);
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedRect.centerX(), rotatedRect.centerY());
        matrix.mapPoints(movedLeft);
        matrix.mapPoints(rotBottomLeft);
        matrix.mapPoints(movedRight);
        matrix.mapPoints(rotBottomRight);
        RectF mRect = GeometryUtils.getBoundingRect(movedLeft, rotBottomLeft, movedRight,
                rotBottomRight);

        // The test is on width, which a top-edge drag at rotation 0 leaves unchanged, so at that
        // angle MIN_SIZE does not limit this drag.
        if (mRect.width() >= MIN_SIZE) {
            bounds = new RectF(mRect);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    // Moves the bottom edge of the rotated rectangle by delta.
    @Override
    public void setShadowRadius(float delta) {

        float[] topLeft = new float[] { bounds.left, bounds.top };
        float[] topRight = new float[] { bounds.right, bounds.top };
        float[] bottomLeft = new float[] { bounds.left, bounds.bottom };
        float[] bottomRight = new float[] { bounds.right, bounds.bottom };
        float[] rotTopLeft = new float[2];
        float[] rotTopRight = new float[2];
        float[] rotBottomLeft = new float[2];
        float[] rotBottomRight = new float[2];
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), bounds.centerX(),
                bounds.centerY());
        matrix.mapPoints(rotTopLeft, topLeft);
        matrix.mapPoints(rotTopRight, topRight);
        matrix.mapPoints(rotBottomLeft, bottomLeft);
        matrix.mapPoints(rotBottomRight, bottomRight);

        // edgeLine runs from bottom-left to top-left, the reverse of setCornerRadius, and the band
        // formulas use the opposite signs. At rotation 0 the vertical case gives dy = delta, so
        // bounds (100, 100, 300, 200) with delta 20 becomes (100, 100, 300, 220).
        LineSlope edgeLine = new LineSlope(rotBottomLeft[0], -rotBottomLeft[1], rotTopLeft[0],
                -rotTopLeft[1]);
        double dx, dy;
        if (edgeLine.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (edgeLine.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            double angle = GeometryUtils.getAngleForRotation(edgeLine,
                    GeometryUtils.getQuadrant(rotBottomLeft[0] - rotTopLeft[0],
                            rotBottomLeft[1] - rotTopLeft[1]));
            if (angle < 90) {
                double radian = Math.toRadians(angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            } else if (angle < 180) {
                double radian = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                } else {
                    dx = -delta * Math.cos(radian);
                    dy = -delta * Math.sin(radian);
                }
            } else if (angle < 270) {
                double radian = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = -delta * Math.sin(radian);
                    dy = delta * Math.cos(radian);
                } else {
                    dx = -delta * Math.sin(radian);
                    dy = delta * Math.cos(radian);
                }
            } else {
                double radian = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                } else {
                    dx = delta * Math.cos(radian);
                    dy = delta * Math.sin(radian);
                }
            }
        }

        float[] movedLeft = new float[2];
        float[] movedRight = new float[2];
        movedLeft[0] = rotBottomLeft[0] + (float) dx;
        movedLeft[1] = rotBottomLeft[1] + (float) dy;
        movedRight[0] = rotBottomRight[0] + (float) dx;
        movedRight[1] = rotBottomRight[1] + (float) dy;
        RectF rotatedRect = GeometryUtils.getBoundingRect(rotTopLeft, movedLeft,
                rotTopRight, movedRight);
        matrix.reset();
        matrix.postRotate(-getRotation(), rotatedRect.centerX(), rotatedRect.centerY());
        matrix.mapPoints(rotTopLeft);
        matrix.mapPoints(movedLeft);
        matrix.mapPoints(rotTopRight);
        matrix.mapPoints(movedRight);
        RectF mRect = GeometryUtils.getBoundingRect(rotTopLeft, movedLeft,
                rotTopRight, movedRight);
        // As in the other edge drags, a rejected result leaves bounds and handles unchanged.
        if (mRect.width() >= MIN_SIZE) {
            bounds = new RectF(mRect);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }

    }

    /**
     * These getters map interface names onto the edge-midpoint squares: left, top, right and
     * bottom, in that order.
     */
    @Override
    public RectF getBottomLeftHandle() {
        return leftHandle;
    }

    @Override
    public RectF getRotateHandle() {
        return topHandle;
    }

    @Override
    public RectF getFlipHandle() {
        return rightHandle;
    }

    @Override
    public RectF getTouchRect() {return bottomHandle; }

    /**
     * Builds a fresh item by decoding filePath again, so the copy has its own bitmaps; the stroke
     * path is not carried over. It takes this item's bounds and name, but its rotation stays 0 and
     * its opacity is stored as 100 without touching the paint. pendingResize keeps it hidden until
     * the next setContainer, which moves it to that container's top-right corner at the copied
     * size.
     */
    public PhotoItem copy() {
        PhotoItem p = new PhotoItem(0f, 0f, filePath, new RectF(container));
        p.rotateBy(0);
        p.setOpacityRaw(100);
        // Replaces the constructor's placement from (0, 0) with a copy of this item's bounds;
        // handles and displayRect keep the constructor's values until setContainer rebuilds them.
        p.setBounds(new RectF(getRect()));
        p.setPendingResize(true);
        p.setName(getExtra());
        return p;
    }

}
