package com.bellezo.rusumat.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bellezo.rusumat.android.common.IShowMessage;
import com.bellezo.rusumat.android.fragments.GoogleSignUpFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.error.SimpleError;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.network.responses.BaseResponse;
import com.bellezo.rusumat.android.presenters.SocialNetworksAuthPresenter;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.GoogleUtil;

import io.realm.Realm;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit2.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base for the app's activities. It shows the email verification dialog at most once per day,
 * routes Google and Facebook sign-in results to the presenter, and sets up the shared toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity implements SocialNetworksAuthPresenter.SocialNetworkAuthListener,
        GoogleSignUpFragment.GoogleSignUpFragmentListener, IShowMessage {

    protected AlertDialog alertDialog = null;
    MainApplication application;
    public static Activity thisActivity;
    /**
     * Runs on the local BLOCK broadcast registered in onResume, and uses the same once-per-day
     * guard as onResume.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedRusumatPref = getSharedPreferences("rusumat.verification.dialog", Context.MODE_PRIVATE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Eight-digit day stamp (yyyyMMdd). Comparing the stored value with it limits the
            // check to once per calendar day.
            String today_string = simpleDateFormat.format(new Date());

            // The "nodate" default never contains a day stamp, so the first check on an install
            // always runs.
            if (!sharedRusumatPref.getString("LAST_LAUNCH_DATE", "nodate").contains(today_string)) {
                checkIfEmailVerified();
                // Today is recorded even when no dialog was shown, so the next check waits for the
                // next day.
                SharedPreferences.Editor editor = sharedRusumatPref.edit();
                editor.putString("LAST_LAUNCH_DATE", today_string);
                editor.apply();
            }
        }
    };
    private CallbackManager callbackManager;
    public static final String TAG = "StartActivity";

    private TextView viewTitle;
    protected TextView filterTextView;
    protected ImageView trashImageView;
    private SocialNetworksAuthPresenter socialNetworksAuthPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first activity is kept here until it is destroyed; later instances never replace a
        // non-null reference.
        if (thisActivity == null) thisActivity = this;
        // Facebook login results reach this manager through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        socialNetworksAuthPresenter = new SocialNetworksAuthPresenter(this);
    }

    /**
     * Shows the dialog only for a stored user who still needs verification, and never opens a
     * second one over a dialog that is already showing.
     */
    private void checkIfEmailVerified() {
        User user = new UserDao(Realm.getDefaultInstance()).getCurrentUser();
        if (user != null) {
            if (user.getEmailVerificationNeeded()) {
                if (alertDialog == null || !alertDialog.isShowing()) {
                    String message;
                    // A positive count is shown in the message as the days left; zero or less
                    // gives the plain alert instead.
                    if (user.getEmailVerificationDays() > 0) {
                        message = String.format(getString(R.string.account_verification_message), user.getEmailVerificationDays());
                    } else {
                        message = getString(R.string.account_verification_alert);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setNegativeButton(R.string.resend, null);
                    // Continue is left out only when the count is exactly zero, so the user cannot
                    // just dismiss the dialog then.
                    if (user.getEmailVerificationDays() != 0) {
                        builder.setPositiveButton(getString(R.string.btnContinue), null);
                    }
                    builder.setNeutralButton("Already verified", null);

                    alertDialog = builder.create();
                    // Click listeners are attached once the dialog is shown because the buttons
                    // exist only after that. Setting them this way also stops the default dismiss
                    // on click.
                    alertDialog.setOnShowListener(dialog -> {
                        AlertDialog di = (AlertDialog) dialog;
                        di.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> dialog.dismiss());

                        // Asks the server whether the email is now verified. The dialog stays open
                        // until it is, or until the request fails.
                        di.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                            NetworkManager.getInstance().getRusumatApi().getUserInfo(FirebaseInstanceId.getInstance().getToken())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new Observer<AuthResponse>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            handleGetInfoError(e);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNext(AuthResponse authResponse) {
                                            if (authResponse.isEmailVerified()) {
                                                // Stores that verification is no longer needed, so
                                                // later daily checks skip the dialog.
                                                UserDao userDao = new UserDao(Realm.getDefaultInstance());
                                                userDao.saveCurrentUserNeedForEmailVerification(!authResponse.isEmailVerified());
                                                userDao.close();
                                                dialog.dismiss();
                                            } else
                                                Toast.makeText(BaseActivity.this, "Email is not verified. Verify email to continue.", Toast.LENGTH_SHORT).show();
                                            // These exact server strings mean the session or user
                                            // is gone. The task is cleared and the user goes back
                                            // to StartActivity.
                                            String status = authResponse.getErrorDetails();
                                            if (!authResponse.isSuccess() && (status.equals("There are 0 sessions with such an id")
                                                    || status.equals("Session does not exists or expired")
                                                    || status.equals("User does not exists"))) {
                                                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }
                                    });
                        });

                        Button resendButton = di.getButton(DialogInterface.BUTTON_NEGATIVE);
                        // With zero days left, resending keeps the dialog open so the user must
                        // still confirm verification.
                        resendButton.setOnClickListener(v -> {
                            resendVerificationEmail();
                            if (user.getEmailVerificationDays() != 0) {
                                dialog.dismiss();
                            }
                        });
                    });
                    alertDialog.show();
                }
            }
        }


    }

    /**
     * Shows the server message from an HTTP error body, a no-internet notice for an unknown host,
     * or a generic failure for anything else.
     */
    final void handleGetInfoError(Throwable e) {
        if (e instanceof HttpException) {
            final HttpException exception = ((HttpException) e);
            String message;
            try {
                SimpleError error = new Gson().fromJson(exception.response().errorBody().string(), SimpleError.class);
                message = error != null ? error.getMessage() : null;
                // An empty body, a body with no message or an empty message shows no toast; a body
                // that is not JSON, such as a proxy's error page, is only printed.
                if (message != null && !message.isEmpty())
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (IOException | JsonParseException ex) {
                ex.printStackTrace();
            }
        } else if (e instanceof UnknownHostException) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.error_get_user_info, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Clears the skip-registration flag before opening the main screen, since sign-in has just
     * succeeded.
     */
    private void goToMainActivity() {
        AppPreferencesManager.getInstance().setSkipRegistration(this, false);
        FragmentChanger fragmentChanger = FragmentChanger.getInstance();
        fragmentChanger.setActivity(this);
        fragmentChanger.showMainActivity();
    }

    /**
     * Only a successful response gets a confirmation toast. An unsuccessful response shows
     * nothing.
     */
    private void resendVerificationEmail() {
        NetworkManager.getInstance().getRusumatApi()
                .resendVerificationEmail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseActivity.this, "Resent failed", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            Toast.makeText(BaseActivity.this, "Resent", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Call after setContentView. The back button lookup is not null-checked, so the layout must
     * contain btn_navigate_back.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            viewTitle = toolbar.findViewById(R.id.toolbar_title);
            trashImageView = toolbar.findViewById(R.id.toolbar_right_image_button);
            filterTextView = toolbar.findViewById(R.id.toolbar_right_button);
        }

        findViewById(R.id.btn_navigate_back).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Does nothing until setupToolbar has found a title view.
     */
    public void setViewTitle(String title) {
        if (viewTitle != null) {
            viewTitle.setText(title);
        }
    }

    public void setViewTitle(@StringRes int title) {
        if (viewTitle != null) {
            viewTitle.setText(getString(title));
        }
    }

    /**
     * The top fragment of the container, e.g. a tab that pops its own screens or the Google
     * sign-up form, gets Back first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof OnBackPressListener) || !((OnBackPressListener) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedRusumatPref = getSharedPreferences("rusumat.verification.dialog", Context.MODE_PRIVATE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String today_string = simpleDateFormat.format(new Date());

        // Same once-per-day guard as the broadcast receiver, so a resume and a broadcast on the
        // same day show the dialog only once.
        if (!sharedRusumatPref.getString("LAST_LAUNCH_DATE", "nodate").contains(today_string)) {
            checkIfEmailVerified();
            SharedPreferences.Editor editor = sharedRusumatPref.edit();
            editor.putString("LAST_LAUNCH_DATE", today_string);
            editor.apply();
        }
        // Registered here and removed in onPause, so only the foreground activity receives the
        // broadcast.
        IntentFilter filter = new IntentFilter("com.bellezo.rusumat.android.network.action.BLOCK");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thisActivity == this) thisActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK is dropped before it reaches either the Google or the Facebook
        // handler.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Google sign-in request
            case 123:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                GoogleSignInAccount account = result.getSignInAccount();
                String email = account.getEmail();
                String idToken = account.getIdToken();
                // The Google id token is stored for the session before the server login starts.
                SessionManager.setGoogleToken(this, idToken);
                GoogleUtil.defaultGoogleClient(this).connect();

                googleLogin(account.getEmail(), account.getIdToken());
                Log.w("Google Sign-In", "Signed in with email: " + email);
                break;
            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Hands the Google id token to the presenter for server authentication.
     */
    public void googleLogin(String email, String idToken) {
        socialNetworksAuthPresenter.googleAuth(idToken);
    }

    @Override
    public void updateGoogleBirthDate() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.container, GoogleSignUpFragment.newInstance(account.getEmail()))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Registers the Facebook callback on every call, then starts login with these read
     * permissions.
     */
    public void facebookLogin(Activity activity) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, socialNetworksAuthPresenter.getFacebookCallback());
        loginManager.logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "user_age_range", "email"));
    }

    /**
     * A finished Google sign-up is a finished sign-in: the form goes and the main screen opens.
     */
    @Override
    public void onGoogleSignUpSuccess() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof GoogleSignUpFragment) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
        onAuthSuccess();
    }

    @Override
    public void onAuthSuccess() {
        goToMainActivity();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgressBar() {
    }

    @Override
    public void showProgressBar() {
    }
}
