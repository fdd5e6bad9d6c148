package app.task;

/**
 * A loaded banner ad of one network, kept in AdCache.bannerAds.
 */
public class BannerAdWrapper extends AdFilled {
}
