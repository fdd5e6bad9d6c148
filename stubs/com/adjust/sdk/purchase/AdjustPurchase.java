/*
 * Stand-in for Adjust's purchase verification (com.adjust.sdk.purchase), a billing service that is
 * not served and not rebuilt here. It answers that a purchase did not pass; only a test's own call
 * of answerWith may make it answer passed.
 */
package com.adjust.sdk.purchase;

public class AdjustPurchase {

    private static ADJPVerificationState answer = ADJPVerificationState.ADJPVerificationStateFailed;

    /** Sets the state that later verifications answer with; for tests only. */
    public static void answerWith(ADJPVerificationState state) {
        answer = state;
    }

    /** Answers the purchase at once, with failed unless a test set another state. */
    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload,
            OnADJPVerificationFinished callback) {
        callback.onVerificationFinished(new ADJPVerificationInfo(answer));
    }
}
