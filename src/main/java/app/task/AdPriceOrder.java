/*
 * Comparing b to a sorts descending, so prices 1.5 and 3.0 come out with 3.0 first.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders a network's priced placements of a base strategy, the highest price first.
 */
final class AdPriceOrder implements Comparator<PriceItem> {

    AdPriceOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(PriceItem a, PriceItem b) {
        return Float.compare(b.price, a.price);
    }
}
