package com.dravelor.recorder.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;

/**
 * Root of the floating camera window (camera_container). A tap shows or hides the scale handle.
 */
public class CameraView extends RelativeLayout {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onTap() {
        View scale = findViewById(R.id.camera_view_scale);
        scale.setVisibility(scale.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
