/*
 * Implements a vertical scroll thumb pinned to the top right whose top margin maps to a progress
 * value between 0 and max. Dragging the thumb moves it, converts the new margin into progress and
 * reports start, change and stop to a ScrollBarChangeListener; setProgress does the reverse
 * mapping without notifying anyone. A label beside the thumb is widened or narrowed by a width
 * animation. A Handler message timed to the animation length then sets the text or hides the label
 * and updates textVisible, which getTextViewVisible reports.
 */
package com.dravelor.recorder.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.Spacing;

public class VerticalScrollBar extends RelativeLayout {

    private LinearLayout thumbLayout;
    private float touchDownY;
    private float touchDownMargin;
    private int max = 100;
    private int progress = 0;
    private ScrollBarChangeListener scrollListener;
    private TextView popupText;
    private ImageView arrowIcon;
    private Handler popupHandler;
    private boolean textVisible = false;
    /**
     * Animation length in milliseconds, also used as the handler delay so the text appears, or the
     * label goes away, only once the width animation has run.
     */
    private final int animDuration = 240;
    /**
     * Message codes for popupHandler; pending ones of both kinds are removed before a new one is
     * queued.
     */
    private final int hideMessage = 200;
    private final int showMessage = 201;
    private int popupPadding;

    public VerticalScrollBar(Context context) {
        super(context);
        initView();
    }

    public VerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.scrollbar_layout, this, true);
        thumbLayout = (LinearLayout) findViewById(R.id.layout);
        popupText = (TextView) findViewById(R.id.tv);
        arrowIcon = (ImageView) findViewById(R.id.iv);
        textVisible = false;
        popupText.setVisibility(View.GONE);

        // Pins the thumb to the top right so that its top margin alone sets its vertical position,
        // which moveThumb and setProgress change.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_height);
        thumbLayout.setLayoutParams(params);

        thumbLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used because the thumb itself moves during
                        // the drag, which would shift coordinates measured relative to it.
                        touchDownY = event.getRawY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
                        touchDownMargin = params.topMargin;
                        notifyStartTracking();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        float moveDy = Math.abs(event.getRawY() - touchDownY);
                        // Movement less than Spacing.smallSpacing from the down point is ignored,
                        // so a tap does not jump the thumb; past that, the new top is the margin
                        // at touch-down plus the total finger travel.
                        if ((int) moveDy < Spacing.smallSpacing) {
                            break;
                        }
                        moveThumb(event.getRawY() + touchDownMargin - touchDownY);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        notifyStopTracking();
                    }
                    break;
                }
                return true;
            }
        });

        popupPadding = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_padding);
        initHandler();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so its
     * messages are handled there.
     */
    private void initHandler() {
        // Hides the popup after its collapse animation, or shows its text after the expand animation.
        popupHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessage) {
                    popupText.setWidth(0);
                    popupText.setVisibility(View.GONE);
                    textVisible = false;
                } else if (msg.what == showMessage) {
                    textVisible = true;
                    popupText.setText(msg.obj == null ? null : msg.obj.toString());
                }
            }
        };
    }

    /**
     * Clamps dy into 0 to (view height minus thumb height) and scales it to progress: with height
     * 1000, thumb 100 and max 100, dy 450 gives rate 0.5 and progress 50. The listener is told
     * with fromUser true, which setProgress alone never does.
     */
    private void moveThumb(float dy) {
        if (dy < 0) {
            dy = 0;
        }
        int lenght = getHeight() - thumbLayout.getHeight();
        if (dy > lenght) {
            dy = lenght;
        }
        float rate = dy * 1.0f / lenght;
        int progress = (int) (rate * getMax());
        setProgress(progress);
        if (scrollListener != null) {
            scrollListener.onProgressChanged(this, progress, true);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;

        int height = getHeight();
        int len = height - thumbLayout.getHeight();

        float rate = progress * 1.0f / max;
        // Adding 0.5 rounds to the nearest pixel: progress 50 of 100 on a 900 px track gives top
        // 450, and the min with len keeps progress above max from pushing the thumb past the
        // bottom.
        int top = (int) (rate * len + 0.5f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        int margin = Math.min(len, top);
        params.topMargin = margin;
        thumbLayout.setLayoutParams(params);
    }

    public int getProgress() {
        return progress;
    }

    void notifyStartTracking() {
        if (scrollListener != null) {
            scrollListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (scrollListener != null) {
            scrollListener.onStopTrackingTouch(this);
        }
    }

    public void setOnScrollBarChangeListener(ScrollBarChangeListener listener) {
        this.scrollListener = listener;
    }

    public void showPopupText(boolean visible, final String text) {

        if (visible) {
            float widthF = popupText.getPaint().measureText(text);
            final int popupWidth = (int) (widthF + 0.5f) + popupPadding;

            popupText.setText(null);
            popupText.setWidth(0);
            popupText.setVisibility(View.VISIBLE);
            // Posting runs the animation after the label has been made visible at width 0. Pending
            // show and hide messages are dropped so only the latest request takes effect, and the
            // show message fills in the text after the expansion.
            popupText.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animator = ObjectAnimator.ofInt(popupText, "width", 0, popupWidth);
                    animator.setDuration(animDuration).start();
                    popupHandler.removeMessages(showMessage);
                    popupHandler.removeMessages(hideMessage);
                    Message msg = Message.obtain(popupHandler, showMessage);
                    msg.obj = text;
                    popupHandler.sendMessageDelayed(msg, animDuration);
                }
            });
        } else {
            // Collapses from the label's current width, so a hide that interrupts an expansion
            // shrinks from the partial width; the hide message then sets it GONE at width 0 and
            // clears textVisible.
            popupText.post(new Runnable() {
                @Override
                public void run() {
                    popupText.setText(null);
                    int width = popupText.getWidth();
                    ObjectAnimator animator = ObjectAnimator.ofInt(popupText, "width", width, 0);
                    animator.setDuration(animDuration).start();
                    popupHandler.removeMessages(showMessage);
                    popupHandler.removeMessages(hideMessage);
                    popupHandler.sendEmptyMessageDelayed(hideMessage, animDuration);
                }
            });
        }
    }

    public boolean getTextViewVisible() {
        return textVisible;
    }

    /**
     * Sizes and fills the label at once, with no animation, and leaves its visibility and
     * textVisible unchanged.
     */
    public void setText(String text) {
        float widthF = popupText.getPaint().measureText(text);
        int popupWidth = (int) (widthF + 0.5f) + popupPadding;

        popupText.setText(text);
        popupText.setWidth(popupWidth);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Callbacks arrive in this order: start on touch-down, a progress change for each move beyond
     * the dead zone, and stop on release or cancel.
     */
    public static abstract class ScrollBarChangeListener {
        private boolean consumed = false;
        public boolean getConsumed() {
            return consumed;
        }
        public void setConsumed(boolean pConsumed) {
            consumed = pConsumed;
        }
        public abstract void onStartTrackingTouch(VerticalScrollBar seekBar);
        public abstract void onStopTrackingTouch(VerticalScrollBar seekBar);
        public abstract void onProgressChanged(VerticalScrollBar seekBar, int progress, boolean fromUser);
    };
}
