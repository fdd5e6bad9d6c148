/*
 * Stand-in for Adjust's purchase verification result (billing service, not served): see AdjustPurchase.
 */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {

    private final ADJPVerificationState state;

    public ADJPVerificationInfo(ADJPVerificationState state) {
        this.state = state;
    }

    public ADJPVerificationState getVerificationState() {
        return state;
    }
}
