/*
 * getPrice never returns null, so the unboxing cannot throw; an ad priced 0 sorts after every
 * positive price.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders loaded ads, the highest price first.
 */
final class AdPriceSortOrder implements Comparator<AdFilled> {

    AdPriceSortOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(AdFilled a, AdFilled b) {
        return Float.compare(b.getPrice(), a.getPrice());
    }
}
