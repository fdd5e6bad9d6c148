/*
 * Two load failure reasons that a caller can tell apart.
 */
package com.dorvalia.one.adboost;

/**
 * Why an ad failed to load: the network is off, or there is no ad to show.
 */
public enum AdError {
    NETWORK_ERROR,
    NO_FILL
}
