/*
 * RadioButton that replaces the default drawing with a round swatch. Type -1 paints a solid colour
 * circle, type 0 stretches a resource bitmap over the view, and any other type fills a circle with
 * the bitmap as a pattern. When the button is checked and drawBorder is set, a highlight ring goes
 * on top. The stroke and fill paints are static and shared by all instances, so a temporary change
 * to strokePaint in onDraw is undone before the checked border uses it.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

public class ColorRadioButton extends RadioButton {
    private static Rect fullRect;
    private static Rect insetRect;
    public static final int strokeWidth = DisplayUtils.dpToPx(AppContextHolder.getContext(), 3.0f);
    private static Paint strokePaint;
    private static Paint fillPaint;
    private Bitmap bitmap;
    private Paint bitmapPaint = new Paint();
    private int color = -16777216;
    private int image = -1;
    private Paint colorPaint;
    private boolean drawBorder;
    private int type = 0;

    static {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.highlight_color));
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth((float) strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(4545124);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setAlpha(179);
        }
    }

    public ColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
        this.colorPaint.setColor(color);
        invalidate();
    }

    public int getType() {
        return this.type;
    }

    public int getImage() {
        return this.image;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void setType(int type) {
        this.type = type;
    }

    public ColorRadioButton(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // 1 is View.LAYER_TYPE_SOFTWARE.
        setLayerType(1, null);
        // With the one-argument constructor, attrs is null and every value below takes its
        // default: type -1 (solid colour), no image, and border on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRadioButton);
        this.color = a.getColor(0, -1287300508);
        this.type = a.getInt(1, -1);
        this.image = a.getResourceId(2, -1);
        // With no image attribute the id is -1 and the bitmap can be null; onDraw checks for that
        // before using it.
        this.bitmap = BitmapFactory.decodeResource(getResources(), this.image);
        this.drawBorder = a.getBoolean(3, true);
        this.colorPaint = new Paint();
        this.colorPaint.setColor(this.color);
        this.colorPaint.setStyle(Paint.Style.FILL);
        this.colorPaint.setAntiAlias(true);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setAntiAlias(true);
        a.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        // Redraws so that the checked border appears or disappears at once.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Static, so it is sized once from whichever instance draws first.
        if (insetRect == null) {
            insetRect = new Rect(2, 2, getWidth() - 2, getHeight() - 2);
        }
        if (fullRect == null) {
            fullRect = new Rect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        // type -1: solid color, 0: bitmap image, otherwise: bitmap-patterned circle
        if (this.type == -1) {
            // The radius is half the width minus 4 px; for example, width 60 gives 26.
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) ((getWidth() / 2) - 4), this.colorPaint);
            // A colour of exactly -1 gets an extra outline in another colour, drawn with the
            // stroke narrowed by 1.5 px.
            if (this.color == -1) {
                strokePaint.setColor(-14277082);
                strokePaint.setStrokeWidth(((float) strokeWidth) - 1.5f);
                canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), getWidth() / 2 - strokeWidth / 2 - 0.5f, strokePaint);
                // Restore the shared paint, since the checked border below and every other
                // instance draw with it.
                strokePaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.highlight_color));
                strokePaint.setStrokeWidth((float) strokeWidth);
            }
        } else if (this.type == 0) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, null, new Rect(4, 4, getWidth() - 4, getHeight() - 4), null);
            }
        } else {
            if (this.bitmap != null) {
                // A new shader is built on each draw, repeating horizontally and mirroring
                // vertically. With a null bitmap the paint keeps any earlier shader.
                this.bitmapPaint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR));
            }
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) ((getWidth() / 2) - 4), this.bitmapPaint);
        }
        if (isChecked() && this.drawBorder) {
            // Example: width 60 with stroke 9 gives 30 - 4 - 0.5 = 25.5, so the ring's outer edge
            // meets the view's edge.
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), getWidth() / 2 - strokeWidth / 2 - 0.5f, strokePaint);
        }
    }
}
