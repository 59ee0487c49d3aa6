/*
 * Shows a row of square checkable items, one per package-name string, with at most one item drawn
 * checked. The selection is kept as an index into items. selectItem, setSelectedIndex and
 * bindHolder meet through that index, and each change triggers a full rebind so that only the
 * matching position is checked.
 */
package com.dravelor.recorder.video.container.emoji.ui.panel;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.ui.EmojiCheckableItem;

public class EmojiBarAdapter extends BaseEmojiAdapter<String> {

    /**
     * -1 means nothing is selected; every position that differs from this value is drawn
     * unchecked.
     */
    private int selectedIndex = -1;

    private Drawable normalIcon;
    private Drawable selectedIcon;

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        EmojiCheckableItem view = new EmojiCheckableItem(parent.getContext());
        int lenght = (int) parent.getContext().getResources().getDimension(R.dimen.image_eidt_emoji_bar_height);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(lenght, lenght);

        view.setLayoutParams(lp);
        return new CheckableViewHolder(view);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {

        EmojiCheckableItem checkableItem = (EmojiCheckableItem) holder.itemView;

        checkableItem.setStateDrawables(normalIcon, selectedIcon);

        String packageName = items.get(position);

        // The tag carries the package name so that click handling can read it back from the view.
        checkableItem.setTag(packageName);
        checkableItem.setPackageName(packageName);

        if(selectedIndex == position){
            checkableItem.setChecked(true);
        }else {
            checkableItem.setChecked(false);
        }
    }

    public int selectItem(String data) {

        // indexOf gives -1 for a missing string, which leaves every item unchecked; items must be
        // non-null here.
        int index = selectedIndex = items.indexOf(data);

        notifyDataSetChanged();

        return index;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public String getSelectedItem() {
        // With no selection this falls back to the first item, so selectedIndex -1 returns
        // items.get(0); an empty list throws.
        return items.get(selectedIndex >= 0 ? selectedIndex : 0);
    }

    public void setIcons(Drawable normal, Drawable selected) {

        this.normalIcon = normal;
        this.selectedIcon = selected;

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public long stableIdAt(int position) {
        // Ids equal positions, so the item at index 3 has id 3.
        return position;
    }

    class CheckableViewHolder extends RecyclerView.ViewHolder {

        public CheckableViewHolder(View itemView) {
            super(itemView);
        }

    }
}
