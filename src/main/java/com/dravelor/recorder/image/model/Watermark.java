/*
 * Describes one watermark as a Serializable record with its resource ids, type, size, file path
 * and statistic name. generateId should be called after resId, type and filePath are set, as it
 * derives id from them.
 */
package com.dravelor.recorder.image.model;

import java.io.Serializable;

public class Watermark implements Serializable{

	/**
	 * Watermark resource id; when 0 the id is derived from type and file path.
	 */
	private int resId;

	private int id;


	public static final int TYPE_NORMAL = -1;
	public static final int TYPE_SOCIAL = -2;
	public static final int TYPE_FUNNY  = -3;

	/**
	 * Watermark type, see TYPE_*.
	 */
	private int type;

	private int demoResId;

	private int width;

	private int height;

	private String filePath;

	private String statisticName;

	/**
	 * Uses resId when it is non-zero; otherwise negates the hash of type followed by filePath,
	 * e.g. type -1 and path "a.png" hash the string "-1a.png".
	 */
	public void generateId()
	{
		if (resId != 0)
		{
			id = resId;
		}
		else
		{
			// A null filePath joins as the text "null", so no exception is thrown.
			id = -(type + filePath).hashCode();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDemoResId() {
		return demoResId;
	}

	public void setDemoResId(int demoResId) {
		this.demoResId = demoResId;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStatisticName() {
		return statisticName;
	}

	public void setStatisticName(String statisticName) {
		this.statisticName = statisticName;
	}
}
