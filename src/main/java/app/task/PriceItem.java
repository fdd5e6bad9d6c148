/*
 * Plain data with public fields, sorted by price in LayerPriceOrder.
 */
package app.task;

/**
 * One priced placement of a network: the layer it belongs to, its ad id and its price for this
 * device's country.
 */
public class PriceItem {

    public String adId;
    public String layerName;
    public float price;
}
