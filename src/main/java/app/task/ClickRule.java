/*
 * Data only: three public strings, left unparsed here, added to StrategyItem's fields.
 */
package app.task;

/**
 * A "click" rule of interstitials or natives, each field as "key:value" pairs.
 */
public class ClickRule extends StrategyItem {

    public String hideClose;
    public String clickCtrl;
    public String action;
}
