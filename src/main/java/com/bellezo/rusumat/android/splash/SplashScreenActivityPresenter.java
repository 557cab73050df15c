/*
 * Decides where the app goes after the splash delay. With no stored session it opens
 * StartActivity. With a session it sends a refresh-token request carrying the Firebase token and
 * that session, then opens MainActivity whether the request succeeds, is refused, or errors. Only
 * a successful reply replaces the stored session, in both NetworkManager and SessionManager. Every
 * navigation clears the existing task, so the splash cannot be returned to with Back.
 */
package com.bellezo.rusumat.android.splash;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.login.RefreshTokenRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashScreenActivityPresenter extends BasePresenter {
    private final SplashScreenActivity splashScreenActivity;

    private Observer<AuthResponse> sessionSignInObserver;

    /**
     * Kept so onPause can cancel a refresh that is still pending.
     */
    private Subscription sessionSignInSubscription;

    public SplashScreenActivityPresenter(SplashScreenActivity splashScreenActivity) {
        this.splashScreenActivity = splashScreenActivity;

        sessionSignInObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network error still opens MainActivity, and the previously stored session
                // stays in place.
                e.printStackTrace();

                Intent intent = new Intent(splashScreenActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                splashScreenActivity.startActivity(intent);
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                Intent intent;

                // On success, the new session is set in both managers before MainActivity starts,
                // so the next screen sees it.
                if (authResponse.isSuccess()) {
                    NetworkManager.getInstance().setSessionId(authResponse.getSession());

                    SessionManager.setSession(authResponse.getSession());

                    intent = new Intent(splashScreenActivity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    splashScreenActivity.startActivity(intent);
                } else {
                    intent = new Intent(splashScreenActivity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    splashScreenActivity.startActivity(intent);
                }
            }
        };
    }

    private void sessionSignIn() {
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();

        // Runs on a new thread, and the observer is called on the main thread, where startActivity
        // is made.
        sessionSignInSubscription = rusumatApi.refreshToken(RefreshTokenRequest.create(firebaseToken, SessionManager.getSession()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionSignInObserver);
    }

    public void onPause() {
        if (sessionSignInSubscription != null && !sessionSignInSubscription.isUnsubscribed()) {
            sessionSignInSubscription.unsubscribe();
        }
    }

    /**
     * Called from the splash screen's delayed callback. The session is read at that moment, not
     * when the splash opened.
     */
    void finishActivity() {
        Intent intent;
        String session = SessionManager.getSession();
        if (session == null) {
            intent = new Intent(splashScreenActivity, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            splashScreenActivity.startActivity(intent);
        } else {
            sessionSignIn();
        }
    }
}
