// Stand-in for the Play services client: connects to nothing; clearing the default account signs out of the Google sign-in stand-in.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;

public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        // Connected at once, unlike Play services, where connect() completes asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void clearDefaultAccountAndReconnect() {
        Auth.GoogleSignInApi.signOut(this);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Ignores the API and its options.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
