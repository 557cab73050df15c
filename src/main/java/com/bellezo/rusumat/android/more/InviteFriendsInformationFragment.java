/*
 * Explains invite rewards and lets the user share a referral link. When the view is created it
 * asks InviteFriendsInformationFragmentPresenter to fetch the link, showing a progress bar
 * meanwhile. It also fills three text views from the current user stored in Realm. Those texts are
 * rebuilt each time the screen becomes visible. The share button sends the cached link through the
 * system chooser.
 */
package com.bellezo.rusumat.android.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

public class InviteFriendsInformationFragment extends BaseFragment {
    View backButton;

    private InviteFriendsInformationFragmentPresenter inviteFriendsInformationFragmentPresenter;
    private View progressBar;
    private TextView exchangeRateTextView;
    private TextView balanceTextView;
    private TextView invitationPointsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_friends_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Button shareLinkButton = view.findViewById(R.id.shareLinkButton);
        progressBar = view.findViewById(R.id.progressBar);
        exchangeRateTextView = view.findViewById(R.id.exchangeRateTextView);
        balanceTextView = view.findViewById(R.id.balanceTextView);
        invitationPointsTextView = view.findViewById(R.id.invitationPointsTextView);

        inviteFriendsInformationFragmentPresenter = new InviteFriendsInformationFragmentPresenter(this);
        // The fetch starts as soon as the view exists, so the link is usually cached before the
        // user taps share.
        inviteFriendsInformationFragmentPresenter.loadReferralLink();

        shareLinkButton.setOnClickListener(v -> shareInvitationLink());

        setupText();
    }

    private void setupText(){
        // Opens a Realm instance for this read, and the DAO is closed at the end of the method.
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        User user = userDao.getCurrentUser();
        // The exchange rate is the quantity, so it selects the plural form, e.g. one versus other.
        String exchangeText = getResources().getQuantityString(R.plurals.invitation_points_explanation_part_two, user.getExchangeRate());
        // Collapses every "%%" in the raw text to "%" before formatting. For example "%%1$d" would
        // become "%1$d", which String.format then fills in.
        exchangeText = exchangeText.replaceAll("%%", "%");
        // Three arguments: the rate twice, then five times the rate. A rate of 10 gives 10, 10 and
        // 50.
        exchangeRateTextView.setText(String.format(exchangeText, user.getExchangeRate(), user.getExchangeRate(), 5 * user.getExchangeRate()));
        // The coin count picks the plural form and also fills the text. The next line does the
        // same with the minimum rate.
        balanceTextView.setText(String.format(getResources().getQuantityString(R.plurals.invitation_points_explanation_part_three, user.getCoinsCount()), user.getCoinsCount()));
        invitationPointsTextView.setText(String.format(getResources().getQuantityString(R.plurals.invitation_points_explanation_part_one, user.getMinRate()), user.getMinRate()));
        userDao.close();
    }

    public static InviteFriendsInformationFragment newInstance() {
        return new InviteFriendsInformationFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteFriendsInformationFragmentPresenter != null) {
            inviteFriendsInformationFragmentPresenter.onDestroy();
        }
    }


    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {
        //do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The link is null while the fetch is pending or after it failed. In that case
     * getInvitationLink starts a new fetch, nothing is shared, and the user has to tap again.
     */
    private void shareInvitationLink() {
        String invitationLink = inviteFriendsInformationFragmentPresenter.getInvitationLink();
        if (invitationLink != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, invitationLink);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleForUser) {
        super.onVisibilityChanged(isVisibleForUser);
        if (isVisibleForUser) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).setViewTitle("Invite Friends");
            }
            if (backButton != null) backButton.setVisibility(View.VISIBLE);
            // Rebuilt each time the screen is shown, so the balance and rates come from the
            // currently stored user.
            setupText();
        } else {
            if (backButton != null) backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both methods are called by the presenter around the link request.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
