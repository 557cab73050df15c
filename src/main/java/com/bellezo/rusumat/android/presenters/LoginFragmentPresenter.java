/*
 * Login presenter. logIn sends the e-mail, password and push token. One shared observer handles
 * the answer on the main thread, and a success stores the session and opens the main activity.
 * storeAuthorizedUser is static and package-visible, so the sign-up presenter reuses the same
 * storing and analytics steps with isSignUp set to true.
 */
package com.bellezo.rusumat.android.presenters;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.fcm.FirebaseCloudMessageManager;
import com.bellezo.rusumat.android.fragments.LoginFragment;
import com.bellezo.rusumat.android.fragments.RestorePasswordFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.login.NativeLoginRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.Utils;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Logs in with email and password and opens the password restore screen.
 */
public class LoginFragmentPresenter extends BasePresenter {

    private final LoginFragment loginFragment;
    /**
     * Built once in the constructor and reused by every logIn call, so every attempt is handled
     * the same way.
     */
    private final Observer<AuthResponse> loginObserver;
    private Subscription loginSubscription;

    public LoginFragmentPresenter(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
        loginObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The progress bar is hidden on failure as well, so the form becomes usable again
                // before the error is shown.
                e.printStackTrace();
                loginFragment.hideProgressBar();
                handleSimpleError(loginFragment, e);
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                loginFragment.hideProgressBar();
                // A success stores the user first, then clears the skip-registration flag, then
                // opens the main activity.
                if (authResponse.isSuccess()) {
                    storeAuthorizedUser(application, authResponse, false);
                    AppPreferencesManager.getInstance().setSkipRegistration(application, false);
                    FragmentChanger.getInstance().showMainActivity();
                } else if (authResponse.getErrorDetails() != null) {
                    loginFragment.showMessage(authResponse.getErrorDetails());
                }
            }
        };
    }

    public void logIn(String email, String password) {
        loginFragment.showProgressBar();
        // The push token may be null if Firebase has not produced one yet; it is sent as it
        // stands.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        loginSubscription = rusumatApi.performNativeLogin(NativeLoginRequest.create(email, password, fcmToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    /**
     * Opens the restore screen in place of the login form; Back returns to the form. The screen
     * asks for the email itself.
     */
    public void forgotPassword(String email) {
        FragmentChanger.getInstance().setFragment(RestorePasswordFragment.newInstance(), R.id.fragment_auth, true);
    }

    public void onPause() {
        // Cancelling on pause keeps a late answer from driving a fragment that is no longer shown.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
    }

    /**
     * Stores the session and the user a native login or sign-up answered with, as the social
     * logins do, and reports them to analytics and to the push token endpoint.
     */
    static void storeAuthorizedUser(MainApplication application, AuthResponse authResponse, boolean isSignUp) {
        String sessionId = authResponse.getSession();
        // The session goes to both SessionManager and NetworkManager, so later API calls carry it.
        SessionManager.setSession(sessionId);
        NetworkManager.getInstance().setSessionId(sessionId);

        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        String email = authResponse.getUser().getEmail();
        // The saveCurrentUser calls below write to the user saved here, so this save comes first.
        userDao.save(sessionId, email);
        // The stored flag is the inverse of the server's verified flag: an unverified e-mail means
        // verification is still needed.
        userDao.saveCurrentUserNeedForEmailVerification(!authResponse.isEmailVerified());
        userDao.saveCurrentUserDaysForEmailVerification(authResponse.getEmailVerificationDays());
        userDao.saveCurrentUserAnalyticsInfo(authResponse.getAnalyticsId(),
                authResponse.getRegistrationDate(),
                authResponse.getBirthDate(),
                isSignUp);
        // The dao is closed once all the user fields are written.
        userDao.close();

        MixpanelManager mixpanelManager = MixpanelManager.getSharedInstance(application);
        GAManager gaManager = GAManager.getInstance(application);
        // Every authorized user is registered with the analytics id. Only a login adds the login
        // events, since a sign-up has no earlier account to log back into.
        gaManager.registerUser(authResponse.getAnalyticsId());
        if (!isSignUp) {
            mixpanelManager.trackLogIn(authResponse.getAnalyticsId());
            gaManager.trackLoggedIn();
        }
        mixpanelManager.trackUserData(email, authResponse.getRegistrationDate(), authResponse.getBirthDate());

        // The push token is sent after the new session is stored, so it goes out with the session
        // in place.
        FirebaseCloudMessageManager.getInstance().sendToken();
        // The saved referral token is cleared once an account is signed in.
        SessionManager.saveReferralToken(application, null);
        // A new account is asked about personalized ads once, on the main screen.
        Utils.setNeedToShowPersonilizeAdActivity(isSignUp);
    }
}
