/*
 * Holds a gallery entry's name and path; the one-argument constructor uses the name as the path,
 * and selected stays false.
 */
package com.dravelor.recorder.ui.gallery;

public class GalleryItem {
	private boolean selected = false;
	private String name;
	private String path;

	public GalleryItem() {
	}

	public GalleryItem(String name) {
		this.name = name;
		this.path = name;
	}
	public GalleryItem(String name, String path) {
		this.name = name;
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public boolean isSelected() {
		return selected;
	}

}
