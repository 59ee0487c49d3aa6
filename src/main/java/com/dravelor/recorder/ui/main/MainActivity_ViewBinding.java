/*
 * Wires MainActivity's four view fields and the title click handler to views found in a given
 * root, and undoes that wiring in unbind.
 */
package com.dravelor.recorder.ui.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.tablayout.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View folderSelectView;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has the wrong type. The string names the
        // field for that error message.
        target.mTableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'mTableLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", TextView.class);
        target.mNumText = Utils.findRequiredViewAsType(source, R.id.tv_videos_num, "field 'mNumText'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.lly_title, "method 'FolderSelect'");
        folderSelectView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive close together, so one tap
        // opens only one folder popup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.FolderSelect(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind call fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTableLayout = null;
        target.mViewPager = null;
        target.mTitleText = null;
        target.mNumText = null;
        folderSelectView.setOnClickListener(null);
        folderSelectView = null;
    }
}
