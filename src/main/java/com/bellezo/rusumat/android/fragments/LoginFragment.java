/*
 * Email and password sign-in screen backed by LoginFragmentPresenter, which is created with the
 * view and paused in onPause. The login button hides the keyboard and passes both fields to the
 * presenter only when neither is empty; otherwise it shows a toast. The forgot-password link
 * passes the email text as typed. Progress bar calls are forwarded to the host activity.
 */
package com.bellezo.rusumat.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.presenters.LoginFragmentPresenter;
import com.bellezo.rusumat.android.utils.Utils;

public class LoginFragment extends BaseFragment {

    public static String TAG = "LoginFragment";
    private EditText emailEdit;
    private EditText passwordEdit;
    private LoginFragmentPresenter loginFragmentPresenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginFragmentPresenter = new LoginFragmentPresenter(this);
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEdit = view.findViewById(R.id.email);
        passwordEdit = view.findViewById(R.id.password);
        Button loginButton = view.findViewById(R.id.loginButton);
        // The keyboard is hidden before the check, so it also closes when the error toast appears.
        loginButton.setOnClickListener(onClickView -> {
            String email = emailEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            Utils.hideKeyboard(emailEdit.getContext(), emailEdit);
            if (!email.isEmpty() && !password.isEmpty()) {
                loginFragmentPresenter.logIn(email, password);
            } else {
                Toast.makeText(getActivity(), "Please complete all fields", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        TextView forgotPassword = view.findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(v -> {
            // There is no emptiness check here, so an empty email goes to the presenter unchanged.
            loginFragmentPresenter.forgotPassword(emailEdit.getText().toString());
            Utils.hideKeyboard(emailEdit.getContext(), emailEdit);
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        loginFragmentPresenter.onPause();
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isLoading) {
        //ignore
    }

    @Override
    public void hideProgressBar() {
        // The host must be a StartActivity; with no activity attached the call is skipped.
        FragmentActivity activity = getActivity();
        if (activity != null)
            ((StartActivity)activity).hideProgressBar();
    }

    @Override
    public void showProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            ((StartActivity)activity).showProgressBar();
    }

}
