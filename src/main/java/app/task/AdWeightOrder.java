/*
 * Descending by weight, so candidates weighted 2 and 8 come out 8 first; a null weight throws when
 * unboxed.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders ad candidates, the highest weight first.
 */
final class AdWeightOrder implements Comparator<AdSelection> {

    AdWeightOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(AdSelection a, AdSelection b) {
        return Integer.compare(b.weight, a.weight);
    }
}
