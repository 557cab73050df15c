package com.bellezo.rusumat.android.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

/**
 * Launch screen. It records install/open analytics, stores referral and book data from incoming
 * links, then leaves after a fixed delay.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Delay before leaving the splash screen.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * The instance of the {@link SplashScreenActivityPresenter} to perform server-related work.
     */
    private SplashScreenActivityPresenter mSplashScreenActivityPresenter;

    private View mContentView;

    private final Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContentView = findViewById(R.id.fullscreenContent);

        // Runs before the presenter is created, which is fine because it does not use the
        // presenter.
        processIntentData();

        mSplashScreenActivityPresenter = new SplashScreenActivityPresenter(this);

        // Resolved asynchronously. The timer in hide() does not wait for this listener.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        String link = deepLink.toString();

                        AppPreferencesManager sharedPreferencesManager =
                                AppPreferencesManager.getInstance();

                        UserDao userDao = new UserDao(Realm.getDefaultInstance());
                        User user = userDao.getCurrentUser();
                        // The user is only compared with null below.
                        userDao.close();
                        // contains() matches anywhere in the full link string. Path
                        // "/abc/comic/42" has segments [abc, comic, 42], giving referral token
                        // "abc" and book id "42". A shorter "comic" link names no book and is
                        // left out.
                        if (link.contains("referral") && user == null) {
                            String referralToken = deepLink.getPathSegments().get(0);
                            sharedPreferencesManager.setReferralToken(referralToken);
                        }
                        if (link.contains("comic") && deepLink.getPathSegments().size() > 2) {
                            String bookId = deepLink.getPathSegments().get(2);
                            sharedPreferencesManager.setBookId(bookId);

                            if (user == null) {
                                String referralToken = deepLink.getPathSegments().get(0);
                                sharedPreferencesManager.setReferralToken(referralToken);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, e -> Log.w(TAG, "getDynamicLink:onFailure", e));

    }

    private void processIntentData() {
        Uri uriData = getIntent().getData();
        String referralPart = null;
        if (uriData != null) {
            String path = uriData.getPath();

            if (path != null) {
                // "/abc/def" splits into ["", "abc", "def"], so pathParts[1] is the first segment.
                // A path with no segment leaves referralPart null.
                String[] pathParts = path.split("/");

                if (pathParts.length > 1) {
                    referralPart = pathParts[1];
                }
            }

            // Must be read before firstRun() at the end marks the first run. Otherwise every
            // launch is tracked as an open.
            if (AppPreferencesManager.getInstance().isFirstRun(this)) {
                MixpanelManager.getSharedInstance(getApplicationContext()).trackApplicationInstalled();
            } else {
                MixpanelManager.getSharedInstance(getApplicationContext()).trackApplicationOpened();
            }

            // A user with a session never gets a referral token stored; null is saved instead.
            referralPart = SessionManager.getSession() == null ? referralPart : null;

            SessionManager.saveReferralToken(this, referralPart);
        } else {
            if (AppPreferencesManager.getInstance().isFirstRun(this)) {
                MixpanelManager.getSharedInstance(getApplicationContext()).trackApplicationOrganicInstalled();
            } else {
                MixpanelManager.getSharedInstance(getApplicationContext()).trackApplicationOrganicOpened();
            }
            Log.d("RHost", "Data null");
        }

        AppPreferencesManager.getInstance().firstRun(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        hide();
    }

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Hide the status and navigation bar
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Leave the splash screen after a delay
        mHandler.postDelayed(() -> {
            mSplashScreenActivityPresenter.finishActivity();
        }, AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Left by Back or rebuilt after rotation: this instance no longer leaves the splash.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Makes later getIntent() calls see the newest intent. processIntentData() itself runs
        // only from onCreate().
        setIntent(intent);
    }

}
