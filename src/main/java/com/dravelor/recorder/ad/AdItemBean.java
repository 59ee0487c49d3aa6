/*
 * Wraps one native ad, looked up in the shared ad cache by key, together with its placement in a
 * list (line, column, index, position) and its display options, and builds the ad's view on
 * demand. The key constructor fetches the ad once, while the has/destroy methods ask the cache
 * again on every call using the stored key. The option setters only take effect if they are called
 * before createAdView, which reads them to fill the Intent handed to the view builder. getAdView
 * then hands back that built view, detached from any old parent, so one item can be shown in a new
 * container.
 */
package com.dravelor.recorder.ad;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.nativead.base.ui.view.BaseNativeAdView;
import com.adsdk.nativead.base.ui.view.NativeAdViewBuilder;
import com.allinone.ads.Ad;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.daltarel.sdk.ad.AdCacheManager;
import com.daltarel.sdk.ad.AdIntentHelper;

import java.io.Serializable;

public class AdItemBean implements MultiItemEntity, Serializable {


    private Ad ad;
    private int lineNum = 0;
    private int columnNum = 0;
    private int realLineNum = 0;
    private int adIndex = 0;
    private int adTouchType = 0;
    private String adCacheKey;
    private View adView;
    private BaseNativeAdView baseNativeView;

    private boolean needPaddingAdMask = true;
    private boolean needLimitAdHeight = false;
    /**
     * -1 means no cover height limit, and then createAdView adds no cover-height extra.
     */
    private int maxCoverHeight = -1;

    private boolean isShowed = false;
    private boolean needRandomButtonBackground = false;
    private int randomBackgroundId;
    private OnAdRefreshListener refreshListener;
    private AdPositionConfig.AdPosition adPosition;

    public AdItemBean() {
    }

    /**
     * The ad is read from the cache once, here, so later cache changes do not update this field.
     */
    public AdItemBean(String adKey) {
        adCacheKey = adKey;
        ad = (Ad) AdCacheManager.getInstance().getAd(adKey);
    }

    /**
     * Copies only the ad, line number, index, touch type and cache key; column, real line,
     * position, display options, built views and the listener keep this item's own values.
     */
    public void setAdItem(AdItemBean adItemBean) {
        this.ad = adItemBean.get();
        this.lineNum = adItemBean.getLineNum();
        this.adIndex = adItemBean.getAdIndex();
        this.adTouchType = adItemBean.getAdTouchType();
        this.adCacheKey = adItemBean.getAdCacheKey();
    }

    public Ad get() {
        return ad;
    }

    public void set(Ad ad) {
        this.ad = ad;
    }


    @Override
    public int getItemType() {
        // Fixed at 1, the item type VideoListAdapter maps to its ad layout.
        return 1;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public int getRealLineNum() {
        return realLineNum;
    }

    public void setRealLineNum(int realLineNum) {
        this.realLineNum = realLineNum;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public int getAdTouchType() {
        return adTouchType;
    }

    public void setAdTouchType(int adTouchType) {
        this.adTouchType = adTouchType;
    }

    public String getAdCacheKey() {
        return adCacheKey;
    }

    public void setAdCacheKey(String adCacheKey) {
        this.adCacheKey = adCacheKey;
    }

    /**
     * Drops the ad from the shared cache by key; the ad field and any built view stay in this
     * object.
     */
    public void destory() {
        AdCacheManager.getInstance().destroyAd(adCacheKey);
    }

    public boolean hasAd() {
        return AdCacheManager.getInstance().hasAd(adCacheKey);
    }

    public boolean hasAdAndInvalid() {
        return AdCacheManager.getInstance().hasAdAndInvalid(adCacheKey);
    }

    /**
     * Builds a new view on every call and replaces adView and baseNativeView, so callers holding
     * the old view keep a stale one.
     */
    public View createAdView(int templateId) {
        NativeAdViewBuilder builder = NativeAdViewBuilder.create(templateId, null);
        Intent intent = AdIntentHelper.createAdIntent(adCacheKey, ad);
        // When no Intent is created, the builder gets null and none of the height or touch extras
        // are passed.
        if (intent != null) {
            intent.putExtra("limit_ad_height", needLimitAdHeight);
            if (maxCoverHeight != -1) {
                intent.putExtra("ad_cover_max_height", maxCoverHeight);
            }
            intent.putExtra("touch_type", adTouchType);
        }
        builder.setIntent(intent);
        adView = builder.build(true, needPaddingAdMask);
        baseNativeView = builder.getNativeAdView();
        // The button background is only changed when the builder produced a native view and the
        // random flag is on; randomBackgroundId must be set first or the field's default of 0 is
        // used.
        if (baseNativeView != null) {
            View button = baseNativeView.getAdActionView();
            if (needRandomButtonBackground) {
                button.setBackgroundResource(randomBackgroundId);
            }
        }

        return adView;

    }

    public View getAdView() {
        if (adView == null) {
            return null;
        } else {
            // Android refuses to add a child that already has a parent, so the view is removed
            // from its old container before being returned.
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            return adView;
        }
    }

    public BaseNativeAdView getBaseNativeView() {
        return baseNativeView;
    }

    /**
     * An overload rather than an override of Object.equals; a null argument is passed to isSameAd
     * as a null ad.
     */
    public boolean equals(AdItemBean adItemBean) {
        return AdCacheManager.isSameAd(adItemBean != null ? adItemBean.get() : null, ad);
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public boolean isIsShowed() {
        return isShowed;
    }

    public void setIsShowed(boolean isShowed) {
        this.isShowed = isShowed;
    }

    public AdPositionConfig.AdPosition getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(AdPositionConfig.AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Reads adPosition, so setAdPosition must have been called first; the same holds for isBanner.
     */
    public boolean isIcon() {
        return adPosition.isIcon();
    }

    public boolean isBanner() {
        return adPosition.isBanner();
    }

    public interface OnAdRefreshListener {
        void onRefresh();
    }

    public void setOnAdRefreshListener(OnAdRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void refreshAd() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }


    public void setNeedLimitAdHeight(boolean needLimitAdHeight) {
        this.needLimitAdHeight = needLimitAdHeight;
    }

    public void setNeedPaddingAdMask(boolean needPaddingAdMask) {
        this.needPaddingAdMask = needPaddingAdMask;
    }

    public void setMaxCoverHeight(int maxCoverHeight) {
        this.maxCoverHeight = maxCoverHeight;
    }

    public void setNeedRandomButtonBackground(boolean needRandomButtonBackground) {
        this.needRandomButtonBackground = needRandomButtonBackground;
    }

    public void setRandomBackgroundId(int randomBackgroundId) {
        this.randomBackgroundId = randomBackgroundId;
    }
}
