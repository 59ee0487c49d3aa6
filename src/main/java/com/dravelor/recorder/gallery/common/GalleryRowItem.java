/*
 * Renders one line of the gallery list, either a separator header (type 1) or a horizontal row of
 * GalleryCellItem cells (type 2). The adapter calls bindItems() or bindSeparator() with the row's
 * position and selection mode. Children are created only while the row is empty and are reused on
 * later binds. Cell events are relayed to a RowListener with the row position attached, and in
 * selection mode a play tap selects the item instead of opening it.
 */
package com.dravelor.recorder.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.ui.gallery.GalleryItem;
import com.dravelor.recorder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行图片或Header
 */
public class GalleryRowItem extends LinearLayout implements GalleryCellItem.CellListener {
    private List items;

    // 1: separator row, 2: row of cells
    private int type;
    /**
     * The adapter position passed back in every RowListener callback.
     */
    private int position;
    private boolean showSelectNum;
    /**
     * Selection mode. It turns play taps into selections and controls whether the separator check
     * box is visible.
     */
    private boolean checked;
    private GalleryItem separatorBean;

    /**
     * Used by the XML constructor. The other constructor overwrites it before initDimens().
     */
    private int columnCount = 4;
    private int itemSpacing;
    private int itemSize;
    private int separatorHeight;

    private TextView separatorText;
    private ImageView separatorCheckBox;

    private RowListener listener;

    public GalleryRowItem(Context context, int columnCount) {
        super(context);
        setWillNotDraw(false);
        // Must be assigned before initDimens(), because the cell size is divided by the column
        // count.
        this.columnCount = columnCount;
        initDimens();
    }

