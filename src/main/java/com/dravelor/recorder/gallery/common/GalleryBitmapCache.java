/*
 * Keeps one shared instance holding the gallery's GIF and play badge bitmaps, decoded from app
 * resources. The instance is created on the first getInstance() call. Each getter decodes its
 * bitmap only when the slot is empty or the bitmap was recycled, and otherwise returns the same
 * object. recycle() only drops the references, so the next getter call decodes a fresh bitmap.
 */
package com.dravelor.recorder.gallery.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;

/**
 * 图片缓存
 */
public class GalleryBitmapCache {
    // Cache slots that are cleared by recycle() but never filled here.
    private Bitmap photoIcon;
    private Bitmap videoIcon;
    private Bitmap defaultPhotoIcon;
    private Bitmap selectIcon;
    private Bitmap maskIcon;
    private Bitmap evaluateIcon;
    private Bitmap gifMarkIcon;
    private Bitmap gifIcon;
    private Bitmap playIcon;

    private static GalleryBitmapCache instance;

    private GalleryBitmapCache() {

    }

    public static GalleryBitmapCache getInstance() {
        if (instance == null) {
            instance = new GalleryBitmapCache();
        }
        return instance;
    }

    public Bitmap getGifIcon() {
        // The isRecycled() check matters because a bitmap recycled elsewhere cannot be drawn, so a
        // new one is decoded instead of handing it out.
        if (gifIcon == null || gifIcon.isRecycled()) {
            gifIcon = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), R.drawable.preview_iocn_gif);
        }
        return gifIcon;
    }

    public Bitmap getPlayIcon() {
        if (playIcon == null || playIcon.isRecycled()) {
            playIcon = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), R.drawable.preview_iocn_play);
        }
        return playIcon;
    }

    /**
     * Only nulls the fields and never calls Bitmap.recycle(), so views still showing these bitmaps
     * keep working.
     */
    public void recycle() {
        photoIcon = null;
        videoIcon = null;
        defaultPhotoIcon = null;
        selectIcon = null;
        maskIcon = null;
        evaluateIcon = null;
        gifMarkIcon = null;
        gifIcon = null;
        playIcon = null;
    }
}
