/*
 * Fragment that inflates a static layout and wires two links. Each link starts InformationActivity
 * with an integer extra that selects the terms of use or the privacy policy. Visibility changes
 * drive the host activity's title and its back button.
 */
package com.bellezo.rusumat.android.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.information.InformationActivity;

/**
 * About screen of the More menu: a short text and the links to the terms of use and the privacy
 * policy.
 */
public class AboutUsFragment extends BaseFragment {

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both links share showInformation and differ only in the type constant they pass.
        view.findViewById(R.id.termsOfUse).setOnClickListener(v -> showInformation(InformationActivity.TERMS_OF_USE_TYPE));
        view.findViewById(R.id.privacyPolicy).setOnClickListener(v -> showInformation(InformationActivity.PRIVACY_POLICY_TYPE));
        // The first display is treated as a visibility change, so the title and the back button
        // are set without waiting for the host to report one.
        onVisibilityChanged(true);
    }

    private void showInformation(int informationType) {
        Intent intent = new Intent(getActivity(), InformationActivity.class);
        // InformationActivity reads this extra to choose which text it shows.
        intent.putExtra(InformationActivity.INFORMATION_TYPE_KEY, informationType);
        startActivity(intent);
    }

    /**
     * Nothing on this screen loads, so there is no spinner to toggle.
     */
    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {
    }

    /**
     * Sets the activity's title, and shows the back button, which the More menu hides, while visible.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleForUser) {
        // A detached fragment has no activity to update, so the call does nothing then.
        if (getActivity() != null) {
            if (isVisibleForUser) {
                ((BaseActivity) getActivity()).setViewTitle("About Us");
            }
            // INVISIBLE, not GONE, keeps the button's space in the toolbar while it is hidden.
            getActivity().findViewById(R.id.btn_navigate_back).setVisibility(isVisibleForUser ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
