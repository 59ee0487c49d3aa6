/*
 * Shows a selectable emoji package entry: it inflates a layout containing a CheckableImageView and
 * forwards check state and background drawables to that view. Setting the package name stores it
 * and asks EmojiManager to show that package's icon in the image.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;

public class EmojiCheckableItem extends RelativeLayout {
    private CheckableImageView checkableImage;
    private String packageName;

    public EmojiCheckableItem(Context ctx) {
        super(ctx);
        initView();
    }

    private void initView() {
        // Attaching to this view makes the inflated content its child, which is why the
        // findViewById below can find the button.
        LayoutInflater.from(getContext()).inflate(R.layout.emoji_checkable_item, this, true);
        checkableImage = findViewById(R.id.emoji_button);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pn) {
        this.packageName = pn;
        // The name is stored before the icon is requested, so getPackageName already returns it
        // while EmojiManager works.
        EmojiManager.getInstance().showIcon(pn, checkableImage);
    }

    public void setStateDrawables(Drawable uncheckedBg, Drawable checkedBg) {
        checkableImage.setStateDrawables(uncheckedBg, checkedBg);
    }

    public void setChecked(boolean checked) {
        checkableImage.setChecked(checked);
    }
}
