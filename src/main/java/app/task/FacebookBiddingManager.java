/*
 * A single instance, created eagerly behind a private constructor, fixes its AdFilled name to
 * "fbidding"; its price comes from AdFilled and is only read here.
 */
package app.task;

/**
 * The Facebook bidding interstitial ("fbidding"): the price of its current bid and whether the
 * ad it won is loaded. The bids come from Facebook's bidding service, an ad service that is not
 * rebuilt here, so load() only logs the request for a new bid.
 */
public class FacebookBiddingManager extends AdFilled {

    private static final FacebookBiddingManager INSTANCE = new FacebookBiddingManager();

    private FacebookBiddingManager() {
        name = "fbidding";
    }

    public static FacebookBiddingManager getInstance() {
        return INSTANCE;
    }

    public void load() {
        // No request is sent; the call only logs the current price.
        DebugLog.log("FacebookBiddingManager", "load", "bid requested at price", price);
    }
}
