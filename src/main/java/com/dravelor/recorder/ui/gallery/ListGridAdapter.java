/*
 * Adapts the mixed item list from GalleryActivity to a ListView with three view types, chosen by
 * each item's class. Banner ads get a reused FrameLayout holding the bean's ad view, while date
 * headers and cell rows both render through a reused GalleryRowItem. updateData swaps in a new
 * list and refreshes. The listener is handed to each row at bind time.
 */
package com.dravelor.recorder.ui.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.gallery.common.GalleryRowItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The gallery list built by GalleryActivity.buildItems: a GalleryItem is a date header, an
 * ArrayList a row of cells (thumbnails and icon ads), an AdItemBean a banner row.
 */
public class ListGridAdapter extends BaseAdapter {
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_BANNER = 2;

    private ArrayList<Object> items;
    private LinkedHashMap<String, Integer> sectionCounts;
    private final int columnCount;
    private final GalleryActivity activity;
    private long todayMillis;
    private int mode;
    private GalleryRowItem.RowListener listener;

    public ListGridAdapter(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionCounts,
                           int columnCount, GalleryActivity activity, long todayMillis) {
        this.items = items;
        this.sectionCounts = sectionCounts;
        this.columnCount = columnCount;
        this.activity = activity;
        this.todayMillis = todayMillis;
    }

    /**
     * 0: the list of all media, 1: one album's photos.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(GalleryRowItem.RowListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionCounts, long todayMillis) {
        this.items = items;
        this.sectionCounts = sectionCounts;
        this.todayMillis = todayMillis;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across updateData.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the three TYPE_ constants so that ListView keeps a separate
        // recycling pool for each.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof GalleryItem) {
            return TYPE_SEPARATOR;
        }
        // Anything that is neither a header nor a banner counts as a row, and getView casts it to
        // an ArrayList.
        return item instanceof AdItemBean ? TYPE_BANNER : TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof AdItemBean) {
            // Type-based recycling normally supplies a banner from an earlier AdItemBean here; the
            // instanceof check still guards against any other view.
            FrameLayout banner = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(activity);
            banner.removeAllViews();
            // A bean without a loaded ad leaves the banner empty, but it still occupies a list
            // position.
            View adView = ((AdItemBean) item).hasAd() ? ((AdItemBean) item).getAdView() : null;
            if (adView != null) {
                // The same ad view may still be attached to another banner, and detaching it
                // avoids addView's error for a view that already has a parent.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                banner.addView(adView);
            }
            return banner;
        }
        // A recycled row is reused as is; columnCount applies only to newly created rows, which is
        // consistent because the field is final.
        GalleryRowItem row = convertView instanceof GalleryRowItem ? (GalleryRowItem) convertView : new GalleryRowItem(activity, columnCount);
        // The listener is set on every bind, so a listener set after rows exist reaches them
        // through the redraw that setListener triggers.
        row.setListener(listener);
        if (item instanceof GalleryItem) {
            row.bindSeparator(1, (GalleryItem) item, false, position);
        } else {
            row.bindItems(2, (ArrayList<Object>) item, false, position, false);
        }
        return row;
    }
}
