/*
 * Base for session-carrying requests; subclasses pass their session to this constructor.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BaseRequest {
    String session;

    public BaseRequest(String session) {
        this.session = session;
    }
}
