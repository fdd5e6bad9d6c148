/*
 * Two view kinds, with a helper that turns the fixed banner height into pixels.
 */
package app.task;

import android.content.Context;

/**
 * The kind of view a self ad is built as. Any type other than NATIVE is built as a banner.
 */
public enum AdType {
    NATIVE,
    BANNER;

    /**
     * The banner's height in pixels on the context's screen: 50dp, as in gameone_banner_1.
     */
    public int getSizeForContext(Context context) {
        // A density of 2.0 gives 100 pixels; a fractional result is truncated toward zero.
        return (int) (50 * context.getResources().getDisplayMetrics().density);
    }
}
