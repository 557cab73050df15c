/*
 * Banner-image request whose only content is the session stored by BaseRequest.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings("unused")
public class BannerImagesRequest extends BaseRequest {

    
    public BannerImagesRequest(String session) {
        super(session);
    }
}
