/*
 * Sign-up presenter. signUp checks the fields locally in a fixed order and sends the request only
 * when all pass. The birth date is state shared with the date picker's callback, so the picker
 * must set it before signUp can succeed. A successful answer stores the user through
 * LoginFragmentPresenter.storeAuthorizedUser and shows a dialog. Only finishSignUp, called after
 * that dialog, clears the skip-registration flag and opens the main screen.
 */
package com.bellezo.rusumat.android.presenters;

import android.app.DatePickerDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.SignUpFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.network.error.SignUpError;
import com.bellezo.rusumat.android.network.requests.signUp.NativeSignUpRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.HttpException;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs up with email, password and the birth date picked in its date picker. The fields are
 * checked here before anything is sent.
 */
public class SignUpFragmentPresenter extends BasePresenter {

    private final SignUpFragment signUpFragment;
    private final Observer<AuthResponse> signUpObserver;
    private Subscription signUpSubscription;
    /**
     * Kept after its first use, so the picker is not rebuilt on each tap.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * "MM/dd/yyyy", as the Google sign-up form sends it; null until a date is picked.
     */
    private String birthDate;

    public SignUpFragmentPresenter(SignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
        signUpObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                signUpFragment.hideProgressBar();
                // A connection problem gets a fixed message. Other HTTP errors are read from their
                // body, and any other failure shows nothing after the progress bar is hidden.
                if (isNetworkError(e)) {
                    signUpFragment.showMessage(R.string.no_internet_connection);
                } else if (e instanceof HttpException) {
                    // Reads the error body as a SignUpError. The null checks below let an
                    // unreadable or empty body show nothing.
                    SignUpError error = parseError((HttpException) e, SignUpError.class);
                    // An "email_exists" entry among the incorrect parameters wins over the
                    // server's own message, giving a localized text.
                    if (error != null && error.getIncorrectParams() != null
                            && Arrays.asList(error.getIncorrectParams()).contains("email_exists")) {
                        signUpFragment.showMessage(R.string.error_text_email_exists);
                    } else if (error != null && error.getMessage() != null) {
                        signUpFragment.showMessage(error.getMessage());
                    }
                }
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                signUpFragment.hideProgressBar();
                if (authResponse.isSuccess()) {
                    // The user is stored with isSignUp true, so the login analytics events are
                    // skipped and the personalized-ads prompt is set up.
                    LoginFragmentPresenter.storeAuthorizedUser(application, authResponse, true);
                    signUpFragment.showSuccessDialog();
                } else if (authResponse.getErrorDetails() != null) {
                    signUpFragment.showMessage(authResponse.getErrorDetails());
                }
            }
        };
    }

    public void signUp(String email, String password, String confirmPassword) {
        // Checks run in order and stop at the first failure. For example, empty fields are
        // reported before a password mismatch.
        if (email.isEmpty() || password.isEmpty() || birthDate == null) {
            signUpFragment.showMessage(R.string.error_empty_fields);
        } else if (!password.equals(confirmPassword)) {
            signUpFragment.showMessage(R.string.error_passwords_do_not_match);
        } else if (password.length() < 6 || !password.matches(".*\\d.*")) {
            // The rule of the password reset screen: 6 characters or more, one digit at least.
            signUpFragment.showMessage(R.string.insecure_password);
        } else {
            signUpFragment.showProgressBar();
            // The push token may be null if Firebase has not produced one yet.
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // The stored referral token, if any, goes with the sign-up.
            signUpSubscription = rusumatApi.performNativeSignUp(NativeSignUpRequest.create(email, password,
                    birthDate, fcmToken, AppPreferencesManager.getInstance().getReferralToken()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(signUpObserver);
        }
    }

    /**
     * Built once, so reopening keeps the last picked date. Opens twelve years back; only a date in
     * the past is taken.
     */
    public void showDatePickerDialog() {
        if (datePickerDialog == null) {
            Calendar now = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(signUpFragment.getContext(), R.style.MyDialogTheme,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        Calendar picked = Calendar.getInstance();
                        // picked keeps the current time of day, so only the date decides the test
                        // below, and any later day is refused.
                        picked.set(year, monthOfYear, dayOfMonth);
                        if (picked.getTimeInMillis() < System.currentTimeMillis()) {
                            // Locale.US keeps Latin digits whatever the device locale. For
                            // example, 5 March 2001 becomes "03/05/2001".
                            birthDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(picked.getTime());
                            signUpFragment.setBirthDate(birthDate);
                        } else {
                            signUpFragment.showMessage(R.string.error_invalid_date);
                        }
                    }, now.get(Calendar.YEAR) - 12, 1, 1);
        }
        datePickerDialog.show();
    }

    /**
     * Called once the user has confirmed the success dialog.
     */
    public void finishSignUp() {
        // The main screen opens only after the flag is cleared, the same order as after a login.
        AppPreferencesManager.getInstance().setSkipRegistration(application, false);
        FragmentChanger.getInstance().showMainActivity();
    }

    public void onPause() {
        // Unsubscribing keeps a late answer from reaching a paused fragment.
        if (signUpSubscription != null && !signUpSubscription.isUnsubscribed()) {
            signUpSubscription.unsubscribe();
        }
    }
}
