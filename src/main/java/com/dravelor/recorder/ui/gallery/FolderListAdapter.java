/*
 * Drives a grid of image folders, sizing each cell from the screen width and column count and
 * showing each folder's cover, name and image count. Tapping a cover has two behaviours: outside
 * select mode it reports the position to the RangeListener, and in select mode it toggles the
 * folder's checked flag. A selection toggle also updates the check box and mask and adds or
 * removes the folder in a selection list. That list reports every new selection size to the
 * GalleryListener and signals when every folder is selected. Video covers load through Glide and
 * other covers through ImageLoader, both with a default placeholder.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.image.GlideRequestManagers;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.utils.MediaFormats;
import com.dravelor.recorder.utils.ScreenUtils;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter {
    private GalleryActivity activity;

    private ArrayList<ImageFolder> folders;
    private ArrayList<ImageFolder> selectedFolders;
    private boolean selectMode;
    private LayoutInflater inflater;
    private Drawable background;
    private int columnCount;
    private int horizontalSpacing;
    private int leftMargin;
    private int itemWidth;
    private int itemExtraHeight;

    public FolderListAdapter(GalleryActivity gActivity, ArrayList<ImageFolder> folders, int columnCount) {
        super(gActivity, 0, folders);
        this.activity = gActivity;
        this.folders = folders;
        inflater = LayoutInflater.from(gActivity);
        selectedFolders = new MyArrayList();
        selectMode = false;
        this.columnCount = columnCount;

        Resources res = gActivity.getResources();
        this.horizontalSpacing = res.getDimensionPixelSize(R.dimen.gallery_distance);
        this.leftMargin = res.getDimensionPixelSize(R.dimen.gallery_left_margin);
        // Splits the width left after the spacing between columns and both side margins evenly,
        // with integer division dropping any remainder; for example, a 1080 px screen with 10 px
        // spacing, a 20 px margin and 3 columns gives (1080 - 20 - 40) / 3 = 340 px.
        this.itemWidth = (ScreenUtils.getScreenWidth(gActivity) - horizontalSpacing * (columnCount - 1) - leftMargin * 2) / columnCount;
        // Converted from dp once, then added to itemWidth so each cell is taller than wide.
        this.itemExtraHeight = DisplayUtils.dp2px(gActivity, 40.5f);
        background = res.getDrawable(R.drawable.gallery_floder_bg_shape);

    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    public ImageFolder getFolder(int position) {
        // Positions at or past the end give null instead of throwing; negative positions still
        // reach get and throw.
        return position < folders.size() ? folders.get(position) : null;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // Recycles rows: views are looked up only on first inflation and cached in the tag.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.folder_item, null);
            // The layout is inflated without a parent, so the cell size comes only from these
            // params: itemWidth wide and itemWidth + itemExtraHeight tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth + itemExtraHeight));
            holder.imageLayout = convertView.findViewById(R.id.image_layout);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
            holder.mask = (ImageView) convertView.findViewById(R.id.mask);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        final ImageFolder folder = folders.get(position);
        // Set again on every bind because a recycled view may now show a different folder; the
        // listener captures this bind's folder and position.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    folder.setCoverChecked(!folder.isCoverChecked());
                    // The check box and mask are looked up from the clicked image layout, so both
                    // must sit inside it.
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(folder.isCoverChecked());
                    v.findViewById(R.id.mask).setVisibility(folder.isCoverChecked() ? View.VISIBLE : View.GONE);
                    // Keeps selectedFolders in step with the checked flag; add and remove fire the
                    // selection callbacks.
                    if (folder.isCoverChecked()) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                } else {
                    // Outside select mode the tap is forwarded with 1 as the first argument and
                    // the tapped position.
                    clickListener.onRangeChanged(1, position);
                }
            }
        });
        // Checked flags survive leaving select mode, but masks are shown only while select mode is
        // on.
        if (selectMode) {
            boolean isHide = folder.isCoverChecked();
            holder.mask.setVisibility(isHide ? View.VISIBLE : View.GONE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }
        holder.nameView.setText(folder.getFileName());
        // Shows the count in brackets, for example "(12)".
        holder.countView.setText("(" + folder.getCount() + ")");


        // The cover's title is used as the URI; its media format decides whether to load it as a
        // video through Glide or as an image through ImageLoader.
        String uri = folder.getCover().getTitle();
        if (MediaFormats.getMediaFormat(uri) != null && MediaFormats.isVideoCode(MediaFormats.getMediaFormat(uri).code)) {
            GlideRequestManagers.getGlideRequests((Activity) getContext()).load(uri).setPlaceholder(R.drawable.default_image).into(holder.thumbnail);
        } else
            ImageLoader.loadWithCallback((Activity) getContext(), Uri.parse(uri).toString(), R.drawable.default_image, holder.thumbnail);

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Handles a null list as empty as well as a list with no items.
        return folders == null || folders.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * getCount and getView read this field, so the redraw shows the new list.
     */
    public void setFolders(ArrayList<ImageFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    private RangeListener clickListener;
    private GalleryListener selectionListener;

    public void setClickListener(RangeListener listener) {
        this.clickListener = listener;
    }

    // List of selected folders that reports every change of the selection to the listener
    class MyArrayList<ImageFolder> extends java.util.ArrayList<ImageFolder> {

        /**
         * Reports the resulting size even when the object was not in the list.
         */
        @Override
        public boolean remove(Object object) {
            boolean result = super.remove(object);
            if (selectionListener != null) {
                selectionListener.onLoadedWithPosition(false, this.size());
            }
            return result;
        }

        /**
         * After each add the new size is reported, and a full selection also fires onLoaded(true);
         * with 5 folders, the fifth add reports 5, then signals all selected.
         */
        @Override
        public boolean add(ImageFolder object) {
            boolean result = super.add(object);
            if (selectionListener != null) {
                selectionListener.onLoadedWithPosition(false, this.size());
                if (this.size() == folders.size()) {
                    selectionListener.onLoaded(true);
                }
            }

            return result;
        }

        /**
         * Always reports the size, which is 0 after clearing.
         */
        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.onLoadedWithPosition(false, this.size());
            }
        }

        /**
         * Passing false empties the selection without notifying the listener.
         */
        public void clear(boolean event) {
            super.clear();
            if (event && selectionListener != null) {
                selectionListener.onLoadedWithPosition(false, this.size());
            }
        }
    }

    /**
     * Caches a cell's child views so getView avoids repeated findViewById calls.
     */
    public static class FolderViewHolder {
        ImageView thumbnail;
        ImageView mask;
        TextView nameView;
        TextView countView;
        View imageLayout;
    }

}
