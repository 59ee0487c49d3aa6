/*
 * Builds a set of ad beans for a gallery screen, one per configured position, and fills them as
 * loads finish. Banner positions use one loader. The other positions use a second loader whose
 * placement has "_grid" appended. buildAds attaches a listener to each loader that calls fillAd
 * with type 1 or 2, starts one request per position and returns the beans while they are still
 * empty. fillAd later puts each loaded ad into the first matching bean that has none.
 */
package com.dravelor.recorder.ad;

import android.content.Context;
import android.text.TextUtils;

import com.allinone.ads.Ad;
import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.daltarel.ads.core.AdCacheManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdManager {

    private AdLoader flowLoader;
    private AdLoader gridLoader;
    /**
     * Taken from the default configuration at construction; the positions decide how many beans
     * buildAds makes and which loader each one uses.
     */
    private List<AdPositionConfig.AdPosition> positions;
    private List<AdItemBean> adBeans = new ArrayList<>();
    private int adTouchType;
    private String placeId;
    private String flowKey;
    private String gridKey;
    private int adCount;

    public GalleryAdManager(String place, String flowKey, String gridKey, int limit) {
        this.positions = AdPositionConfig.createDefault().getPositions();
        this.placeId = place;
        this.flowKey = flowKey;
        this.gridKey = gridKey;
        this.adCount = limit;

        flowLoader = AdLoader.create(placeId, flowKey, adCount, "gallery_flow");
        flowLoader.addParam("where", place);
        // The grid loader uses the place name plus "_grid", matching the placement that
        // requestGridAds sets on its request.
        gridLoader = AdLoader.create(placeId + "_grid", gridKey, adCount, "gallery_grid_flow");
        gridLoader.addParam("where", place);
    }

    public static GalleryAdManager create(String place, String flowKey, String gridKey, int limit) {
        return new GalleryAdManager(place, flowKey, gridKey, limit);
    }

    private void requestFlowAds() {
        flowLoader.load();
    }

    private void requestGridAds() {
        Context context = AppContextHolder.getContext();

        // The grid request asks for native ads sized 168 by 168, as well as banner, icon and
        // native banner formats, all under the grid placement.
        AdCacheManager.Request builder = new AdCacheManager.Request();
        builder.setPlacement(placeId + "_grid")
                .withNative(context)
                .withNativeSize(context, 168, 168)
                .withBanner(context)
                .withIcon(context)
                .withNativeBanner(context);
        gridLoader.loadWith(builder);
    }


    public List<AdItemBean> buildAds() {
        // Beans from an earlier call are dropped from the list, so each call returns only the new
        // set.
        if (adBeans.size() > 0) {
            adBeans.clear();
        }

        // Listeners are attached before any request starts; type 1 routes flow loads to banner
        // beans and type 2 routes grid loads to icon beans.
        flowLoader.setListener(new AdLoader.AdLoadListener() {
            @Override
            public void onLoaded(String key) {
                super.onLoaded(key);
                fillAd(key, 1);
            }
        });

        gridLoader.setListener(new AdLoader.AdLoadListener() {
            @Override
            public void onLoaded(String key) {
                super.onLoaded(key);
                fillAd(key, 2);
            }
        });

        if (positions != null) {
            for (AdPositionConfig.AdPosition position : positions) {
                AdItemBean bean = new AdItemBean();
                bean.setAdTouchType(adTouchType);
                bean.setAdPosition(position);

                if (position.isBanner()) {
                    requestFlowAds();
                } else {
                    requestGridAds();
                }
                adBeans.add(bean);
            }
        }
        return adBeans;
    }

    /**
     * Each loaded key fills at most one bean: the loop stops at the first bean of the matching
     * type that has no ad, whether or not the key is still available in the cache. Example: with
     * two empty banner beans, one flow load fills only the first, and the second waits for another
     * load.
     */
    private void fillAd(String key, int type) {
        for (AdItemBean bean : adBeans) {
            if ((type == 1 && bean.isBanner()) || (type == 2 && bean.isIcon())) {
                if (bean.get() == null) {
                    boolean isOk = false;
                    if (!TextUtils.isEmpty(key)) {
                        if (AdCacheManager.getInstance().isAvailable(key)) {
                            isOk = true;
                        } else {
                            isOk = false;
                        }
                    }

                    if (isOk) {
                        Object ad = AdCacheManager.getInstance().getAd(key);
                        if (ad != null) {
                            bean.set((Ad) ad);
                            bean.setAdCacheKey(key);

                            if (bean.isBanner()) {
                                // The layout follows the bean kind, banner view or gallery icon
                                // view, and refreshAd then shows the new ad.
                                bean.createAdView(R.layout.ad_banner_view);
                            } else if (bean.isIcon()) {
                                bean.createAdView(R.layout.ad_gallery_icon_view);
                            }

                            bean.refreshAd();
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Destroys both loaders and detaches their listeners so fillAd is no longer registered; the
     * beans in adBeans are not touched here.
     */
    public void release() {
        flowLoader.destroy();
        flowLoader.setListener((AdLoader.AdLoadListener) null);
        gridLoader.destroy();
        gridLoader.setListener((AdLoader.AdLoadListener) null);
    }
}
