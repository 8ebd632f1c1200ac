// This project's stand-in for Google Play Billing (SkuDetails): names a SKU the app asked about.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
