/*
 * Binds store font entries to FontListItem rows and tracks one selected position. bindHolder marks
 * the row at selectedPosition and remembers its view weakly. selectItem then switches the
 * selection in one of two ways: it rebinds everything, or, when the tapped view is given, it
 * toggles the old and new views directly. With scaling enabled, a selected row bound through
 * bindHolder is drawn at 110% and the others at normal size.
 */
package com.dravelor.recorder.ui.font;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.video.container.emoji.ui.panel.BaseEmojiAdapter;

import java.lang.ref.WeakReference;

public class FontListAdapter extends BaseEmojiAdapter<StoreOnlineBean> {
    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private int selectedPosition = 0;
    /**
     * Held weakly so that the adapter does not keep a row view alive after the list drops it.
     */
    private WeakReference<View> selectedViewRef;
    private boolean scaleEnabled;


    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
        FontListItem item = new FontListItem(parent.getContext());
        return new FontViewHolder(item);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        FontViewHolder vh = (FontViewHolder) holder;
        StoreOnlineBean bean = getItems().get(position);
        FontListItem item = (FontListItem) vh.itemView;
        item.bind(bean, position == selectedPosition);
        if (position == selectedPosition) {
            // Refreshed on every bind of the selected position, because RecyclerView may give that
            // position a different view each time.
            this.selectedViewRef = new WeakReference<>(vh.itemView);
            if (scaleEnabled) {
                vh.itemView.setScaleX(1.1f);
                vh.itemView.setScaleY(1.1f);
            }
        } else {
            // Recycled views may still carry the 1.1 scale from an earlier selected binding, so
            // rows that are not selected are reset.
            if (scaleEnabled) {
                vh.itemView.setScaleX(1f);
                vh.itemView.setScaleY(1f);
            }
        }

    }

    @Override
    public long stableIdAt(int position) {
        // Ids equal positions, so they stay stable only while the order of the list does not
        // change.
        return position;
    }

    /**
     * Selecting the current position does nothing. A null view forces a full rebind, so bindHolder
     * applies the marks. With a view, the new view is highlighted, and the remembered view is
     * unhighlighted and reset to scale 1; the new view is not scaled up here.
     */
    public void selectItem(int position, View v) {
        if (position != selectedPosition) {
            selectedPosition = position;
            if (v == null)
                notifyDataSetChanged();
            else {
                ((FontListItem) v).setSel(true);
                if (selectedViewRef != null && selectedViewRef.get() != null) {
                    ((FontListItem) selectedViewRef.get()).setSel(false);
                    selectedViewRef.get().setScaleX(1f);
                    selectedViewRef.get().setScaleY(1f);
                }
                selectedViewRef = new WeakReference<>(v);

            }

        }
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    private class FontViewHolder extends RecyclerView.ViewHolder {
        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }
}
