/*
 * Shows a trim range as three labels: the start and end times, formatted with tenths, and between
 * them the span in readable form. onFinishInflate must have run before setRange, which stores both
 * times and refreshes all three labels.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;

public class RangeSeekBarContainer extends RelativeLayout {

    private TextView leftText;
    private TextView centerText;
    private TextView rightText;

    private long startTime;
    private long endTime;

    public RangeSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftText = (TextView) findViewById(R.id.rangebar_container_lefttext);
        centerText = (TextView) findViewById(R.id.rangebar_container_centertext);
        rightText = (TextView) findViewById(R.id.rangebar_container_righttext);
        FontUtils.applyRegularFonts(leftText, centerText, rightText);
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        leftText.setText(MediaTimeUtils.formatWithTenths(this.startTime));
        rightText.setText(MediaTimeUtils.formatWithTenths(this.endTime));
        // For example, a start of 2000 and an end of 5500 give 3500 for the centre label.
        long duration = this.endTime - this.startTime;
        centerText.setText(MediaTimeUtils.formatHumanDuration(duration));
    }
}
