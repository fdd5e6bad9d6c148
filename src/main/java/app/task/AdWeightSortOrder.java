/*
 * Compares b's weight to a's so higher weights lead, 10 before 4; both weights must be non-null
 * Integers.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders the networks searched for a filled ad, the highest weight first.
 */
final class AdWeightSortOrder implements Comparator<AdSelection> {

    AdWeightSortOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(AdSelection a, AdSelection b) {
        return Integer.compare(b.weight, a.weight);
    }
}
