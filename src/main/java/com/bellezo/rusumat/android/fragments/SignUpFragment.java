/*
 * Drives the sign-up screen: it inflates the registration form, hands the entered credentials to
 * SignUpFragmentPresenter, and exposes callbacks that the presenter uses to fill in the picked
 * birth date, toggle the host's progress bar and show the success dialog. The presenter is built
 * in onCreateView, so it is in place before the listeners set in onViewCreated and before onPause
 * can reach it. The birth date field takes no typing and is filled only through the presenter's
 * date picker.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.presenters.SignUpFragmentPresenter;
import com.bellezo.rusumat.android.utils.DialogUtils;
import com.bellezo.rusumat.android.utils.Utils;

public class SignUpFragment extends BaseFragment {

    public static String TAG = "SignUpFragment";
    private SignUpFragmentPresenter signUpFragmentPresenter;

    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText birthdateEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        signUpFragmentPresenter = new SignUpFragmentPresenter(this);
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both analytics managers record a sign-up screen view each time this view is created.
        GAManager.getInstance((MainApplication) getActivity().getApplication()).trackSignUpScreen();
        MixpanelManager.getSharedInstance(getActivity().getApplication()).trackSignUpScreenViewed();

        emailEdit = view.findViewById(R.id.email);
        passwordEdit = view.findViewById(R.id.password);
        confirmPasswordEdit = view.findViewById(R.id.confirm_password);
        birthdateEdit = view.findViewById(R.id.birthdate);

        // With the key listener removed the keyboard cannot edit the birth date, so its text comes
        // only from setBirthDate.
        birthdateEdit.setKeyListener(null);

        Button signupButton = view.findViewById(R.id.signUpButton);
        // Only email, password and confirmation are passed to the presenter, and the keyboard is
        // hidden after that call returns.
        signupButton.setOnClickListener(v -> {
            signUpFragmentPresenter.signUp(emailEdit.getText().toString(),
                    passwordEdit.getText().toString(), confirmPasswordEdit.getText().toString());
            Utils.hideKeyboard(v.getContext(), v);
        });

        // In touch mode the first tap on an unfocused field only gives it focus and fires no
        // click, so this listener opens the picker then. The click listener below handles later
        // taps while the field keeps focus.
        birthdateEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                signUpFragmentPresenter.showDatePickerDialog();
            }
        });

        birthdateEdit.setOnClickListener(v -> signUpFragmentPresenter.showDatePickerDialog());
    }

    /**
     * The host is cast to StartActivity, so this fragment must sit in one. The null check skips
     * the call while the fragment is not attached.
     */
    @Override
    public void showProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((StartActivity)activity).showProgressBar();
        }
    }

    @Override
    public void hideProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((StartActivity)activity).hideProgressBar();
        }
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean value) {
    }

    @Override
    public void onPause() {
        super.onPause();
        signUpFragmentPresenter.onPause();
    }

    public void setBirthDate(String date) {
        birthdateEdit.setText(date);
    }

    /**
     * Sign-up is finished only when the user presses OK, and the dialog is dismissed before the
     * presenter's finishSignUp runs.
     */
    public void showSuccessDialog() {
        DialogUtils.showDialog(getContext(), R.string.ok,
                R.string.successful_registration, new DialogUtils.OnPositiveButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog) {
                        dialog.dismiss();
                        signUpFragmentPresenter.finishSignUp();
                    }
                });
    }
}
