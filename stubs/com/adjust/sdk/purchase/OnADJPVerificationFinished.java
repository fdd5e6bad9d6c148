/*
 * Stand-in for Adjust's purchase verification callback (billing service, not served): see AdjustPurchase.
 */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo result);
}
