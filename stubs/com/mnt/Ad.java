/*
 * Stand-in for Batmobi's native ad (com.mnt.Ad), an ad service that is not served and not rebuilt
 * here. The SDK only passes it through as a value.
 */
package com.mnt;

public class Ad {
}
