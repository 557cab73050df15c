/*
 * Screen for requesting a password reset email. The button hides the keyboard and hands the email
 * text to RestorePasswordFragmentPresenter, which is created with the view and paused in onPause.
 * The progress callbacks toggle a horizontal bar between VISIBLE and GONE, and emailSent shows a
 * success dialog.
 */
package com.bellezo.rusumat.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.presenters.RestorePasswordFragmentPresenter;
import com.bellezo.rusumat.android.utils.DialogUtils;

public class RestorePasswordFragment extends BaseFragment {

    public static String TAG = "RestorePasswordFragment";
    private EditText emailEdit;
    private View loadingProgressBar;
    private RestorePasswordFragmentPresenter restorePasswordFragmentPresenter;

    /**
     * Takes no arguments; the email is typed on this screen.
     */
    public static RestorePasswordFragment newInstance() {
        return new RestorePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter gets this fragment as its view and exists from onCreateView on; onPause
        // depends on it.
        restorePasswordFragmentPresenter = new RestorePasswordFragmentPresenter(this);
        return inflater.inflate(R.layout.fragment_restore_password, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEdit = view.findViewById(R.id.email);

        Button restorePasswordButton = view.findViewById(R.id.restorePasswordButton);
        loadingProgressBar = view.findViewById(R.id.progress_horizontal);
        restorePasswordButton.setOnClickListener(v -> {
            hideKeyboard();
            // The text goes as typed, even when empty; this screen does no checking of its own.
            restorePasswordFragmentPresenter.restorePassword(emailEdit.getText().toString());
        });

        Button backButton = view.findViewById(R.id.backButton);
        // Goes through the activity's back handling, so a tab that keeps its own screen history
        // (the More tab) forgets this screen too.
        backButton.setOnClickListener(v -> getActivity().onBackPressed());

    }

    @Override
    public void onPause() {
        super.onPause();
        restorePasswordFragmentPresenter.onPause();
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isLoading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space. Valid only after
        // onViewCreated has found the bar.
        loadingProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressBar() {
        changeLoadingSpinnerVisibility(true);
    }

    @Override
    public void hideProgressBar() {
        changeLoadingSpinnerVisibility(false);
    }

    /**
     * Called once the reset email is sent. Pressing OK in the dialog closes this screen as Back does.
     */
    public void emailSent() {
        showSuccessDialog();

    }

    /**
     * The dialog callback dismisses itself before going back, and needs an attached activity at
     * tap time.
     */
    public void showSuccessDialog() {
        DialogUtils.showDialog(getContext(),
                R.string.ok,
                R.string.successful_password_reset,
                (DialogUtils.OnPositiveButtonClickedListener) dialog -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                });
    }
}
