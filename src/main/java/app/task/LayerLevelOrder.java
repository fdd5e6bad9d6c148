/*
 * Comparator that sorts strategy items by priority, highest first.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders the level strategy items that match a page, the highest priority first.
 */
final class LayerLevelOrder implements Comparator<StrategyItem> {

    LayerLevelOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(StrategyItem a, StrategyItem b) {
        // The arguments are swapped to sort in descending order, so priority 5 sorts before
        // priority 2.
        return Integer.compare(b.priority, a.priority);
    }
}
