package app.task;

/**
 * A loaded native ad of one network, kept in AdCache.nativeAds.
 */
public class NativeAdWrapper extends AdFilled {
}