    public GalleryRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initDimens();
    }

    private void initDimens() {
        Resources resources = getResources();

        itemSpacing = resources.getDimensionPixelSize(R.dimen.gallery_distance);

        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.gallery_left_margin);
        // For example, a 1080 px screen with 6 px spacing, 12 px margins and 4 columns gives (1080
        // - 18 - 24) / 4 = 259. The integer division drops the .5.
        itemSize = (ScreenUtils.getScreenWidth(getContext()) - (columnCount - 1) * itemSpacing - 2 * horizontalMargin) / columnCount;
        separatorHeight = resources.getDimensionPixelOffset(R.dimen.gallery_separator_height);
        checked = false;
    }

    public int getType() {
        return type;
    }

    public void bindItems(int type, ArrayList<Object> items, boolean checked, int position, boolean showSelectNum) {
        this.type = type;
        this.checked = checked;
        this.position = position;
        this.showSelectNum = showSelectNum;
        this.items = items;
        separatorBean = null;
        if (this.type == 2 && items != null) {
            int count = items.size();
            // Cells are created only while the row is empty, one per column, so a recycled row
            // can take a fuller line. Spare cells are hidden.
            if (getChildCount() == 0) {
                for (int i = 0; i < columnCount; i++) {
                    setOrientation(HORIZONTAL);
                    GalleryCellItem itemView = new GalleryCellItem(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
                    // Every cell, including the first, gets a left margin equal to the spacing.
                    lp.leftMargin = itemSpacing;
                    addView(itemView, lp);
                    itemView.setOnItemListener(this);
                }
            }
            // With 3 items in 4 cells, the fourth cell is INVISIBLE, so it keeps its space and the
            // row width stays fixed. Items beyond the number of cells are not shown.
            for (int i = 0; i < getChildCount(); i++) {
                GalleryCellItem itemView = (GalleryCellItem) getChildAt(i);
                if (i < count) {
                    itemView.setVisibility(VISIBLE);
                    itemView.bind(items.get(i), showSelectNum);
                } else {
                    itemView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Inflates the separator layout only while the row has no children, then refreshes the check
     * box and the name on every bind.
     */
    public void bindSeparator(int type, GalleryItem separator, boolean checked, int position) {
        this.type = type;
        this.checked = checked;
        this.position = position;
        this.separatorBean = separator;
        items = null;
        if (this.type == 1 && separator != null) {
            if (getChildCount() == 0) {
                inflate(getContext(), R.layout.layout_gallery_separator, this);
                separatorText = findViewById(R.id.separator_text);
                separatorCheckBox = findViewById(R.id.separator_checkbox);
                separatorCheckBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSeparatorClick();
                    }
                });
            }

            separatorCheckBox.setSelected(separator.isSelected());
            // The separator check box appears only in selection mode.
            separatorCheckBox.setVisibility(this.checked ? VISIBLE : INVISIBLE);
            separatorText.setText(separator.getName());
        }
    }

    /**
     * Type 2 rows are one square cell high and type 1 rows use the separator dimension. Any other
     * type reports 0.
     */
    public int getItemHeight() {
        if (type == 2) {
            return itemSize;
        } else if (type == 1) {
            return separatorHeight;
        }
        return 0;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    /**
     * Compares by identity, not equals(), and returns -1 when no cell holds that bean.
     */
    private int indexOfItem(ThumbnailBean thumb) {
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i);
            if (itemView instanceof GalleryCellItem && ((GalleryCellItem) itemView).getData() == thumb) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only stores the flag. The separator check box visibility changes on the next
     * bindSeparator().
     */
    public void setCheckStatus(boolean checked) {
        this.checked = checked;
    }

    /**
     * In selection mode a play tap selects the item. Otherwise it asks the listener to open it.
     */
    @Override
    public void onPlayClick(GalleryCellItem cellItem, ThumbnailBean data) {
        if (type == 2) {
            if (checked) {
                if (listener != null) {
                    listener.onItemSelect(GalleryRowItem.this, data, position);
                }
            } else {
                if (listener != null) {
                    listener.onItemOpen(GalleryRowItem.this, data, position);
                }
            }
        }
    }

    private void onSeparatorClick() {
        if (listener != null) {
            listener.onSeparatorSelect(GalleryRowItem.this, separatorBean, position);
        }
    }

    /**
     * A thumbnail tap always means select, whatever the mode.
     */
    @Override
    public void onItemClick(GalleryCellItem cellItem, ThumbnailBean data) {
        if (type == 2) {
            if (listener != null) {
                listener.onItemSelect(GalleryRowItem.this, data, position);
            }
        }
    }

    /**
     * Touch events are forwarded for any row type, with no check on the bean.
     */
    @Override
    public void onTouchDown(GalleryCellItem cellItem, ThumbnailBean data) {
        if (listener != null) {
            listener.onTouchDown(GalleryRowItem.this);
        }
    }

    @Override
    public void onTouchUp(GalleryCellItem cellItem, ThumbnailBean data) {
        if (listener != null) {
            listener.onTouchUp(GalleryRowItem.this);
        }
    }

    @Override
    public void onItemLongClick(GalleryCellItem cellItem, ThumbnailBean data) {
        // Forwarded only when a cell in this row still holds the bean.
        if (type == 2) {
            if (indexOfItem(data) != -1) {
                if (listener != null) {
                    listener.onItemLongClick(GalleryRowItem.this, data, position);
                }
            }
        }
    }

    /**
     * The adapter implements this to receive selection, open, long-press and touch events, with
     * the row position attached where the callback takes one.
     */
    public static abstract class RowListener {
        public abstract void onItemSelect(GalleryRowItem rowItem, ThumbnailBean data, int position);

        public abstract void onSeparatorSelect(GalleryRowItem rowItem, GalleryItem data, int position);

        public abstract void onItemLongClick(GalleryRowItem rowItem, ThumbnailBean data, int position);

        public abstract void onTouchDown(GalleryRowItem rowItem);

        public abstract void onTouchUp(GalleryRowItem rowItem);

        public abstract void onItemOpen(GalleryRowItem rowItem, ThumbnailBean data, int position);
    }
}
