/*
 * Builds a scrollable strip of video thumbnails for a trim seek bar, one thumbnail per 2000 ms of
 * video. Each constructor stores the file and its timing, then calls setup(). setup() lays out the
 * container from dimension resources and installs a decoration that the strip queries for the
 * snippet count and for each snippet's image. Each snippet's thumbnail time starts from
 * startOffset and is shifted past a cut range when a trim window is set.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.res.Resources;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.widget.SnippetBgView;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

public class SnippetSeekBarBinder {

    private SnippetSeekBarContainer seekBarContainer;
    private String filePath;
    private long startOffset = 0;
    private long trimStart = 0;
    private long trimEnd = 0;
    /**
     * Length of the video in milliseconds; it sets both the snippet count and the time step
     * between thumbnails.
     */
    private long duration;
    /**
     * Set in setup() to the ceiling of duration / 2000, e.g. 5000 ms gives ceil(2.5) = 3 snippets,
     * so the last snippet covers a partial span.
     */
    private int snippetCount;

    /**
     * Preview variant: thumbnails start at startOffset, and trimStart and trimEnd stay 0, so no
     * trim shift is applied.
     */
    public SnippetSeekBarBinder(SnippetSeekBarContainer seekBarContainer, String filePath, long duration, long startOffset) {
        this.seekBarContainer = seekBarContainer;
        this.filePath = filePath;
        this.duration = duration;
        this.startOffset = startOffset;
        setup();
    }

    /**
     * Trim variant: startOffset stays 0, and thumbnail times after trimStart are moved forward by
     * trimEnd - trimStart.
     */
    public SnippetSeekBarBinder(SnippetSeekBarContainer seekBarContainer, String filePath, long duration, long trimStart, long trimEnd) {
        this.seekBarContainer = seekBarContainer;
        this.filePath = filePath;
        this.duration = duration;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        setup();
    }

    private void setup() {
        Resources resources = AppContextHolder.getContext().getResources();
        //layout snippet
        //duration of one snippet in ms
        int oneSnippetSeconds = 2000;
        //snippet  count
        this.snippetCount = (int) Math.ceil(1.0f * duration / oneSnippetSeconds);
        // The duration and the layout sizes must be set before the decoration is attached and
        // updateRatio() runs.
        seekBarContainer.setDuration(duration);
        seekBarContainer.layoutViews(
                resources.getDimensionPixelSize(R.dimen.edit_video_snippet_container_height),
                resources.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_height),
                resources.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width)
        );
        //decoration of background view of seek bar
        seekBarContainer.setDecoration(new SnippetBgView.Decoration() {
            @Override
            public int getSnippetCount() {
                return snippetCount;
            }

            @Override
            public void onBindSnippet(SnippetBgView.SnippetHolder holder, int position) {
                // Integer division gives the step, e.g. 5000 / 3 = 1666 ms, so position 1 maps to
                // startOffset and position 2 to startOffset + 1666.
                long val = startOffset + duration / snippetCount * (position - 1);
                //when trim video, trimStart/trimEnd is not empty
                if (trimStart != 0 || trimEnd != 0) {
                    // Times past trimStart skip the removed range, e.g. trimStart 2000 and trimEnd
                    // 5000 turn 3332 into 6332; times at or before trimStart are unchanged.
                    if (val > trimStart) {
                        val = val + (trimEnd - trimStart);
                    }
                }
                // The container's context must be an Activity for this cast; the millisecond time
                // is multiplied by 1000 before it is passed to the loader.
                ImageLoader.loadVideoThumb((Activity) seekBarContainer.getContext(), filePath, holder.imageView, val * 1000);
            }
        });
        //update seek bar
        seekBarContainer.updateRatio();

    }

}
