// Stand-in for the Facebook SDK's login result: the stand-in account grants every permission asked.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return Collections.emptySet();
    }
}
