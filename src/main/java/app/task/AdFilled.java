/*
 * Plain data record of one loaded ad, read through getters.
 */
package app.task;

/**
 * A loaded ad that the strategy can pick: its network name, the layer it was loaded for (null
 * for a base placement), its price (0 when it has none) and whether it is ready to show. The
 * ad preloader fills these in.
 */
public class AdFilled {

    public String name;
    public String layerName;
    public float price;
    public boolean ready;

    public String getName() {
        return name;
    }

    public String getLayerName() {
        return layerName;
    }

    /**
     * Returns a boxed Float of the primitive field, so it is never null and unboxing it cannot
     * throw.
     */
    public Float getPrice() {
        return price;
    }

    public boolean isReady() {
        return ready;
    }
}
