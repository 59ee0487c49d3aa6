/*
 * Shows each sticker in a list row as its bitmap beside a StickerTimeSelector, using the
 * item_sticker_time layout. The row hands the same EmojiBean instance to the selector, so the
 * selector works on the bean the caller added rather than on a copy.
 */
package com.dravelor.recorder.video.watermark;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.watermark.widget.StickerTimeSelector;

public class StickerTimeAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {


    public StickerTimeAdapter() {
        super(R.layout.item_sticker_time);
    }

    @Override
    public void addData(EmojiBean item) {
        super.addData(item);
    }


    @Override
    protected void convert(BaseViewHolder helper, EmojiBean item) {
        // The bitmap comes from EmojiManager's shared instance on every bind, so a recycled row
        // always shows the current item's image.
        helper.setImageBitmap(R.id.image, EmojiManager.getInstance().loadBitmap(item));
        StickerTimeSelector selector = helper.getView(R.id.time_selector);
        selector.setEditEmojiBean(item);
    }

}
