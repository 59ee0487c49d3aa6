/*
 * Compound view that inflates a layout holding a zoomable RotatableImageView, a plain ImageView
 * display layer and the layout that contains it, and hands all three out to callers. A small
 * preview bitmap goes into the display view through setCacheMiniBitmap. When that bitmap is
 * missing or recycled while the display view is visible, the public miniBitmapListener is run so
 * its owner can supply another. The position field is only stored and returned.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.Callback;

public class BitmapImageView extends RelativeLayout {
    private String path;
    private RotatableImageView imageView;
    private ImageView displayView;
    private int position;
    private RelativeLayout displayLayout;
    public Callback miniBitmapListener;

    public BitmapImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public BitmapImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews();
    }

    /**
     * Both constructors call this; the lookups below work only because inflate attaches the layout
     * to this view first, so findViewById can search its children.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bitmap_image_layout, this, true);
        imageView = findViewById(R.id.image_view);
        // Zoom is capped at twelve times, and the medium scale level is set equal to 1.0.
        imageView.setMaximumScale(12.0f);
        imageView.setMediumScale(1.0f);
        displayView = findViewById(R.id.display_view);
        displayLayout = findViewById(R.id.display_layout);
    }

    public RotatableImageView getImageView() {
        return imageView;
    }

    public ImageView getDisplayView() {
        return displayView;
    }

    public RelativeLayout getDisplayLayout() {
        return displayLayout;
    }

    /**
     * Takes a dimension resource id, not pixels: the id is resolved to pixels for the bottom
     * padding, and the other three sides are reset to zero.
     */
    public void setDisplayLayoutPaddingBottom(int i) {
        displayLayout.setPadding(0, 0, 0,
                getContext().getResources().getDimensionPixelSize(i));
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int i) {
        position = i;
    }

    /**
     * Three outcomes: a usable bitmap on a visible display view is shown fit-centered; a null or
     * recycled bitmap on a visible view runs miniBitmapListener if one is set; when the display
     * view is not VISIBLE nothing happens, even for a good bitmap.
     */
    public void setCacheMiniBitmap(Bitmap bitmap) {
        ImageView imageView = getDisplayView();
        if (bitmap != null && !bitmap.isRecycled() && imageView.getVisibility() == VISIBLE) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        } else if ((bitmap == null || bitmap.isRecycled())
                && imageView.getVisibility() == VISIBLE) {
            if (miniBitmapListener != null) {
                miniBitmapListener.run();
            }
        }
    }

    public String getPath() {
        return path;
    }
}
