/*
 * Draws ten equal colour cells across the width, with an optional grey frame on the selected one.
 * Touch and setColor both change the selected index, redraw, and tell the listener; the fromUser
 * flag is true only for touch.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of colour swatches. Touching it picks the swatch under the finger: the listener hears
 * onColorChanged while the finger moves and onColorPicked when it lifts.
 */
public class ColorView extends View {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, 0xFFE91E63};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showCursor;
    private int selected;
    private OnColorPickListener listener;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
        invalidate();
    }

    /**
     * Selects the swatch of that colour (alpha ignored); a colour not in the strip keeps the
     * selection.
     */
    public void setColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            // Alpha is forced opaque before comparing, so a half-transparent red still selects
            // red; the listener then hears onColorChanged with fromUser false.
            if (COLORS[i] == (color | 0xFF000000)) {
                selected = i;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[i], false);
                }
                return;
            }
        }
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
        if (showCursor) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.GRAY);
            // The frame is inset by 2 pixels, half of the 4 pixel stroke, so it stays inside the
            // cell.
            canvas.drawRect(selected * cell + 2, 2, (selected + 1) * cell - 2, getHeight() - 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no width there is no cell to map to, and the division below would be by zero.
        if (getWidth() == 0) {
            return false;
        }
        // x times ten over the width gives the cell: on a 500 pixel strip, x 123 maps to cell 2,
        // red. Drags past either edge clamp to the first or the last cell.
        selected = Math.max(0, Math.min(COLORS.length - 1, (int) (event.getX() * COLORS.length / getWidth())));
        invalidate();
        if (listener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                listener.onColorPicked(COLORS[selected], true);
            } else {
                listener.onColorChanged(COLORS[selected], true);
            }
        }
        // Consuming every event keeps the move and up events coming after the down.
        return true;
    }

    public interface OnColorPickListener {
        void onColorChanged(int color, boolean fromUser);

        void onColorPicked(int color, boolean fromUser);
    }
}
