/*
 * Drives the first authentication screen: logIn and signUp swap a login or sign-up fragment into
 * the auth container, and skipReg signs in anonymously. The anonymous path shows a progress bar,
 * sends the Firebase messaging token on an IO thread, and handles the reply on the main thread
 * through one observer built in the constructor. On success it stores the session in the session
 * manager, the network manager and the local Realm user record. It then clears the referral token,
 * marks registration as skipped and opens the main activity. onPause cancels a pending anonymous
 * login.
 */
package com.bellezo.rusumat.android.presenters;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.GetStartedFragment;
import com.bellezo.rusumat.android.fragments.LoginFragment;
import com.bellezo.rusumat.android.fragments.SignUpFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.login.AnonymousLoginRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.Utils;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetStartedFragmentPresenter extends SocialNetworksAuthPresenter {
  private static final String TAG = GetStartedFragmentPresenter.class.getSimpleName();
  private LoginFragment loginFragment;
  private SignUpFragment signUpFragment;
  private Observer<AuthResponse> skipRegObserver;
  private Subscription skipRegSubscription;
  private GetStartedFragment mGetStartedFragment;

  public GetStartedFragmentPresenter(final GetStartedFragment fragment) {
    super(fragment);
    // Both fragments are created once, so repeated logIn or signUp calls reuse the same instances.
    loginFragment = new LoginFragment();
    signUpFragment = new SignUpFragment();
    mGetStartedFragment = fragment;
    skipRegObserver = new Observer<AuthResponse>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable throwable) {
        Log.e(TAG, "onError: ", throwable);
        mGetStartedFragment.hideProgressBar();
        // Only unknown-host failures show a message; any other error just hides the progress bar
        // and is logged.
        if (isNetworkError(throwable)) {
          fragment.showMessage(R.string.no_internet_connection);
        }
      }

      @Override
      public void onNext(AuthResponse loginResponse) {
        mGetStartedFragment.hideProgressBar();
        // The session goes to both managers and to the local user record before navigation.
        SessionManager.setSession(loginResponse.getSession());
        NetworkManager.getInstance().setSessionId(loginResponse.getSession());

        // The DAO gets its own default Realm instance, and close is called after the two writes.
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        userDao.save(loginResponse.getSession(), "");
        // Anonymous users are saved as not needing email verification.
        userDao.saveCurrentUserNeedForEmailVerification(false);
        userDao.close();

        // Passing null clears any stored referral token for this anonymous account.
        SessionManager.saveReferralToken(MainApplication.getInstance(), null);
        AppPreferencesManager.getInstance()
            .setSkipRegistration(MainApplication.getInstance(), true);

        Utils.setNeedToShowPersonilizeAdActivity(false);

        fragment.goToMainActivity();
      }
    };
  }

  public void logIn() {
    FragmentChanger.getInstance().setFragment(loginFragment, R.id.fragment_auth, false);
  }

  public void signUp() {
    FragmentChanger.getInstance().setFragment(signUpFragment, R.id.fragment_auth, false);
  }

  public void skipReg() {
    mGetStartedFragment.showProgressBar();
    // The token may be null if none has been issued yet; the request is built with whatever is
    // returned.
    String fcmToken = FirebaseInstanceId.getInstance().getToken();
    // Each call replaces the stored subscription, and onPause cancels only the latest one.
    skipRegSubscription = rusumatApi
        .performAnonymousLogin(AnonymousLoginRequest.create(fcmToken))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(skipRegObserver);
  }

  @Override public void onPause() {
    super.onPause();
    // Unsubscribing keeps the observer from running after the screen pauses, so no session saving
    // or navigation happens from a paused fragment.
    if (skipRegSubscription != null && !skipRegSubscription.isUnsubscribed()) {
      skipRegSubscription.unsubscribe();
    }
  }
}
