/*
 * Adds the base and gift fields to StrategyItem as raw strings for the strategy code to parse;
 * switchValue is 0 until set.
 */
package app.task;

/**
 * A "base" (or "gift") strategy entry: the networks' weights, the order they are shown in, the
 * ecpm level that picks each network's id, and the gift fields "video" (a show ratio) and
 * "before" (a show limit as "type:N").
 */
public class AdStrategyItem extends StrategyItem {

    public String order;
    public String ecpmLevel;
    public String video;
    public String before;
    public int switchValue;
}
