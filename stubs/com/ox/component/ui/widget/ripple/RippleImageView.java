// Stand-in for the maker's com.ox.component.ui.widget.ripple.RippleImageView (not served by any registry):
// a plain android.widget.ImageView; the maker's touch ripple is not drawn.
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RippleImageView extends ImageView {

    public RippleImageView(Context context) {
        super(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
