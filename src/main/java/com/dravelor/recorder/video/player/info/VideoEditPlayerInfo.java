/*
 * Holds the edits to apply to a video as optional sections: trim range, removed middle range, text
 * clip list, music tracks, background image, rotation, watermark and crop. A null section means
 * that edit is absent. copyFrom mirrors another instance section by section, reusing section
 * objects that already exist and nulling those the source lacks. Each section class copies its own
 * fields, rebuilding lists item by item, while the background Bitmap is shared by reference.
 */
package com.dravelor.recorder.video.player.info;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.util.ArrayList;
import java.util.List;

public class VideoEditPlayerInfo {

    public TrimInfo trimInfo;
    public RemoveMidInfo removeMidInfo;
    public ClipListInfo clipListInfo;
    public MusicInfo musicInfo;
    public BgImageInfo bgImageInfo;
    public RotationInfo rotationInfo;
    public WaterMarkInfo waterMarkInfo;
    public CropInfo cropInfo;

    /**
     * Here into is the source. If it is null, this instance is left unchanged. Otherwise existing
     * section objects are overwritten in place, so anyone holding such a section sees the new
     * values rather than a fresh object.
     */
    void copyFrom(VideoEditPlayerInfo into) {
        if (into == null) {
            return;
        }

        if (into.trimInfo != null) {
            if (trimInfo == null) {
                trimInfo = new TrimInfo();
            }
            trimInfo.copyFrom(into.trimInfo);
        } else {
            trimInfo = null;
        }

        if (into.removeMidInfo != null) {
            if (removeMidInfo == null) {
                removeMidInfo = new RemoveMidInfo();
            }
            removeMidInfo.copyFrom(into.removeMidInfo);
        } else {
            removeMidInfo = null;
        }

        if (into.musicInfo != null) {
            if (musicInfo == null) {
                musicInfo = new MusicInfo();
            }
            musicInfo.copyFrom(into.musicInfo);
        } else {
            musicInfo = null;
        }

        if (into.clipListInfo != null) {
            if (clipListInfo == null) {
                clipListInfo = new ClipListInfo();
            }
            clipListInfo.copyFrom(into.clipListInfo);
        } else {
            clipListInfo = null;
        }

        if (into.bgImageInfo != null) {
            if (bgImageInfo == null) {
                bgImageInfo = new BgImageInfo();
            }
            bgImageInfo.copyFrom(into.bgImageInfo);
        } else {
            bgImageInfo = null;
        }

        if (into.rotationInfo != null) {
            if (rotationInfo == null) {
                rotationInfo = new RotationInfo();
            }
            rotationInfo.copyFrom(into.rotationInfo);
        } else {
            rotationInfo = null;
        }

        if (into.cropInfo != null) {
            if (cropInfo == null) {
                cropInfo = new CropInfo();
            }
            cropInfo.copyFrom(into.cropInfo);
        } else {
            cropInfo = null;
        }

        if (into.waterMarkInfo != null) {
            if (waterMarkInfo == null) {
                waterMarkInfo = new WaterMarkInfo();
            }
            waterMarkInfo.copyFrom(into.waterMarkInfo);
        } else {
            waterMarkInfo = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoEditPlayerInfo]").append("\n");
        if (trimInfo != null) {
            sb.append(trimInfo).append("\n");
        }
        if (removeMidInfo != null) {
            sb.append(removeMidInfo).append("\n");
        }
        if (musicInfo != null) {
            sb.append(musicInfo).append("\n");
        }
        if (bgImageInfo != null) {
            sb.append(bgImageInfo).append("\n");
        }
        if (rotationInfo != null) {
            sb.append(rotationInfo).append("\n");
        }
        if (cropInfo != null) {
            sb.append(cropInfo).append("\n");
        }
        if (waterMarkInfo != null) {
            sb.append(waterMarkInfo).append("\n");
        }
        return sb.toString();
    }

    public static class TrimInfo {
        public long start;
        public long end;

        /**
         * There is no null check; the outer copyFrom only calls this with a non-null source.
         */
        public void copyFrom(TrimInfo into) {
            start = into.start;
            end = into.end;
        }

        /**
         * Set when either bound is non-zero, so 0..0 means no trim; for example start 0 and end
         * 5000 counts as set.
         */
        public boolean isSet() {
            return start != 0 || end != 0;
        }

        @Override
        public String toString() {
            return ">>TrimInfo: \n (" + this.start + "-" + this.end + ")";
        }

    }

    public static class RemoveMidInfo {
        public long start;
        public long end;

        /**
         * Same as TrimInfo: the source must be non-null.
         */
        public void copyFrom(RemoveMidInfo into) {
            start = into.start;
            end = into.end;
        }

        /**
         * Zero for both bounds means no range is removed; any non-zero bound makes it set.
         */
        public boolean isSet() {
            return start != 0 || end != 0;
        }

        @Override
        public String toString() {
            return ">>RemoveMidInfo: \n" + this.start + "/" + this.end;
        }

    }

    public static class ClipListInfo {
        public List<TimedTextSticker> clips;

