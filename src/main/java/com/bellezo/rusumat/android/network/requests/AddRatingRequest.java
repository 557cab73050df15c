/*
 * Request body holding one int rating; no range is checked, so any int is sent as given.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings("unused")
public class AddRatingRequest {

    private int rating;

    public AddRatingRequest(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }
}
