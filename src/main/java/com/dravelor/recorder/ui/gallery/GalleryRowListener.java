package com.dravelor.recorder.ui.gallery;

import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;
import com.dravelor.recorder.utils.MediaFormats;
import com.dravelor.recorder.video.VideoEditActivity;

/**
 * A tap on a gallery item: in a pick (album type 1) the item is returned to the caller; otherwise
 * a video opens in the editor and a photo in the viewer.
 */
class GalleryRowListener extends GalleryRowItem.RowListener {
    @Override
    public void onItemSelect(GalleryRowItem rowItem, ThumbnailBean data, int position) {
        onItemOpen(rowItem, data, position);
    }

    @Override
    public void onItemOpen(GalleryRowItem rowItem, ThumbnailBean data, int position) {
        GalleryActivity activity = (GalleryActivity) rowItem.getContext();
        if (activity.getAlbumType() == 1) {
            activity.setResultAndFinish(data);
        } else if (MediaFormats.isVideoCode(data.getHeight())) {
            VideoEditActivity.startEditor(activity, data.getTitle());
        } else {
            PhotoActivity.start(activity, data.getTitle());
        }
    }

    @Override
    public void onSeparatorSelect(GalleryRowItem rowItem, GalleryItem data, int position) {
    }

    @Override
    public void onItemLongClick(GalleryRowItem rowItem, ThumbnailBean data, int position) {
    }

    @Override
    public void onTouchDown(GalleryRowItem rowItem) {
    }

    @Override
    public void onTouchUp(GalleryRowItem rowItem) {
    }
}
