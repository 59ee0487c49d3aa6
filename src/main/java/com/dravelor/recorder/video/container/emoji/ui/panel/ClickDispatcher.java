/*
 * Turns a raw item-view click into an index and an item id and passes them to a registered
 * listener. The constructor wires the dispatcher into the adapter through setDispatcher, so it
 * must run before the RecyclerView creates holders. The adapter's listeners then call
 * dispatchClick and dispatchLongClick.
 */
package com.dravelor.recorder.video.container.emoji.ui.panel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickDispatcher {

    public interface ItemClickListener{
        void onItemClick(RecyclerView parent, View itemView, int index, long itemId);
    }

    public interface ItemLongClickListener{
        boolean onItemLongClick(RecyclerView parent, View itemView, int index, long itemId);
    }

    private RecyclerView recyclerView;
    private BaseEmojiAdapter adapter;

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    public ClickDispatcher(RecyclerView recyclerView, BaseEmojiAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.adapter.setDispatcher(this);
    }

    public void setClickListener(ItemClickListener clickListener) {
        // A null argument is ignored, so once a click listener is set it cannot be cleared this
        // way.
        if(clickListener != null){
            this.clickListener = clickListener;
        }
    }

    public void dispatchClick(View v){
        if(recyclerView != null && adapter != null && clickListener != null){
            // The index is the view's layout position, and the id is whatever the adapter's
            // stableIdAt returns for it.
            int index = recyclerView.getChildLayoutPosition(v);
            long itemId = adapter.getItemId(index);
            clickListener.onItemClick(recyclerView, v, index, itemId);
        }
    }

    public boolean dispatchLongClick(View v){
        if(recyclerView != null && adapter != null && longClickListener != null){
            int index = recyclerView.getChildLayoutPosition(v);
            long itemId = adapter.getItemId(index);
            return longClickListener.onItemLongClick(recyclerView, v, index, itemId);
        }
        // Returns false when a part is missing, so the long press is not consumed.
        return false;
    }

}
