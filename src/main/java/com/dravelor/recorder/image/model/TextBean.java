/*
 * Models a text sticker that can be moved, scaled and rotated: it holds the text, two TextPaints,
 * a background paint and an on-screen rect, and draws the text into a Bitmap for the sticker
 * container. The constructor measures the text with a StaticLayout, places the rect, then applies
 * a colour style. Style changes made through applyStyle, setColors, setFont, setText or
 * setOpacityPercent end in refresh, which resizes the rect around its old centre and rebuilds the
 * bitmap. transformByTouch turns two touch points into scaleBy and rotateBy calls, while moveBy
 * and setBoundsFrom shift the rect, keeping rect, displayRect and the corner handles in step.
 */
package com.dravelor.recorder.image.model;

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

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.video.container.module.FilterableBean;
import com.dravelor.recorder.video.container.module.Sticker;

public class TextBean implements Sticker {
	/**
	 * Upper limit on the rect width that scaleBy accepts, one and a half times the decoder's base
	 * width.
	 */
	private static final float maxWidth = 1.5f * (float) BitmapDecoder.baseWidth;
	/**
	 * Padding on each side of the text in the bitmap that redrawWithPadding builds, and the
	 * starting value of padding.
	 */
	private static final float bitmapPadding = DisplayUtils
			.dip2px(AppContextHolder
					.getContext(), 4.0f);
	/**
	 * Corner radius of that bitmap's rounded background, and the starting value of cornerRadius.
	 */
	private static final float minCornerRadius = DisplayUtils
			.dip2px(AppContextHolder
					.getContext(), 2.0f);

	public static final int BLACK = Color.rgb(0, 0, 0);
	public static final int ZERO_OFFSET = DisplayUtils
			.dip2px(AppContextHolder
					.getContext(), 0.0f);
	public static final int HANDLE_OFFSET = DisplayUtils
			.dip2px(AppContextHolder
					.getContext(), 0.0f);
	public static final int DEFAULT_MARGIN = DisplayUtils
			.dip2px(AppContextHolder
					.getContext(), 5.0f);

	/**
	 * Widest the text layout may be before it wraps: it starts as the screen width less 40dp,
	 * scaleBy scales it with the sticker and relayout replaces it with the rect width.
	 */
	private float maxTextWidth = DisplayUtils.getScreenWidth(AppContextHolder.getContext())
			- DisplayUtils.dip2px(AppContextHolder.getContext(), 40.0f);
	private StaticLayout layout;
	private Canvas canvas;
	private RectF rect;
	private SpannableString text;
	private TextPaint bitmapPaint;
	private Bitmap bitmap;
	/**
	 * Bitmap replaced by the latest rebuild; it is kept rather than recycled at once, and is freed
	 * by the next rebuild or by recycle().
	 */
	private Bitmap oldBitmap;
	private RectF topLeftHandle;
	private RectF bottomLeftHandle = new RectF();
	private RectF rotateHandle = new RectF();
	private RectF bottomRightHandle;
	private RectF flipHandle = new RectF();
	private RectF touchRect = new RectF();
	private boolean selected;
	private float cornerRadius;
	private float padding;
	/**
	 * rotation is the snapped angle used for drawing, while rawRotation adds up unsnapped gesture
	 * deltas so a drag can move past a snap point.
	 */
	private float rotation = 0.0f;
	private float rawRotation = 0.0f;
	private boolean visible;
	private boolean flipped;
	private Matrix rotateMatrix;
	/**
	 * -1 is opaque white; the value may carry an alpha byte once opacity has been applied.
	 */
	private int color = -1;
	/**
	 * Opacity as a percentage from 0 to 100, turned into an alpha byte by percentToAlpha.
	 */
	private int opacity = 100;
	private int bgMode;
	/**
	 * Copy of rect returned by getBounds; the geometry methods set or offset it along with rect.
	 */
	private RectF displayRect;
	private Paint bgPaint;
	private TextPaint textPaint;
	private RectF bounds;
	private boolean dirty;
	private String label;
	private String source;
	private Typeface typeface;
	/**
	 * Set on copies; resetBounds then moves the rect to the bounds' top-left corner and clears the
	 * flag.
	 */
	private boolean pendingResize;
	private boolean ready;
	private int layerIndex;

