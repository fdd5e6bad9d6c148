/*
 * Stand-in for Google Mobile Ads' native app-install ad (com.google.android.gms.ads.formats), an ad
 * service that is not served and not rebuilt here. The SDK only passes it through as a value.
 */
package com.google.android.gms.ads.formats;

/**
 * Empty and concrete in this stub, unlike the Google Mobile Ads class, which is abstract and gives
 * the ad's headline, images, body and call to action.
 */
public class NativeAppInstallAd {
}
