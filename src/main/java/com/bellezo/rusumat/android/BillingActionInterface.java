/*
 * Looks up a product's details as a Bundle and starts a purchase, both by SKU.
 */
package com.bellezo.rusumat.android;

import android.os.Bundle;

public interface BillingActionInterface {
    Bundle getProductDetails(String productSku);

    void buy(String productSku);
}
