/*
 * Hosts a GLSurfaceView sized to a video's aspect ratio, plus an optional centred play icon, and
 * positions both itself in onLayout. onMeasure caches the view size and updateScaledSize fits the
 * video dimensions into it. onLayout then centres the surface along the short axis and puts the
 * icon in the middle.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

public class VideoViewWrapper extends RelativeLayout {
    private ImageView playIcon;
    private GLSurfaceView glSurface;
    private RelativeLayout.LayoutParams glParams;
    private int iconSize;
    private boolean showPlayIcon, autoPlay, looping;
    private int viewWidth, viewHeight, videoWidth, videoHeight, scaledWidth, scaledHeight;

    public VideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = DisplayUtils.dpToPx(45.0F);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoViewWrapper);
        // Styleable indices 0 to 2 are read as show icon, auto play and looping, each true by
        // default; the icon flag must be known before initViews decides whether to create the
        // icon.
        showPlayIcon = typedArray.getBoolean(0, true);
        autoPlay = typedArray.getBoolean(1, true);
        looping = typedArray.getBoolean(2, true);
        typedArray.recycle();
        initViews(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only by these explicit layout calls, because RelativeLayout's own
        // onLayout is not invoked.
        updateScaledSize();
        if (scaledWidth > scaledHeight) {// video width bigger than height, fit the horizontal width
            int top = (viewHeight - scaledHeight) / 2;
            int bottom = top + scaledHeight;
            glSurface.layout(0, top, viewWidth, bottom);
        } else {
            int left = (viewWidth - scaledWidth) / 2;
            int right = left + scaledWidth;
            glSurface.layout(left, 0, right, viewHeight);
        }
        int iconLeft = (viewWidth - iconSize) / 2;
        int iconTop = (viewHeight - iconSize) / 2;
        // The right and bottom edges mirror the left and top, so the icon is iconSize wide, or one
        // pixel wider when the leftover space is odd.
        int iconRight = viewWidth - iconLeft;
        int iconBottom = viewHeight - iconTop;
        if (playIcon != null) {
            playIcon.layout(iconLeft, iconTop, iconRight, iconBottom);
        }
    }

    private void initViews(Context context) {
        glSurface = new GLSurfaceView(context);
        glParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        glParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(glSurface, glParams);
        if (showPlayIcon) {
            playIcon = new ImageView(context);
            playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIcon.setImageResource(R.drawable.icon_player_start);
            playIcon.setBackgroundResource(R.drawable.play_btn_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(playIcon, params);
        }
    }

    public final void setIconVisibility(int visibility) {
        if (playIcon != null) {
            playIcon.setVisibility(visibility );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    private void updateScaledSize() {
        // Without a positive video size the surface fills the whole view.
        if (videoWidth <= 0 || videoHeight <= 0) {
            scaledWidth = viewWidth;
            scaledHeight = viewHeight;
            return;
        }
        // Fits the long side of the video to the view: a 1920×1080 video in a 1080×1920 view gives
        // 1080×607, laid out from top 656, while a 720×1280 video gives 1080×1920. A square video
        // takes the height-fitting branch.
        float ratio = videoWidth * 1.0f / videoHeight;
        if (videoWidth > videoHeight) {
            scaledWidth = viewWidth;
            scaledHeight = (int) (1 / ratio * viewWidth);
        } else {
            scaledWidth = (int) (ratio * viewHeight);
            scaledHeight = viewHeight;
        }
    }

    public GLSurfaceView getGlSurface() {
        return glSurface;
    }
}
