/*
 * Plain data for a level strategy entry, adding per-page level, index and show-count fields to
 * StrategyItem.
 */
package app.task;

import java.util.HashMap;
import java.util.Map;

/**
 * A "level" strategy entry: per page the ad level and index to show ("page:N" pairs), and the
 * show counts recorded per page by AdStrategy.updateLevelShowTimes.
 */
public class LevelStrategyItem extends StrategyItem {

    public String showAdLevel;
    public String showAdIndex;
    /**
     * Starts empty rather than null, so counts can be put without a null check.
     */
    public Map<String, Integer> showTimes = new HashMap<>();
}
