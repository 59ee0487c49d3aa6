/*
 * Fills the view's width with square video thumbnails taken at even steps through the video.
 * setVideo and onSizeChanged both call loadFrames, which starts a worker only once there is both a
 * video and a size. The worker fills the frames array slot by slot and asks for a redraw after
 * each one, while onDraw paints whichever slots are filled. A newer load replaces the frames
 * array, which stops an older worker before its next slot.
 */
package com.dravelor.recorder.video.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * A strip of frame thumbnails spread evenly over the video, drawn side by side above the seek
 * bar. The frames are taken on a worker thread once the view has a size.
 */
public class VideoFrameListView extends View {

    private Uri video;
    private Bitmap[] frames;
    private Rect cell = new Rect();

    public VideoFrameListView(Context context) {
        super(context);
    }

    public VideoFrameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri video) {
        this.video = video;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    private void loadFrames() {
        final Uri uri = video;
        final int w = getWidth();
        final int h = getHeight();
        if (uri == null || w <= 0 || h <= 0) {
            return;
        }
        // Square cells: as many as fit the width, at least one.
        final Bitmap[] result = new Bitmap[Math.max(1, w / h)];
        frames = result;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(uri.getPath());
                    // The metadata duration is in milliseconds, while getFrameAtTime takes
                    // microseconds. A missing or malformed value throws, is caught below, and
                    // leaves the strip empty.
                    long durationUs = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    for (int i = 0; i < result.length && frames == result; i++) {
                        result[i] = retriever.getFrameAtTime(durationUs * i / result.length,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        postInvalidate();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap[] shown = frames;
        if (shown == null) {
            return;
        }
        // Integer division can leave up to length minus one pixels undrawn at the right edge.
        int cellWidth = getWidth() / shown.length;
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] != null) {
                cell.set(i * cellWidth, 0, (i + 1) * cellWidth, getHeight());
                canvas.drawBitmap(shown[i], null, cell, null);
            }
        }
    }
}
