// This project's stand-in for Google Play Billing (BillingResult): the response code of a call to
// the stand-in BillingClient, which answers unpaid.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
