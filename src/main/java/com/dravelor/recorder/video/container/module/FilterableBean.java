/*
 * Holds one emoji picture placed on the container as an editable sticker: a rect in view pixels, a
 * rotation in degrees, and handle squares around the rect. Touch code moves it with moveBy,
 * resizes it with scaleBy, transformByTouch or the four edge setters, and turns it with rotateBy.
 * Each change to the rect's size or position ends in updateHandles, so the handle squares follow
 * the rect. The brush runs as beginPaint, any number of movePaint calls, then endPaint, drawing
 * into a lazily made copy of the source that getBitmap then returns.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.video.container.emoji.EmojiManager;

/**
 * An emoji bitmap placed on the container (type 1): moved, scaled, rotated and stretched by its
 * side handles, with a colour filter and a brush that erases (paint mode 0) or restores (1) the
 * picture.
 */
public class FilterableBean implements Sticker {

    /**
     * Sizes in pixels converted from dp, read from the application context when the class loads,
     * so that context must exist by then.
     */
    public static final int HIT_RADIUS = DisplayUtils.dpToPx(AppContextHolder.getContext(), 12.0F);
    public static final int HANDLE_RADIUS = DisplayUtils.dpToPx(AppContextHolder.getContext(), 12.0F);
    /**
     * Smallest side a stretch keeps, and smallest width a scale keeps.
     */
    public static final int MIN_WIDTH = DisplayUtils.dpToPx(AppContextHolder.getContext(), 30.0F);
    /**
     * Step of the brush radius; see getRingRadius.
     */
    private static final int BRUSH_UNIT = DisplayUtils.dpToPx(AppContextHolder.getContext(), 8.0F);

    private EmojiBean emoji;
    /**
     * Picture loaded through EmojiManager; when it is null, painting is skipped and the rect stays
     * square.
     */
    private Bitmap source;
    /**
     * Mutable copy made on the first beginPaint; null until then.
     */
    private Bitmap painted;
    private Canvas paintCanvas;
    private Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, getBitmap returns the untouched source so the edits can be compared with it.
     */
    private boolean showSource = false;
    /**
     * 0 clears pixels; any other value paints the source back.
     */
    private int paintMode = 0;
    private int paintStyle = 0;

    /**
     * rect is the placed picture in view pixels; bounds copies it after a move, a scale or a
     * stretch.
     */
    private RectF rect = new RectF();
    private RectF bounds = new RectF();
    /**
     * Degrees; getRotationMatrix applies it negated, about the rect's centre.
     */
    private float rotation = 0;
    private Matrix rotationMatrix = new Matrix();
    private FilterParams filterParams = new FilterParams();

    private RectF bottomRightHandle = new RectF();
    private RectF topLeftHandle = new RectF();
    private RectF topRightHandle = new RectF();
    private RectF leftHandle = new RectF();
    private RectF rightHandle = new RectF();
    private RectF topHandle = new RectF();
    private RectF bottomHandle = new RectF();

    /**
     * Centred in bound at the pack's default size (the bean's column count holds it), keeping the
     * bitmap's aspect ratio.
     */
    public FilterableBean(RectF bound, EmojiBean emoji) {
        this.emoji = emoji;
        source = EmojiManager.getInstance().loadBitmap(emoji);
        // Width is the bean's column count when that is positive, else a third of bound. A 200 by
        // 100 source with a column count of 120 gives a 120 by 60 rect centred in bound.
        float width = emoji.getColumnCount() > 0 ? emoji.getColumnCount() : bound.width() / 3;
        float height = width;
        if (source != null && source.getWidth() > 0) {
            height = width * source.getHeight() / source.getWidth();
        }
        rect.set(bound.centerX() - width / 2, bound.centerY() - height / 2,
                bound.centerX() + width / 2, bound.centerY() + height / 2);
        bounds.set(rect);
        // Round caps and joins give strokes circular ends that match the ring radius.
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        updateHandles();
    }

