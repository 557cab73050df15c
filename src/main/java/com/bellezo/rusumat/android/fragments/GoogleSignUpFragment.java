/*
 * Collects a birth date to finish signing up with an already signed-in Google account, showing
 * that account's email. newInstance stores the email in the arguments. onViewCreated sets the
 * title, wires the views in setupUI, then fills the email in handleArgs. The birthday field takes
 * input only from a lazily built date picker. The sign-up button sends the last signed-in
 * account's ID token and the formatted birthday to the presenter, whose success callback reaches
 * the host through GoogleSignUpFragmentListener. Back opens a warning dialog whose callback signs
 * out of Google and removes this fragment.
 */
package com.bellezo.rusumat.android.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.presenters.SocialNetworksAuthPresenter;
import com.bellezo.rusumat.android.utils.DialogUtils;
import com.bellezo.rusumat.android.utils.GoogleUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GoogleSignUpFragment extends BaseFragment
        implements SocialNetworksAuthPresenter.SocialNetworkAuthListener {

    public static String TAG = GoogleSignUpFragment.class.getSimpleName();
    /**
     * Argument key shared by newInstance and handleArgs; both must use it for the email to arrive.
     */
    private final static String KEY_USER_EMAIL = "user_email";

    private DatePickerDialog datePickerDialog;

    private EditText etEmail;
    private EditText etBirthday;
    /**
     * Stays null when the host activity does not implement the callback; onAuthSuccess then does
     * nothing.
     */
    private GoogleSignUpFragmentListener listener;
    private SocialNetworksAuthPresenter presenter;
    private AlertDialog cancelSignUpDialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GoogleSignUpFragmentListener)
            listener = (GoogleSignUpFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new SocialNetworksAuthPresenter(this);
        return inflater.inflate(R.layout.fragment_facebook_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity){
            ((BaseActivity) activity).setViewTitle(R.string.title_google_sign_up);
        }

        // setupUI must run first, because handleArgs writes to etEmail, which setupUI looks up.
        setupUI(view);
        handleArgs(getArguments());
        // Built once per view and reused by onBackPressed; the callback passed here signs out and
        // removes this screen.
        cancelSignUpDialog = DialogUtils.createDialog(getContext(),
                R.string.ok,
                R.string.text_warning_cancel_google_sign_up,
                R.string.title_warning,
                (dialog) -> onCancelSignUpPressed());
    }

    private void onCancelSignUpPressed() {
        Auth.GoogleSignInApi.signOut(GoogleUtil.defaultGoogleClient(getContext()));
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void handleArgs(Bundle bundle) {
        if (bundle != null) {
            // A missing key or an explicitly null email yields the empty default, so
            // newInstance(null) leaves the field blank and editable.
            String email = bundle.getString(KEY_USER_EMAIL, "");
            etEmail.setText(email);

        }
        // Any non-empty email, whether from the arguments or already in the field, is locked
        // against editing.
        if (etEmail.getText().length() > 0) {
            etEmail.setEnabled(false);
            etEmail.clearFocus();
        }
    }


    private void setupUI(View rootView) {
        etEmail = rootView.findViewById(R.id.email);
        etBirthday = rootView.findViewById(R.id.birthdate);
        // With no key listener the keyboard cannot change the text, so the date picker's setText
        // is the only writer.
        etBirthday.setKeyListener(null);
        Button signUpButton = rootView.findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(v -> {
            if (isFieldsEntered()) {
                performGoogleSignUp(v);
            } else
                showMessage(R.string.error_empty_fields);
        });


        // Focus covers the first tap into the field; the click listener covers taps while it
        // already has focus, when no focus change fires.
        etBirthday.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showDatePickerDialog();
        });
        etBirthday.setOnClickListener(v -> showDatePickerDialog());

        Button backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        });
    }

    /**
     * Both fields only need some text; the email format and the date are not rechecked here.
     */
    private boolean isFieldsEntered() {
        return etBirthday.getText().length() > 0 &&
                etEmail.getText().length() > 0;
    }

    private void performGoogleSignUp(View view) {
        // The ID token comes from the last account cached by Google Sign-In, not from the email
        // field; with no such account the tap does nothing and shows no message.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(view.getContext());
        if (account != null) {
            presenter.googleSignUp(account.getIdToken(), etBirthday.getText().toString());
        }
    }

    @Override
    public void updateGoogleBirthDate() {
        //ignore
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isLoading) {
        //ignore
    }

    @Override
    public void onAuthSuccess() {
        if (listener != null)
            listener.onGoogleSignUpSuccess();
    }


    /**
     * Returns true when this press opened the warning dialog, and false if the dialog was already
     * showing, leaving the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (!cancelSignUpDialog.isShowing()) {
            cancelSignUpDialog.show();
            return true;
        }
        return false;
    }

    private void showDatePickerDialog() {
        if (datePickerDialog == null)
            initDatePicker();
        datePickerDialog.show();
    }

    private void initDatePicker() {
        Calendar newCalendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day, so the picked day is compared at
        // this moment's clock time: a later day fails isDateValid and an earlier one passes.
        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if (isDateValid(newDate)) {
                // For example, year Y with month index 1 and day 1 is written as 02/01/Y, since
                // Calendar months start at zero.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                etBirthday.setText(sdf.format(newDate.getTime()));
            } else {
                showMessage(R.string.error_invalid_date);
            }
        };

        // Only API 21 and later get the custom dialog theme. Both branches open twelve years back
        // on month index 1, which is February, day 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new DatePickerDialog(getContext(), R.style.MyDialogTheme
                    , onDateSetListener,
                    newCalendar.get(Calendar.YEAR) - 12,   // Default year
                    1,                                      // Default monthOfYear
                    1);                                     // Default dayOfMonth
        } else {
            datePickerDialog = new DatePickerDialog(getContext()
                    , onDateSetListener,
                    newCalendar.get(Calendar.YEAR) - 12,   // Default year
                    1,                                      // Default monthOfYear
                    1);                                     // Default dayOfMonth
        }

    }

    private boolean isDateValid(Calendar selectedDate) {
        return (selectedDate.getTimeInMillis() < System.currentTimeMillis());
    }

    /**
     * Stores the email under KEY_USER_EMAIL for handleArgs to read once the view exists.
     */
    public static GoogleSignUpFragment newInstance(String email) {
        GoogleSignUpFragment googleSignUpFragment = new GoogleSignUpFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_USER_EMAIL, email);
        googleSignUpFragment.setArguments(arguments);

        return googleSignUpFragment;
    }

    public interface GoogleSignUpFragmentListener {
        void onGoogleSignUpSuccess();
    }
}
