/*
 * Shows an image view that switches its image and its background between a checked pair and an
 * unchecked pair of drawables. The drawables come from styled attributes at construction, and the
 * backgrounds can later be replaced through setStateDrawables. Each change of state applies the
 * matching pair. A null drawable is skipped, so whatever was shown before stays visible. A click
 * always checks the view and never unchecks it, then passes the click on to the caller's listener.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;

public class CheckableImageView extends RippleImageView implements Checkable {
    private Drawable uncheckedImage;

    private Drawable checkedImage;
    private Drawable checkedBackground;
    private Drawable uncheckedBackground;

    private boolean checked = false;

    private OnClickListener clickListener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        init();
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CheckableImageView);

            // Attributes are read by index 0 to 4 within the styleable. A value of -1 means the
            // attribute is absent or is not a resource reference.
            int uncheckedImageRes = a.getResourceId(0, -1);
            int checkedImageRes = a.getResourceId(1, -1);

            int uncheckedBgRes = a.getResourceId(2, -1);
            int checkedBgRes = a.getResourceId(3, -1);

            if (uncheckedImageRes != -1) {
                uncheckedImage = getResources().getDrawable(uncheckedImageRes);
            }
            if (checkedImageRes != -1) {
                checkedImage = getResources().getDrawable(checkedImageRes);
            }

            // A background attribute that is not a resource reference may still be a raw color. A
            // color of 0 counts as unset, so a transparent value builds no ColorDrawable and
            // leaves the view's current background in place.
            if (uncheckedBgRes == -1) {
                int defaultColor = 0;
                int uncheckedColor = a.getColor(2, defaultColor);
                if (uncheckedColor != defaultColor) {
                    uncheckedBackground = new ColorDrawable(uncheckedColor);
                }
            } else {
                uncheckedBackground = getResources().getDrawable(uncheckedBgRes);
            }

            if (checkedBgRes == -1) {
                int defaultColor = 0;
                int checkedColor = a.getColor(3, defaultColor);
                if (checkedColor != defaultColor) {
                    checkedBackground = new ColorDrawable(checkedColor);
                }
            } else {
                checkedBackground = getResources().getDrawable(checkedBgRes);
            }

            // The initial state is applied here directly rather than through setChecked. With
            // checked false, setChecked(false) would return early and never set the unchecked
            // drawables.
            checked = a.getBoolean(4, false);
            if (checked) {
                if (checkedBackground != null) {
                    setBackgroundDrawable(checkedBackground);
                }
                if (checkedImage != null) {
                    setImageDrawable(checkedImage);
                }
            } else {
                if (uncheckedBackground != null) {
                    setBackgroundDrawable(uncheckedBackground);
                }
                if (uncheckedImage != null) {
                    setImageDrawable(uncheckedImage);
                }
            }
            // The TypedArray must be recycled after the last read; no attribute can be read from
            // it after this line.
            a.recycle();
        }
    }

    private void init() {
    }

    /**
     * Change the view states.
     */
    public void setStateDrawables(Drawable uncheckedBg, Drawable checkedBg) {
        // Only the backgrounds are replaced; the images stay the same. The current state is
        // reapplied at once so the new background shows without a state change, but a null
        // argument leaves the old background on screen.
        this.uncheckedBackground = uncheckedBg;
        this.checkedBackground = checkedBg;
        if (checked) {
            if (checkedBackground != null) {
                setBackgroundDrawable(checkedBackground);
            }
            if (checkedImage != null) {
                setImageDrawable(checkedImage);
            }
        } else {
            if (uncheckedBackground != null) {
                setBackgroundDrawable(uncheckedBackground);
            }
            if (uncheckedImage != null) {
                setImageDrawable(uncheckedImage);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {

        // Setting the same state again does nothing, so drawables are only reapplied here on a
        // real transition.
        if (this.checked == checked) {return;}
        this.checked = checked;
        if (this.checked) {
            if (checkedBackground != null) {
                setBackgroundDrawable(checkedBackground);
            }
            if (checkedImage != null) {
                setImageDrawable(checkedImage);
            }
        } else {
            if (uncheckedBackground != null) {
                setBackgroundDrawable(uncheckedBackground);
            }
            if (uncheckedImage != null) {
                setImageDrawable(uncheckedImage);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a toggle applies drawables just as an explicit call does.
        setChecked(!checked);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // The caller's listener is wrapped rather than installed directly. setChecked(true) runs
        // first, so the listener already sees isChecked() as true. Tapping a checked view keeps it
        // checked; only setChecked(false) or toggle can uncheck it.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(true);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
