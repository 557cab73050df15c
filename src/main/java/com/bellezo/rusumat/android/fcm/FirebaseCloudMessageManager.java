/*
 * Sends the device's current Firebase messaging token to the backend together with the stored
 * session, and stores the session the backend returns in reply. A single lazily created instance
 * holds the API client, which is taken from NetworkManager when that instance is first built.
 */
package com.bellezo.rusumat.android.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.requests.login.RefreshTokenRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FirebaseCloudMessageManager {

    private static FirebaseCloudMessageManager instance;

    private RusumatApi rusumatApi = NetworkManager.getInstance().getRusumatApi();

    private FirebaseCloudMessageManager() {}

    public static FirebaseCloudMessageManager getInstance() {
         if (instance == null) {
             instance = new FirebaseCloudMessageManager();
         }

         return instance;
    }

    public void sendToken() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String session = SessionManager.getSession();
        // Without a token or a session there is nothing to register, so no request is made.
        if (refreshedToken == null || session == null) {
            return;
        }

        Log.d("TOKEN", refreshedToken);

        // The request runs on a new thread and the reply is handled on the main thread. Errors are
        // dropped, so the saved session changes only when a reply arrives.
        rusumatApi.refreshToken(RefreshTokenRequest.create(refreshedToken, SessionManager.getSession()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<AuthResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(AuthResponse authResponse) {
                        SessionManager.setSession(authResponse.getSession());
                    }
                });
    }

}
