/*
 * Runs a periodic refresh of the login session. A Timer fires 20 seconds after the service is
 * created and then every REFRESH_INTERVAL, and each tick hands its work to the main thread through
 * a Handler. There, if a session exists, it requests a new token. On success it stores the new
 * session id, saves the email verification flag and day count from the response in the local Realm
 * user store, and broadcasts ACTION_BLOCK within the app. Binding returns null, so the service can
 * only be started and stopped.
 */
package com.bellezo.rusumat.android.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.login.RefreshTokenRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SessionRefreshService extends Service {
    /**
     * Built while the service is constructed on the main thread, so posted work runs on the main
     * looper.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    public static final long REFRESH_INTERVAL = 6600000L; //every 110 minutes
    public static final String ACTION_BLOCK = "com.bellezo.rusumat.android.network.action.BLOCK";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();
        // The first run comes after a 20000 ms delay; fixed-rate scheduling keeps later runs
        // spaced from that start and catches up if one is late.
        mTimer.scheduleAtFixedRate(new SessionRefreshTask(), 20000, REFRESH_INTERVAL);
    }

    @Override
    public void onDestroy() {
        // A stopped service refreshes no more: its timer thread ends with it.
        mTimer.cancel();
        super.onDestroy();
    }

    class SessionRefreshTask extends TimerTask {
        @Override
        public void run() {
            // Timer callbacks run on the timer's own thread, so the request and the Realm writes
            // are moved onto the Handler's thread.
            mHandler.post(() -> {
                if (SessionManager.getSession() != null) {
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
                                    if (authResponse.isSuccess()) {
                                        NetworkManager.getInstance().setSessionId(authResponse.getSession());
                                        // The Realm instance opened here is closed below, after
                                        // both writes.
                                        UserDao userDao = new UserDao(Realm.getDefaultInstance());
                                        boolean needEmailVerify = !authResponse.isEmailVerified();
                                        userDao.saveCurrentUserNeedForEmailVerification(needEmailVerify);
                                        int emailVerificationDays = authResponse.getEmailVerificationDays();
                                        userDao.saveCurrentUserDaysForEmailVerification(emailVerificationDays);
                                        userDao.close();
                                        // Sent only after a successful refresh, as a local
                                        // broadcast that stays inside this app's process.
                                        LocalBroadcastManager.getInstance(SessionRefreshService.this).
                                                sendBroadcast(new Intent(ACTION_BLOCK));
                                    }
                                }
                            });
                }
            });
        }
    }
}
