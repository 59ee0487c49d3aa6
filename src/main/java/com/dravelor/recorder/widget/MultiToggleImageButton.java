/*
 * An image view that shows the drawable resource at the current state index of a state table.
 * setStates and setState may be called in either order.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button that shows one of several drawables, one per state.
 */
public class MultiToggleImageButton extends AppCompatImageView {

    private int[] states;
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStates(int[] drawables) {
        this.states = drawables;
        // Reapplies the stored state, so a state set before the table arrived is shown once it
        // does.
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        // An out-of-range state, for example 3 with a two-entry table, is still stored but leaves
        // the image unchanged.
        if (states != null && state >= 0 && state < states.length) {
            setImageResource(states[state]);
        }
    }
}