        /**
         * Builds a new list whose elements are a copy of each source sticker.
         * A null source list makes this list null.
         */
        public void copyFrom(ClipListInfo into) {
            if (into.clips == null) {
                clips = null;
                return;
            }
            List<TimedTextSticker> cliplist = new ArrayList<TimedTextSticker>();
            for (TimedTextSticker sticker : into.clips) {
                TimedTextSticker ts = sticker.copy();
                cliplist.add(ts);
            }
            // The field is replaced only after the whole new list is built, so a failing copy()
            // leaves the old list in place.
            this.clips = cliplist;
        }

    }


    public static class MusicItem {
        public long id;
        public String musicPath;
        public String musicName;
        public long musicStartTime;
        public long musicEndTime;
        public long positionLeft;
        public long positionRight;
        public float musicVolume;
        public float gain;
        public boolean looper;

        /**
         * Copies every field one by one; the strings are shared, which is harmless because strings
         * cannot change.
         */
        public void copyFrom(MusicItem b) {
            this.id = b.id;
            this.musicPath = b.musicPath;
            this.musicName = b.musicName;
            this.musicStartTime = b.musicStartTime;
            this.musicEndTime = b.musicEndTime;
            this.positionLeft = b.positionLeft;
            this.positionRight = b.positionRight;
            this.musicVolume = b.musicVolume;
            this.looper = b.looper;
            this.gain = b.gain;
        }

        /**
         * Compares path, name, start and end times, both positions, volume and looper. id and gain
         * are not compared, so two items that differ only in those are equal. TextUtils.equals
         * counts two null strings as equal.
         */
        @Override
        public boolean equals(Object b) {
            if (b != null && b instanceof MusicItem) {
                MusicItem item = ((MusicItem) b);
                return TextUtils.equals(this.musicPath, item.musicPath)
                        && TextUtils.equals(musicName, item.musicName)
                        && musicStartTime == item.musicStartTime
                        && musicEndTime == item.musicEndTime
                        && positionLeft == item.positionLeft
                        && positionRight == item.positionRight
                        && musicVolume == item.musicVolume
                        && looper == item.looper;
            }
            return false;
        }

        @Override
        public String toString() {
            return "id:" + id + "\nmusicPath:" + musicPath + "\nmusicName:" + musicName + "\nmusicStartTime:" + musicStartTime + "\nmusicEndTime:" + musicEndTime + "\npositionLeft:" + positionLeft + "\npositionRight:" + positionRight + "\nmusicVolume:" + musicVolume + "\nlooper:" + looper + "\n";
        }
    }

    public static class MusicInfo {
        public List<MusicItem> items;

        /**
         * A null source list makes this list null. Otherwise each item is copied into a new
         * MusicItem, so the two lists share no MusicItem objects.
         */
        public void copyFrom(MusicInfo info) {
            if (info.items == null) {
                items = null;
                return;
            }

            // This local hides the field of the same name until it is assigned to this.items
            // below.
            List<VideoEditPlayerInfo.MusicItem> items = new ArrayList<>();
            for (VideoEditPlayerInfo.MusicItem item : info.items) {
                MusicItem b = new MusicItem();
                b.copyFrom(item);
                items.add(b);
            }
            this.items = items;
        }

        @Override
        public String toString() {
            // Null items prints only the header line; otherwise each item follows on its own
            // lines.
            StringBuilder sb = new StringBuilder(">>MusicInfo \n");
            if (items != null) {
                for (MusicItem item : items) {
                    sb.append(item).append("\n");
                }
            }
            return sb.toString();
        }

    }

    public static class BgImageInfo {
        public int type;
        public int resId;
        public String path;
        public Bitmap bitmap;

        public void copyFrom(BgImageInfo b) {
            type = b.type;
            resId = b.resId;
            path = b.path;
            // The Bitmap is assigned, not duplicated, so both infos point at the same Bitmap
            // object.
            bitmap = b.bitmap;
        }

        @Override
        public String toString() {
            return ">>BgImageInfo \ntype:" + type + "<resId:" + resId + " path:" + path + "> bitmap:" + bitmap;
        }
    }


    public static class RotationInfo {
        public int rotation;

        public void copyFrom(RotationInfo b) {
            rotation = b.rotation;
        }

        @Override
        public String toString() {
            return ">>RotationInfo: \n rotation:" + this.rotation + "\n";
        }

    }

    public static class CropInfo {
        public RectF rect;

        public void copyFrom(CropInfo b) {
            if (b.rect == null) {
                rect = null;
                return;
            }
            // An existing RectF is reused, otherwise a new one is made from the source. Either way
            // rect stays a separate object from b.rect, so later changes to one do not reach the
            // other.
            if (rect == null) {
                rect = new RectF(b.rect);
            } else {
                rect.set(b.rect);
            }
        }

        @Override
        public String toString() {
            return ">>CropInfocrop \n" + rect;
        }
    }

    public static class WaterMarkInfo {
        public boolean show;

        public void copyFrom(WaterMarkInfo b) {
            show = b.show;
        }

        @Override
        public String toString() {
            return ">>WaterMarkInfo \nshow:" + show + "\n";
        }
    }

}
