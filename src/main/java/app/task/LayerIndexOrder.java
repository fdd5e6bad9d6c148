/*
 * Sorts layers so that a numeric suffix counts as a number.
 */
package app.task;

import java.util.Comparator;

/**
 * Orders the layers of a layer strategy by name, so "layer1" comes before "layer2" and "layer10".
 */
final class LayerIndexOrder implements Comparator<LayerStrategy.Layer> {

    LayerIndexOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(LayerStrategy.Layer a, LayerStrategy.Layer b) {
        // Length decides first, so "layer2" (6 chars) comes before "layer10" (7 chars); names of
        // equal length compare as text.
        return a.name.length() != b.name.length() ? a.name.length() - b.name.length() : a.name.compareTo(b.name);
    }
}
