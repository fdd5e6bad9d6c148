/*
 * Plain data for a layer strategy entry, made only of public fields; each Layer reuses
 * StrategyItem's condition, priority and weight fields for its own networks.
 */
package app.task;

import java.util.List;

/**
 * A "layer" strategy entry: its weight holds "layerName:weight" pairs that draw a layer, and
 * each layer holds the networks' weights and order.
 */
public class LayerStrategy extends StrategyItem {

    public List<Layer> layers;

    /**
     * One layer, named after its key in the config (such as "layer1"); index is its position in
     * the entry's list once drawn.
     */
    public static class Layer extends StrategyItem {

        public String name;
        public String order;
        public int index;

        public String getName() {
            return name;
        }
    }
}
