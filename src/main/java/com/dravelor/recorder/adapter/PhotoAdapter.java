/*
 * Shows photos and date headers in a grid: type 0 items are photos loaded from their file path
 * with Glide, and type 1 items are date titles. The adapter is its own click listener. A click on
 * a photo opens PhotoActivity with that photo's path, while clicks on date titles are ignored.
 */
package com.dravelor.recorder.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.PhotoItem;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {


    public PhotoAdapter() {
        super(new ArrayList<PhotoItem>());
        // photos take one column, date titles span the whole row
        setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Type 0 takes one span and any other type takes three, so a title fills the whole
                // row only when the grid has three spans.
                return getItem(position).getItemType() == 0 ? 1 : 3;
            }
        });

        setOnItemClickListener(this);

        addItemType(0, R.layout.photo_view);
        addItemType(1, R.layout.date_item_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                ImageView imageView = helper.getView(R.id.file_photo);
                Glide.with(mContext).load(new File(item.getPath())).into(imageView);
                break;
            case 1:
                helper.setText(R.id.video_date_group, item.getDate());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PhotoItem photo = getItem(position);
        // Any type other than 1 is treated as a photo and must carry a path.
        if (photo.getItemType() != 1) {
            String path = photo.getPath();
            PhotoActivity.start(mContext, path);
        }
    }
}
