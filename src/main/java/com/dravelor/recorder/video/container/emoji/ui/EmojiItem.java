/*
 * Shows one emoji cell: the inflated icon is sized to the width and height passed to the
 * constructor and placed on a selector background. setItemData stores the EmojiBean and lets
 * EmojiManager fill the cell, for example through setIconBitmap.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.module.EmojiBean;

public class EmojiItem extends RelativeLayout{
    private EmojiBean itemData;
    public ImageView iconView;

    public EmojiItem(Context ctx, int width, int height) {
        super(ctx);
        initView(width, height);
    }

    private void initView(int width, int height) {
        LayoutInflater.from(getContext()).inflate(R.layout.emoji_item, this, true);
        setBackgroundResource(R.drawable.emoji_item_selector);

        iconView = findViewById(R.id.emoji);
        // The cast requires the icon's parent in emoji_item to be a RelativeLayout; a different
        // parent type would throw here.
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
    }

    public EmojiBean getItemData() {
        return itemData;
    }

    public void setItemData(EmojiBean data) {
        this.itemData = data;

        // The data is stored first, so EmojiManager can read it back through getItemData while
        // binding.
        EmojiManager.getInstance().bindItem(this, data);
    }

    public void setIconBitmap(Bitmap b) {
        iconView.setImageBitmap(b);
    }
}
