/*
 * Data only: four public strings, left unparsed here, added to StrategyItem's fields.
 */
package app.task;

/**
 * An interstitial "delay" rule: its "key:value" pairs of position weights, delay times and
 * delay types, and the start position as "side:n".
 */
public class DelayRule extends StrategyItem {

    public String posWeight;
    public String delayTime;
    public String delayType;
    public String startPos;
}
