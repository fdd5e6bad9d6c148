/*
 * Plain holder of the selected DelayRule's settings; the maps stay null and the number and flag
 * stay 0 and false until set.
 */
package app.task;

import java.util.Map;

/**
 * The interstitial delay settings of the selected DelayRule, read by the game's ad code.
 */
public class AdDelayConfig {

    public Map<String, String> posWeights;
    public Map<String, String> delayTimes;
    public Map<String, String> delayTypes;
    public boolean startBefore;
    public int startPosition;
}
