/*
 * Converts text and photo items into flat beans and back again. fromTextItem and fromPhotoItem
 * copy an item's rectangle, rotation, colour or opacity and strings into a new bean, adding its
 * top-left corner and its size as fractions of its container. toTextItem and toPhotoItem rebuild
 * items from those beans, centring them on the stored rectangle unless the bean is flagged fixed,
 * in which case they start at 0,0 in the caller's bounds. The two lists start null; initData
 * creates them empty and the setters replace them whole.
 */
package com.dravelor.recorder.image.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.dravelor.recorder.utils.WatermarkUtils;

import java.util.ArrayList;
import java.util.List;

public class WatermarkStorage {
    /**
     * Both lists stay null until initData or a setter runs; the getters hand back the list object
     * itself, so callers add to it directly.
     */
    List<PhotoBean> photoBeans;
    List<TextBean> textBeans;

    public void initData() {
        this.textBeans = new ArrayList();
        this.photoBeans = new ArrayList();
    }

    public List<TextBean> getTextBeans() {
        return this.textBeans;
    }

    public void setTextBeans(List<TextBean> list) {
        this.textBeans = list;
    }

    public List<PhotoBean> getPhotoBeans() {
        return this.photoBeans;
    }

    public void setPhotoBeans(List<PhotoBean> list) {
        this.photoBeans = list;
    }

    /**
     * Flat copy of a text item in which several fields hold values other than their names:
     * fontName keeps the item's text, outlineColor its opacity, offsetY its text size, fontPath
     * its label and text its content, while alpha and scaleX hold position fractions and scaleY
     * and offsetX hold size ratios.
     */
    public static class TextBean {
        private String caption;
        private int color;
        private String fontName;
        private String fontPath;
        private boolean fixed;
        private int outlineColor;
        private int type;
        private String text;
        private RectF bounds;
        private float rotation;
        private float alpha;
        private float scaleX;
        private float scaleY;
        private float offsetX;
        private float offsetY;

        public String getText() {
            return this.text;
        }

        public void setText(String str) {
            this.text = str;
        }

        public boolean getFixed() {
            return this.fixed;
        }

        public void setFixed(boolean val) {
            this.fixed = val;
        }

        public void setType(int val) {
            this.type = val;
        }

        public String getFontName() {
            return this.fontName;
        }

        public void setFontName(String str) {
            this.fontName = str;
        }

        public float getRotation() {
            return this.rotation;
        }

        public void setRotation(float val) {
            this.rotation = val;
        }

        public RectF getBounds() {
            return this.bounds;
        }

        public void setBounds(RectF rectF) {
            this.bounds = rectF;
        }

        public float getAlpha() {
            return this.alpha;
        }