	public int getColor() {
		return this.color;
	}

	@Override
	public boolean isHidden() {
		return this.pendingResize;
	}

	public void setPendingResize(boolean pendingResize) {
		this.pendingResize = pendingResize;
	}

	public int getOpaqueColor() {
		// Forces the alpha byte to 0xFF, e.g. 0x80FF0000 becomes 0xFFFF0000.
		return color | 0xFF000000;
	}

	public int getOpacity() {
		return this.opacity;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getExtra() {
		return this.source;
	}

	public RectF getContainerBounds() {
		return this.bounds;
	}

	public void setTextSize(float textSize) {
		this.textPaint.setTextSize(textSize);
	}

	public float getTextSize() {
		return this.textPaint.getTextSize();
	}

	public String getText() {
		return this.text.toString();
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public void resetBounds(RectF bounds) {
		// Rebuilds the text colour from textPaint's RGB and the stored opacity: with opacity 50
		// the alpha is 127, so 0x80FF0000 becomes 0x7FFF0000.
		int alpha = percentToAlpha(opacity);
		int rgb = textPaint.getColor();
		int opaque = toOpaque(rgb);
		int maskedColor = alphaMask(alpha);
		this.color = opaque & maskedColor;
		textPaint.setColor(this.color);
		Logger.d("TextBean", "reInitData ------ color ------ " + this.color);
		bitmapPaint.setColor(this.color);
		// Sets the background to transparent, whatever style applyStyle had chosen before.
		bgPaint.setColor(0);
		// Uses the typeface stored by setTypeface; if it was never set it is null, which Paint
		// treats as the default typeface.
		textPaint.setTypeface(typeface);
		bitmapPaint.setTypeface(typeface);
		this.bounds = bounds;
		// Keeps the copied width and height but moves the rect so its top-left corner sits on the
		// new bounds' top-left corner.
		if (this.pendingResize) {
			float width = this.rect.width();
			float heigth = this.rect.height();
			this.rect.left = this.bounds.left;
			this.rect.right = this.bounds.left + width;
			this.rect.top = this.bounds.top;
			this.rect.bottom = this.bounds.top + heigth;
			this.pendingResize = false;
		}
		// relayout must run first so maxTextWidth equals the rect width before refresh measures
		// and recentres the text.
		relayout();
		refresh(true);
	}

	private void relayout() {
		// Caps wrapping at the rect's current width, which includes the padding on both sides.
		this.maxTextWidth = this.rect.width();
		float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
		if (textWidth > this.maxTextWidth) {
			textWidth = this.maxTextWidth;
		}
		// The +1 offsets the int cast, so truncation never makes the layout narrower than the
		// measured text and adds no extra line break.
		this.layout = new StaticLayout(text, this.textPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		updateHandleRects();
		this.displayRect.set(this.rect);
		if (!shouldSkipDraw()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap((int) this.rect.width(), (int) this.rect.height(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			RectF roundRect = new RectF(0, 0, this.rect.width(), this.rect.height());
			canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bgPaint);
			canvas.translate(this.padding, this.padding);
			layout.draw(canvas);
		}
	}

	public void setText(String text) {
		// refresh keeps the rect's centre, so the new text grows or shrinks evenly around it.
		this.text = new SpannableString(text);
		refresh(true);
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Builds a sticker whose text is centred on (x, y), or pinned to an edge of bounds when a
	 * coordinate is 0, and applies colour with background mode 0.
	 */
	public TextBean(String text, float x, float y, int color, RectF bounds) {
		visible = true;
		flipped = false;
		padding = bitmapPadding;
		cornerRadius = minCornerRadius;
		displayRect = new RectF();
		dirty = false;
		ready = false;
		// With null text the constructor stops here, so textPaint, bgPaint, rect, the top-left and
		// bottom-right handles and the matrix stay null.
		if (text == null) {
			return;
		}
		this.bounds = bounds;
		// Flag 1 is Paint.ANTI_ALIAS_FLAG.
		this.textPaint = new TextPaint(1);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(-1);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.setTextSize(DisplayUtils.sp2px(AppContextHolder.getContext(), 8.0f));
		this.bgPaint = new Paint(1);
		this.bgPaint.setStyle(Paint.Style.FILL);
		this.text = new SpannableString(text);
		this.rect = new RectF();
		this.bottomRightHandle = new RectF();
		this.topLeftHandle = new RectF();
		this.rotateMatrix = new Matrix();
		// bitmapPaint must exist before applyStyle sets its colour, and rect and the handles
		// before updateLayout fills them.
		initTextPaint();
		updateLayout(x, y);
		this.applyStyle(color, 0, text);
	}

	private void initTextPaint() {
		this.bitmapPaint = new TextPaint(1);
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setColor(-1);
		this.bitmapPaint.setTextSize(DisplayUtils.sp2px(AppContextHolder.getContext(), 8.0f));
	}

	/**
	 * Sizes the rect to the text plus padding and centres it on (px, py); e.g. with textWidth 80,
	 * padding 4 and px 200, left is 156 and right 244.
	 */
	public void updateLayout(float px, float py) {
		float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
		if (textWidth > this.maxTextWidth) {
			textWidth = this.maxTextWidth;
		}
		this.layout = new StaticLayout(text, textPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		float textHeight = this.layout.getHeight();
		// A coordinate of 0 pins that edge to the bounds instead of centring on it.
		if (px == 0.0f) {
			this.rect.left = this.bounds.left;
			this.rect.right = this.rect.left + textWidth + this.padding * 2.0f;
		} else {
			this.rect.left = px - textWidth / 2.0f - this.padding;
			this.rect.right = this.rect.left + textWidth + this.padding * 2.0f;
		}
		if (py == 0.0f) {
			this.rect.top = this.bounds.top;
			this.rect.bottom = this.rect.top + textHeight + this.padding * 2.0f;
		} else {
			this.rect.top = py - textHeight / 2.0f - this.padding;
			this.rect.bottom = this.rect.top + textHeight + this.padding * 2.0f;
		}
		updateHandleRects();
		this.displayRect.set(this.rect);
	}

	/**
	 * Chooses text and background colours by mode: 0 coloured text on transparent, 1 colour as
	 * background with contrasting text, 2 coloured text on gray, 3 coloured text on black.
	 */
	public void applyStyle(int color, int bgMode, String text) {
		this.bgMode = bgMode;
		this.text = new SpannableString(text);
		// For any other mode the paints keep their earlier colours and only bgMode and the text
		// change.
		switch (bgMode) {
			case 0: {
				this.textPaint.setColor(color);
				this.bitmapPaint.setColor(color);
				this.bgPaint.setColor(0);
				break;
			}
			case 1: {
				// White (-1) as background gets black text; any other colour gets white text.
				if (color == -1) {
					this.textPaint.setColor(-16777216);
					this.bitmapPaint.setColor(-16777216);
				} else {
					this.textPaint.setColor(-1);
					this.bitmapPaint.setColor(-1);
				}
				this.bgPaint.setColor(color);
				break;
			}
			case 2: {
				this.textPaint.setColor(color);
				this.bitmapPaint.setColor(color);
				this.bgPaint.setColor(-7829368);
				break;
			}
			case 3: {
				this.textPaint.setColor(color);
				this.bitmapPaint.setColor(color);
				this.bgPaint.setColor(-16777216);
				break;
			}
		}
		// Stores the colour as passed, even in mode 1 where it fills the background instead of the
		// text.
		this.color = color;
		refresh(true);
	}

	public void setColors(int color, int bgColor) {
		this.color = color;
		this.textPaint.setColor(color);
		this.bitmapPaint.setColor(color);
		this.bgPaint.setColor(bgColor);
		refresh(true);
	}

	public void setFont(Typeface typeface, String label) {
		this.textPaint.setTypeface(typeface);
		this.bitmapPaint.setTypeface(typeface);
		this.label = label;
		refresh(true);
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Replaces the alpha of the current text colour with one from the percentage and clears the
	 * background via setColors.
	 */
	public void setOpacityPercent(int opacity) {
		this.opacity = opacity;
		int alpha = percentToAlpha(opacity);
		int rgb = textPaint.getColor();
		int opaque = toOpaque(rgb);
		int maskedColor = alphaMask(alpha);
		int color = opaque & maskedColor;
		setColors(color, 0);
	}

	/**
	 * Maps 0 to 0, 50 to 127 and 100 to 255; the cast truncates.
	 */
	private int percentToAlpha(int percent) {
		float alpha = percent / 100.0f;
		return (int) (alpha * 255.0f);
	}

	private int toOpaque(int rgb) {
		// AND with all bits keeps every bit of rgb, so the result is rgb with alpha 0xFF.
		return rgb & ~0 | 0xFF000000;
	}

	private int alphaMask(int alpha) {
		int branmask = -16777216;
		// Gives the alpha byte on top of 0x00FFFFFF, so ANDing an opaque colour with it swaps in
		// the alpha and keeps the RGB.
		return alpha << 24 | ~branmask;
	}

	public void setBgMode(int mode) {
		this.bgMode = mode;
	}

	public void setLayerIndex(int index) {
		// Negative indices are ignored and the old index stays.
		if (index >= 0) {
			this.layerIndex = index;
		}
	}

	/**
	 * Rebuilds the layout for the current text and paint, then resizes the rect about its old
	 * centre.
	 */
	private void refresh(boolean updateBitmap) {
		if (shouldSkipDraw()) {
			// shouldSkipDraw returns true, so the bitmap is rebuilt here from bitmapPaint before
			// the rect is recomputed.
			redrawWithPadding();
		}
		float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
		if (textWidth > this.maxTextWidth) {
			textWidth = this.maxTextWidth;
		}
		this.layout = new StaticLayout(this.text, this.textPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		float textHeight = this.layout.getHeight();
		// e.g. centre (200, 100), textWidth 80, textHeight 20, padding 4 gives left 156, top 86,
		// right 244, bottom 114.
		float cw = rect.centerX();
		float ch = rect.centerY();
		this.rect.left = cw - textWidth / 2.0f - this.padding;
		this.rect.top = ch - textHeight / 2.0f - this.padding;
		this.rect.right = this.rect.left + textWidth + this.padding * 2.0f;
		this.rect.bottom = this.rect.top + textHeight + this.padding * 2.0f;
		updateHandleRects();
		this.displayRect.set(this.rect);
		if (!shouldSkipDraw()) {

			if (bitmap != null) {
				bitmap.recycle();
			}

			int toW = (int) rect.width();
			int toH = (int) rect.height();
			int exactW = Math.max(1, toW);
			int exactH = Math.max(1, toH);

			oldBitmap = bitmap;
			bitmap = Bitmap.createBitmap(exactW,
					exactH, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			RectF roundRect = new RectF(0, 0, exactW, exactH);
			canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bgPaint);
			canvas.translate(padding, padding);
			layout.draw(canvas);
		}
	}

	private void redrawWithPadding() {
		// Draws with bitmapPaint, whose size is not changed by scaleBy or setTextSize, so the
		// bitmap does not follow the scaled rect.
		int textWidth = (int) (StaticLayout.getDesiredWidth(text, bitmapPaint) + 1);
		if (textWidth > this.maxTextWidth) {
			textWidth = (int) this.maxTextWidth;
		}
		StaticLayout layout = new StaticLayout(text, bitmapPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		int textHeight = layout.getHeight();

		int toW = textWidth;
		int toH = textHeight;
		// Bitmap.createBitmap rejects zero sizes, so empty text still gets at least a 1x1 text
		// area.
		int exactW = Math.max(1, toW);
		int exactH = Math.max(1, toH);
		// Only the bitmap from two rebuilds ago is freed; the current one moves to oldBitmap so it
		// stays valid until the next rebuild or recycle().
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
		oldBitmap = bitmap;
		// The bitmap adds bitmapPadding on each side; e.g. text 80x20 with 4px padding gives an
		// 88x28 bitmap.
		bitmap = Bitmap.createBitmap(exactW + (int)(bitmapPadding*2),
				exactH + (int)(bitmapPadding*2), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		RectF roundRect = new RectF(0, 0, exactW + (int)(bitmapPadding*2), exactH+ (int)(bitmapPadding*2));
		canvas.drawRoundRect(roundRect, minCornerRadius, minCornerRadius, bgPaint);
		canvas.translate(bitmapPadding, bitmapPadding);
		layout.draw(canvas);
	}

	public TextBean copy() {
		// The copy starts at the bounds' top-left corner; its rect, rotation, size, label, colour
		// and source are then copied over.
		TextBean copy = new TextBean(getText(), 0.0f, 0.0f, getColor(), new RectF(this.bounds));
		// The new copy's rawRotation is 0, so rotateBy gives it the same snapped angle, which
		// snaps to itself.
		copy.rotateBy(getRotation());
		copy.setOpacity(getOpacity());
		copy.setRect(new RectF(getRect()));
		copy.setTextSize(getTextSize());
		copy.setLabel(getLabel());
		// Makes the next resetBounds move the copied rect into the bounds.
		copy.setPendingResize(true);
		copy.setColor(getColor());
		copy.setSource(getExtra());
		return copy;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public Matrix getRotationMatrix() {
		// Rotates by the negated angle about the rect centre; the same Matrix object is returned
		// each time and is overwritten by the next call.
		rotateMatrix.setRotate(-rotation, rect.centerX(), rect.centerY());
		return rotateMatrix;
	}

	@Override
	public RectF getRect() {
		return this.rect;
	}

	@Override
	public void rotateBy(float degrees) {
		// Snapping examples: raw 88 gives 90, raw -1.5 gives 0, raw -89 gives -90 and raw 45 stays
		// 45.
		rawRotation += degrees;
		// snap to the nearest multiple of 90 degrees when within 3 degrees of it
		float mod = rawRotation % 90.0f;
		if (Math.abs(mod) >= 0.0f && Math.abs(mod) < 3.0f) {
			rotation = rawRotation - mod;
		} else if (Math.abs(mod) > 87.0f) {
			if (mod > 0.0f) {
				rotation = rawRotation + 90.0f - mod;
			} else {
				rotation = rawRotation - 90.0f - mod;
			}
		} else {
			rotation = rawRotation;
		}
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rawRotation = rotation;
		this.rotation = rotation;
	}

	/**
	 * The sticker's id (its source), stored and read back with the watermark.
	 */
	public String getContent() {
		return this.source;
	}

	@Override
	public void transformByTouch(float x1, float y1, float x2, float y2) {
		// Scale is the ratio of the two points' distances from the rect centre; a point moved from
		// 50px to 100px away doubles the size.
		float cx = rect.centerX();
		float cy = rect.centerY();
		float first_x = x1 - cx;
		float first_y = y1 - cy;
		float second_x = x2 - cx;
		float second_y = y2 - cy;
		double diagonal_first = Math.sqrt(first_x * first_x + first_y * first_y);
		double diagonal_second = Math.sqrt(second_x * second_x + second_y * second_y);
		// If the first point is at the centre the scale is infinite or NaN, scaleBy's width check
		// then fails and no scaling happens.
		float scale = (float) (diagonal_second / diagonal_first);
		// Both angles are measured from the horizontal ray through the centre, then negated when
		// getQuadrant reports 1 or 2, before their difference is applied.
		double a1 = GeometryUtils.computeAngle(cx, cy, x1, y1, cx + 1.0f, cy);
		double a2 = GeometryUtils.computeAngle(cx, cy, x2, y2, cx + 1.0f, cy);
		int q1 = GeometryUtils.getQuadrant(first_x, first_y);
		int q2 = GeometryUtils.getQuadrant(second_x, second_y);
		if (q2 == 1 || q2 == 2) {
			a2 = -a2;
		}
		if (q1 == 1 || q1 == 2) {
			a1 = -a1;
		}
		double da = a2 - a1;
		scaleBy(scale);
		rotateBy((float) da);
	}

	@Override
	public void scaleBy(float scale) {
		// Scales the rect about its centre, e.g. a 100px-wide rect with scale 2 becomes 200px wide
		// with the same centre.
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scale, scale, this.rect.centerX(), this.rect.centerY());
		RectF newRect = new RectF();
		scaleMatrix.mapRect(newRect, this.rect);
		Logger.d("TextBean", "before SR " + rect.toString() + "    scale= " + scale);
		// Scales outside the range between FilterableBean.MIN_WIDTH and maxWidth are dropped
		// entirely, leaving all fields unchanged.
		if (newRect.width() >= FilterableBean.MIN_WIDTH && newRect.width() <= maxWidth) {
			// Padding, corner radius, text size and wrap width scale together so the new layout
			// fits the scaled rect.
			padding *= scale;
			cornerRadius *= scale;
			this.textPaint.setTextSize(this.textPaint.getTextSize() * scale);
			this.maxTextWidth *= scale;
			float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
			if (textWidth > this.maxTextWidth) {
				textWidth = this.maxTextWidth;
			}
			this.layout = new StaticLayout(text, textPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			this.rect = newRect;
			Logger.d("TextBean", "after SR " + rect.toString());
			updateHandleRects();
			this.displayRect.set(this.rect);
			if (!shouldSkipDraw()) {
				if (oldBitmap != null) {
					oldBitmap.recycle();
				}
				oldBitmap = bitmap;
				bitmap = Bitmap.createBitmap((int) this.rect.width(), (int) this.rect.height(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				RectF roundRect = new RectF(0, 0, rect.width(), rect.height());
				canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bgPaint);
				canvas.translate(this.padding, padding);
				layout.draw(canvas);
			}
		}
	}

	@Override
	public void transformRect(RectF rect, float scale) {
		// Sets this rect to the given rect scaled about this rect's current centre, then moves the
		// handles; displayRect is left as it was.
		Matrix scalingMatrix = new Matrix();
		scalingMatrix.setScale(scale, scale, this.rect.centerX(), this.rect.centerY());
		scalingMatrix.mapRect(this.rect, rect);
		updateHandleRects();
	}

	@Override
	public void moveBy(float dx, float dy) {
		// Offsets only rect, the two corner handles and displayRect; nothing is recomputed.
		rect.offset(dx, dy);
		bottomRightHandle.offset(dx, dy);
		topLeftHandle.offset(dx, dy);
		displayRect.offset(dx, dy);
	}

	@Override
	public void setBoundsFrom(RectF original, float dx, float dy) {
		// Places the rect at the original shifted back by (dx, dy), then rebuilds the handles and
		// displayRect.
		rect.left = original.left - dx;
		rect.right = original.right - dx;
		rect.top = original.top - dy;
		rect.bottom = original.bottom - dy;
		updateHandleRects();
		this.displayRect.set(this.rect);
	}

	// Always true: the bitmap is drawn by redrawWithPadding, never from the scaled rect.
	private boolean shouldSkipDraw() {
		return true;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public RectF getBounds() {
		return displayRect;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void recycle() {
		// Frees only the previous bitmap; the current one is freed by recycleBitmap.
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
	}

	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void updateHandleRects() {

		// Each handle is a square 2 * HANDLE_RADIUS wide, centred on its rect corner.
		bottomRightHandle.left = rect.right- FilterableBean.HANDLE_RADIUS;
		bottomRightHandle.top = rect.bottom- FilterableBean.HANDLE_RADIUS;
		bottomRightHandle.right = rect.right+ FilterableBean.HANDLE_RADIUS;
		bottomRightHandle.bottom = rect.bottom+ FilterableBean.HANDLE_RADIUS;

		topLeftHandle.left = rect.left- FilterableBean.HANDLE_RADIUS;
		topLeftHandle.top = rect.top- FilterableBean.HANDLE_RADIUS;
		topLeftHandle.right = rect.left+ FilterableBean.HANDLE_RADIUS;
		topLeftHandle.bottom = rect.top+ FilterableBean.HANDLE_RADIUS;

	}

	@Override
	public void setMinScale(float minScale) {

	}

	@Override
	public void setStrokeWidth(float strokeWidth) {

	}

	@Override
	public void setCornerRadius(float cornerRadius) {

	}

	@Override
	public void setShadowRadius(float shadowRadius) {

	}

	@Override
	public RectF getBottomRightHandle() {
		return bottomRightHandle;
	}

	@Override
	public RectF getTopRightHandle() {
		// No top-right handle exists, so this always returns null.
		return null;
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


}
