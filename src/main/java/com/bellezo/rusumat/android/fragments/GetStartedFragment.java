/*
 * Runs the log-in and sign-up screen with Facebook, Google and a skip option. A
 * GetStartedFragmentPresenter built with this fragment does the auth work and calls back through
 * SocialNetworkAuthListener, while GoogleAuthDelegate runs Google sign-in and reports through
 * GoogleSignInListener. The tabs switch the presenter between log-in and sign-up mode and show the
 * agreement links only for sign-up. Results from both sign-in activities come back through
 * onActivityResult. Progress display goes to the host StartActivity, which must be the activity
 * hosting this fragment.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.information.InformationActivity;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.managers.GoogleAuthDelegate;
import com.bellezo.rusumat.android.presenters.GetStartedFragmentPresenter;
import com.bellezo.rusumat.android.presenters.SocialNetworksAuthPresenter;

import java.util.Arrays;

public class GetStartedFragment extends BaseFragment implements
        GoogleAuthDelegate.GoogleSignInListener,
        SocialNetworksAuthPresenter.SocialNetworkAuthListener {

    public static String TAG = GetStartedFragment.class.getSimpleName();
    private CallbackManager callbackManager;
    private GetStartedFragmentPresenter getStartedFragmentPresenter;
    private LoginButton facebookLoginButton;
    private GoogleAuthDelegate googleAuthDelegate;
    private View agreementButtons;
    private View agreementLabel;

    public GetStartedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter and delegate are created here because onViewCreated uses them right away.
        getStartedFragmentPresenter = new GetStartedFragmentPresenter(this);
        googleAuthDelegate = new GoogleAuthDelegate(this);

        return inflater.inflate(R.layout.fragment_get_started, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Analytics are only recorded while the fragment is attached to an activity.
            GAManager.getInstance((MainApplication) getActivity().getApplication()).trackGetStartedScreen();

            MixpanelManager.getSharedInstance(getActivity()).trackGetStartedScreenViewed();
        }

        // Any Facebook session left from before is cleared each time the view is created.
        LoginManager.getInstance().logOut();

        TabLayout tabLayout = view.findViewById(R.id.tabsAuth);

        // The listener refers to agreementLabel and agreementButtons, which are assigned below;
        // they are set before the tab select calls at the end, the first point where it can run.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is log in; any other tab is sign up, which shows the agreement links.
                if (tab.getPosition() == 0) {
                    getStartedFragmentPresenter.logIn();
                    agreementLabel.setVisibility(View.GONE);
                    agreementButtons.setVisibility(View.GONE);
                } else {
                    getStartedFragmentPresenter.signUp();
                    agreementLabel.setVisibility(View.VISIBLE);
                    agreementButtons.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        agreementButtons = view.findViewById(R.id.agreementButtons);
        agreementLabel = view.findViewById(R.id.agreementLabel);

        TextView termsLabel = view.findViewById(R.id.termsLabel);
        TextView privacyLabel = view.findViewById(R.id.privacyLabel);

        view.findViewById(R.id.skipReg).setOnClickListener(v -> skipRegistration());

        termsLabel.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), InformationActivity.class);
            i.putExtra(InformationActivity.INFORMATION_TYPE_KEY, InformationActivity.TERMS_OF_USE_TYPE);
            startActivity(i);
        });

        privacyLabel.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), InformationActivity.class);
            i.putExtra(InformationActivity.INFORMATION_TYPE_KEY, InformationActivity.PRIVACY_POLICY_TYPE);
            startActivity(i);
        });

        // The Facebook LoginButton is built in code rather than taken from the layout, and the
        // layout's own button below triggers it with performClick.
        facebookLoginButton = new LoginButton(getActivity());
        facebookLoginButton.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "user_age_range", "email"));
        facebookLoginButton.registerCallback(callbackManager, getStartedFragmentPresenter.getFacebookCallback());

        Button facebookLogIn = view.findViewById(R.id.facebookLoginButton);
        facebookLogIn.setOnClickListener(v -> facebookLoginButton.performClick());

        Button googleSignInButton = view.findViewById(R.id.googleSignIn);
        googleSignInButton.setOnClickListener(v -> googleAuthDelegate.signIn());

        // Puts the presenter in log-in mode up front, because selecting tab 0 while it is already
        // selected is reported as a reselection, which the listener above ignores.
        getStartedFragmentPresenter.logIn();

        // Arguments must be set. A defaultTab of 0 opens log in, while a missing key (read as -1)
        // or any other value opens sign up.
        if (getArguments().getInt("defaultTab", -1) == 0) {
            tabLayout.getTabAt(0).select();
        } else {
            tabLayout.getTabAt(1).select();
        }
    }

    private void skipRegistration() {
        getStartedFragmentPresenter.skipReg();
    }

    public void goToMainActivity() {
        FragmentChanger.getInstance().showMainActivity();
    }

    /**
     * The host activity must be a StartActivity for the title to be set.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((StartActivity) getActivity()).setViewTitle(getString(R.string.get_started));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getStartedFragmentPresenter.onPause();
    }

    /**
     * Results go to both the Facebook callback manager and the Google delegate, since either
     * sign-in flow may have started the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        googleAuthDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSignInFailed() {
        hideProgressBar();
        showMessage(R.string.error_google_sign_in);
    }

    @Override
    public void onSignInSuccess(GoogleSignInAccount account) {
        getStartedFragmentPresenter.googleAuth(account.getIdToken());
        Log.w("Google Sign-In", "Signed in with email: " + account.getEmail());
    }

    /**
     * Called when a Google sign-up needs more details. It adds GoogleSignUpFragment on top of
     * R.id.container with the account email and a back stack entry, and does nothing if there is
     * no last signed-in Google account.
     */
    @Override
    public void updateGoogleBirthDate() {
        hideProgressBar();
        FragmentActivity activity = getActivity();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account != null) {
            String email = account.getEmail();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, GoogleSignUpFragment.newInstance(email))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onAuthSuccess() {
        hideProgressBar();
        goToMainActivity();
    }

    /**
     * Overrides the base no-op and shows the spinner through StartActivity, skipping it when
     * detached.
     */
    @Override
    public void showProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((StartActivity) activity).showProgressBar();
        }
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean enable) {

    }

    @Override
    public void hideProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((StartActivity) activity).hideProgressBar();
        }
    }
}
