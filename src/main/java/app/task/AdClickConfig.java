/*
 * Plain holder of three string maps filled from the selected ClickRule; each field is null until
 * set.
 */
package app.task;

import java.util.Map;

/**
 * The click settings of the selected ClickRule, read by the game's ad code.
 */
public class AdClickConfig {

    public Map<String, String> clickCtrl;
    public Map<String, String> hideClose;
    public Map<String, String> action;
}
