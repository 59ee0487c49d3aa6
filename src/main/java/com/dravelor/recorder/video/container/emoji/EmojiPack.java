/*
 * Abstract base for an emoji pack. It holds the pack's package name, its item codes, the Resources
 * to load them from, and the grid metrics that EmojiManager copies into each page. Subclasses fill
 * the protected fields; InstalledEmojiPack, for one, does so in prepare, whose body here is empty.
 * available and initialized start out false until a subclass sets them.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;

public abstract class EmojiPack {

	protected String packageName;

	protected int columns;
	protected int itemsPerPage;
	protected int itemWidth;
	protected int itemSize;
	protected int padding;

	protected int margin;
	protected int spacing;
	protected int iconSize;
	protected int itemHeight;
	protected int gridHeight;

	protected int defaultSize;
	/**
	 * Private, unlike the other fields, so subclasses must go through setFlags. InstalledEmojiPack
	 * stores a background colour here.
	 */
	private int flags;
	/**
	 * Item codes in display order. Page slicing and selection lookups index into this array.
	 */
	protected String[] items;

	protected Resources resources;
	protected String title;

	protected int iconRes;
	protected boolean customSizing = false;
	protected boolean useDefaultColor = false;

	/**
	 * Stays false until a subclass sets it. EmojiManager prunes or skips packs that report false.
	 */
	protected boolean available;
	protected boolean initialized = false;
	protected boolean dynamic = false;

	public EmojiPack(String packageName) {
		super();
		this.packageName = packageName;
	}

	/**
	 * For packs whose Resources are known up front. The single-argument constructor leaves
	 * resources null for the subclass to set.
	 */
	public EmojiPack(String packageName, Resources resources) {
		super();
		this.packageName = packageName;
		this.resources = resources;
	}

	/**
	 * Lifecycle hooks with no default behaviour. Calling them does nothing unless a subclass
	 * overrides them.
	 */
	public void init(Context context, boolean onlyOne) {

	}

	public void initWithName(Context context, String name, boolean dl) {
	}

	public void initWithId(Context context, int appInfoResId) {
	}

	public void setup(Context context, String title, String dynamic) {
	}

	public void prepare(Context context) {
	}

	/**
	 * Same effect as setInitialized(true).
	 */
	public void markReady() {
		this.initialized = true;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isAvailable() {
		return available;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemSize() {
		return itemSize;
	}

	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getDefaultSize() {
		return defaultSize;
	}

	public void setDefaultSize(int defaultSize) {
		this.defaultSize = defaultSize;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public Resources getResources() {
		return resources;
	}

	public boolean isUseDefaultColor() {
		return useDefaultColor;
	}

	public void setUseDefaultColor(boolean useDefaultColor) {
		this.useDefaultColor = useDefaultColor;
	}

	public boolean isCustomSizing() {
		return customSizing;
	}

	public void setCustomSizing(boolean customSizing) {
		this.customSizing = customSizing;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * True for packs without custom sizing. With custom sizing, it is true only when
	 * useDefaultColor is set.
	 */
	public boolean isDisplayable() {
		return isCustomSizing() ? isUseDefaultColor() : true;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public void setGridHeight(int gridHeight) {
		this.gridHeight = gridHeight;
	}

}
