/*
 * Carries a comic id with a token, a package name and a product id for a Google transaction;
 * package_name and product_id are the JSON keys for the last two.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GoogleTransactionRequest {

    private int comicId;

    /**
     * Unannotated, so it goes out under the key token with Gson's default naming.
     */
    private String token;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("product_id")
    private String productId;

    public GoogleTransactionRequest(int comicId, String token, String packageName, String productId) {
        this.comicId = comicId;
        this.token = token;
        this.packageName = packageName;
        this.productId = productId;
    }

    public int getComicId() {
        return comicId;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }
}
