/*
 * Reacts to connectivity broadcasts whose extras report an internet condition above 30. It then
 * asks the server, on a new thread, to refresh the current session token, and it restarts comic
 * loading. The refresh result comes back on the main thread, and only a successful response
 * replaces the session id held by NetworkManager. The reload runs whether or not a session exists.
 */
package com.bellezo.rusumat.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.login.RefreshTokenRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityChangeReceiver.class.getSimpleName();
    /**
     * Extras key read from the broadcast; if the key is absent, nothing happens.
     */
    private static final String INET_CONDITION = "inetCondition";
    private static final int MINIMAL_INET_POWER = 30;
    @Override
    public void onReceive(Context context, Intent intent) {
        handleConnectivityChange(intent);
    }

    private void handleConnectivityChange(Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle keys are unique, so this scan matches at most one entry and acts like a
            // single key check.
            for (String key : bundle.keySet()) {
                if (key.equals(INET_CONDITION)) {
                   int inetCondition = bundle.getInt(INET_CONDITION);
                   // The test is strictly greater than, so a condition of 30 is ignored while 31
                   // or 100 triggers the refresh and reload.
                   if(inetCondition> MINIMAL_INET_POWER) {
                       refreshSession();
                       ComicsLoadingManager.INSTANCE.reloadComics();
                       Log.d("LoadingProgress", "network reconnected");
                   }
                }
            }
        }
    }

    private void refreshSession() {
        // Without a stored session there is nothing to refresh, so no request is sent.
        if(SessionManager.getSession() != null) {
            // The request pairs the current Firebase messaging token with the existing session;
            // the call runs on a fresh thread and its callbacks run on the main thread.
            NetworkManager.getInstance().getRusumatApi().refreshToken(
                    RefreshTokenRequest.create(FirebaseInstanceId.getInstance().getToken(),
                            SessionManager.getSession())).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AuthResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(AuthResponse authResponse) {
                            boolean success = authResponse.isSuccess();
                            Log.d(TAG,"refreshed token: " + success);
                            if (success) {
                                NetworkManager.getInstance().setSessionId(authResponse.getSession());
                            }
                        }
                    });
        }
    }
}
