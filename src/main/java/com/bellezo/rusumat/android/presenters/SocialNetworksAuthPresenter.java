/*
 * Signs a user in through Facebook or Google against the backend, then stores the session and user
 * data and reports to a UI listener. The Facebook SDK result reaches facebookAuth through the
 * DefaultFacebookCallback. facebookAuth passes a login Single and a sign-up Single to auth(),
 * which switches to sign-up when the backend answers auth_no_user. Google login goes through
 * auth() with no sign-up fallback, while Google sign-up is a separate public call, googleSignUp.
 * Each request runs on the io scheduler and delivers on the main thread, where the handle*Response
 * methods persist the session, track analytics and call onAuthSuccess before the observer hides
 * the progress bar; onPause cancels pending subscriptions.
 */
package com.bellezo.rusumat.android.presenters;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.common.DefaultFacebookCallback;
import com.bellezo.rusumat.android.fcm.FirebaseCloudMessageManager;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.error.SignUpError;
import com.bellezo.rusumat.android.network.error.SimpleError;
import com.bellezo.rusumat.android.network.requests.FacebookLoginRequest;
import com.bellezo.rusumat.android.network.requests.login.GoogleLoginRequest;
import com.bellezo.rusumat.android.network.requests.signUp.FacebookSignUpRequest;
import com.bellezo.rusumat.android.network.requests.signUp.GoogleSignUpRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.Utils;

import io.realm.Realm;

import retrofit2.HttpException;

