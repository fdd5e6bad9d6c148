/*
 * Unboxes both weights and compares b to a, so weights 5 and 9 sort as 9, 5; a null weight throws
 * NullPointerException.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders the selections of one strategy item, the highest weight first.
 */
final class AdSelectionOrder implements Comparator<AdSelection> {

    AdSelectionOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(AdSelection a, AdSelection b) {
        return Integer.compare(b.weight, a.weight);
    }
}
