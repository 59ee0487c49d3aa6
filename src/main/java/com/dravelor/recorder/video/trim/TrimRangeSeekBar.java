/*
 * Draws a video trim bar: ten thumbnails between two draggable handles, with the area outside the
 * handles dimmed, or for other bar types the span between them shaded. setVideo must supply the
 * path, duration and range before layout. onSizeChanged uses them to place the handles, to size
 * the minimum handle gap and to start thumbnail extraction on a background task. That task posts
 * frames back to the main thread one at a time, and each is drawn as it arrives. A drag moves one
 * handle, turns its pixel position into a time and reports it through OnRangeChangeListener, both
 * while moving and on release.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.video.videotrimmer.scheduler.KeyedMainHandler;
import com.dravelor.recorder.video.videotrimmer.scheduler.TaskExecutor;

import java.io.IOException;

public class TrimRangeSeekBar extends View {

    /**
     * Dimming colour: black with alpha 0xB3, about 70% opaque.
     */
    private int maskColor = 0xB3000000;
    private int whiteColor;
    private Drawable leftHandle;
    private Drawable leftHandleSelected;
    private Drawable maskDrawable;

    private int maskWidth;
    private int maskHeight;
    /**
     * Handle height is fixed at 52 dp, and the width is scaled from the handle drawable's aspect
     * ratio.
     */
    private int handleHeight;
    private int handleWidth;

    private int viewWidth;
    private int viewHeight;

    /**
     * Area covered by the mask drawable, set in onSizeChanged.
     */
    private Rect thumbBounds;
    private int frameTop = DisplayUtils.dpToPx(8.0F);
    private int frameHeight;
    private int handleTop;
    private int handlePadding = DisplayUtils.dpToPx(8.0F);

    /**
     * Pixel x of each handle's inner edge. The left handle is drawn ending at leftHandlePos and
     * the right handle is drawn starting at rightHandlePos.
     */
    private int leftHandlePos;
    private int rightHandlePos;
    private int videoDuration;
    /**
     * Pixels that map the whole duration: view width minus both handles and the horizontal
     * padding. Time 0 sits at paddingLeft + handleWidth.
     */
    private int trackWidth;
    /**
     * Minimum pixel gap kept between the handles while dragging, equal to viewWidth × 1000 /
     * duration. For example, a 1000 px view and a 20000 ms video give 50.
     */
    private int secondWidth;
    /**
     * 1 dims the parts outside the handles; any other value shades the span between them.
     */
    private int barType;

    private Paint selectionPaint;
    private String videoPath;
    /**
     * Thumbnails keyed by index 0 to 9. It is created lazily on the main thread in addFrame.
     */
    private LongSparseArray<Bitmap> frameBitmaps = null;

    private long startTime;
    private long endTime;

    private float lastTouchX;
    private boolean isDraggingStart;
    private boolean isDraggingEnd;

    private OnRangeChangeListener rangeListener;

    /**
     * Read from UserPrefs, so the too-short toast appears only until it has been shown once and
     * recorded there.
     */
    private boolean toastShown;

    private int unusedOffset = DisplayUtils.dpToPx(0.5f);

    public TrimRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barType = 1;

        Resources res = context.getResources();
        whiteColor = res.getColor(R.color.white);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.FILL);

        leftHandle = getResources().getDrawable(R.drawable.edit_icon_handle);
        leftHandleSelected = getResources().getDrawable(R.drawable.edit_icon_handle_selected);
        maskDrawable = getResources().getDrawable(R.drawable.mask);
        maskWidth = maskDrawable.getIntrinsicWidth();
        maskHeight = maskDrawable.getIntrinsicHeight();

        int handleDrawableWidth = leftHandle.getIntrinsicWidth();
        int handleDrawableHeight = leftHandle.getIntrinsicHeight();

        handleHeight = DisplayUtils.dpToPx(52.0F);
        // Keeps the drawable's aspect ratio: for example, a 20×60 drawable at a 156 px handle
        // height gives a 52 px width.
        handleWidth = (int) (handleDrawableWidth * 1.f / handleDrawableHeight * handleHeight);

        toastShown = UserPrefs.isToastTrimTooSmall();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Height is always 58 dp, whatever the spec asks; the width comes from the parent's
        // measure.
        viewHeight = DisplayUtils.dpToPx(58.0F);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout work runs only when the width changes, so the duration and times from setVideo
        // must be in place first. A zero duration would make the secondWidth division throw.
        if (w == oldw) return;

        // Replaces the 8 dp default, so thumbnails fill the middle 64% of the height. For example,
        // a 174 px view gives frameTop 31 and frameHeight 112.
        frameTop = (int) (viewHeight * 0.18f);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        trackWidth = viewWidth - (handleWidth * 2) - paddingLeft - paddingRight;
        frameHeight = viewHeight - frameTop * 2;

        leftHandlePos = timeToX(startTime);
        rightHandlePos = timeToX(endTime);

        secondWidth = (int) (viewWidth * 1000L / videoDuration);

        handleTop = (viewHeight - handleHeight) / 2;
        // The mask starts handlePadding pixels inside the left handle and ends the same distance
        // inside the right one.
        int maskLeft = handleWidth - handlePadding;
        int maskRight = viewWidth - maskLeft - paddingRight;
        thumbBounds = new Rect(paddingLeft + maskLeft, 0, maskRight, viewHeight);
        maskDrawable.setBounds(thumbBounds);

        extractFrames(trackWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn back to front: mask, thumbnails, dimming, then the handles on top.
        super.onDraw(canvas);
        drawMask(canvas);
        drawFrames(canvas);
        drawSelection(canvas);
        drawHandles(canvas);
    }

    private void drawMask(Canvas canvas) {
        maskDrawable.draw(canvas);
    }

    private void drawFrames(Canvas canvas) {
        if (frameBitmaps == null) {
            return;
        }
        canvas.save();
        // Thumbnails are laid side by side from the start of the track. A null entry is skipped
        // without leaving a gap, because left only advances after a bitmap is drawn.
        int left = getPaddingLeft() + handleWidth;
        for (int i = 0; i < frameBitmaps.size(); i++) {
            Bitmap bitmap = frameBitmaps.get(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, left, frameTop, null);
                left += bitmap.getWidth();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float mouseX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDraggingStart = false;
                isDraggingEnd = false;
                // Each hit zone spans twice the handle width outward from the handle's inner edge.
                // For example, a left handle at 200 with width 40 accepts x between 120 and 200,
                // exclusive.
                int offset = handleWidth * 2;
                if (leftHandlePos - offset < mouseX && mouseX < leftHandlePos) {
                    isDraggingStart = true;
                } else if (rightHandlePos < mouseX && mouseX < rightHandlePos + offset) {
                    isDraggingEnd = true;
                }
                invalidate();
                if (videoDuration < 1100) {
                    // Video too short to trim: the rest of the gesture is ignored.
                    showTooSmallToast();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reports the range on every release, even when no handle moved.
                if (rangeListener != null) {
                    rangeListener.onRangeSelected(startTime, endTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mouseX - lastTouchX);
                // Only whole pixels move a handle; the remainder carries over to the next MOVE.
                mouseX = lastTouchX + delta;
                if (delta != 0.0F) {
                    if (isDraggingStart) {
                        leftHandlePos = (int) (leftHandlePos + delta);
                        // Keeps the left handle at or after the track start and at least
                        // secondWidth pixels before the right handle.
                        if (leftHandlePos < handleWidth + getPaddingLeft()) {
                            leftHandlePos = handleWidth + getPaddingLeft();
                        }
                        if (leftHandlePos > rightHandlePos - secondWidth) {
                            leftHandlePos = rightHandlePos - secondWidth;
                        }
                        updateTimes();
                        invalidate();
                    } else if (isDraggingEnd) {
                        rightHandlePos = (int) (rightHandlePos + delta);
                        if (rightHandlePos < leftHandlePos + secondWidth) {
                            rightHandlePos = leftHandlePos + secondWidth;
                        }
                        // Keeps the right handle at least secondWidth past the left one and no
                        // further than the track end.
                        if (rightHandlePos > viewWidth - handleWidth - getPaddingRight()) {
                            rightHandlePos = viewWidth - handleWidth - getPaddingRight();
                        }
                        updateTimes();
                        invalidate();
                    }
                }
                break;
        }
        // Updated on every event, including ACTION_DOWN, so the first MOVE measures from the
        // touch-down point.
        lastTouchX = mouseX;
        return true;
    }

    public void showTooSmallToast() {
        if (!toastShown) {
            Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT).show();
            UserPrefs.setToastTrimTooSmall(true);
            toastShown = true;
        }
    }

    /**
     * Does nothing until the duration and track width are known. Turns the dragged handle's inner
     * edge back into a time, the inverse of timeToX: (x − handleWidth − paddingLeft) / trackWidth
     * × duration. For example, with trackWidth 800 and a 20000 ms duration, 200 px into the track
     * gives 5000 ms. If the span falls below 1300 ms, the moved end is set exactly 1000 ms from
     * the other end.
     */
    private void updateTimes() {
        if (videoDuration == 0 || trackWidth == 0) return;
        if (isDraggingStart) {
            startTime = (long) (1.0f * (leftHandlePos - handleWidth - getPaddingLeft()) / trackWidth * videoDuration);
            if (endTime - startTime < 1300L) {
                showTooSmallToast();
                startTime = endTime - 1000;
            }
        } else {
            endTime = (long) (1.0f * (rightHandlePos - handleWidth - getPaddingLeft()) / (trackWidth) * videoDuration);
            if (endTime - startTime < 1300L) {
                showTooSmallToast();
                endTime = startTime + 1000;
            }
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanging(isDraggingStart, startTime, endTime);
        }
    }

    /**
     * Type 1 dims from the track start up to the left handle's outer edge, and from the right
     * handle's outer edge to the track end. Any other type fills the span between the inner edges.
     */
    private void drawSelection(Canvas canvas) {
        selectionPaint.setColor(maskColor);
        if (barType == 1) {
            canvas.drawRect(handleWidth + getPaddingLeft(), frameTop, leftHandlePos - handleWidth, viewHeight - frameTop, selectionPaint);
            canvas.drawRect(rightHandlePos + handleWidth, frameTop, viewWidth - handleWidth - getPaddingRight(), viewHeight - frameTop, selectionPaint);
        } else {
            canvas.drawRect(leftHandlePos, frameTop, rightHandlePos, viewHeight - frameTop, selectionPaint);
        }
    }

    private void drawHandles(Canvas canvas) {
        // Both handles use the same pair of drawables; the selected image marks the handle being
        // dragged.
        drawLeftHandle(canvas, isDraggingStart ? leftHandleSelected : leftHandle);
        drawRightHandle(canvas, isDraggingEnd ? leftHandleSelected : leftHandle);
    }

    private void drawLeftHandle(Canvas canvas, Drawable drawable) {
        int left = leftHandlePos - handleWidth;
        drawable.setBounds(left, handleTop, leftHandlePos, handleTop + handleHeight);
        drawable.draw(canvas);
    }

    private void drawRightHandle(Canvas canvas, Drawable drawable) {
        int left = rightHandlePos;
        drawable.setBounds(left, handleTop, left + handleWidth, handleTop + handleHeight);
        drawable.draw(canvas);
    }

    /**
     * Runs on TaskExecutor. Decodes ten frames at even steps over the metadata duration and
     * centre-crops each to the frameWidth:frameHeight ratio, scaling it to fit. Each result goes
     * to addFrame, even when null or left uncropped after a per-frame error. Other errors go to
     * the default uncaught exception handler, and the retriever is released in the finally block.
     */
    private void extractFrames(final int requestedWidth) {
        TaskExecutor.execute(new TaskExecutor.Task("", 0L, "") {
            @Override
            public void doWork() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    int frameCount = 10;
                    // For example, a trackWidth of 800 gives ten 80 px frames.
                    int frameWidth = (int) (requestedWidth * 1.f / frameCount);
                    retriever.setDataSource(videoPath);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The metadata duration is in milliseconds, while getFrameAtTime expects
                    // microseconds.
                    long duration = Integer.parseInt(time) * 1000L;
                    long interval = duration / frameCount;
                    float reqImgScale = frameWidth * 1.f / frameHeight;
                    int originLeft = 0, originTop = 0, originWidth = 0, originHeight = 0;
                    Matrix matrix = new Matrix();
                    for (int i = 0; i < frameCount; i++) {
                        Bitmap bitmap = retriever.getFrameAtTime(interval * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // The crop and scale are computed once from the first decoded frame.
                            if (bitmap != null && originWidth == 0) {

                                // A frame narrower than the target ratio keeps its full width and
                                // loses height equally at top and bottom; a wider frame keeps its
                                // full height and loses width at both sides. For example, a
                                // 1920×1080 frame with an 80:112 target crops to 771×1080 starting
                                // at x 574, then scales by 112/1080.
                                if (bitmap.getWidth() * 1.f / bitmap.getHeight() < reqImgScale) {
                                    originWidth = bitmap.getWidth();
                                    originHeight = (int) (originWidth / reqImgScale);
                                    originLeft = 0;
                                    originTop = (bitmap.getHeight() - originHeight) / 2;

                                    float scale = frameWidth * 1.0f / originWidth;
                                    matrix.postScale(scale, scale);
                                } else {
                                    originHeight = bitmap.getHeight();
                                    originWidth = (int) (originHeight * reqImgScale);
                                    originLeft = (bitmap.getWidth() - originWidth) / 2;
                                    originTop = 0;

                                    float scale = frameHeight * 1.0f / originHeight;
                                    matrix.postScale(scale, scale);
                                }
                            }
                            bitmap = Bitmap.createBitmap(bitmap, originLeft, originTop, originWidth, originHeight, matrix, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        addFrame(i, bitmap);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setType(int type) {
        barType = type;
    }

    /**
     * Stores the frame and redraws on the main thread, so frameBitmaps is only touched there.
     */
    private void addFrame(final int index, final Bitmap bitmap) {
        KeyedMainHandler.post("", new Runnable() {
            @Override
            public void run() {
                if (frameBitmaps == null) {
                    frameBitmaps = new LongSparseArray<>();
                }
                frameBitmaps.put(index, bitmap);
                invalidate();
            }
        }, 0L);
    }

    /**
     * Gives paddingLeft + handleWidth + time / duration × trackWidth. A time equal to the full
     * duration returns the exact right end of the track, with no float truncation.
     */
    public int timeToX(long time) {
        if (time == videoDuration) {
            return viewWidth - handleWidth - getPaddingRight();
        }

        return (int) (1.0f * time / videoDuration * trackWidth + handleWidth) + getPaddingLeft();
    }

    /**
     * For videos shorter than 1100 ms, the end is forced to the full duration, and onTouchEvent
     * refuses drags on them.
     */
    public void setVideo(String path, int duration, long startTime, long endTime) {
        videoPath = path;
        videoDuration = duration;
        this.startTime = startTime;
        if (videoDuration < 1100) {
            this.endTime = duration;
        } else {
            this.endTime = endTime;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setOnRangeChangeCallBack(OnRangeChangeListener listener) {
        rangeListener = listener;
    }

    /**
     * onRangeChanging fires on each handle step and says which end moved; onRangeSelected fires on
     * each ACTION_UP with the current range.
     */
    public interface OnRangeChangeListener {
        void onRangeSelected(long startTime, long endTime);

        void onRangeChanging(boolean startChanged, long startTime, long endTime);
    }
}
