/*
 * Binds the fragment's grid and empty-list views from the inflated layout and clears them again on
 * unbind. findRequiredViewAsType fails when a view with the id is missing or has another type, and
 * unbind may run only once.
 */
package com.dravelor.recorder.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class ScreenShotsFragment_ViewBinding implements Unbinder {
    private ScreenShotsFragment target;

    public ScreenShotsFragment_ViewBinding(ScreenShotsFragment target, View source) {
        this.target = target;

        target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'mPhotoList'", RecyclerView.class);
        target.mPhotoEmptyList = Utils.findRequiredViewAsType(source, R.id.photo_empty_list, "field 'mPhotoEmptyList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ScreenShotsFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoList = null;
        target.mPhotoEmptyList = null;


    }
}
