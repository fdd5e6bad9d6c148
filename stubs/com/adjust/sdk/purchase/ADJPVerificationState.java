/*
 * Stand-in for Adjust's purchase verification states (billing service, not served): see AdjustPurchase.
 */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown
}