        public void setAlpha(float val) {
            this.alpha = val;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public void setScaleX(float val) {
            this.scaleX = val;
        }

        public float getScaleY() {
            return this.scaleY;
        }

        public void setScaleY(float val) {
            this.scaleY = val;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(float val) {
            this.offsetX = val;
        }

        public float getOffsetY() {
            return this.offsetY;
        }

        public void setOffsetY(float val) {
            this.offsetY = val;
        }

        public int getColor() {
            return this.color;
        }

        public void setColor(int val) {
            this.color = val;
        }

        public int getOutlineColor() {
            return this.outlineColor;
        }

        public void setOutlineColor(int val) {
            this.outlineColor = val;
        }

        public String getFontPath() {
            return this.fontPath;
        }

        public void setFontPath(String str) {
            this.fontPath = str;
        }

        public String getCaption() {
            return this.caption;
        }

        public void setCaption(String str) {
            this.caption = str;
        }

        /**
         * Copies a text item into a new bean. type is stored, and it only chooses between two
         * branches that compute the same ratios.
         */
        public static TextBean fromTextItem(com.dravelor.recorder.image.model.TextBean textItem, int type) {
            TextBean storage = new TextBean();
            storage.setType(type);
            storage.setFontName(textItem.getText());
            storage.setRotation(textItem.getRotation());
            storage.setBounds(textItem.getRect());
            storage.setColor(textItem.getColor());
            storage.setOutlineColor(textItem.getOpacity());
            storage.setOffsetY(textItem.getTextSize());
            storage.setFontPath(textItem.getLabel());
            // A hidden item records position 0,0, size ratios of 1 and fixed as true, so
            // toTextItem later builds it at the origin.
            if (textItem.isHidden()) {
                storage.setAlpha(0.0f);
                storage.setScaleX(0.0f);
            } else {
                // Position relative to the container, as a fraction of its size
                float x = (textItem.getRect().left - textItem.getContainerBounds().left) / (textItem.getContainerBounds().right - textItem.getContainerBounds().left);
                float y = (textItem.getRect().top - textItem.getContainerBounds().top) / (textItem.getContainerBounds().bottom - textItem.getContainerBounds().top);
                storage.setAlpha(x);
                storage.setScaleX(y);
            }
            float scaleX;
            float scaleY;
            // Both type branches give the same values: a rect 200 wide in a 400-wide container
            // gives a width ratio of 0.5, and a hidden item gets 1 for both.
            if (type == 0) {
                if (textItem.isHidden()) {
                    scaleY = 1.0f;
                    scaleX = 1.0f;
                } else {
                    scaleX = textItem.getRect().width() / textItem.getContainerBounds().width();
                    scaleY = textItem.getRect().height() / textItem.getContainerBounds().height();
                }
            } else if (textItem.isHidden()) {
                scaleY = 1.0f;
                scaleX = 1.0f;
            } else {
                scaleX = textItem.getRect().width() / textItem.getContainerBounds().width();
                scaleY = textItem.getRect().height() / textItem.getContainerBounds().height();
            }
            // The width ratio goes into scaleY and the height ratio into offsetX; toTextItem reads
            // neither of them back, nor the two position fractions.
            storage.setScaleY(scaleX);
            storage.setOffsetX(scaleY);
            storage.setText(textItem.getContent());
            // fixed records whether the item was hidden; toTextItem uses it both to pick the 0,0
            // placement and as the pending-resize flag.
            storage.setFixed(textItem.isHidden());
            return storage;
        }

        /**
         * Rebuilds a text item inside the given container bounds. The bean's bounds must be set,
         * because the non-fixed branch calls centerX on them and would throw on null.
         */
        public static com.dravelor.recorder.image.model.TextBean toTextItem(TextBean textBean, RectF bounds) {
            com.dravelor.recorder.image.model.TextBean textItem;
            // A non-fixed bean is built at its stored rectangle's centre, a fixed one at 0,0; both
            // then take the stored rectangle as their rect, so only the starting point differs.
            if (!textBean.getFixed()) {
                textItem = new com.dravelor.recorder.image.model.TextBean(textBean.getFontName(), textBean.getBounds().centerX(), textBean.getBounds().centerY(), textBean.getColor(), bounds);
                textItem.setRect(textBean.getBounds());
            } else {
                textItem = new com.dravelor.recorder.image.model.TextBean(textBean.getFontName(), 0.0f, 0.0f, textBean.getColor(), bounds);
                textItem.setRect(textBean.getBounds());
            }
            textItem.setRotation(textBean.getRotation());
            textItem.setColor(textBean.getColor());
            // Reverses the mapping of fromTextItem: outlineColor goes back to opacity, offsetY to
            // text size, fontPath to label and text to the item's source.
            textItem.setOpacity(textBean.getOutlineColor());
            textItem.setTextSize(textBean.getOffsetY());
            textItem.setLabel(textBean.getFontPath());
            textItem.setSource(textBean.getText());
            textItem.setPendingResize(textBean.fixed);
            return textItem;
        }
    }

    /**
     * Flat copy of a photo item: name holds the image file path, frame its rectangle, bounds its
     * container, color its opacity and text its extra string, while alpha, scaleX, scaleY and
     * offsetX hold position fractions and size ratios.
     */
    public static class PhotoBean {
        private int color;
        private boolean fixed;
        private int type;
        private String name;
        private String imagePath;
        private String text;
        private RectF bounds;
        private RectF frame;
        private float rotation;
        private float alpha;
        private float scaleX;
        private float scaleY;
        private float offsetX;

        public String getText() {
            return this.text;
        }

        public void setText(String str) {
            this.text = str;
        }

        public boolean getFixed() {
            return this.fixed;
        }

        public void setFixed(boolean val) {
            this.fixed = val;
        }

        public void setType(int val) {
            this.type = val;
        }

        public float getRotation() {
            return this.rotation;
        }

        public void setRotation(float val) {
            this.rotation = val;
        }

        public RectF getFrame() {
            return this.frame;
        }

        public void setFrame(RectF rectF) {
            this.frame = rectF;
        }

        public RectF getBounds() {
            return this.bounds;
        }

        public void setBounds(RectF rectF) {
            this.bounds = rectF;
        }

        public float getAlpha() {
            return this.alpha;
        }

        public void setAlpha(float val) {
            this.alpha = val;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public void setScaleX(float val) {
            this.scaleX = val;
        }

        public float getScaleY() {
            return this.scaleY;
        }

        public void setScaleY(float val) {
            this.scaleY = val;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(float val) {
            this.offsetX = val;
        }

        public int getColor() {
            return this.color;
        }

        public void setColor(int val) {
            this.color = val;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String str) {
            this.name = str;
        }

        public String getImagePath() {
            return this.imagePath;
        }

        public void setImagePath(String str) {
            this.imagePath = str;
        }

        /**
         * Copies a photo item into a new bean. As in the text case, type is stored and both of its
         * branches compute the same ratios.
         */
        public static PhotoBean fromPhotoItem(PhotoItem photoItem, int type) {
            PhotoBean storage = new PhotoBean();
            storage.setType(type);
            storage.setName(photoItem.getPath());
            storage.setRotation(photoItem.getRotation());
            storage.setFrame(photoItem.getRect());
            storage.setColor(photoItem.getOpacity());
            // The container rectangle is kept in the bean; toPhotoItem reuses it for a non-fixed
            // bean when no resize is pending.
            storage.setBounds(photoItem.getContainer());
            // A hidden item records alpha 100, where the text case records 0, plus scaleX 0, size
            // ratios of 1 and fixed as true.
            if (photoItem.isHidden()) {
                storage.setAlpha(100.0f);
                storage.setScaleX(0.0f);
            } else {
                // Position relative to the container, as a fraction of its size
                float x_path = (photoItem.getRect().left - photoItem.getContainer().left) / (photoItem.getContainer().right - photoItem.getContainer().left);
                // Example: a rect top of 60 in a container from 40 to 240 gives (60-40)/200 = 0.1
                // for the vertical fraction.
                float y_path = (photoItem.getRect().top - photoItem.getContainer().top) / (photoItem.getContainer().bottom - photoItem.getContainer().top);
                storage.setAlpha(x_path);
                storage.setScaleX(y_path);
            }
            float scaleX;
            float scaleY;
            if (type == 0) {
                if (photoItem.isHidden()) {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                } else {
                    scaleX = photoItem.getRect().width() / photoItem.getContainer().width();
                    scaleY = photoItem.getRect().height() / photoItem.getContainer().height();
                }
            } else if (photoItem.isHidden()) {
                scaleX = 1.0f;
                scaleY = 1.0f;
            } else {
                scaleX = photoItem.getRect().width() / photoItem.getContainer().width();
                scaleY = photoItem.getRect().height() / photoItem.getContainer().height();
            }
            // The width ratio goes into scaleY and the height ratio into offsetX; a 100 by 50 rect
            // in a 400 by 200 container stores 0.25 and 0.25.
            storage.setScaleY(scaleX);
            storage.setOffsetX(scaleY);
            storage.setText(photoItem.getExtra());
            // fixed records whether the item was hidden; toPhotoItem reads it to choose the 0,0
            // placement and as the pending-resize flag.
            storage.setFixed(photoItem.isHidden());
            return storage;
        }

        /**
         * Rebuilds a photo item. frame must be set, or the width call throws a
         * NullPointerException. The bitmap is decoded from the path in name, sized to the frame
         * truncated to whole pixels, so 120.7 becomes 120. Null when that file cannot be decoded.
         */
        public static PhotoItem toPhotoItem(PhotoBean photoBean, RectF bounds, boolean pendingResize) {
            int width = (int) photoBean.getFrame().width();
            int height = (int) photoBean.getFrame().height();
            PhotoItem photoItem;
            Bitmap bitmap = WatermarkUtils.decodeSampledBitmap(photoBean.getName(), width, height);
            if (bitmap == null) {
                return null;
            }
            // Three placements: not fixed with pendingResize centres on the frame inside the
            // caller's bounds, not fixed without it centres on the frame inside the saved
            // container, and fixed starts at 0,0 inside the caller's bounds.
            if (!photoBean.getFixed()) {
                if (pendingResize) {
                    photoItem = new PhotoItem(photoBean.getFrame().centerX(), photoBean.getFrame().centerY(), bitmap, bounds, photoBean.getName());
                } else {
                    photoItem = new PhotoItem(photoBean.getFrame().centerX(), photoBean.getFrame().centerY(), bitmap, photoBean.getBounds(), photoBean.getName());
                }
            } else {
                photoItem = new PhotoItem(0.0f, 0.0f, bitmap, bounds, photoBean.getName());
            }
            // Restores state onto the new item: rotation through rotateBy, the raw opacity from
            // color, the frame as its bounds, the extra string as its name and fixed as the
            // pending-resize flag.
            photoItem.rotateBy(photoBean.getRotation());
            photoItem.setOpacityRaw(photoBean.getColor());
            photoItem.setBounds(photoBean.getFrame());
            photoItem.setName(photoBean.getText());
            photoItem.setPendingResize(photoBean.getFixed());
            return photoItem;
        }
    }
}
