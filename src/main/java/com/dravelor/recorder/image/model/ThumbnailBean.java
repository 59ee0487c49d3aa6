/*
 * Holds one media thumbnail's uri, title, size, checked state and dimensions, and passes it
 * between Android components as a Parcelable. CREATOR rebuilds it through the Parcel constructor,
 * which must read fields in the exact order writeToParcel writes them.
 */
package com.dravelor.recorder.image.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailBean implements Parcelable {

	private Uri uri;
	private String title;
	private long size;
	private long dateAdded;
	private boolean checked = false;
	private int width = 0;
	private int height = 0;
	private int orientation = 0;

	public static final Parcelable.Creator<ThumbnailBean> CREATOR
			= new Parcelable.Creator() {
		public ThumbnailBean createFromParcel(Parcel in) {
			return new ThumbnailBean(in);
		}

		public ThumbnailBean[] newArray(int size) {
			return new ThumbnailBean[size];
		}
	};

	public ThumbnailBean() {
	}

	/**
	 * Reads title, size, checked, uri, width, height; dateAdded and orientation are not parcelled
	 * and come back as 0.
	 */
	public ThumbnailBean(Parcel parcel) {
		title = parcel.readString();
		size = parcel.readLong();
		// The checked flag travels as an int, 1 for true.
		checked = parcel.readInt() == 1;
		uri = Uri.parse(parcel.readString());
		width = parcel.readInt();
		height = parcel.readInt();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeLong(size);
		dest.writeInt(checked ? 1 : 0);
		// uri must be set before writing, since its toString is called without a null check.
		dest.writeString(uri.toString());
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}


	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOrientation() {
		return orientation;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}
}
