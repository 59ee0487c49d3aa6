/*
 * Binds the video screen's views into VideoActivity fields and wires six clickable views to its
 * onViewClicked handler, using ButterKnife's lookup helpers on the given source view. The
 * constructor fills twelve typed fields and stores each clickable view in its own field so that
 * unbind can detach its listener later. unbind undoes this once: it nulls the activity's view
 * fields, then clears each listener, because every listener captures the activity.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.TextureVideoView;
import com.dravelor.recorder.widget.VideoPlaySeekBar;

public class VideoActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, where a null value shows that the bindings are
     * already cleared.
     */
    private VideoActivity target;

    private View viewBtnPause;

    private View viewBtnStart;

    private View viewBtnShare;

    private View viewIvBack;

    private View viewBtnDelete;

    private View viewBtnEdit;

    public VideoActivity_ViewBinding(final VideoActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the layout has no view with that id, or if the view is
        // not of the named class, so a dropped or retyped id fails here instead of leaving a null
        // field.
        target.mTextTureVideoView = Utils.findRequiredViewAsType(source, R.id.textTureVideoView, "field 'mTextTureVideoView'", TextureVideoView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
        target.mFileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'mFileName'", TextView.class);
        target.mTop = Utils.findRequiredViewAsType(source, R.id.top, "field 'mTop'", RelativeLayout.class);
        // Pause, start and share are both stored in a field and made clickable, so each view is
        // fetched once, then cast, and that same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.btn_pause, "field 'mBtnPause' and method 'onViewClicked'");
        target.mBtnPause = Utils.castView(view, R.id.btn_pause, "field 'mBtnPause'", ImageView.class);
        viewBtnPause = view;
        // The debouncing listener drops a click that arrives before clicks are re-enabled, so a
        // fast double tap reaches the handler once; the tapped view is passed on to the handler
        // that all six share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart' and method 'onViewClicked'");
        target.mBtnStart = Utils.castView(view, R.id.btn_start, "field 'mBtnStart'", ImageView.class);
        viewBtnStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mBottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'mBottom'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onViewClicked'");
        target.mBtnShare = Utils.castView(view, R.id.btn_share, "field 'mBtnShare'", ImageView.class);
        viewBtnShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", VideoPlaySeekBar.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mControlLayout = Utils.findRequiredViewAsType(source, R.id.rly_control, "field 'mControlLayout'", RelativeLayout.class);
        // Back, delete and edit have no field on the activity; they are looked up only to attach
        // the listener and are kept only for unbind.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
        viewBtnDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_edit, "method 'onViewClicked'");
        viewBtnEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        VideoActivity target = this.target;
        // A second call finds the target already null and throws, so each binding may be unbound
        // at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextTureVideoView = null;
        target.mProgressBar = null;
        target.mTotalTime = null;
        target.mFileName = null;
        target.mTop = null;
        target.mBtnPause = null;
        target.mBtnStart = null;
        target.mBottom = null;
        target.mBtnShare = null;
        target.mSeekbar = null;
        target.mTime = null;
        target.mControlLayout = null;

        // Removing each listener drops the anonymous instance that holds the activity, so a view
        // that outlives the screen no longer keeps it reachable.
        viewBtnPause.setOnClickListener(null);
        viewBtnPause = null;
        viewBtnStart.setOnClickListener(null);
        viewBtnStart = null;
        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewBtnDelete.setOnClickListener(null);
        viewBtnDelete = null;
        viewBtnEdit.setOnClickListener(null);
        viewBtnEdit = null;
    }
}
