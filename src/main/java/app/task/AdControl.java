/*
 * A single shared instance, created when the class loads, holds public fields the game writes and
 * AdStrategy reads, and offers two checks made from them.
 */
package app.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The ad controls that the game's ad code sets for AdStrategy.
 */
public class AdControl {

    private static final AdControl INSTANCE = new AdControl();

    /**
     * Interstitial ad level ("N") per page, used when no level strategy matches.
     */
    public Map<String, String> defaultAdLevels = new HashMap<>();
    /**
     * ad_strategy_ctrl: 0 picks from base strategies only, 1 from layer strategies only, 2 (the
     * default) from layers and then base.
     */
    public int strategyCtrl = 2;
    /**
     * ad_flow_ctrl: 1 picks a layer's ad by order before price, any other value by price first.
     */
    public int flowCtrl;
    /**
     * ad_weight: the percent chance that the self ad is tried before the networks' ads.
     */
    public int selfAdWeight;
    /**
     * The pages where custom (game-drawn) native ads may be shown.
     */
    public Set<String> customAdPages = new HashSet<>();

    public static AdControl getInstance() {
        return INSTANCE;
    }

    /**
     * Only the page decides; type is not consulted, and the answer is false until the page is
     * added to customAdPages.
     */
    public boolean isCustomAdAllowed(String type, String page) {
        return customAdPages.contains(page);
    }

    /**
     * Draws 0 to 99 on each call, so with selfAdWeight 30 the self ad is chosen about 30 times in
     * 100; 0 never selects it and 100 or more always does.
     */
    public boolean isSelfAdSelected(String type, String page) {
        return new Random().nextInt(100) < selfAdWeight;
    }
}
