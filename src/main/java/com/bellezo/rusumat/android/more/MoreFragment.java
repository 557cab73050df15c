/*
 * Root menu of the More tab. Each row opens a sub-screen through showFragment or starts an
 * activity. Log out is passed to MoreFragmentPresenter, and logOut() clears every piece of local
 * login state before going back to the start screen. While a child screen is shown, visibility
 * changes go to that child instead of setting this screen's title.
 */
package com.bellezo.rusumat.android.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.FilterActionInterface;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.fragments.RestorePasswordFragment;
import com.bellezo.rusumat.android.intro.IntroActivity;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.DialogUtils;
import com.bellezo.rusumat.android.utils.GoogleUtil;

import io.realm.Realm;

public class MoreFragment extends BaseFragment {
    View backButton;
    private FilterActionInterface filterActionInterface;
    private MoreFragmentPresenter moreFragmentPresenter;
    private View filterButton;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the buttons are wired, because the log-out listener calls into it.
        moreFragmentPresenter = new MoreFragmentPresenter(this);
        initButtons();
    }

    private void initButtons() {
        // getView() is not null here, because initButtons runs from onViewCreated.
        getView().findViewById(R.id.aboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(AboutUsFragment.newInstance());
            }
        });

        getView().findViewById(R.id.myAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(MyAccountFragment.newInstance());
            }
        });

        getView().findViewById(R.id.inviteFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(InviteFriendsInformationFragment.newInstance());
            }
        });

        getView().findViewById(R.id.sendUsFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FeedbackFragment.newInstance());
            }
        });

        getView().findViewById(R.id.rateOnPlayStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showRateDialog(getActivity(), false);
            }
        });

        getView().findViewById(R.id.showTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), IntroActivity.class));
            }
        });

        getView().findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(RestorePasswordFragment.newInstance());
            }
        });

        getView().findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreFragmentPresenter.logOut();
            }
        });
        // The back button is hidden because this is the top level of the tab, with nothing to go
        // back to.
        backButton = getActivity().findViewById(R.id.btn_navigate_back);
        backButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Clears state in this order: the ad personalization flag, Facebook login, Google sign-in, the
     * analytics identity, the stored session, and the current user in Realm. StartActivity is
     * launched last so the new screen finds no leftover login. Nothing is done when the fragment
     * is detached.
     */
    public void logOut() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Removes one key from a private preferences file, and apply() writes it
            // asynchronously.
            activity.getSharedPreferences("rusumat.personalize.ad", Context.MODE_PRIVATE)
                    .edit()
                    .remove("PERSONALIZE_AD_EXPERIENCE")
                    .apply();
            LoginManager.getInstance().logOut();

            GoogleUtil.disconnectFromGoogle();
            MixpanelManager.getSharedInstance(activity.getApplication()).reset();

            SessionManager.clearSession(getContext());

            new UserDao(Realm.getDefaultInstance()).deleteCurrentUser();

            StartActivity.start(activity);
        }
    }


    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Error dialog for a failed log out. Dismissing only closes it and leaves the user logged in.
     */
    public void showLogOutError() {
        DialogUtils.showDialog(getContext(),
                R.string.dismiss,
                R.string.error,
                R.string.bad_internet_connection_error,
                new DialogUtils.OnPositiveButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (moreFragmentPresenter != null) {
            moreFragmentPresenter.onPause();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleForUser) {
        super.onVisibilityChanged(isVisibleForUser);
        // While a child screen is on top it handles the event itself, so the More title is not put
        // over its title. The child must be a ViewPagerFragment or the cast throws
        // ClassCastException.
        Fragment currentFragment = getChildFragment();
        if (currentFragment != null) {
            ((ViewPagerFragment) currentFragment).onVisibilityChanged(isVisibleForUser);
        } else {
            if (isVisibleForUser) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setViewTitle("More");
                }
                // Kept hidden because this root screen has nothing to go back to.
                if (backButton != null) backButton.setVisibility(View.INVISIBLE);
            }
        }

    }
}
