/*
 * Keeps the loaded ads of each type by network name and picks the ones that can be shown now. The
 * static block seeds every map but the video one with a "fine_adboost" entry. For native and
 * banner, that entry asks AdLoader at call time whether it is ready, so it turns ready once
 * AdLoader's fetch holds ads for the placement. getEffectiveAdList chooses the map by type and
 * keeps the ready ads in the map's iteration order.
 */
package app.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded ads per type, keyed by network name, as the ad preloader puts them.
 */
public class AdCache {

    public static Map<String, InterstitialAdWrapper> interstitialAds = new HashMap<>();
    public static Map<String, NativeAdWrapper> nativeAds = new HashMap<>();
    public static Map<String, BannerAdWrapper> bannerAds = new HashMap<>();
    public static Map<String, VideoAdWrapper> videoAds = new HashMap<>();

    /**
     * The program's own self ad stands under "fine_adboost": native and banner are ready while
     * AdLoader holds a self ad for that placement. There is no self interstitial, so that one is
     * never ready.
     */
    static {
        interstitialAds.put("fine_adboost", new InterstitialAdWrapper());
        // The instance initializer sets the inherited name, since the wrapper is an anonymous
        // subclass made in place.
        nativeAds.put("fine_adboost", new NativeAdWrapper() {
            {
                name = "fine_adboost";
            }

            @Override
            public boolean isReady() {
                return AdLoader.hasCachedAd(AdPlacement.NATIVE, null);
            }
        });
        bannerAds.put("fine_adboost", new BannerAdWrapper() {
            {
                name = "fine_adboost";
            }

            @Override
            public boolean isReady() {
                return AdLoader.hasCachedAd(AdPlacement.BANNER, null);
            }
        });
    }

    /**
     * The ads of the type that are ready to show on the page; an unknown type has none.
     */
    public static List<AdFilled> getEffectiveAdList(String type, String page) {
        // An unknown type maps to a fresh empty map, so the result is an empty list, never null.
        Map<String, ? extends AdFilled> ads = "interstitial".equals(type) ? interstitialAds
                : "native".equals(type) ? nativeAds : "banner".equals(type) ? bannerAds
                : "video".equals(type) ? videoAds : new HashMap<String, AdFilled>();
        List<AdFilled> filled = new ArrayList<>();
        for (AdFilled ad : ads.values()) {
            // Interstitial wrappers are checked against the page; every other ad only by its own
            // readiness.
            if (ad instanceof InterstitialAdWrapper ? ((InterstitialAdWrapper) ad).isReadyFor(page) : ad.isReady()) {
                filled.add(ad);
            }
        }
        return filled;
    }
}
