/*
 * Holds one emoji entry: its drawable resource, name, package, grid size, animation flag,
 * category, type and pin index, plus timing fields. setBaseTime sets the total span, and each
 * ratio setter turns a ratio into startTime or endTime by multiplying it by that span. As a
 * Parcelable the bean writes and reads nine fields in a fixed order. The times, ratios and extra
 * are not written, so they come back at their defaults.
 */
package com.dravelor.recorder.video.container.module;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class EmojiBean implements Parcelable {

    private int resourceId;

    private String name;

    private String packageName;

    private int columnCount;

    private int rowCount;

    private boolean animated;

    private String category;

    private int type;

    /**
     * -1 marks the absence of a pin, and hasPinnedIndex tests for it.
     */
    private int pinnedIndex = -1;

    private Sticker extra;

    public long startTime;

    public long endTime;

    public long baseTime;

    public EmojiBean(Resources res, String name, String packageName, int type, int columnCount, int rowCount, boolean animated, String category) {
        this.name = name;
        this.type = type;
        // getIdentifier looks the name up among the drawables of the given package and yields 0
        // when none matches.
        this.resourceId = res.getIdentifier(name, "drawable", packageName);
        this.packageName = packageName;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.animated = animated;
        this.category = category;
    }

    protected EmojiBean(Parcel in) {
        // Reads must follow the exact order of writeToParcel, or each field would take another
        // field's value.
        resourceId = in.readInt();
        name = in.readString();
        packageName = in.readString();
        columnCount = in.readInt();
        rowCount = in.readInt();
        animated = in.readByte() != 0;
        category = in.readString();
        type = in.readInt();
        pinnedIndex = in.readInt();
    }

    public static final Creator<EmojiBean> CREATOR = new Creator<EmojiBean>() {
        @Override
        public EmojiBean createFromParcel(Parcel in) {
            return new EmojiBean(in);
        }

        @Override
        public EmojiBean[] newArray(int size) {
            return new EmojiBean[size];
        }
    };

    public float startRatio = 0;
    public float endRatio = 100;

    public EmojiBean(String pkgName, int rsId, String name, int columnCount, int rowCount, String category) {

        this.resourceId = rsId;
        this.name = name;
        // This constructor fixes the type at 1 and marks the item as not animated.
        this.type = 1;
        this.packageName = pkgName;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.animated = false;
        this.category = category;

    }

    public void setBaseTime(long baseTime){
        this.baseTime = baseTime;
        // endTime is reset to the whole span while startTime is left as it was, so the base time
        // must be set before the ratios.
        this.endTime = (long) baseTime;
    }


    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean hasType(int type){
        return this.type == type;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean hasPinnedIndex() {
        return pinnedIndex != -1;
    }

    public Sticker getExtra() {
        return extra;
    }

    public void setStartRatio(float startRatio) {
        this.startRatio = startRatio;
        // The product is truncated to a long: baseTime 2000 with startRatio 0.5 gives startTime
        // 1000.
        startTime = (long) (baseTime * startRatio);
    }

    public void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
        endTime = (long) (baseTime * endRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(columnCount);
        dest.writeInt(rowCount);
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeString(category);
        dest.writeInt(type);
        dest.writeInt(pinnedIndex);
    }


}
