/*
 * Adds vertical edge space to a RecyclerView list: the first item gets edgeSpacing (16dp) above it
 * and the last item gets it below. Other items get no offset from this decoration.
 */
package com.dravelor.recorder.video.music;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ox.component.utils.DisplayUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static int itemSize = DisplayUtils.dp2px(27);
    private static int lineWidth = DisplayUtils.dp2px(1.5f);
    private static int edgeSpacing = DisplayUtils.dp2px(16);
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a single item, position 0 is also itemCount - 1, so that item receives both the top
        // and the bottom space.
        int position = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        if (position == 0) {
            outRect.top = edgeSpacing;
        }
        if (position == itemCount - 1) {
            outRect.bottom = edgeSpacing;
        }
    }
}
