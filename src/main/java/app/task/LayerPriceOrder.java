/*
 * Comparator that sorts priced placements by price, highest first.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders a network's priced placements of a layer strategy, the highest price first.
 */
final class LayerPriceOrder implements Comparator<PriceItem> {

    LayerPriceOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(PriceItem a, PriceItem b) {
        // Passing b before a reverses the order, so a price of 1.5 sorts ahead of 0.8.
        return Float.compare(b.price, a.price);
    }
}
