package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The thumbnail strip under a SnippetSeekBar: one frame per snippet, between two spacers of half
 * the view's width, so that value 0 and the end both can sit under the centre needle. It scrolls
 * only through scrollBy from the seek bar.
 */
public class SnippetBgView extends RecyclerView {

    private int itemWidth;
    private Decoration decoration;

    public SnippetBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setAdapter(new SnippetAdapter());
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        getAdapter().notifyDataSetChanged();
    }

    public void setDecoration(Decoration decoration) {
        this.decoration = decoration;
        getAdapter().notifyDataSetChanged();
    }

    private class SnippetAdapter extends Adapter<SnippetHolder> {
        @Override
        public SnippetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new SnippetHolder(imageView);
        }

        @Override
        public void onBindViewHolder(SnippetHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // Positions 0 and count + 1 are the spacers; 1..count are the snippets.
            if (position == 0 || position == getItemCount() - 1) {
                params.width = getWidth() / 2;
                holder.imageView.setImageDrawable(null);
            } else {
                params.width = itemWidth;
                decoration.onBindSnippet(holder, position);
            }
            holder.imageView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return decoration == null ? 0 : decoration.getSnippetCount() + 2;
        }
    }

    public static class SnippetHolder extends ViewHolder {
        public ImageView imageView;

        SnippetHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    public interface Decoration {
        int getSnippetCount();

        /**
         * position is 1-based: 1 is the first snippet.
         */
        void onBindSnippet(SnippetHolder holder, int position);
    }
}
