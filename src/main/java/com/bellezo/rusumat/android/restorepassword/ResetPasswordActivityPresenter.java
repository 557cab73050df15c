/*
 * Runs the server side of the reset-password screen. validateToken checks the link's token as the
 * screen opens, and a rejected token makes the activity show its bad-link dialog. resetPassword
 * first checks the password locally, then sends the token, password and device id. A successful
 * reply stores the new session locally, in NetworkManager and in SessionManager, starts coin and
 * referral-link fetches, and then leaves the screen. Both main calls run on a new thread and
 * report back on the main thread, and their subscriptions are kept so onPause can cancel them.
 */
package com.bellezo.rusumat.android.restorepassword;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fcm.FirebaseCloudMessageManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.network.responses.SetNewPasswordRequest;
import com.bellezo.rusumat.android.network.responses.UserCoinsResponse;
import com.bellezo.rusumat.android.network.responses.ValidateRestorePasswordTokenResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordActivityPresenter extends BasePresenter {
    private static final String TAG = ResetPasswordActivityPresenter.class.getSimpleName();

    /**
     * Serves as context for toasts, strings and navigation, and receives the bad-link callback.
     */
    private final ResetPasswordActivity resetPasswordActivity;

    /**
     * Both observers are built once in the constructor and reused by every subscription.
     */
    private Observer<AuthResponse> resetPasswordObserver;
    private Observer<ValidateRestorePasswordTokenResponse> validateRestorePasswordTokenObserver;

    private Subscription resetPasswordSubscription;
    private Subscription validateRestorePasswordTokenSubscription;

    public ResetPasswordActivityPresenter(ResetPasswordActivity resetPasswordActivity) {
        this.resetPasswordActivity = resetPasswordActivity;
        this.resetPasswordObserver = new Observer<AuthResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure, whatever its cause, is shown as the no-internet message.
                e.printStackTrace();

                Context context = resetPasswordActivity.getApplicationContext();
                String errorMessage = resetPasswordActivity.getString(R.string.no_internet_connection);

                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(AuthResponse authResponse) {
                // Read before setSession below changes it. True means a user was already signed
                // in, so finish only closes this screen. False sends the user into MainActivity on
                // a fresh task.
                boolean reset = SessionManager.getSession() != null;
                if (authResponse.isSuccess()) {
                    UserDao userDao = new UserDao(Realm.getDefaultInstance());
                    userDao.save(authResponse.getSession(), authResponse.getUser().getEmail());
                    userDao.close();

                    // The new session reaches NetworkManager and SessionManager before sendToken
                    // and the two fetches below start.
                    NetworkManager.getInstance().setSessionId(authResponse.getSession());

                    SessionManager.setSession(authResponse.getSession());
                    FirebaseCloudMessageManager.getInstance().sendToken();

                    getUserCoins();
                    getReferralLink();

                    // The coin and referral requests are not waited for. The screen is left while
                    // they may still be running.
                    finish(reset);
                } else {
                    Context context = resetPasswordActivity.getApplicationContext();
                    // A refused reset shows the server's error details, and the form stays open
                    // for another try.
                    String errorMessage = authResponse.getErrorDetails();

                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        };
        this.validateRestorePasswordTokenObserver = new Observer<ValidateRestorePasswordTokenResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Validation failures are only printed. The form stays usable, and the server will
                // judge the token again when the reset is sent.
                e.printStackTrace();
            }

            @Override
            public void onNext(ValidateRestorePasswordTokenResponse validateRestorePasswordTokenResponse) {
                if (validateRestorePasswordTokenResponse.isSuccess()) {
                    Log.d(TAG, "Reset password token is valid");
                } else {
                    resetPasswordActivity.showBadLinkDialog();
                    Log.d(TAG, "Reset password token is invalid");
                }

            }
        };
    }

    /**
     * The success toast shows in both cases. reset=true closes this screen, so the previous screen
     * shows again; reset=false starts MainActivity.
     */
    public void finish(boolean reset) {
        Toast.makeText(resetPasswordActivity, resetPasswordActivity.getString(R.string.successfully_reset_password), Toast.LENGTH_SHORT).show();
        if (reset) {
            resetPasswordActivity.finish();
        } else {
            goToMainActivity();
        }

    }

    private void goToMainActivity() {
        Intent intent = new Intent(resetPasswordActivity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so MainActivity becomes the
        // task's only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resetPasswordActivity.startActivity(intent);
    }

    /**
     * Called from the reset button. When validateInput fails no request is made, and the toast it
     * showed is the only feedback. Each accepted click starts a new request and overwrites the
     * stored subscription.
     */
    void resetPassword(String resetPasswordToken, String password) {
        if (validateInput(password)) {
            // The device's ANDROID_ID is sent in the request along with the token and the
            // password.
            String androidId = Settings.Secure.getString(resetPasswordActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            resetPasswordSubscription = rusumatApi.setNewPassword(new SetNewPasswordRequest(resetPasswordToken, password ,androidId))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resetPasswordObserver);
        }
    }

    /**
     * The null checks cover calls that were never started, and isUnsubscribed avoids cancelling a
     * call twice.
     */
    public void onPause() {
        if (resetPasswordSubscription != null && !resetPasswordSubscription.isUnsubscribed()) {
            resetPasswordSubscription.unsubscribe();
        }

        if (validateRestorePasswordTokenSubscription != null && !validateRestorePasswordTokenSubscription.isUnsubscribed()) {
            validateRestorePasswordTokenSubscription.unsubscribe();
        }
    }

    /**
     * Called once, from the activity, when the link carries a token.
     */
    void validateToken(String token) {
        validateRestorePasswordTokenSubscription = rusumatApi.validateResetPasswordToken(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(validateRestorePasswordTokenObserver);
    }

    /**
     * Only the first failing rule shows a toast. For example, "" gives enter_password, "abc12" (5
     * characters) gives insecure_password, and "abcde1" is accepted.
     */
    private boolean validateInput(String password) {
        boolean isValid = false;
        if (password.isEmpty()) {

            Toast.makeText(resetPasswordActivity, R.string.enter_password, Toast.LENGTH_LONG).show();
        } else if (!isPasswordSecure(password)) {
            Toast.makeText(resetPasswordActivity, R.string.insecure_password, Toast.LENGTH_LONG).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Checks that the password has at least 6 characters and contains a digit.
     *
     * @return boolean
     */
    private boolean isPasswordSecure(String password) {
        // Using find, this pattern matches when the password has at least one digit anywhere.
        String regex = "(.)*(\\d)(.)*";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);

        return (password.length() >= 6 && matcher.find());
    }

    /**
     * Stores the returned link for the current user. Errors are only printed, and nothing is shown
     * to the user.
     */
    private void getReferralLink() {
        rusumatApi.getReferralLink()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<ReferralLinkResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ReferralLinkResponse referralLinkResponse) {
                        UserDao userDao = new UserDao(Realm.getDefaultInstance());
                        userDao.saveCurrentUserReferralLink(referralLinkResponse.getLink());
                        userDao.close();
                    }
                });
    }

    /**
     * The coin count is only written to the log when the reply succeeds; nothing is stored.
     */
    private void getUserCoins() {
        rusumatApi.getUserCoins()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserCoinsResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserCoinsResponse userCoinsResponse) {
                        if(userCoinsResponse.isSuccess())
                            Log.d("UserCoins", userCoinsResponse.getCoins() + " " + userCoinsResponse.isAvailable());
                    }
                });
    }
}