import rx.Observer;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialNetworksAuthPresenter extends BasePresenter {

    /**
     * Value in SignUpError's incorrect params that handleError turns into the localized
     * email-exists message instead of the server text.
     */
    private static final String ERROR_EMAIL_EXIST = "email_exists";
    /**
     * Built once per presenter and handed out by getFacebookCallback, so the Facebook login result
     * reaches facebookAuth.
     */
    private final DefaultFacebookCallback facebookCallback;
    private SocialNetworkAuthListener listener;
    /**
     * Kept so onPause can cancel the pending request; googleLoginSubscription is reused for both
     * Google login and Google sign-up, so a new Google call replaces the earlier reference.
     */
    private Subscription facebookAuthSubscription;
    private Subscription googleLoginSubscription;
    /**
     * Shared by the Facebook login and its sign-up fallback, since auth() subscribes it to the
     * combined Single.
     */
    private final Observer<AuthResponse> facebookObserver;
    private final Observer<AuthResponse> googleObserver;


    /**
     * Network results reach these callbacks on the main thread, because each request Single
     * observes on AndroidSchedulers.mainThread().
     */
    public interface SocialNetworkAuthListener {
        void showProgressBar();

        /**
         * Called when a Google login is rejected with result code auth_no_user, because Google
         * login is not followed by an automatic sign-up.
         */
        void updateGoogleBirthDate();

        void hideProgressBar();

        void showMessage(int res);

        void showMessage(String message);

        void onAuthSuccess();
    }

    public SocialNetworksAuthPresenter(SocialNetworkAuthListener listener){
        this.listener = listener;
        // Denied Facebook permissions only show a message and start no backend request.
        facebookCallback = new DefaultFacebookCallback(new DefaultFacebookCallback.SimpleFacebookCallback() {
            @Override
            public void onSuccess(String fbToken, String signature, String email) {
                facebookAuth(fbToken, signature, email);
            }

            @Override
            public void onPermissionDenied() {
                listener.showMessage(R.string.error_fb_permissions_denied);
            }
        });

        facebookObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {
                // nothing to do
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LoginManager.getInstance().logOut();
                handleSignUpError(e);
                listener.hideProgressBar();
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                listener.hideProgressBar();
            }
        };

        googleObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {
                // nothing to do
            }

            @Override
            public void onError(Throwable e) {
                listener.hideProgressBar();
                e.printStackTrace();
                handleSignUpError(e);
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                listener.hideProgressBar();
            }
        };
    }

    private void facebookAuth(String fbToken, String signature, String email) {

        // The FCM token is read synchronously and can be null if Firebase has not produced one
        // yet; the same value goes into both the login and the sign-up request.
        String pushToken = FirebaseInstanceId.getInstance().getToken();


        // Login is tried first, and the sign-up Single is only subscribed if login fails with
        // auth_no_user.
        facebookAuthSubscription = auth(getFacebookLoginObservable(fbToken, pushToken),
                getFacebookSignUpObservable(fbToken, signature, email, pushToken),
                facebookObserver);


    }

    private Single<AuthResponse> getFacebookLoginObservable(String fbToken, String pushToken) {
        // doOnSuccess steps run in order on the main thread: the personalize-ad flag is cleared
        // for a login (sign-up sets it) before handleFacebookResponse stores the session.
        return rusumatApi.performFacebookLogin(FacebookLoginRequest.create(fbToken, pushToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(response -> Utils.setNeedToShowPersonilizeAdActivity(false))
                .doOnSuccess(response -> handleFacebookResponse(response, false));
    }

    private Single<AuthResponse> getFacebookSignUpObservable(String fbToken,
                                                             String signature,
                                                             String email,
                                                             String pushToken) {

        // The stored referral token is sent and then cleared in doOnSuccess, that is, whenever the
        // server returns a response, even one whose isSuccess() is false.
        return rusumatApi.performFacebookSignUp(FacebookSignUpRequest.create(fbToken, signature,
                email, pushToken, AppPreferencesManager.getInstance().getReferralToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(response -> Utils.setNeedToShowPersonilizeAdActivity(true))
                .doOnSuccess(response -> {
                    handleFacebookResponse(response, true);
                    AppPreferencesManager.getInstance().setReferralToken(null);
                });
    }

    private Single<AuthResponse> getGoogleSignUpObservable(String googleIDToken,
                                                           String variant,
                                                           String pushToken) {

        // Same shape as the Facebook sign-up: referral token sent, the personalize-ad flag set,
        // and the token cleared once any response arrives.
        return rusumatApi.performGoogleSignUp(GoogleSignUpRequest.create(googleIDToken, variant, pushToken,
                AppPreferencesManager.getInstance().getReferralToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(response -> Utils.setNeedToShowPersonilizeAdActivity(true))
                .doOnSuccess(response -> {
                    handleGoogleResponse(response, true);
                    AppPreferencesManager.getInstance().setReferralToken(null);
                });
    }

    public void googleAuth(final String googleIDToken) {

        String pushToken = FirebaseInstanceId.getInstance().getToken();

        // With null sign-up info, auth() turns auth_no_user into an error for googleObserver and
        // shows the server message; handleLoginError, running earlier in doOnError, also calls
        // updateGoogleBirthDate.
        googleLoginSubscription = auth(getGoogleLoginObservable(googleIDToken, pushToken),
                null,
                googleObserver);
    }

    private Single<AuthResponse> getGoogleLoginObservable(String googleIDToken, String pushToken) {
        return rusumatApi.performGoogleLogin(GoogleLoginRequest.create(googleIDToken, pushToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::handleLoginError)
                .doOnSuccess(response -> Utils.setNeedToShowPersonilizeAdActivity(false))
                .doOnSuccess(response -> handleGoogleResponse(response, false));
    }

    public void googleSignUp(final String googleIDToken, final String variant) {

        String pushToken = FirebaseInstanceId.getInstance().getToken();

        // Not routed through auth(): there is no login attempt first and showProgressBar is not
        // called here, though googleObserver still hides the bar.
        googleLoginSubscription = getGoogleSignUpObservable(googleIDToken, variant, pushToken)
                .subscribe(googleObserver);
    }

    private void handleLoginError(Throwable throwable) {
        // Network errors are reported first; an error that is neither a network error nor an
        // HttpException shows nothing here.
        if (isNetworkError(throwable)) {
            listener.showMessage(R.string.no_internet_connection);
        } else if (throwable instanceof HttpException) {
            SimpleError error = parseError((HttpException) throwable, SimpleError.class);
            if (error != null) {
                if (isUserNotExistError(error)) {
                    listener.updateGoogleBirthDate();
                } else {
                    listener.showMessage(error.getMessage());
                }
            }
        }
    }

    private boolean isUserNotExistError(SimpleError error) {
        // Returns false when parsing the error body gave null, so callers can pass the result of
        // parseError straight in.
        return error != null && error.getResultCode().equals("auth_no_user");
    }

    @SuppressWarnings("ConstantConditions")
    private Subscription auth(final Single<AuthResponse> loginInfo,
                              final Single<AuthResponse> signUpInfo,
                              final Observer<AuthResponse> observer) {

        // Shown synchronously on the calling thread before the request is subscribed.
        listener.showProgressBar();
        // Example: a login HttpException whose body has result code auth_no_user, with signUpInfo
        // non-null, makes the observer receive the sign-up result instead; any other HTTP error
        // with a parseable body shows its message.
        return loginInfo.onErrorResumeNext(error -> {

            if (error instanceof HttpException) {

                SimpleError errorReason = parseError((HttpException) error, SimpleError.class);

                if (isUserNotExistError(errorReason) && signUpInfo != null) {

                    return signUpInfo
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());

                } else if (errorReason != null) {
                    listener.showMessage(errorReason.getMessage());
                }

            }
            // Every case without a fallback passes the original error on, so the observer's
            // onError still runs and hides the progress bar.
            return Single.error(error);
        }).subscribe(observer);
    }

    /**
     * Runs from doOnSuccess on the main thread; a response with isSuccess() false does nothing, so
     * onAuthSuccess is not called and the observer only hides the progress bar. For Google the
     * email-verification flag is always saved as false.
     */
    private void handleGoogleResponse(AuthResponse authResponse, boolean isSignUp) {
        if (authResponse.isSuccess()) {

            String sessionId = authResponse.getSession();
            SessionManager.setSession(sessionId);
            // The session id goes to both SessionManager and NetworkManager before the user record
            // is written.
            NetworkManager.getInstance().setSessionId(sessionId);

            // A Realm instance is opened on each call and closed further down via userDao.close().
            UserDao userDao = new UserDao(Realm.getDefaultInstance());
            String email = authResponse.getUser().getEmail();
            userDao.save(sessionId, email);
            userDao.saveCurrentUserNeedForEmailVerification(false);
            userDao.saveCurrentUserDaysForEmailVerification(authResponse.getEmailVerificationDays());
            userDao.saveCurrentUserAnalyticsInfo(authResponse.getAnalyticsId(),
                    authResponse.getRegistrationDate(),
                    authResponse.getBirthDate(),
                    isSignUp);

            MixpanelManager mixpanelManager = MixpanelManager.getSharedInstance(getApplication());
            GAManager gaManager = GAManager.getInstance(getApplication());
            gaManager.registerUser(authResponse.getAnalyticsId());

            if (isSignUp) {
                mixpanelManager.trackGoogleSignUp(authResponse.getAnalyticsId());
                gaManager.trackGoogleSignUp();
            } else {
                mixpanelManager.trackLogIn(authResponse.getAnalyticsId());
                gaManager.trackLoggedIn();
            }

            mixpanelManager.trackUserData(email, authResponse.getRegistrationDate(), authResponse.getBirthDate());
            userDao.close();

            // The FCM token is sent only after the session id is set; the listener is told last,
            // after the referral token is cleared.
            FirebaseCloudMessageManager.getInstance().sendToken();

            SessionManager.saveReferralToken(getApplication(), null);

            listener.onAuthSuccess();
        }
    }

    /**
     * Same sequence as handleGoogleResponse, except the verification flag comes from
     * isEmailVerified and the sign-up event tracked is the Facebook one.
     */
    private void handleFacebookResponse(AuthResponse authResponse, boolean isSignUp) {
        if (authResponse.isSuccess()) {

            String sessionId = authResponse.getSession();
            SessionManager.setSession(sessionId);
            NetworkManager.getInstance().setSessionId(sessionId);

            UserDao userDao = new UserDao(Realm.getDefaultInstance());
            String email = authResponse.getUser().getEmail();
            userDao.save(sessionId, email);
            // Example: isEmailVerified() false saves true, marking the user as still needing email
            // verification.
            userDao.saveCurrentUserNeedForEmailVerification(!authResponse.isEmailVerified());
            userDao.saveCurrentUserDaysForEmailVerification(authResponse.getEmailVerificationDays());
            userDao.saveCurrentUserAnalyticsInfo(authResponse.getAnalyticsId(),
                    authResponse.getRegistrationDate(),
                    authResponse.getBirthDate(),
                    isSignUp);

            MixpanelManager mixpanelManager = MixpanelManager.getSharedInstance(getApplication());
            GAManager gaManager = GAManager.getInstance(getApplication());
            gaManager.registerUser(authResponse.getAnalyticsId());

            if (isSignUp) {
                mixpanelManager.trackFacebookSignUp(authResponse.getAnalyticsId());
                gaManager.trackFacebookSignUp();
            } else {
                mixpanelManager.trackLogIn(authResponse.getAnalyticsId());
                gaManager.trackLoggedIn();
            }

            mixpanelManager.trackUserData(email, authResponse.getRegistrationDate(), authResponse.getBirthDate());
            userDao.close();

            FirebaseCloudMessageManager.getInstance().sendToken();

            SessionManager.saveReferralToken(getApplication(), null);

            listener.onAuthSuccess();
        }
    }

    /**
     * Example: incorrect params ["email_exists"] show the localized string and return; any other
     * list, including an empty one, falls through to the server message.
     */
    private void handleError(SignUpError error) {

        for (int i = 0; i < error.getIncorrectParams().length; i++) {
            if (error.getIncorrectParams()[i].equals(ERROR_EMAIL_EXIST)) {
                listener.showMessage(R.string.error_text_email_exists);
                return;
            }
        }

        listener.showMessage(error.getMessage());
    }

    private void handleSignUpError(Throwable throwable) {

        if (isNetworkError(throwable)) {
            listener.showMessage(R.string.no_internet_connection);
        } else if (isNetworkError(throwable)) {
            listener.showMessage(R.string.no_internet_connection);
        } else if (throwable instanceof HttpException) {
            HttpException httpError = (HttpException) throwable;
            SignUpError error = parseError(httpError, SignUpError.class);
            if (error != null) {
                handleError(error);
            }
        }

    }

    /**
     * Unsubscribing stops the doOnSuccess steps and the observer from running, so no session is
     * stored and the listener is not called after pause.
     */
    public void onPause() {
        if (facebookAuthSubscription != null && !facebookAuthSubscription.isUnsubscribed()) {
            facebookAuthSubscription.unsubscribe();
        }

        if (googleLoginSubscription != null && !googleLoginSubscription.isUnsubscribed()) {
            googleLoginSubscription.unsubscribe();
        }
    }

    public DefaultFacebookCallback getFacebookCallback() {
        return facebookCallback;
    }

}
