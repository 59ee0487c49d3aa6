/*
 * Draws a strip as wide as the screen with a downward indicator bitmap marking one slot of a row
 * of slots, each barHeight wide. Without a background the indicator is drawn at reduced opacity.
 * After setBg, the vertically flipped background is drawn, cut to the indicator's shape, and the
 * areas left and right of it are covered with the mask color. setPosition moves the indicator by
 * whole slots and shiftBy by pixels; both add to the same offset and keep the masks aligned with
 * it.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

public class StickerIndicatorView extends View {
    private static final int screenWidth = DisplayUtils.getScreenWidth();
    public static final float barHeight =
            AppContextHolder.getContext().getResources().getDimension(R.dimen.image_eidt_emoji_bar_height);

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap background;
    private Bitmap indicatorBitmap;
    private int indicatorHeight;
    private int indicatorWidth;
    private Rect srcRect;
    private Rect dstRect;
    private float offsetX;
    private PorterDuffXfermode xfermode;
    private RectF leftMask;
    private RectF rightMask;
    private int position;

    public StickerIndicatorView(Context context) {
        this(context, null);
    }

    public StickerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white_top_mask_color));
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_down);
        indicatorHeight = indicatorBitmap.getHeight();
        indicatorWidth = indicatorBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        dstRect = new Rect(0, 0, screenWidth, indicatorHeight);
        position = 0;
        // Centers the indicator in the first slot. Example: barHeight 120 and indicator width 40
        // give offset 60 - 20 = 40. indicatorWidth / 2 is integer division.
        offsetX = barHeight / 2 - indicatorWidth / 2;
        leftMask = new RectF(0, 0, offsetX, indicatorHeight);
        rightMask = new RectF(offsetX + indicatorWidth, 0, screenWidth, indicatorHeight);
        // A software layer gives the view its own offscreen bitmap, so the DST_IN blend in onDraw
        // works on this view's pixels only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed to screen width by indicator height, whatever the parent asks for.
        setMeasuredDimension(screenWidth, indicatorHeight);
    }

    public void setPosition(int index) {
        if (index != this.position) {
            // The move is relative: going from 1 to 3 with barHeight 120 adds 240. Any earlier
            // shiftBy offset is carried along.
            offsetX += barHeight * (index - this.position);
            leftMask.set(0, 0, offsetX, indicatorHeight);
            rightMask.set(offsetX + indicatorWidth, 0, screenWidth, indicatorHeight);
            this.position = index;
            invalidate();
        }
    }

    /**
     * position is not updated here, so a later setPosition still counts slots from the last index
     * it set.
     */
    public void shiftBy(float n) {
        offsetX += n;
        leftMask.set(0, 0, offsetX, indicatorHeight);
        rightMask.set(offsetX + indicatorWidth, 0, screenWidth, indicatorHeight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.background != null) {
            canvas.drawBitmap(background, srcRect, dstRect, paint);
            // DST_IN keeps the background only where the indicator bitmap is opaque, scaled by its
            // alpha.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
            paint.setXfermode(null);
            // The masks use the paint's mask color and cover everything left and right of the
            // indicator.
            canvas.drawRect(leftMask, paint);
            canvas.drawRect(rightMask, paint);
        } else {
            int alpha = paint.getAlpha();
            // 204 of 255 is about 80% opacity; the previous alpha is restored so later draws are
            // not faded.
            paint.setAlpha(204);
            canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
            paint.setAlpha(alpha);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The background is a bitmap that setBg created, so it is recycled here and cleared, and
        // the next draw falls back to the plain indicator.
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
    }

    public void setBg(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the previous background stays.
        if (bitmap == null || bitmap.isRecycled()) return;
        Matrix m = new Matrix();
        // A scale of -1 on y flips the copy upside down.
        m.setScale(1, -1);
        background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        // srcRect is set only once, from the first background, and takes its top indicatorHeight
        // rows; later backgrounds reuse that rectangle.
        if (this.srcRect == null) {
            this.srcRect = new Rect(0, 0, background.getWidth(), indicatorHeight);
        }
        invalidate();
    }
}
