/*
 * Request body carrying a single int comicId for a coins transaction.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings("unused")
public class CoinsTransactionRequest {

    private int comicId;

    public CoinsTransactionRequest(int comicId) {
        this.comicId = comicId;
    }

    public int getComicId() {
        return comicId;
    }

}
