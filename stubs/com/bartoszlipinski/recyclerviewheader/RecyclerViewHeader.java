// Stand-in for RecyclerViewHeader v1 (com.bartoszlipinski.recyclerviewheader): a header view laid
// over the top of a RecyclerView; the first row is pushed down by the header's height and the header
// scrolls away with the list.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        View.inflate(context, layoutRes, header);
        return header;
    }

    // Wraps recycler in a FrameLayout (taking its place and layout params) with this header on top.
    public void attachTo(final RecyclerView recycler) {
        ViewGroup parent = (ViewGroup) recycler.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(recycler);
            ViewGroup.LayoutParams params = recycler.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout frame = new FrameLayout(recycler.getContext());
            frame.addView(recycler, new FrameLayout.LayoutParams(-1, -1));
            frame.addView(this, new FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(frame, index, params);
        }
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    recycler.invalidateItemDecorations();
                }
            }
        });
    }
}
