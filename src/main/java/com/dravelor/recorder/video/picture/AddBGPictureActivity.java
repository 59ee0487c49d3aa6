/*
 * Background-picture editing screen built on VideoEditWithPlayerActivity. It installs its own tool
 * layout under the title bar, keeps the picture list and preview button views, and sends preview
 * clicks to its own onClick. It also takes PreviewSaveEvent from EventBus and runs its own onSave.
 */
package com.dravelor.recorder.video.picture;

import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBGPictureActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    private View recyclerView;
    private View previewButton;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        // The tool layout has to be installed before the lookups below, or findViewById finds no
        // such views.
        setToolLayout(R.layout.video_edit_add_background_picture_layout);

        recyclerView = findViewById(R.id.add_picture_recyclerView);
        previewButton = findViewById(R.id.add_picture_preview_btn);
        previewButton.setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.background_image;
    }

    /**
     * With priority 1 this handler runs before lower-priority subscribers. EventBus allows
     * cancelEventDelivery only in POSTING mode, and here it stops the event from reaching those
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    @Override
    protected void onSave() {

    }

    @Override
    public void onClick(View v) {

    }
}
