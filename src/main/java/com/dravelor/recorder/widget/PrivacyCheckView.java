/*
 * Builds a vertical, horizontally centered layout in code, with white centered policy text and an
 * Accept button below it. The button passes taps to the listener given through
 * setOnPrivacyViewClickListener, and with none set, taps do nothing. The click handler reads the
 * listener field at tap time, so the listener may be set any time after construction.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;

/**
 * First-run privacy notice: the policy text and an Accept button that reports the tap.
 */
public class PrivacyCheckView extends LinearLayout {

    public interface OnPrivacyViewClickListener {
        void onPrivacyViewClick();
    }

    private OnPrivacyViewClickListener listener;

    public PrivacyCheckView(Context context) {
        this(context, null);
    }

    public PrivacyCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 24 dp to pixels, so at density 2.0 this is 48 px. The same value also spaces
        // the button below the text.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setText(R.string.privacy_check_text);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button accept = new Button(context);
        // A fixed id lets other code find the button with findViewById.
        accept.setId(R.id.privacy_accept);
        accept.setText(R.string.privacy_check_accept);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        addView(accept, params);
        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivacyViewClick();
                }
            }
        });
        // Skips the font step in the layout editor's preview mode.
        if (!isInEditMode()) {
            FontUtils.applyRegularFonts(text, accept);
        }
    }

    public void setOnPrivacyViewClickListener(OnPrivacyViewClickListener listener) {
        this.listener = listener;
    }
}
