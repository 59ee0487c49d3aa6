/*
 * Connects GalleryActivity's bound fields and click handlers to views found under a root view, and
 * undoes this in unbind. The constructor finds each required view by id and stores the cast view
 * in the activity's field. For my_album, other_album and iv_back it also installs a
 * DebouncingOnClickListener that forwards to the matching handler. Those three views are kept so
 * unbind can detach their listeners.
 */
package com.dravelor.recorder.ui.gallery;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; null means the bindings are already gone.
     */
    private GalleryActivity target;

    private View myAlbumView;
    private View otherAlbumView;
    private View backView;

    public GalleryActivity_ViewBinding(GalleryActivity target, View obj) {
        this.target = target;

        // A missing id or wrong view type makes these ButterKnife lookups throw
        // IllegalStateException, using the quoted description.
        target.mTitle = Utils.findRequiredViewAsType(obj, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mTopPanel = Utils.findRequiredView(obj, R.id.top_panel, "field 'mTopPanel'");

        View myAlbum = Utils.findRequiredView(obj, R.id.my_album, "field 'mAlbumTv' and method 'onMyAlbumClick'");
        target.mAlbumTv = Utils.castView(myAlbum, R.id.my_album, "field 'mAlbumTv'", TextView.class);
        myAlbumView = myAlbum;
        // ButterKnife's DebouncingOnClickListener ignores repeat clicks that arrive in quick
        // succession.
        myAlbum.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View obj) {
                target.onMyAlbumClick(obj);
            }
        });

        View otherAlbum = Utils.findRequiredView(obj, R.id.other_album, "field 'mOtherTv' and method 'onOtherAlbumClick'");
        target.mOtherTv = Utils.castView(otherAlbum, R.id.other_album, "field 'mOtherTv'", TextView.class);
        otherAlbumView = otherAlbum;
        otherAlbum.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View obj) {
                target.onOtherAlbumClick(obj);
            }
        });

        target.mViewPager = Utils.findRequiredViewAsType(obj, R.id.viewpager, "field 'mViewPager'", GalleryViewPager.class);
        target.mContent = Utils.findRequiredViewAsType(obj, R.id.content, "field 'mContent'", RelativeLayout.class);
        target.mLineLayout = Utils.findRequiredView(obj, R.id.line_layout, "field 'mLineLayout'");
        // iv_back has no field, only the onBackClick handler.
        backView = Utils.findRequiredView(obj, R.id.iv_back, "method 'onBackClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View obj) {
                target.onBackClick(obj);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws. The first call clears the activity's view fields and detaches all
        // three click listeners.
        GalleryActivity _target = target;
        if (_target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;

        _target.mTitle = null;
        _target.mTopPanel = null;
        _target.mAlbumTv = null;
        _target.mOtherTv = null;
        _target.mViewPager = null;
        _target.mContent = null;
        _target.mLineLayout = null;

        myAlbumView.setOnClickListener(null);
        myAlbumView = null;
        otherAlbumView.setOnClickListener(null);
        otherAlbumView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
