/*
 * Renders a string into a padded, optionally filled rounded-rectangle bitmap that can be moved,
 * scaled and rotated as a sticker. A StaticLayout measured with textPaint sets the size of rect.
 * bounds is kept equal to rect, and the three corner handles follow it through updateHandles.
 * setPosition places rect around a point, scaleBy and transformByTouch resize it together with
 * padding, corner radius and text size, and rebuild redraws the bitmap around the current center.
 * Both constructors end in rebuild, through applyStyle or applyStyleWithFont, and setFont ends in
 * it too, so a bitmap exists only once rect has been given a size.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.ox.component.ContextHolder;
import com.dravelor.recorder.utils.GeometryUtils;

public class TextSticker implements Sticker {
    private static final float WRAP_RATIO = 1.5f;
    /**
     * Widest rect that scaleBy accepts, 1.5 times the display width; a 1080-pixel display gives a
     * limit of 1620 pixels.
     */
    private static final float maxWidth = com.ox.component.utils.DisplayUtils.getDisplayWidth() * WRAP_RATIO;
    /**
     * Starting padding and corner radius in pixels; drawTextBitmap always uses these, while the
     * padding and cornerRadius fields grow or shrink with scaleBy.
     */
    private static final float defaultPadding = com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 8);
    private static final float defaultCornerRadius = com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 4);

    public static final int BLACK = Color.rgb(0, 0, 0);
    public static final int ZERO_MARGIN = com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 0);
    public static final int ZERO_INSET = com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 0);
    public static final int SMALL_SPACING = com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 5);

    /**
     * Widest a text line may be before StaticLayout wraps it: screen width minus 40 dp. Every
     * accepted scale multiplies it, so a long string wraps at about the same words after resizing.
     */
    private float maxTextWidth =
            com.ox.component.utils.DisplayUtils.getScreenWidth(ContextHolder.getContext()) - com.ox.component.utils.DisplayUtils.dpToPx(ContextHolder.getContext(), 40);

    private Bitmap bitmap;
    private SpannableString text;
    /**
     * Rebuilt by setPosition, scaleBy and rebuild; only rebuild draws it into the bitmap.
     */
    private StaticLayout layout;
    private TextPaint textPaint;
    /**
     * Gets the same color and typeface as textPaint but is never bold and keeps its starting size;
     * only drawTextBitmap draws with it.
     */
    private TextPaint plainPaint;
    private Paint backgroundPaint;
    private Canvas bitmapCanvas;

    /**
     * Drawn area of the sticker in view coordinates; scaleBy swaps in a new RectF, so a reference
     * taken earlier from getRect stops following later changes.
     */
    private RectF rect;
    /**
     * bottomLeftHandle, rotateHandle, flipHandle and touchRect are never updated in this class and
     * stay empty rectangles.
     */
    private RectF bottomLeftHandle = new RectF();
    private RectF bottomRightHandle;
    private RectF rotateHandle = new RectF();
    private RectF flipHandle = new RectF();
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF touchRect = new RectF();

    private boolean selected = false;

    private float cornerRadius = defaultCornerRadius;
    private float padding = defaultPadding;
    /**
     * rotation is the shown angle after snapping, while rawRotation adds up every angle passed to
     * rotateBy so that small turns accumulate and can move past a snap point.
     */
    private float rotation = 0;
    private float rawRotation = 0;

    private boolean visible = true;
    private boolean locked = false;

    private RectF bounds = new RectF();

    private Matrix scratchMatrix;

    private boolean dirty = false;
    private boolean drawn = false;

    /**
     * Last color passed to a style method; with style 1 it is the background color, not the text
     * color.
     */
    private int color = Color.WHITE;
    private int style = 0;

    private String label;

    /**
     * Builds a sticker at its natural size centered on (x, y) with style 0. When text is null
     * nothing is created, so rect, the paints and scratchMatrix stay null.
     */
    public TextSticker(String text, float x, float y, int color) {
        super();
        if (text != null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(com.ox.component.utils.DisplayUtils.spToPx(ContextHolder.getContext(), (float) 38.0));
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);

            this.text = new SpannableString(text);

            rect = new RectF();
            bottomRightHandle = new RectF();
            topLeftHandle = new RectF();
            topRightHandle = new RectF();

            scratchMatrix = new Matrix();

            initPaint();
            setPosition(x, y);
            // Must come after setPosition: rebuild returns early while rect is empty, and then no
            // bitmap would be drawn.
            applyStyle(color, 0, text);
        }
    }

    /**
     * Restores a sticker from saved bounds by first laying it out at natural size on the bounds'
     * center, then scaling it so its width matches bounds.width(). With empty bounds rect stays
     * empty, the final rebuild returns early and getBitmap gives null; if scaleBy rejects the
     * factor the natural size stays.
     */
    public TextSticker(String text, RectF bounds, float rotation, int color,
                       Typeface typeface, String label, int style) {
        super();
        if (text != null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(com.ox.component.utils.DisplayUtils.spToPx(ContextHolder.getContext(), (float) 38.0));
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);

            this.text = new SpannableString(text);

            rect = new RectF();
            bottomRightHandle = new RectF();
            topLeftHandle = new RectF();
            topRightHandle = new RectF();

            scratchMatrix = new Matrix();

            initPaint();
            if (!bounds.isEmpty()) {
                setPosition(bounds.centerX(), bounds.centerY());
                // Example: a natural width of 250 and a saved width of 500 give a factor of 2,
                // doubling padding, corner radius and text size along with rect.
                scaleBy(bounds.width() / rect.width());
            }
            // The angle is stored as given, without the snapping that rotateBy applies.
            this.rotation = rotation;
            this.rawRotation = rotation;
            this.style = style;

            // Runs after scaling, so the bitmap is drawn with the scaled text size and the given
            // typeface.
            applyStyleWithFont(color, style, text, typeface, label);
        }
    }

    private void initPaint() {
        plainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        plainPaint.setAntiAlias(true);
        plainPaint.setColor(Color.WHITE);
        plainPaint.setTextSize(com.ox.component.utils.DisplayUtils.spToPx(ContextHolder.getContext(), (float) 38.0));
    }

    /**
     * Lays the text out at its current size and centers rect on (x, y) with padding on every side.
     * Example: a layout of 300 by 100 pixels with padding 24 at (500, 400) gives rect 326, 326,
     * 674, 474.
     */
    public void setPosition(float x, float y) {
        float desiredWidth = StaticLayout.getDesiredWidth(text, textPaint);
        if (desiredWidth > maxTextWidth) {
            desiredWidth = maxTextWidth;
        }
        // The cast truncates, so one pixel is added to keep the layout at least as wide as the
        // measured text and stop its last word from wrapping.
        layout = new StaticLayout(text, textPaint, (int) (desiredWidth + 1),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = layout.getHeight();

        rect.left = x - desiredWidth / 2 - padding;
        rect.top = y - height / 2 - padding;
        rect.right = rect.left + desiredWidth + 2 * padding;
        rect.bottom = rect.top + height + 2 * padding;
        updateHandles();
        bounds.set(rect);
    }

    /**
     * Sets the colors by style: 0 colors the text on a transparent background, 1 fills the
     * background with color, and 2 and 3 color the text on gray or on black. Any other style
     * leaves the paints unchanged but is still stored. The text is replaced and the bitmap redrawn
     * around the current center.
     */
    public void applyStyle(int color, int style, String text) {
        this.style = style;
        this.color = color;

        this.text = new SpannableString(text);

        switch (style) {
            case 0:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(0);
                break;
            case 1:
                // -1 is the int value of opaque white, the same as Color.WHITE.
                if (color == -1) { // white background gets black text
                    textPaint.setColor(Color.BLACK);
                    plainPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.WHITE);
                    plainPaint.setColor(Color.WHITE);
                }
                backgroundPaint.setColor(color);
                break;
            case 2:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(Color.GRAY);
                break;
            case 3:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(Color.BLACK);
                break;
            default:
                break;
        }
        rebuild(true);
    }

    /**
     * Same color rules as applyStyle, then sets the typeface on both paints unless it is null, in
     * which case the current one is kept; label is stored either way.
     */
    public void applyStyleWithFont(int color, int style, String text, Typeface typeface, String label) {
        this.style = style;
        this.color = color;

        this.text = new SpannableString(text);

        switch (style) {
            case 0:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(0);
                break;
            case 1:
                if (color == -1) { // white background gets black text
                    textPaint.setColor(Color.BLACK);
                    plainPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.WHITE);
                    plainPaint.setColor(Color.WHITE);
                }
                backgroundPaint.setColor(color);
                break;
            case 2:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(Color.GRAY);
                break;
            case 3:
                textPaint.setColor(color);
                plainPaint.setColor(color);
                backgroundPaint.setColor(Color.BLACK);
                break;
            default:
                break;
        }

        if (typeface != null) {
            textPaint.setTypeface(typeface);
            plainPaint.setTypeface(typeface);
        }

        this.label = label;
        rebuild(true);
    }

    /**
     * Unlike applyStyleWithFont, there is no null check on typeface here.
     */
    public void setFont(Typeface typeface, String label) {
        textPaint.setTypeface(typeface);
        plainPaint.setTypeface(typeface);
        this.label = label;
        rebuild(true);
    }

    /**
     * Re-measures the text, resizes rect about its current center and redraws the bitmap. The
     * previous bitmap is recycled first, so one obtained earlier from getBitmap must not be drawn
     * afterwards. An empty rect, as after empty constructor bounds, makes this do nothing.
     */
    public void rebuild(boolean reposition) {
        if (rect.isEmpty()) {
            return;
        }

        float width = StaticLayout.getDesiredWidth(text, textPaint);
        if (width > maxTextWidth) {
            width = maxTextWidth;
        }
        layout = new StaticLayout(text, textPaint, (int) (width + 1),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = layout.getHeight();

        float x = rect.centerX();
        float y = rect.centerY();
        rect.left = x - width / 2 - padding;
        rect.top = y - height / 2 - padding;
        rect.right = rect.left + width + 2 * padding;
        rect.bottom = rect.top + height + 2 * padding;
        updateHandles();

        bounds.set(rect);

        // Text with no invalid character is drawn at the sticker's current scale with textPaint;
        // any other text goes to drawTextBitmap.
        if (!containsInvalidChar()) {
            if (bitmap != null)
                bitmap.recycle();
            int w = (int) rect.width();
            int h = (int) rect.height();

            // A rect under one pixel wide or tall still yields at least a 1 by 1 bitmap, since
            // createBitmap needs positive sizes.
            w = Math.max(1, w);
            h = Math.max(1, h);

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            RectF canvasRect = new RectF(0, 0, w, h);
            bitmapCanvas.drawRoundRect(canvasRect, cornerRadius, cornerRadius, backgroundPaint);
            // Shifts the origin by padding so the layout is drawn inside the padded background
            // rather than at its corner.
            bitmapCanvas.translate(padding, padding);
            layout.draw(bitmapCanvas);
        } else {
            drawTextBitmap();
        }
    }

    /**
     * Draws with plainPaint, defaultPadding and defaultCornerRadius instead of the scaled values,
     * so this bitmap keeps the starting text size and can differ in size from rect. Example: a
     * measured width of 200.4 becomes 201, giving a bitmap 201 plus twice defaultPadding wide.
     */
    private void drawTextBitmap() {
        // draw text
        int width = (int) (StaticLayout.getDesiredWidth(text, plainPaint) + 1);
        if (width > maxTextWidth) {
            width = (int) this.maxTextWidth;
        }

        StaticLayout textLayout = new StaticLayout(text, plainPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        int height = textLayout.getHeight();

        width = Math.max(1, width);
        height = Math.max(1, height);

        if (bitmap != null)
            bitmap.recycle();

        bitmap = Bitmap.createBitmap(width + (int) (2 * defaultPadding), height + (int) (2 * defaultPadding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF canvasRect = new RectF(0, 0, width + (int) (2 * defaultPadding), height + (int) (2 * defaultPadding));
        canvas.drawRoundRect(canvasRect, defaultCornerRadius, defaultCornerRadius, backgroundPaint);

        canvas.translate(defaultPadding, defaultPadding);
        textLayout.draw(canvas);
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public Matrix getRotationMatrix () {
        // Uses the negated angle around rect's center. The same Matrix object is reset and
        // returned on every call, so a caller must copy it to keep it.
        scratchMatrix.setRotate(-rotation, rect.centerX(), rect.centerY());
        return scratchMatrix;
    }

    @Override
    public RectF getRect() {
        return rect;
    }

    @Override
    public void rotateBy (float angle) {
        rawRotation += angle;
        // Java's % keeps the sign of rawRotation, so negative angles give negative remainders and
        // use the negative branch below. Examples: raw 88 snaps to 90, raw -2 to 0, raw -88 to
        // -90, and raw 45 stays 45.
        float remainder = rawRotation % 90;
        // snap to multiples of 90 degrees within 3 degrees
        if (Math.abs(remainder) >= 0 && Math.abs(remainder) < 3)
            rotation = rawRotation - remainder;
        else if (Math.abs(remainder) > 87) {
            if (remainder > 0)
                rotation = rawRotation + 90 - remainder;
            else
                rotation = rawRotation - 90 - remainder;
        }
        else rotation = rawRotation;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Treats a drag from (rawX, rawY) to (x, y) as a pinch about rect's center. The ratio of the
     * two distances from the center becomes the scale, and the change in angle becomes the
     * rotation. Example: moving from 100 to 150 pixels away scales by 1.5.
     */
    @Override
    public void transformByTouch(float rawX, float rawY, float x, float y) {
        float cx = rect.centerX();
        float cy = rect.centerY();

        float dx1 = rawX - cx;
        float dy1 = rawY - cy;
        float dx2 = x - cx;
        float dy2 = y - cy;

        double dist1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        double dist2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

        // If the previous point lies on the center, dist1 is zero and the scale is infinite or
        // NaN; the resulting width then fails the range check in scaleBy and the size stays.
        float scale = (float) (dist2 / dist1);
        // Both angles are taken at the center against the ray toward (cx + 1, cy), the positive x
        // direction.
        double a1 = GeometryUtils.computeAngle(cx, cy, rawX, rawY, cx + 1, cy);
        double a2 = GeometryUtils.computeAngle(cx, cy, x, y, cx + 1, cy);

        int q1 = GeometryUtils.getQuadrant(rawX - cx, rawY - cy);
        int q2 = GeometryUtils.getQuadrant(x - cx, y - cy);

        // The sign is flipped for points that getQuadrant puts in quadrants 1 and 2, before the
        // difference a2 - a1 goes to rotateBy.
        if (q2 == 1 || q2 == 2)
            a2 = -a2;
        if (q1 == 1 || q1 == 2)
            a1 = -a1;

        double da = a2 - a1;
        scaleBy(scale);
        rotateBy((float) da);
    }

    /**
     * Scales rect about its center and keeps the result only when its width stays between
     * FilterableBean.MIN_WIDTH and maxWidth; otherwise nothing changes. Padding, corner radius,
     * text size and maxTextWidth are multiplied by the same factor so the layout fills the new
     * rect. The bitmap is redrawn only by a later rebuild. Example: width 200 at scale 1.2 becomes
     * 240.
     */
    @Override
    public void scaleBy(float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, rect.centerX(), rect.centerY());
        RectF newRect = new RectF();
        matrix.mapRect(newRect, rect);
        if (newRect.width() >= FilterableBean.MIN_WIDTH && newRect.width() <= maxWidth) {
            padding *= scale;
            cornerRadius *= scale;
            textPaint.setTextSize(textPaint.getTextSize() * scale);
            maxTextWidth *= scale;
            float width = StaticLayout.getDesiredWidth(text, textPaint);
            if (width > maxTextWidth) {
                width = maxTextWidth;
            }
            layout = new StaticLayout(text, textPaint, (int) (width + 1),
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            rect = newRect;
            updateHandles();
            bounds.set(rect);
        }
    }

    @Override
    public void setMinScale(float scale) {
        return;
    }

    @Override
    public void setCornerRadius(float radius) {
        return;
    }

    /**
     * Sets rect to newRect scaled about the current rect's center, not about newRect's center, and
     * leaves bounds unchanged. Example: with the center at x = 100, a newRect from 0 to 100 at
     * scale 2 becomes -100 to 100.
     */
    @Override
    public void transformRect(RectF newRect, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, rect.centerX(), rect.centerY());
        matrix.mapRect(rect, newRect);
        updateHandles();
    }

    /**
     * Moves rect, bounds and the three corner handles by the same offset without re-measuring the
     * text or redrawing the bitmap.
     */
    @Override
    public void moveBy(float x, float y) {
        rect.offset(x, y);
        bottomRightHandle.offset(x, y);
        topLeftHandle.offset(x, y);
        topRightHandle.offset(x, y);
        bounds.offset(x, y);
    }

    /**
     * Copies newBounds into rect shifted back by the two values, so a left edge of 300 with 100
     * gives 200; bounds is not updated.
     */
    @Override
    public void setBoundsFrom(RectF newBounds, float defaultWidth, float defaultHeight) {
        rect.left = newBounds.left - defaultWidth;
        rect.right = newBounds.right - defaultWidth;
        rect.top = newBounds.top - defaultHeight;
        rect.bottom = newBounds.bottom - defaultHeight;
        updateHandles();
    }

    @Override
    public void setStrokeWidth(float width) {
        return;
    }

    @Override
    public void setShadowRadius(float radius) {
        return;
    }

    /**
     * Stops at the first invalid character; empty text returns false and takes the normal drawing
     * path in rebuild.
     */
    private boolean containsInvalidChar() {
        boolean ret = false;
        for (int i = 0; i < text.length(); i++) {
            if (isInvalidChar(text.charAt(i))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // true for control characters, surrogates and U+FFFE/U+FFFF
    private boolean isInvalidChar(char c) {
        // Example: 'A' (0x41) lies in the 0x20 to 0xD7FF range and is valid, but either half of an
        // emoji's surrogate pair is not, so text containing an emoji is drawn by drawTextBitmap.
        // NUL, tab, newline and carriage return are accepted.
        return c != 0x0 && c != 0x9 && c != 0xA && c != 0xD &&
                (c < 0x20 || c > 0xD7FF) &&
                (c < 0xE000 || c > 0xFFFD) &&
                (c < 0x10000 || c > 0x10FFFF);
    }

    @Override
    public int getType() {
        // Type code reported through Sticker; TimedTextSticker overrides it.
        return 2;
    }

    @Override
    public RectF getBounds() {
        // Returns the live object, which setPosition, rebuild, scaleBy and moveBy keep equal to
        // rect.
        return bounds;
    }

    @Override
    public Bitmap getBitmap () {
        return bitmap;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * The field keeps pointing at the recycled bitmap, so getBitmap returns it until the next
     * rebuild replaces it.
     */
    @Override
    public void recycle() {
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Centers a square of side 2 * HANDLE_RADIUS on the bottom-right, top-left and top-right
     * corners of rect. Example: with a radius of 20 and a corner at (300, 200), the handle spans
     * 280 to 320 by 180 to 220.
     */
    private void updateHandles() {
        bottomRightHandle.left = rect.right - FilterableBean.HANDLE_RADIUS;
        bottomRightHandle.top = rect.bottom - FilterableBean.HANDLE_RADIUS;
        bottomRightHandle.right = rect.right + FilterableBean.HANDLE_RADIUS;
        bottomRightHandle.bottom = rect.bottom + FilterableBean.HANDLE_RADIUS;

        topLeftHandle.left = rect.left - FilterableBean.HANDLE_RADIUS;
        topLeftHandle.top = rect.top - FilterableBean.HANDLE_RADIUS;
        topLeftHandle.right = rect.left + FilterableBean.HANDLE_RADIUS;
        topLeftHandle.bottom = rect.top + FilterableBean.HANDLE_RADIUS;

        topRightHandle.left = rect.right - FilterableBean.HANDLE_RADIUS;
        topRightHandle.top = rect.top - FilterableBean.HANDLE_RADIUS;
        topRightHandle.right = rect.right + FilterableBean.HANDLE_RADIUS;
        topRightHandle.bottom = rect.top + FilterableBean.HANDLE_RADIUS;
    }

    @Override
    public RectF getBottomRightHandle() {
        return bottomRightHandle;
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
    public RectF getBottomLeftHandle() {
        return bottomLeftHandle;
    }

    @Override
    public RectF getRotateHandle() {
        return rotateHandle;
    }

    @Override
    public RectF getFlipHandle() {
        return flipHandle;
    }

    @Override
    public RectF getTouchRect() {
        return touchRect;
    }

    public int getStyle() {
        return style;
    }

    public String getText() {
        return text.toString();
    }

    public String getLabel() {
        return label;
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    @Override
    public String getExtra() {
        return null;
    }

    public int getColor(){
        return color;
    }
}
