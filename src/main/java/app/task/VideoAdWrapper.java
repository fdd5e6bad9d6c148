package app.task;

/**
 * A loaded video ad of one network, kept in AdCache.videoAds.
 */
public class VideoAdWrapper extends AdFilled {
}
