/*
 * A vertical LinearLayout built in code, with a title TextView on top and a FrameLayout below that
 * holds at most one ad view at a time. bindAd clears the container, takes the bean's existing ad
 * view or builds one from the stored layout id, and switches the row between VISIBLE and GONE. The
 * layout id is read only in bindAd, so it has to be set before binding beans that have no view
 * yet. The margin and padding setters change only the sides not passed as -1.
 */
package com.dravelor.recorder.ui.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.AdItemBean;

/**
 * An ad row of the video list: a separator title above the ad's view. Without an ad the row is
 * hidden.
 */
public class EntranceAdView extends LinearLayout {

    private final TextView titleName;
    private final FrameLayout adContainer;
    /**
     * The id stays 0 until setAdLayoutId is called.
     */
    private int adLayoutId;

    public EntranceAdView(Context context) {
        this(context, null);
    }

    public EntranceAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleName = new TextView(context);
        titleName.setText(R.string.entrance_ad_title);
        addView(titleName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        adContainer = new FrameLayout(context);
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A value of -1 keeps that side's current margin.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The call does nothing while the params are not MarginLayoutParams, for example while
        // they are still null before the view is given params.
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) params;
            lp.setMargins(left == -1 ? lp.leftMargin : left, top == -1 ? lp.topMargin : top,
                    right == -1 ? lp.rightMargin : right, bottom == -1 ? lp.bottomMargin : bottom);
            // Reassigning the params requests a layout pass so that the new margins take effect.
            setLayoutParams(lp);
        }
    }

    /**
     * A value of -1 keeps that side's current padding.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        setPadding(left == -1 ? getPaddingLeft() : left, top == -1 ? getPaddingTop() : top,
                right == -1 ? getPaddingRight() : right, bottom == -1 ? getPaddingBottom() : bottom);
    }

    public TextView getTitleName() {
        return titleName;
    }

    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    /**
     * Shows the bean's ad view, built from the ad layout when the bean has none yet.
     */
    public void bindAd(AdItemBean ad) {
        adContainer.removeAllViews();
        View adView = null;
        if (ad != null && ad.hasAd()) {
            adView = ad.getAdView();
            if (adView == null) {
                adView = ad.createAdView(adLayoutId);
            }
        }
        if (adView != null) {
            // A view cached in the bean may still sit in another container, so it is detached
            // first; addView throws for a view that already has a parent.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
            setVisibility(VISIBLE);
        } else {
            // GONE is used instead of INVISIBLE so that the empty row takes no space in the list.
            setVisibility(GONE);
        }
    }
}
