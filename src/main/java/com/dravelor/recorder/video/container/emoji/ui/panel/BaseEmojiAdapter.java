/*
 * Provides a RecyclerView adapter skeleton over a nullable list. Subclasses build, fill and
 * identify items through createHolder, bindHolder and stableIdAt, and the RecyclerView entry
 * points only delegate to those hooks. Item clicks are forwarded to a shared ClickDispatcher,
 * which must be set before holders are created.
 */
package com.dravelor.recorder.video.container.emoji.ui.panel;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class BaseEmojiAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null: countItems and getItems treat null as empty, but subclasses that index it
     * directly need it set first.
     */
    protected List<T> items;

    protected ClickDispatcher dispatcher;

    public int countItems(){
        return items != null ? items.size() : 0;
    }

    protected int resolveViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return stableIdAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached only if a dispatcher exists at this moment, so holders built
        // before setDispatcher never get them, even after one is set.
        RecyclerView.ViewHolder holder = createHolder(parent, viewType);
        if(dispatcher != null){
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A NameNotFoundException from a subclass is printed and dropped, so the holder keeps
        // whatever that bind had set before it threw.
        try {
            bindHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException;

    public void setItems(List<T> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems(){
        return items == null ? Collections.emptyList() : items;
    }

    public void setDispatcher(ClickDispatcher dispatcher){
        this.dispatcher = dispatcher;
    }

    public abstract long stableIdAt(int position);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(dispatcher != null){
                dispatcher.dispatchClick(v);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false when there is no dispatcher leaves the long press unconsumed.
            return dispatcher != null && dispatcher.dispatchLongClick(v);
        }
    };

}
