package com.bellezo.rusumat.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellezo.rusumat.android.fragments.MainFragment;
import com.bellezo.rusumat.android.fragments.OnFragmentInteractionListener;
import com.bellezo.rusumat.android.network.ConnectivityChangeReceiver;
import com.bellezo.rusumat.android.network.SessionRefreshService;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

/**
 * Main screen: hosts the tabs of MainFragment under the shared toolbar, whose filter and trash
 * buttons it lends to the tab screens, and loads the user's referral link and coins.
 */
public class MainActivity extends BaseActivity implements OnFragmentInteractionListener,
        FilterActionInterface, DeleteActionInterface, BillingActionInterface {

    /**
     * Reported by getIsConnectedToInternet when there is no network; the tabs then open on My
     * Comics, whose downloaded comics read offline.
     */
    public static final int NOT_CONNECTED = -42;
    private static final int PERMISSIONS_REQUEST_CODE = 13;

    private final ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
    private ActivityCheckout checkout;
    private Inventory.Products products = Inventory.Products.empty();
    private final RequestListener<Purchase> purchaseListener = new EmptyRequestListener<Purchase>() {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            loadInventory();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            showMessage(R.string.purchase_failed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();

        checkout = Checkout.forActivity(this, MainApplication.getInstance().getBilling());
        checkout.start();
        loadInventory();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new MainFragment())
                    .commit();
        }

        MainActivityPresenter mainActivityPresenter = new MainActivityPresenter();
        mainActivityPresenter.loadReferralLink();
        mainActivityPresenter.loadUserCoins();
        startService(new Intent(this, SessionRefreshService.class));
        // Apps targeting API 24+ get connectivity changes only through a receiver registered at run time.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // -1 is stored after a sign-up: the user has not chosen about personalized ads yet.
        if (getSharedPreferences(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_NAME, Context.MODE_PRIVATE)
                .getInt(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_KEY, 0) == -1) {
            startActivity(new Intent(this, PersonalizeAdActivity.class));
        }
    }

    private void loadInventory() {
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases(), loaded -> products = loaded);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!checkout.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        checkout.stop();
        unregisterReceiver(connectivityChangeReceiver);
        super.onDestroy();
    }

    public int getIsConnectedToInternet() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? 1 : NOT_CONNECTED;
    }

    /**
     * True when the comics storage may be read and written; otherwise asks for it and answers
     * false, so the user opens the comic again once it is granted.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, PERMISSIONS_REQUEST_CODE);
        return false;
    }

    @Override
    public void updateTitle(String title) {
        setViewTitle(title);
    }

    @Override
    public View getFilterButtonView() {
        return filterTextView;
    }

    @Override
    public View getDeleteButtonView() {
        return trashImageView;
    }

    /**
     * The store's answer for an in-app product: its id and whether the user owns it.
     */
    @Override
    public Bundle getProductDetails(String productSku) {
        Bundle details = new Bundle();
        details.putString("productId", productSku);
        Inventory.Product product = products.get(ProductTypes.IN_APP);
        details.putBoolean("purchased", product != null && product.isPurchased(productSku));
        return details;
    }

    @Override
    public void buy(String productSku) {
        checkout.startPurchaseFlow(ProductTypes.IN_APP, productSku, null, purchaseListener);
    }
}
