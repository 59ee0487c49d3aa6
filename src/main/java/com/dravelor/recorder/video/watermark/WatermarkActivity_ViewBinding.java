/*
 * Connects the activity's fields and click handler to its layout. The constructor finds each
 * required view in source by id, casts it into the matching field, and sends four buttons to
 * onViewClicked through debouncing listeners. The button views are kept here only so that unbind
 * can detach their listeners and clear every field.
 */
package com.dravelor.recorder.video.watermark;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

public class WatermarkActivity_ViewBinding implements Unbinder {
    private WatermarkActivity target;

    private View viewBtnPlay;
    private View viewBtnShowSave;
    private View viewBtnBack;
    private View viewBtnShowStickerView;

    /**
     * Each findRequired call fails when the id is absent or has the wrong type, and its message
     * names the field or method that needed it.
     */
    public WatermarkActivity_ViewBinding(final WatermarkActivity target, View source) {
        this.target = target;

        View view;
        target.mFrameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'mFrameList'", VideoFrameListView.class);
        target.mViewRoot = Utils.findRequiredViewAsType(source, R.id.intercept_layout, "field 'mViewRoot'", ViewGroup.class);
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surfaceView, "field 'mSurfaceView'", GLSurfaceView.class);
        target.mContainerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'mContainerView'", ContainerView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LottieAnimationView.class);
        // btn_play is both a field and a click target, so it is looked up once, then cast for the
        // field and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onViewClicked'");
        target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
        viewBtnPlay = view;
        // The debouncing base ignores a further click until it re-enables itself on the main
        // thread, so a fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.magic_gif_seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRv'", RecyclerView.class);
        // These buttons have no field; they are bound only to forward clicks.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_save, "method 'onViewClicked'");
        viewBtnShowSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_sticker_view, "method 'onViewClicked'");
        viewBtnShowStickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * A second call throws. Clearing target first and then nulling the fields and listeners leaves
     * neither side referencing the other's views or handler.
     */
    @Override
    public void unbind() {
        WatermarkActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFrameList = null;
        target.mViewRoot = null;
        target.mSurfaceView = null;
        target.mContainerView = null;
        target.mLoadingView = null;
        target.mBtnPlay = null;
        target.mSeekBar = null;
        target.mRv = null;

        viewBtnPlay.setOnClickListener(null);
        viewBtnPlay = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnShowSave.setOnClickListener(null);
        viewBtnShowSave = null;
        viewBtnShowStickerView.setOnClickListener(null);
        viewBtnShowStickerView = null;
    }
}
