/*
 * The application entry point. Once per process it starts crash reporting, Firebase, Realm, the
 * Facebook SDK and Calligraphy fonts, and it keeps a static handle to itself for code that has no
 * Context. It also owns the billing object, built together with the instance, and an analytics
 * tracker built on first use. Realm receives a builder default and then
 * RealmConfigurationFactory's configuration, and the second one stays in effect.
 */
package com.bellezo.rusumat.android;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.bellezo.rusumat.android.managers.FragmentChanger;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.realm.RealmConfigurationFactory;
import com.bellezo.rusumat.android.utils.FileUtils;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Cache;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;
    private static final String KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * getCache returns null, so no cache is handed to the billing library.
     */
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Nullable
        @Override
        public Cache getCache() {
            return null;
        }

        @Nonnull
        @Override
        public String getPublicKey() {
            return KEY;
        }
    });

    private NetworkManager networkManager;
    private FragmentChanger fragmentChanger;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        networkManager = NetworkManager.getInstance();
        fragmentChanger = FragmentChanger.getInstance();
        FirebaseApp.initializeApp(this);
        Realm.init(this);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().build();
        Realm.setDefaultConfiguration(realmConfig);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The comics download directory is cleared only when write access to external storage is
        // already granted; otherwise the files stay.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            FileUtils.deleteComicsFileDownloadDirectory();
        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        configureRealm();
    }

    public static synchronized MainApplication getInstance() {
        return instance;

    }

    public Billing getBilling() {
        return mBilling;
    }

    private void configureRealm() {

        RealmConfiguration configuration = RealmConfigurationFactory.getConfiguration(this);

        Realm.setDefaultConfiguration(configuration);

    }

    /**
     * Synchronized so that concurrent callers share one tracker. The first call sets a five-second
     * local dispatch period and turns on advertising id collection.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(5);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public FragmentChanger getFragmentChanger() {
        return fragmentChanger;
    }

}
