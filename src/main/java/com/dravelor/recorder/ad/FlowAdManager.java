/*
 * Supplies native ads for a video list and inserts them between the videos. A loader fills the
 * shared ad cache. fetchAdBean takes the loader's current key, claims a free line slot for it and
 * wraps the cached ad in an AdItemBean that uses the flow layout. insertAd then places that bean
 * into the mixed list according to its line number. Slot claims live in slotKeys and are cleared
 * only by release, so each line holds at most one ad until then. fetchAdBean returns null until
 * the loader reports an ad.
 */
package com.dravelor.recorder.ad;

import android.text.TextUtils;
import android.util.SparseArray;

import com.allinone.ads.Ad;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.VideoBean;
import com.daltarel.ads.core.AdCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表流广告管理类
 */
public class FlowAdManager {
    private AdLoader adLoader;

    /**
     * Line numbers that may hold an ad; currentSlot is an index into this array, kept in range by
     * modulo.
     */
    private int[] lineSlots = {0};
    private int currentSlot = 0;

    /**
     * Maps a line number to the cache key of the ad placed there; a missing or empty entry means
     * the line is free.
     */
    private SparseArray<String> slotKeys = new SparseArray<>();
    private List<AdItemBean> adBeans = new ArrayList();
    private String adPlace;
    private String placeKey;
    private int adLimit;
    private int adTouchType;

    public FlowAdManager(String place, String key, int limit) {
        adPlace = place;
        placeKey = key;
        adLimit = limit;
        adLoader = AdLoader.create(adPlace, placeKey, adLimit, "flow");
        adLoader.addParam("where", place);
    }

    public static FlowAdManager create(String place, String key, int limit) {
        return new FlowAdManager(place, key, limit);
    }

    private void requestAds() {
        adLoader.load();
    }

    /**
     * Starts one load per slot, tagging each with its slot index as a string, so with the single
     * slot here one request tagged "0" is made.
     */
    public void preload() {
        for (int i = 0; i < lineSlots.length; i++) {
            adLoader.setTag(String.valueOf(i));
            requestAds();
        }
    }

    //所有行位都已占用时返回 -1
    private int findFreeSlot() {
        int slotIndex = currentSlot % lineSlots.length;
        while (true) {
            int line = lineSlots[slotIndex];
            if (TextUtils.isEmpty(slotKeys.get(line))) {
                currentSlot = slotIndex;
                return line;
            } else {
                slotIndex = (slotIndex + 1) % lineSlots.length;
                if (currentSlot == slotIndex) {
                    break;
                }
            }
        }
        return -1;
    }


    public AdItemBean fetchAdBean() {
        String key = "";
        boolean isOk = false;
        if (adLoader.hasAd()) {
            //如果成功
            key = adLoader.getAdKey();
            // An empty key, or one the cache no longer reports as available, leaves isOk false,
            // and the method returns null.
            if (!TextUtils.isEmpty(key)) {
                if (AdCacheManager.getInstance().isAvailable(key)) {
                    isOk = true;
                } else {
                    isOk = false;
                }
            }
        }

        if (isOk) {
            Object ad = AdCacheManager.getInstance().getAd(key);
            if (ad != null) {
                final int lineNum = findFreeSlot();
                // With no free line the ad is removed from the cache rather than left there, and
                // the caller gets null.
                if (lineNum == -1) {
                    AdCacheManager.getInstance().remove(key);
                    return null;
                }

                slotKeys.put(lineNum, key);
                // Moves past the claimed slot so the next search starts at the following one.
                currentSlot = (currentSlot + 1) % lineSlots.length;

                AdItemBean bean = new AdItemBean();
                bean.set((Ad) ad);
                bean.setAdCacheKey(key);
                bean.setAdTouchType(adTouchType);
                bean.setLineNum(lineNum);
                bean.setNeedLimitAdHeight(true);
                // Cover images are capped at 220dp, converted to pixels for the current screen.
                bean.setMaxCoverHeight(DisplayUtils.dpToPx(220.0F));
                bean.createAdView(R.layout.ad_flow_view);

                return bean;
            }
        }

        return null;
    }

    public void insertAds(List<MultiItemEntity> list, List<AdItemBean> beans) {
        for (AdItemBean bean : beans) {
            insertAd(list, bean, true);
        }
    }


    /**
     * 在N个视频后插入一个广告， 再间隔两个视频，在插入第二个广告，第二个广告可以不存在，依次往后类推
     *
     * @param list 视频列表
     * @param item 广告
     */
    public int insertAd(List<MultiItemEntity> list, AdItemBean item, boolean forceAdd) {

        if (item != null) {
            int positionCount = 1;
            int lastAdPosition = item.getLineNum();

            int index = list.size();

            //兼容如果出现有广告情况下，插入一个广告位置
            boolean isAddAd = false;
            for (int i = 0; i < list.size(); i++) {
                MultiItemEntity temp = list.get(i);
                if (temp instanceof VideoBean) {
                    positionCount++;
                    if (!isAddAd && positionCount >= lastAdPosition * 2) {
                        index = i;
                        break;
                    }
                    isAddAd = false;
                } else if (temp instanceof AdItemBean) {
                    if (item.equals((AdItemBean) temp)) {
                        // An equal bean is already in the list, so nothing is inserted.
                        return -2;
                    }
                    isAddAd = true;
                } else {
                    isAddAd = false;
                }
            }
            // isAddAd can only be true here when the loop ran to the end and the last entry was an
            // ad; the item is then destroyed instead of being placed next to it. An empty list
            // inserts at index 0.
            if (!isAddAd) {
                item.setRealLineNum(index);
                list.add(index, item);
                return index;
            } else {
                item.destory();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Walks the list backward collecting beans with no loaded ad, then removes them in one call;
     * returns false for null or empty input and otherwise whether anything was removed.
     */
    public boolean removeEmptyAds(List<AdItemBean> adList) {
        if (adList == null || adList.size() == 0) {
            return false;
        }
        int size = adList.size();
        List delAds = new ArrayList();
        for (int i = size - 1; i >= 0; i--) {
            MultiItemEntity entity = adList.get(i);
            if (entity instanceof AdItemBean) {
                if (!((AdItemBean) entity).hasAd()) {
                    delAds.add(entity);
                }
            }
        }

        return adList.removeAll(delAds);
    }

    /**
     * Clears every slot claim, destroys the loader and detaches its listener, then destroys and
     * forgets the beans held in adBeans.
     */
    public void release() {
        slotKeys.clear();
        adLoader.destroy();
        adLoader.setListener((AdLoader.AdLoadListener) null);
        for (AdItemBean bean : adBeans) {
            bean.destory();
        }
        adBeans.clear();
    }

    public void setListener(AdLoader.AdLoadListener listener) {
        adLoader.setListener(listener);
    }


}
