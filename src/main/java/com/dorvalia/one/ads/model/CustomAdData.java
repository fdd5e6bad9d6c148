/*
 * Plain holder of public fields, all null until their setters run. Each network's ad object has
 * its own field. Nothing here checks that the object that was set matches adtype, so readers
 * choose the field by adtype.
 */
package com.dorvalia.one.ads.model;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mnt.Ad;

/**
 * A loaded native ad that the game lays out itself: the network it came from ("facebook",
 * "admob" or "batmobi") and that network's ad object.
 */
public class CustomAdData {

    public String adtype;
    public NativeAd nativeAd;
    public NativeAppInstallAd installAd;
    public NativeContentAd contentAd;
    public Ad bmNativeAd;

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setInstallAd(NativeAppInstallAd installAd) {
        this.installAd = installAd;
    }

    public void setContentAd(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public void setBmNativeAd(Ad bmNativeAd) {
        this.bmNativeAd = bmNativeAd;
    }
}
