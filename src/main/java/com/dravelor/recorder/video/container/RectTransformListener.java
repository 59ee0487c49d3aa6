/*
 * Animator callback that passes each animated fraction and the stored rect to the container's
 * active sticker, then schedules a redraw.
 */
package com.dravelor.recorder.video.container;

import android.animation.ValueAnimator;
import android.graphics.RectF;

class RectTransformListener implements ValueAnimator.AnimatorUpdateListener {

    ContainerView container;
    RectF rect;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float val = (Float) animation.getAnimatedValue();
        container.activeBean.transformRect(this.rect, val);
        container.invalidateView();
    }
}
