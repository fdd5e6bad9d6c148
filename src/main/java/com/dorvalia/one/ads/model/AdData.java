/*
 * Public fields with no logic; adIds stays null for a network without layers, and weight starts at
 * 0.
 */
package com.dorvalia.one.ads.model;

import java.util.List;

import app.task.PriceItem;

/**
 * A network configured for an ad type: its default ad id, its weight and, when it has layers,
 * its priced placements (highest price first, the default id last).
 */
public class AdData {

    public String name;
    public String type;
    public String adId;
    public List<PriceItem> adIds;
    public int weight;
}
