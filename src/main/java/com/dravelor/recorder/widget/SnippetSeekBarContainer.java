/*
 * Stacks a background strip view and a SnippetSeekBar in one frame and keeps them in step: each
 * seek-bar offset change scrolls the background by the same pixel delta. The zoom is the strip's
 * item count times item width over the duration. setDecoration uses the itemWidth set by
 * layoutViews, and updateRatio reads the decoration, so layoutViews, then setDecoration and
 * setDuration, then updateRatio is the order the code needs. The other methods forward to the seek
 * bar.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainer extends FrameLayout {

    private SnippetSeekBar seekBar;
    private SnippetBgView bgView;
    private int itemWidth = 0;
    private long duration = 0;
    private SnippetBgView.Decoration decoration;

    public SnippetSeekBarContainer(Context context) {
        this(context, null);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both children get the container's attrs and style.
        seekBar = new SnippetSeekBar(context, attrs, defStyle);
        bgView = new SnippetBgView(context, attrs, defStyle);
        seekBar.setOnOffsetChangeListener(new SnippetSeekBar.OffsetChangeListener() {
            @Override
            public void onOffsetChanged(int offsetChange) {
                // The delta is already clamped by the seek bar, so the strip scrolls exactly as
                // far as the timeline.
                bgView.scrollBy(offsetChange, 0);
            }
        });
    }

    /**
     * Can be called again: children are added on the first call and only re-laid-out after that.
     * The background is added first, so the seek bar draws on top, and its band height matches the
     * strip height.
     */
    public void layoutViews(int seekBarH, int bgH, int itemWidth) {
        seekBar.setMaskHeight(bgH);
        this.itemWidth = itemWidth;
        bgView.setItemWidth(this.itemWidth);

        FrameLayout.LayoutParams paramsBg = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bgH);
        paramsBg.gravity = Gravity.CENTER;
        if (bgView.getParent() == null) {
            addView(bgView, paramsBg);
        } else {
            updateViewLayout(bgView, paramsBg);
        }
        FrameLayout.LayoutParams paramsBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarH);
        if (seekBar.getParent() == null) {
            addView(seekBar, paramsBar);
        } else {
            updateViewLayout(seekBar, paramsBar);
        }
    }

    public void setDecoration(SnippetBgView.Decoration decoration) {
        this.decoration = decoration;
        bgView.setDecoration(decoration);
        seekBar.setContentWidth(decoration.getSnippetCount() * itemWidth);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        seekBar.setMaxValue(duration);
    }

    /**
     * Pixels per millisecond so that the whole duration spans the strip: 10 items of 100 px over
     * 20000 ms give 0.05; a duration of 0 falls back to 1.
     */
    public void updateRatio() {
        int contentWidth = decoration.getSnippetCount() * itemWidth;
        float newRatio;
        if (duration > 0) {
            newRatio = (float) contentWidth / duration;
        } else {
            newRatio = 1;
        }
        seekBar.setRatio(newRatio);
    }

    public void setCenterNeedleValue(long value) {
        seekBar.setCenterNeedleValue(value);
    }

    public SnippetSeekBar.Snippet getSnippetAtCenter() {
        return seekBar.getSelSnippet();
    }

    public SnippetSeekBar.Snippet findSnippet(long snippetId) {
        return seekBar.findSnippet(snippetId);
    }

    public void setCenterSnippetListener(SnippetSeekBar.CenterSnippetListener listener) {
        seekBar.setCenterSnippetListener(listener);
    }

    public long addSnippet(long start, long end) {
        return seekBar.addSnippet(start, end);
    }

    public long addSnippetWithId(long id, long start, long end) {
        return seekBar.addSnippetWithId(id, start, end);
    }

    public void setSelSnippet(long id) {
        seekBar.setSelSnippet(id);
    }

    public void removeSnippet(long id) {
        seekBar.removeSnippet(id);
    }

    public List<SnippetSeekBar.Snippet> getAllSnippets() {
        return seekBar.getAllSnippets();
    }

    public boolean hasSnippets() {
        return seekBar.hasSnippets();
    }

    public void setCenterValueChangeListener(SnippetSeekBar.CenterValueListener listener) {
        seekBar.setCenterValueChangeListener(listener);
    }

    public void setSlideListener(SnippetSeekBar.SlideListener listener) {
        seekBar.setSlideListener(listener);
    }
}