    public EmojiBean getEmojiBean() {
        return emoji;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public Bitmap getBitmap() {
        return showSource || painted == null ? source : painted;
    }

    /**
     * The source bitmap is shared through EmojiManager's cache, so only the painted copy is freed.
     */
    @Override
    public void recycle() {
        if (painted != null) {
            painted.recycle();
            painted = null;
        }
    }

    @Override
    public Matrix getRotationMatrix() {
        rotationMatrix.setRotate(-rotation, rect.centerX(), rect.centerY());
        return rotationMatrix;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    /**
     * The four side handles stretch one edge each; their drag deltas arrive through the next four
     * setters.
     */
    @Override
    public void setMinScale(float delta) {
        stretch(delta, 0, 0, 0);
    }

    @Override
    public void setStrokeWidth(float delta) {
        stretch(0, 0, delta, 0);
    }

    @Override
    public void setCornerRadius(float delta) {
        stretch(0, delta, 0, 0);
    }

    @Override
    public void setShadowRadius(float delta) {
        stretch(0, 0, 0, delta);
    }

    /**
     * Applies all four edge deltas to a trial rect and keeps it only if both sides stay at least
     * MIN_WIDTH; otherwise the drag step is dropped, not clamped.
     */
    private void stretch(float left, float top, float right, float bottom) {
        RectF r = new RectF(rect.left + left, rect.top + top, rect.right + right, rect.bottom + bottom);
        if (r.width() >= MIN_WIDTH && r.height() >= MIN_WIDTH) {
            rect.set(r);
            bounds.set(rect);
            updateHandles();
        }
    }

    @Override
    public RectF getRect() {
        return rect;
    }

    @Override
    public void rotateBy(float angle) {
        rotation += angle;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void scaleBy(float scale) {
        // Scales about the centre, so the centre stays put; only the width is checked, so a
        // picture twice as wide as it is tall can shrink until its width reaches MIN_WIDTH, with
        // its height at half that.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, rect.centerX(), rect.centerY());
        RectF newRect = new RectF();
        matrix.mapRect(newRect, rect);
        if (newRect.width() >= MIN_WIDTH) {
            rect.set(newRect);
            bounds.set(rect);
            updateHandles();
        }
    }

    /**
     * Scale and rotation about the centre from the corner handle's old and new touch points.
     */
    @Override
    public void transformByTouch(float rawX, float rawY, float x, float y) {
        // The scale is the ratio of the two touch distances from the centre: a handle dragged from
        // 100 to 150 pixels away scales the rect by 1.5.
        float cx = rect.centerX();
        float cy = rect.centerY();
        double dist1 = Math.hypot(rawX - cx, rawY - cy);
        double dist2 = Math.hypot(x - cx, y - cy);
        double a1 = GeometryUtils.computeAngle(cx, cy, rawX, rawY, cx + 1, cy);
        double a2 = GeometryUtils.computeAngle(cx, cy, x, y, cx + 1, cy);
        // computeAngle's value is negated for points in quadrants 1 and 2, so both angles follow
        // one signed convention before their difference becomes the rotation.
        int q1 = GeometryUtils.getQuadrant(rawX - cx, rawY - cy);
        int q2 = GeometryUtils.getQuadrant(x - cx, y - cy);
        if (q2 == 1 || q2 == 2)
            a2 = -a2;
        if (q1 == 1 || q1 == 2)
            a1 = -a1;
        scaleBy((float) (dist2 / dist1));
        rotateBy((float) (a2 - a1));
    }

    @Override
    public void transformRect(RectF newRect, float scaleDown) {
        // Fits rect to newRect scaled by scaleDown about the rect's current centre, so the
        // position shifts as well unless the two centres match.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleDown, scaleDown, rect.centerX(), rect.centerY());
        matrix.mapRect(rect, newRect);
        updateHandles();
    }

    @Override
    public void moveBy(float x, float y) {
        rect.offset(x, y);
        bounds.offset(x, y);
        updateHandles();
    }

    @Override
    public void setBoundsFrom(RectF newBounds, float x, float y) {
        rect.set(newBounds.left - x, newBounds.top - y, newBounds.right - x, newBounds.bottom - y);
        updateHandles();
    }

    /**
     * Centres a square of side twice HANDLE_RADIUS on three corners and on the four edge
     * midpoints; it runs after every change to rect.
     */
    private void updateHandles() {
        square(bottomRightHandle, rect.right, rect.bottom);
        square(topLeftHandle, rect.left, rect.top);
        square(topRightHandle, rect.right, rect.top);
        square(leftHandle, rect.left, rect.centerY());
        square(rightHandle, rect.right, rect.centerY());
        square(topHandle, rect.centerX(), rect.top);
        square(bottomHandle, rect.centerX(), rect.bottom);
    }

    private static void square(RectF r, float x, float y) {
        r.set(x - HANDLE_RADIUS, y - HANDLE_RADIUS, x + HANDLE_RADIUS, y + HANDLE_RADIUS);
    }

    /**
     * These getters hand out the live handle rects, which updateHandles rewrites in place.
     */
    @Override
    public RectF getBottomRightHandle() {
        return bottomRightHandle;
    }

    @Override
    public RectF getBottomLeftHandle() {
        return leftHandle;
    }

    @Override
    public RectF getTopRightHandle() {
        return topRightHandle;
    }

    @Override
    public RectF getTopLeftHandle() {
        return topLeftHandle;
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
    public RectF getTouchRect() {
        return bottomHandle;
    }

    @Override
    public String getExtra() {
        return emoji.getName();
    }

    // paint

    /**
     * Points are relative to the rect's top-left corner, in view pixels.
     */
    public void beginPaint(float x, float y) {
        // Without a source no copy is made, so paintCanvas stays null and movePaint returns early.
        if (source == null) {
            return;
        }
        // The copy is made once and kept, so strokes from several gestures add up on it.
        if (painted == null) {
            painted = source.copy(Bitmap.Config.ARGB_8888, true);
            paintCanvas = new Canvas(painted);
        }
        // Erase mode clears pixels to transparent. Restore mode strokes with the source as an
        // unscaled shader; because the copy is the same size, each stroke copies back the source
        // pixels beneath it.
        if (paintMode == 0) {
            brush.setShader(null);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            brush.setXfermode(null);
            brush.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // The stroke width is the ring's diameter in bitmap pixels: a 16 pixel ring radius over a
        // source twice as wide as rect gives a 64 pixel stroke.
        brush.setStrokeWidth(getRingRadius() * 2 * toBitmapScale());
    }

    public void movePaint(float x0, float y0, float x, float y) {
        if (paintCanvas == null) {
            return;
        }
        float s = toBitmapScale();
        // x and y are scaled separately because a side stretch can change the rect's aspect ratio;
        // a 400 by 400 source in a 200 by 100 rect maps view point (10, 10) to bitmap point (20,
        // 40).
        float sy = rect.height() > 0 && source != null ? source.getHeight() / rect.height() : 1;
        paintCanvas.drawLine(x0 * s, y0 * sy, x * s, y * sy, brush);
    }

    public void endPaint() {
        // Drops the shader; beginPaint sets the shader and transfer mode afresh for the next
        // stroke.
        brush.setShader(null);
    }

    private float toBitmapScale() {
        return rect.width() > 0 && source != null ? source.getWidth() / rect.width() : 1;
    }

    /**
     * Brush radius in view pixels; each paint style is one step bigger.
     */
    public float getRingRadius() {
        // Style 0 gives one BRUSH_UNIT, style 2 gives three.
        return BRUSH_UNIT * (paintStyle + 1);
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }

    public void setPaintMode(int mode) {
        this.paintMode = mode;
    }

    public void setPaintStyle(int style) {
        this.paintStyle = style;
    }

    /**
     * True when all four values still equal the neutral defaults of FilterParams.
     */
    public boolean isDefaultFilter() {
        return filterParams.hue == 0 && filterParams.saturation == 1
                && filterParams.scale == 1 && filterParams.fade == 0;
    }

    public FilterParams getFilterParams() {
        return filterParams;
    }

    public static class FilterParams {
        public float hue = 0;
        public float saturation = 1;
        public float scale = 1;
        public float fade = 0;
    }
}
