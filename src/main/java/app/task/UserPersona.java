/*
 * Carries a name and four maps from a key to a count of shows, clicks, closes and rewards, with no
 * logic of its own.
 */
package app.task;

import java.util.Map;

/**
 * Plain holder for per-key counters. The maps are stored and returned by reference and stay null
 * until their setters run.
 */
public class UserPersona {

    /**
     * Can be written but has no getter.
     */
    private String name;
    /**
     * A key that is absent from a map gives null from get, not 0, so readers must treat null as no
     * count. Setters replace the whole map and never merge.
     */
    private Map<String, Integer> showCounts;
    private Map<String, Integer> clickCounts;
    private Map<String, Integer> closeCounts;
    private Map<String, Integer> rewardCounts;

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Integer> getShowCounts() {
        return showCounts;
    }

    public void setShowCounts(Map<String, Integer> showCounts) {
        this.showCounts = showCounts;
    }

    public Map<String, Integer> getClickCounts() {
        return clickCounts;
    }

    public void setClickCounts(Map<String, Integer> clickCounts) {
        this.clickCounts = clickCounts;
    }

    public Map<String, Integer> getCloseCounts() {
        return closeCounts;
    }

    public void setCloseCounts(Map<String, Integer> closeCounts) {
        this.closeCounts = closeCounts;
    }

    public Map<String, Integer> getRewardCounts() {
        return rewardCounts;
    }

    public void setRewardCounts(Map<String, Integer> rewardCounts) {
        this.rewardCounts = rewardCounts;
    }
}
