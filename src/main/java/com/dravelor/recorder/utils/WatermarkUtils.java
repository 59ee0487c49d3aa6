/*
 * Composes watermark images on ARGB_8888 canvases and writes them out as PNG data.
 * generateWatermark parses the stored JSON layout for one record orientation and decodes each text
 * and photo image into a WatermarkItem. It then calls renderWatermarks, which draws every item
 * onto a canvas the size of the video frame and saves it as watermark.zn in that orientation's
 * directory. saveFrameWithWatermark renders a single sticker, and overlayBitmap puts one bitmap at
 * the bottom-right of another on a canvas sized from the video preferences. calculateInSampleSize
 * and decodeSampledBitmap decode files at reduced size.
 */
package com.dravelor.recorder.utils;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.dravelor.recorder.image.model.WatermarkStorage;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.video.container.module.Sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and saves watermark bitmaps.
 */
public class WatermarkUtils {

    private static final String TAG = WatermarkUtils.class.getSimpleName();

    /**
     * Returns the larger size ratio, rounded. For a 4000×3000 image and a 1080×1920 target the
     * ratios are 3.70 and 1.56, giving 4. The factor is not forced to a power of two, and rounding
     * down can leave the image larger than the target, since a ratio of 1.4 gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final float widthRatio = (float) width / (float) reqWidth;
            final float heightRatio = (float) height / (float) reqHeight;

            inSampleSize = widthRatio > heightRatio ? Math.round(widthRatio) : Math.round(heightRatio);
        }
        return inSampleSize;
    }

    /**
     * Decoding is done in two passes: the first fills only outWidth and outHeight, and the second
     * decodes with the computed sample size. decodeFile returns null for a file it cannot read.
     */
    public static Bitmap decodeSampledBitmap(String drawingPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(drawingPath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(drawingPath, options);
    }

    /**
     * Any existing file is deleted first. The third argument is passed as the compress quality,
     * which PNG encoding ignores. Write errors are printed, not thrown, and the stream is closed
     * again in finally.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath, int inSampleSize) {
        File file=new File(filePath);
        if (file.exists()){
            file.delete();
        }
        FileOutputStream outputStream=null;
        try{
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG,inSampleSize,outputStream);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A hidden sticker uses its rect's size, truncated to int, and the bitmap is stretched to fill
     * it. Otherwise the canvas matches the bitmap and the bitmap is copied at the origin.
     */
    public static void saveFrameWithWatermark(Sticker sticker, String filePath) {
        Bitmap bitmap = sticker.getBitmap();
        int width;
        int height;
        if (sticker.isHidden()) {
            width = (int) sticker.getRect().width();
            height = (int) sticker.getRect().height();
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Logger.debug("saveWatermark", "width= " + width + " height= " + height);
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (sticker.isHidden()) {
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        saveBitmap(outputBitmap, filePath, 100);
    }

    public static void generateWatermark(int recordOrientation) {
        // The stored value is the JSON layout text. Gson gives null for a null string, and then
        // nothing is decoded.
        String watermarkPath = UserPrefs.getWatermarkStorage(recordOrientation);

        WatermarkStorage bean = new Gson().fromJson(watermarkPath, WatermarkStorage.class);

        List<WatermarkItem> beanBitmapList = new ArrayList<>();

        RectF rect;
        String savePath;
        // Orientation 0 puts the shorter video side across, and any other value puts the longer
        // side across. With a 1920×1080 setting, portrait gives 1080×1920 and landscape gives
        // 1920×1080.
        if (recordOrientation == 0) {
            rect = Preferences.getVideoWidth() > Preferences.getVideoHeight() ? new RectF(0, 0, Preferences.getVideoHeight(), Preferences.getVideoWidth())
                    : new RectF(0, 0, Preferences.getVideoWidth(), Preferences.getVideoHeight());
            savePath = RecordPaths.getPortraitDir();
        } else {
            rect = Preferences.getVideoWidth() > Preferences.getVideoHeight() ? new RectF(0, 0, Preferences.getVideoWidth(), Preferences.getVideoHeight())
                    : new RectF(0, 0, Preferences.getVideoHeight(), Preferences.getVideoWidth());
            savePath = RecordPaths.getLandscapeDir();
        }
        // With no layout the item list stays empty, and a blank transparent canvas is still
        // rendered and saved.
        if (bean != null) {
            List<WatermarkStorage.TextBean> beans = bean.getTextBeans();
            List<WatermarkStorage.PhotoBean> photoBeanList = bean.getPhotoBeans();

            //文本
            if (beans != null && !beans.isEmpty()) {
                for (WatermarkStorage.TextBean textBean : beans) {
                    WatermarkItem beanBitmap = new WatermarkItem();
                    // decodeFile yields null for an unreadable path; renderWatermarks
                    // skips items without a bitmap.
                    beanBitmap.bitmap = BitmapFactory.decodeFile(textBean.getCaption());
                    beanBitmap.xRatio = textBean.getAlpha();//in fact: x
                    beanBitmap.yRatio = textBean.getScaleX();//in fact: y
                    beanBitmap.widthRatio = textBean.getScaleY();//in fact: width-ratio
                    beanBitmap.heightRatio = textBean.getOffsetX();//in fact: height-ratio
                    beanBitmap.rotation = textBean.getRotation();
                    // A true fixed flag switches renderWatermarks from ratio placement to
                    // size-based placement at the top-left corner.
                    beanBitmap.scaledBySize = textBean.getFixed();
                    beanBitmap.isText = true;//fixed to left-top
                    beanBitmapList.add(beanBitmap);
                }
            }

            //图片
            if (photoBeanList != null && !photoBeanList.isEmpty()) {
                for (WatermarkStorage.PhotoBean photoBean : photoBeanList) {
                    WatermarkItem beanBitmap = new WatermarkItem();
                    // Photo beans go through the same field mapping as text beans. They differ
                    // only in isText, which puts them at the top-right corner in fixed mode.
                    beanBitmap.bitmap = BitmapFactory.decodeFile(photoBean.getImagePath());
                    beanBitmap.xRatio = photoBean.getAlpha();
                    beanBitmap.yRatio = photoBean.getScaleX();
                    beanBitmap.widthRatio = photoBean.getScaleY();
                    beanBitmap.heightRatio = photoBean.getOffsetX();
                    beanBitmap.rotation = photoBean.getRotation();
                    beanBitmap.scaledBySize = photoBean.getFixed();
                    beanBitmap.isText = false;//fixed to right-top
                    beanBitmapList.add(beanBitmap);
                }
            }
        }

        // The float rect is truncated to int for the canvas size. The file name is the same for
        // both orientations, and only the directory differs.
        renderWatermarks(beanBitmapList, (int) rect.width(), (int) rect.height(), savePath + "/watermark.zn");
    }

    /**
     * Items are drawn in list order, so later items cover earlier ones. Each is wrapped in save
     * and restore, so one item's rotation does not carry over to the next.
     */
    public static void renderWatermarks(List<WatermarkItem> beanBitmapList, int backgroundWidth,
                                        int backgroundHeight, String savePath) {
        Bitmap outputBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        for (WatermarkItem bean : beanBitmapList) {
            if (bean.bitmap == null) continue;
            canvas.save();
            int width;
            int height;

            // The size-based mode shrinks by an integer factor toward a third of the background.
            // On 1080×1920 the box is 360×640, and a 900×300 bitmap gives ratios 2.5 and 0.47,
            // rounded to 3, so it is drawn at 300×100.
            if (bean.scaledBySize) {
                int scale = calcScale(bean.bitmap.getWidth(), bean.bitmap.getHeight(),
                        backgroundWidth / 3, backgroundHeight / 3);
                width = bean.bitmap.getWidth() / scale;
                height = bean.bitmap.getHeight() / scale;
            } else {
                // The ratio mode takes fractions of the background: a widthRatio of 0.25 on a
                // 1080-wide canvas gives 270 px.
                width = (int) (bean.widthRatio * backgroundWidth);
                height = (int) (bean.heightRatio * backgroundHeight);
            }

            float x, y;
            if (bean.scaledBySize) {
                if (bean.isText) {//left-top
                    x = 0;
                    y = 0;
                } else {//right-top
                    // Right-aligned so the item's right edge touches the canvas edge.
                    x = backgroundWidth - width;
                    y = 0;
                }
            } else {
                x = bean.xRatio * backgroundWidth;
                y = bean.yRatio * backgroundHeight;
            }

            Rect dst = new Rect();
            dst.left = (int) x;
            dst.right = dst.left + width;
            dst.top = (int) y;
            dst.bottom = dst.top + height;

            // Rotation is in degrees around the centre of the destination rect, so the item turns
            // in place.
            canvas.rotate(bean.rotation, dst.centerX(), dst.centerY());
            Logger.debug("saveBeanBitmap", "dst: " + dst.toString());
            Logger.debug("saveBeanBitmap", "degree= " + bean.rotation + " centerX= " + dst.centerX() + " centerY= "
                    + dst.centerY());
            // A null source rect draws the whole bitmap, scaled into dst.
            canvas.drawBitmap(bean.bitmap, null, dst, mPaint);
            canvas.restore();
        }

        saveBitmap(outputBitmap, savePath, 100);
    }

    /**
     * Uses the same rounding rule as calculateInSampleSize and returns 1 when the source already
     * fits. Ratios below 1.5 also round to 1, so a 500-wide bitmap with a 360 limit stays 500
     * wide.
     */
    private static int calcScale(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        int inSampleSize = 1;

        if (srcHeight > maxHeight || srcWidth > maxWidth) {

            final float widthRatio = (float) srcWidth / (float) maxWidth;
            final float heightRatio = (float) srcHeight / (float) maxHeight;

            inSampleSize = widthRatio > heightRatio ? Math.round(widthRatio) : Math.round(heightRatio);
        }
        return (int) inSampleSize;
    }

    /**
     * The canvas size depends on the record orientation. topBitmap is scaled against a 1080×1920
     * or 1920×1080 reference and drawn flush with the bottom-right corner. Both input bitmaps are
     * recycled before returning, so callers must not use them afterwards.
     */
    public static Bitmap overlayBitmap(Bitmap holeBitmap, Bitmap topBitmap) {
        Bitmap bitmap;
        int resultWidth;
        int resultHeight;

        int scaleWidth;
        int scaleHeight;
        if (Preferences.getRecordOrientation() == 0) {
            resultWidth = Preferences.getVideoWidth();
            resultHeight = Preferences.getVideoHeight();

            // For a 720×1280 video, a 300×100 top bitmap becomes 300×720/1080 = 200 wide and
            // 100×1280/1920 = 66 high, after integer truncation.
            scaleWidth = topBitmap.getWidth() * resultWidth / 1080;
            scaleHeight = topBitmap.getHeight() * resultHeight / 1920;
        } else if (Preferences.getRecordOrientation() == 90) {
            resultWidth = Preferences.getVideoWidth();
            resultHeight = Preferences.getVideoHeight();

            scaleWidth = topBitmap.getWidth() * resultWidth / 1920;
            scaleHeight = topBitmap.getHeight() * resultHeight / 1080;
        } else {
            // For other orientations the canvas starts landscape, with the long side across. The
            // device's current configuration then picks the reference size, and portrait swaps the
            // sides back.
            resultWidth = Preferences.getVideoWidth() > Preferences.getVideoHeight() ?
                    Preferences.getVideoWidth() : Preferences.getVideoHeight();
            resultHeight = Preferences.getVideoWidth() > Preferences.getVideoHeight() ?
                    Preferences.getVideoHeight() : Preferences.getVideoWidth();

            int orientation = AppContextHolder.getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                scaleWidth = topBitmap.getWidth() * resultWidth / 1920;
                scaleHeight = topBitmap.getHeight() * resultHeight / 1080;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int tempHeight = resultWidth;
                int tempWidth = resultHeight;

                resultWidth = tempWidth;
                resultHeight = tempHeight;
                scaleWidth = topBitmap.getWidth() * resultWidth / 1080;
                scaleHeight = topBitmap.getHeight() * resultHeight / 1920;
            } else {
                // For an undefined configuration orientation every size is 0, and
                // Bitmap.createBitmap throws IllegalArgumentException for a zero width.
                scaleWidth = 0;
                scaleHeight = 0;
                resultWidth = 0;
                resultHeight = 0;
            }
        }

        bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // The base bitmap is drawn unscaled at the origin. It is optional, and without it the area
        // outside the overlay stays transparent.
        if (holeBitmap != null) {
            canvas.drawBitmap(holeBitmap, 0, 0, mPaint);
        }

        // The rect is anchored at the bottom-right corner and extends scaleWidth left and
        // scaleHeight up.
        Rect dst = new Rect();
        dst.right = resultWidth - 0;
        dst.left = dst.right - scaleWidth;
        dst.bottom = resultHeight - 0;
        dst.top = dst.bottom - scaleHeight;

        canvas.drawBitmap(topBitmap, null, dst, mPaint);

        if (holeBitmap != null && !holeBitmap.isRecycled()) {
            holeBitmap.recycle();
        }

        if (topBitmap != null && !topBitmap.isRecycled()) {
            topBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * One decoded image plus its placement. The ratio fields are fractions of the background
     * canvas, not pixels.
     */
    static class WatermarkItem {
        public boolean scaledBySize;//width-height by ratio or by size
        public boolean isText;
        public Bitmap bitmap;
        /**
         * xRatio, yRatio, widthRatio and heightRatio are read only when scaledBySize is false.
         * rotation applies in both modes.
         */
        public float xRatio;
        public float yRatio;
        public float widthRatio;
        public float heightRatio;
        public float rotation;
    }
}
