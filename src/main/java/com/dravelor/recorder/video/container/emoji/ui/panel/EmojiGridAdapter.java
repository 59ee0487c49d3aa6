/*
 * Feeds a grid with EmojiItem cells built from a list of EmojiBean objects. Each cell gets fixed
 * outer dimensions, and its content area gets separate dimensions passed to the constructor. Views
 * are recycled, and each bound view carries its bean both as data and as its tag.
 */
package com.dravelor.recorder.video.container.emoji.ui.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.dravelor.recorder.video.container.emoji.ui.EmojiItem;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;

public class EmojiGridAdapter extends ArrayAdapter {

    private ArrayList<EmojiBean> beans;
    private Context context;

    private int cellWidth;
    private int cellHeight;
    private int contentWidth;
    private int contentHeight;


    @Override
    public Object getItem(int position) {
        return getBeanAt(position);
    }

    public EmojiGridAdapter(Context context, ArrayList<EmojiBean> beans, int cellWidth, int cellHeight, int contentWidth, int contentHeight) {
        // Resource id 0 is never inflated, because getView builds its own views.
        super(context, 0, beans);
        this.context = context;
        this.beans = beans;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    public EmojiBean getBeanAt(int position) {
        // Past the end this returns null rather than throwing, but a negative position still
        // throws.
        return position < beans.size() ? beans.get(position) : null;
    }

    @Override
    public boolean isEmpty() {
        // Handles a null list, unlike getCount, which calls size directly.
        return beans == null || beans.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;
        // Sizes are set only when a view is created; a recycled view keeps the sizes it was made
        // with.
        if (v == null) {
            v = new EmojiItem(context, contentWidth, contentHeight);
            v.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        }

        EmojiItem item = (EmojiItem) v;
        EmojiBean bean = getBeanAt(i);

        item.setTag(bean);
        item.setItemData(bean);

        return v;
    }
}
