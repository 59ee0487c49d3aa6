// Stand-in for the maker's com.ox.component.ui.widget.ripple.RippleRelativeLayout (not served by any registry):
// a plain android.widget.RelativeLayout; the maker's touch ripple is not drawn.
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {

    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
