/*
 * Shows the details screen for one comic and drives every way of getting it: buying it through
 * in-app billing or a web payment page, paying with invitation coins, claiming it free,
 * downloading, reading, previewing and deleting it. A presenter built in onViewCreated loads the
 * comic, and public methods such as setComicsDetails, setComicsLoadingProgress, setComicsLoaded
 * and transactionCreated redraw the views from its results. The billing Checkout must go through a
 * fixed order: it is created in onAttach, started in onCreate, gets its purchase flow in
 * onViewCreated, loses that flow in onDestroyView and is stopped in onDestroy. The back and delete
 * buttons belong to the host activity, so the visibility and lifecycle callbacks show, hide and
 * rewire them. The read button is rebuilt by setupReadButton after each change of purchase,
 * download or delete state.
 */
package com.bellezo.rusumat.android.details;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.BillingActionInterface;
import com.bellezo.rusumat.android.DeleteActionInterface;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.comicslist.ComicsListFragment;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.invite.InviteFriendsActivity;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.reader.ComicsReaderActivity;
import com.bellezo.rusumat.android.realm.RealmString;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.ComicsCheckoutIntentStarter;
import com.bellezo.rusumat.android.utils.DialogUtils;
import com.bellezo.rusumat.android.utils.SignInDialogUtil;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import io.realm.Realm;
import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import me.relex.circleindicator.CircleIndicator;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.UiCheckout;

/**
 * Receives sign-in-skip callbacks from SignInDialogUtil and purchase results from the Checkout
 * purchase flow. It needs a host activity that is a BaseActivity and has a view with id
 * btn_navigate_back.
 */
public class ComicsDetailsFragment extends BaseFragment implements SignInDialogUtil.SkipRegListener, RequestListener<Purchase> {
	/**
	 * Called when a user who skipped registration chooses to download anyway. It is passed as the
	 * listener by the free-claim and load click handlers only. It records a free transaction and
	 * starts the download, and the read button stays disabled with the loading label until
	 * progress or completion callbacks call setupReadButton again.
	 */
	@Override
	public void onSkipAndDownload() {
		comicsDetailsFragmentPresenter.createFreeTransaction();
		progressView.setVisibility(View.VISIBLE);
		readButton.setEnabled(false);
		readButton.setText(getString(R.string.loading));
		comicsDetailsFragmentPresenter.loadComics();
	}

	private static final String TAG = ComicsDetailsFragment.class.getSimpleName();

    /**
     * Last visibility reported by onVisibilityChanged. setupDeleteButton shows the activity's
     * delete button only while this is true.
     */
    private boolean isVisible = true;
    /**
     * Argument key for the comic id that newInstance stores and onCreate reads back.
     */
    private static final String COMICS_ID = "com.bellezo.rusumat.android.fragments.comics_details_fragment.comics_id";
    /**
     * Saved-state key that keeps the first-view analytics flag across recreation, so a rotation
     * does not count a second view.
     */
    private static final String IS_FIRST_TIME_OPENED_KEY = "com.bellezo.rusumat.android.fragments.comics_details_fragment.is_first_time_opened";

    /**
     * Result extra that the reader sets when the user asks to buy from a preview. onActivityResult
     * then opens the payment method chooser.
     */
    private static final String KEY_ACTION_BUY = "ACTION_BUY";

    /**
     * Request code for the storage permission request made from the load action and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 12;

    private ComicsDetailsFragmentPresenter comicsDetailsFragmentPresenter;
    private ComicsDetailed comicsDetailed;
    /**
     * Stays null if the fragment was built without arguments. readComics, previewComics and the
     * progress filter all depend on it.
     */
    private Integer mComicsId;
    /**
     * True until the first details arrive. setComicsDetails clears it after deciding whether to
     * send view analytics.
     */
    private boolean isComicsFirstOpened = true;

    /**
     * Set only when the host activity implements DeleteActionInterface. It is the source of the
     * shared delete button.
     */
    private DeleteActionInterface deleteActionInterface;

    private View backButton;
    private View deleteButton;

    private ImageView coverImageView;
    private TextView comicsTitleTextView;
    private TextView issueNumberTextView;
    private TextView languageTextView;
    private TextView pagesNumberTextView;
    private TextView releaseDateTextView;
    private TextView comicsDescriptionTextView;
    private TextView publisherTextView;
    private TextView authorTextView;
    private TextView artistTextView;
    private TextView regionTextView;
    private TextView ageTextView;
    private TextView votesTextView;
    private Button readButton;
    private Button coinsButton;
    private CircleProgressView progressView;
    private Button previewButton;
    private ProperRatingBar ratingBar;
    private TextView coinsCountTextView;
    private TextView minCoinsCountTextView;
    private TextView instantReadingFootnoteTextView;
    private TextView freeDownloadCoinsPriceTextView;
    private LinearLayout similarsLayout;
    private View similarIssuesDivider;
    private MultiViewPager screenshotsThumbnailsPager;
    private MultiViewPager similarsPager;
    private CircleIndicator indicator;
    private CircleIndicator similarsIndicator;
    private Button showInStoreButton;
    private ImageView newReleaseImageView;
    private MixpanelManager mixpanelManager;
    private GAManager gaManager;

    /**
     * Created in onAttach with this fragment as the purchase listener. onSuccess and onError
     * receive its purchase flow results.
     */
    private UiCheckout checkout;
    /**
     * Read only in trackPurchase, where a null value is replaced before it is passed to the
     * analytics call.
     */
    private String code;
    /**
     * Copied from the last successful purchase in onSuccess before trackPurchase reports it.
     */
    private String orderId;
    private String sku;

    /**
     * The payment method chooser. showPaymentMethods checks it so that it never stacks a second
     * chooser while one is on screen.
     */
    protected AlertDialog alertDialog = null;
    /**
     * Spinner shown while a web payment is being prepared. processFortumoTransaction dismisses it.
     */
    private ProgressDialog progressDialog;
	/**
	 * Index picked in the payment chooser: 0 means in-app billing and 1 means web payment, as
	 * processPayment switches on it. It keeps its last value between openings of the chooser.
	 */
	private int paymentMethod = 0;

	/**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment ComicsDetailsFragment.
     */
    public static ComicsDetailsFragment newInstance(Integer comicsID) {
        // Every instance should come from here so that onCreate finds the comic id in the
        // arguments.
        ComicsDetailsFragment fragment = new ComicsDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(COMICS_ID, comicsID);
        fragment.setArguments(args);
        return fragment;
    }

    public ComicsDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onAttach, so checkout already exists when start() is called here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mComicsId = getArguments().getInt(COMICS_ID);
        }
        // Restores the flag so that a recreated screen does not send the viewed-comic analytics
        // again.
        if (savedInstanceState != null) {
            isComicsFirstOpened = savedInstanceState.getBoolean(IS_FIRST_TIME_OPENED_KEY);
        }
        checkout.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comics_details, container, false);
    }

    /**
     * initUI must run before the presenter is created, because getComics can lead to
     * setComicsDetails, which writes into the views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        mixpanelManager = MixpanelManager.getSharedInstance(MainApplication.getInstance());
        gaManager = GAManager.getInstance(MainApplication.getInstance());
        comicsDetailsFragmentPresenter = new ComicsDetailsFragmentPresenter(this, mComicsId);
        comicsDetailsFragmentPresenter.getComics();

        // Loads the product inventory ahead of time. The callback is empty; buying later waits on
        // checkout.whenReady instead.
        checkout.loadInventory(Inventory.Request.create(), new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                // you need to wait until checkout loads the products
                // to perform a purchase you 'll need ProductId, which this callback passes
            }
        });

        // This purchase flow is what processPayment passes to requests.purchase. It is destroyed
        // in onDestroyView and made again here when the view comes back.
        checkout.createPurchaseFlow(this);
    }

    /**
     * Runs before onCreate. The Checkout built here with the billing object from MainApplication
     * must exist before onCreate calls start().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof DeleteActionInterface) {
            deleteActionInterface = (DeleteActionInterface) getActivity();
        }

        if (deleteActionInterface != null) {
            deleteButton = deleteActionInterface.getDeleteButtonView();
        }

        // backButton is only set by initUI. On a first attach it is still null, so this matters
        // only when the fragment is attached again.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }

        checkout = Checkout.forUi(new ComicsCheckoutIntentStarter(this), this, MainApplication.getInstance().getBilling());

    }

    /**
     * Hides the activity-owned buttons when the fragment leaves, because the host keeps those
     * views.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (comicsDetailsFragmentPresenter != null) {
            comicsDetailsFragmentPresenter.onPause();
        }
    }

    /**
     * Stops the billing connection opened in onCreate. This pairs start and stop over the
     * fragment's whole life, not the life of its view.
     */
    @Override
    public void onDestroy() {
        checkout.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated makes the flow again when this screen comes back from the history.
        checkout.destroyPurchaseFlow();
    }

    /**
     * The presenter null check covers a resume before onViewCreated. The screenshot pagers are
     * rebuilt every time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (comicsDetailsFragmentPresenter != null) {
            comicsDetailsFragmentPresenter.onResume();
            setupScreenshots();
        }
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setViewTitle("");
        }
    }

    /**
     * Only purchases in the PURCHASED state are reported to the server and tracked. Any other
     * state, such as a pending one, returns silently. orderId and sku are stored before
     * trackPurchase because that method reads them from the fields.
     */
    @Override
    public void onSuccess(@Nonnull Purchase purchase) {
        if (purchase.state != Purchase.State.PURCHASED) {
            return;
        }

        comicsDetailsFragmentPresenter.createTransaction(purchase.token, purchase.sku);
		orderId = purchase.orderId;
		sku = purchase.sku;

		trackPurchase();
    }

    /**
     * Each listed billing response code gets its own message resource. For example, response 4
     * shows the item-unavailable text, while any unlisted code shows the generic subscription
     * error.
     */
    @Override
    public void onError(int response, @Nonnull Exception e) {
        Log.e(TAG, "error performing purchase, response = " + response, e);

        switch (response) {
            case 3:
                showMessage(R.string.activity_billing_billing_unavailable);
                break;

            case 4:
                showMessage(R.string.activity_billing_item_unavailable);
                break;

            case 6:
                showMessage(R.string.activity_billing_transaction_error);
                break;

            case 10000:
                showMessage(R.string.activity_billing_service_not_connected);
                break;

            default:
                showMessage(R.string.activity_billing_subscription_error);
        }
    }

    /**
     * Sends viewed-comic analytics only the first time details arrive and only for comics not yet
     * bought. Later calls just redraw the views.
     */
    public void setComicsDetails(ComicsDetailed comicsDetailed) {
        this.comicsDetailed = comicsDetailed;

        if (isComicsFirstOpened && !comicsDetailed.getAlreadyBought()) {
            gaManager.trackComicsViewed(comicsDetailed.getTitle());
            mixpanelManager.trackComicsViewed(comicsDetailed.getTitle());
        }
        isComicsFirstOpened = false;

        setComicsDetailsIntoViews(this.comicsDetailed);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_FIRST_TIME_OPENED_KEY, isComicsFirstOpened);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until details have been set at least once.
     */
    public void refresh() {
        if (comicsDetailed != null) {
            setComicsDetailsIntoViews(comicsDetailed);
        }
    }

    /**
     * Fills every view from the details and rewires all click handlers, so it can be called again
     * safely whenever the purchase or download state changes.
     */
    private void setComicsDetailsIntoViews(final ComicsDetailed comicsDetailed) {
        // Resets the circular progress so that an earlier download's value is not left showing.
        progressView.setValue(0);

        // The new-release badge is shown only after the cover has loaded. Both listener methods
        // return false, so Glide still puts the image or error drawable into the view itself.
        Glide.with(coverImageView.getContext())
                .load(comicsDetailed.getCoverimage())
                .apply(RequestOptions.fitCenterTransform())
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (comicsDetailed.isNewRelease()) {
                            newReleaseImageView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                })
                .into(coverImageView);

        pagesNumberTextView.setText(String.valueOf(comicsDetailed.getPages().intValue()));
        releaseDateTextView.setText(comicsDetailed.getReleaseDate());
        comicsTitleTextView.setText(comicsDetailed.getTitle());
        // A missing issue number is shown as "1".
        issueNumberTextView.setText(comicsDetailed.getIssue() == null ? String.valueOf(1) : String.valueOf(comicsDetailed.getIssue().intValue()));
        languageTextView.setText(comicsDetailed.getLanguage());
        comicsDescriptionTextView.setText(comicsDetailed.getSummary());
        authorTextView.setText(comicsDetailed.getAuthor());
        artistTextView.setText(comicsDetailed.getArtist());
        publisherTextView.setText(comicsDetailed.getPublisher());
        regionTextView.setText(comicsDetailed.getRegion());
        // Appends a plus sign to the age rating; for example, an age of 16 shows as "16+".
        ageTextView.setText(String.format("%s+", comicsDetailed.getAge()));
        votesTextView.setText(String.valueOf(comicsDetailed.getVotes().intValue()));
        ratingBar.setRating(comicsDetailed.getRating().intValue());
        // Sends a rating to the presenter only when the bar's value differs from the comic's
        // stored rating, so setting the bar to the stored value causes no save.
        ratingBar.setListener(new ProperRatingBar.Listener() {
            @Override
            public void onRatingChanged(ProperRatingBar properRatingBar) {
                if (comicsDetailed.getRating().doubleValue() != properRatingBar.getRating()) {
                    comicsDetailsFragmentPresenter.saveRating(properRatingBar.getRating());
                }
            }
        });

        if (comicsDetailed.getSimilars().size() > 0) {
            similarsLayout.setVisibility(View.VISIBLE);
        } else {
            similarsLayout.setVisibility(View.GONE);
        }

        // Opens a Realm-backed DAO for the current user and closes it once the coin fields have
        // been read.
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        User currentUser = userDao.getCurrentUser();
        int coinsPrice = comicsDetailed.getCoinsPrice();
        // Free means already bought or a price of zero or less. Example: price 1.99, not bought,
        // coin price 5, user available with 3 coins. Then isFree is false and canPayWithCoins is
        // false (5 > 3), so the coin count, minimum coins and coins button are shown and the
        // free-download price is hidden.
        boolean isFree = comicsDetailed.getAlreadyBought() || comicsDetailed.getPrice() <= 0;
        boolean canPayWithCoins = currentUser.getAvailable() && coinsPrice <= currentUser.getCoinsCount();
        coinsCountTextView.setVisibility(!isFree && !canPayWithCoins ? View.VISIBLE : View.GONE);
        minCoinsCountTextView.setVisibility(!isFree && !canPayWithCoins ? View.VISIBLE : View.GONE);
        coinsButton.setVisibility(isFree ? View.GONE : View.VISIBLE);
        // The store button hides only for a bought comic or a price of exactly 0, which is a
        // different test from isFree above.
        showInStoreButton.setVisibility(comicsDetailed.getAlreadyBought() || comicsDetailed.getPrice() == 0 ? View.GONE : View.VISIBLE);
        freeDownloadCoinsPriceTextView.setVisibility(!isFree && canPayWithCoins ? View.VISIBLE : View.GONE);

        freeDownloadCoinsPriceTextView.setText(String.format(getResources().getQuantityString(R.plurals.free_coins_price, coinsPrice), coinsPrice));
        coinsCountTextView.setText(String.format(getResources().getQuantityString(R.plurals.coins_count, currentUser.getCoinsCount()), currentUser.getCoinsCount()));

        // The minimum shown is the user's minimum rate only when the user is not available and has
        // more coins than the price. Otherwise it is the coin price. For example, an unavailable
        // user with 10 coins, price 5 and min rate 20 sees 20.
        int minCoinsCount = !currentUser.getAvailable() && currentUser.getCoinsCount() > coinsPrice ?
                currentUser.getMinRate() :
                coinsPrice;
        userDao.close();
        minCoinsCountTextView.setText(String.format(getString(R.string.min_coins_count), String.valueOf(minCoinsCount)));

        setupCoinsButton();

        // The preview button is made visible only for paid comics.
        if (comicsDetailed.getPrice() > 0) {
            setupPreviewButton();
        }

        setupReadButton();

        setupDeleteButton();

        setupStoreButton();

        // Opens the cover in a full-screen dialog. On show, the dialog's window is resized to the
        // display's pixel size, the cover is loaded from the presenter's current details, and a
        // tap on the image closes it.
        coverImageView.setOnClickListener(view -> {
            Dialog coverImageDialog = new Dialog(getContext(), R.style.ScreenshotDialog);
            coverImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            coverImageDialog.setContentView(R.layout.dialog_cover_fullscreen);
            coverImageDialog.setOnShowListener(dialogInterface -> {
                Activity activity = getActivity();
                // The dialog can outlive the fragment's activity, so the resize and load are
                // skipped if the activity is gone.
                if (activity == null) {
                    return;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = coverImageDialog.getWindow();
                if (window != null) {
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = metrics.widthPixels;
                    layoutParams.height = metrics.heightPixels;
                    window.setAttributes(layoutParams);
                }

                ImageView coverImage = coverImageDialog.findViewById(R.id.coverImage);
                Glide.with(getActivity())
                        .load(comicsDetailsFragmentPresenter.getComicsDetailed().getCoverimage())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(coverImage);
                coverImage.setOnClickListener(view1 -> coverImageDialog.dismiss());
            });
            coverImageDialog.show();
        });
        // Author, artist and publisher open a comics list filtered by that value, with the filter
        // type given as the fourth argument. Region is passed in the first argument instead.
        authorTextView.setOnClickListener(view -> showFragment(ComicsListFragment.newInstance(null, null, comicsDetailed.getAuthor(), "author", 0, null)));
        artistTextView.setOnClickListener(view -> showFragment(ComicsListFragment.newInstance(null, null, comicsDetailed.getArtist(), "artist", 0, null)));
        publisherTextView.setOnClickListener(view -> showFragment(ComicsListFragment.newInstance(null, null, comicsDetailed.getPublisher(), "publisher", 0, null)));
        regionTextView.setOnClickListener(view -> {
            showFragment(ComicsListFragment.newInstance(comicsDetailed.getRegion(), null, null, null, 0, null));
        });
        setupScreenshots();
    }

    /**
     * Hiding or showing the fragment reruns the delete-button rules so that the activity's shared
     * button matches this screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setupDeleteButton();
    }

    /**
     * Can run before the view and presenter exist. setupDeleteButton copes because it checks for
     * null details before it calls the presenter.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        setupDeleteButton();
    }

    /**
     * Binds all layout views. It also takes the back button from the activity's own layout, so it
     * needs an attached activity that has that view.
     */
    private void initUI(View view) {
        coverImageView = view.findViewById(R.id.image);
        comicsTitleTextView = view.findViewById(R.id.comicsTitleTextView);
        issueNumberTextView = view.findViewById(R.id.issueNumberTextView);
        languageTextView = view.findViewById(R.id.languageTextView);
        pagesNumberTextView = view.findViewById(R.id.pagesNumberTextView);
        releaseDateTextView = view.findViewById(R.id.releaseDateTextView);
        comicsDescriptionTextView = view.findViewById(R.id.comicsDescriptionTextView);
        publisherTextView = view.findViewById(R.id.publisherTextView);
        authorTextView = view.findViewById(R.id.authorTextView);
        artistTextView = view.findViewById(R.id.artistTextView);
        regionTextView = view.findViewById(R.id.regionTextView);
        ageTextView = view.findViewById(R.id.ageTextView);
        votesTextView = view.findViewById(R.id.votesTextView);
        readButton = view.findViewById(R.id.readButton);
        previewButton = view.findViewById(R.id.previewButton);
        ratingBar = view.findViewById(R.id.ratingBar);
        progressView = view.findViewById(R.id.loadingProgress);
        coinsCountTextView = view.findViewById(R.id.coinsCountTextView);
        minCoinsCountTextView = view.findViewById(R.id.minCoinsCountTextView);
        freeDownloadCoinsPriceTextView = view.findViewById(R.id.freeDownloadCoinsPriceTextView);
        coinsButton = view.findViewById(R.id.coinsButton);
	    showInStoreButton = view.findViewById(R.id.showInStore);
	    instantReadingFootnoteTextView = view.findViewById(R.id.instantReadingFootnoteTextView);
        similarsLayout = view.findViewById(R.id.similarIssuesBlock);
        similarIssuesDivider = view.findViewById(R.id.similarIssuesDivider);
        screenshotsThumbnailsPager = view.findViewById(R.id.screenshots);
        similarsPager = view.findViewById(R.id.similarsViewPager);
        indicator = view.findViewById(R.id.screenshotsIndicator);
        similarsIndicator = view.findViewById(R.id.similarsPagesIndicator);
        newReleaseImageView = view.findViewById(R.id.newReleaseImage);
        backButton = getActivity().findViewById(R.id.btn_navigate_back);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds both pagers with new adapters on every call. It reads the presenter, so it must not
     * run before onViewCreated has created it.
     */
    private void setupScreenshots() {
        FragmentStatePagerAdapter fragmentPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return comicsDetailsFragmentPresenter.getNumberOfScreenshots();
            }

            @Override
            public Fragment getItem(int position) {
                return ScreenshotThumbnailFragment.create(comicsDetailsFragmentPresenter.getScreenshotURL(position));
            }

            // Returning null means the pager keeps no saved state for its child fragments, so
            // thumbnails are recreated from the presenter each time.
            @Override
            public Parcelable saveState() {
                return null;
            }
        };
        screenshotsThumbnailsPager.setAdapter(fragmentPagerAdapter);
        indicator.setViewPager(screenshotsThumbnailsPager);

        // Copies the screenshot URLs at setup time. These are the URLs the full-screen viewer gets
        // when opened.
        List<String> screenshotsURLs = new ArrayList<>();
        if (comicsDetailsFragmentPresenter.getScreenshots() != null) {
            for (RealmString realmString : comicsDetailsFragmentPresenter.getScreenshots()) {
                screenshotsURLs.add(realmString.getValue());
            }
        }

        // A single confirmed tap, as opposed to a swipe, opens the full-screen screenshot dialog
        // at the thumbnail currently shown.
        GestureDetectorCompat gestureDetector =
                new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        ScreenshotsDialogFragment screenshotsDialogFragment = new ScreenshotsDialogFragment();
                        screenshotsDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ScreenshotDialog);
                        if (getActivity() != null) {
                            screenshotsDialogFragment.show(getActivity().getSupportFragmentManager(), ScreenshotsDialogFragment.TAG);
                        }
                        screenshotsDialogFragment.getScreenshotsDialogFragmentPresenter().setScreenshotsURLs(screenshotsURLs);
                        screenshotsDialogFragment.setCurrentItem(screenshotsThumbnailsPager.getCurrentItem());
                        return super.onSingleTapConfirmed(e);
                    }
                });

        // Returning false lets the pager still handle swipes after the gesture detector has seen
        // the event.
        screenshotsThumbnailsPager.setOnTouchListener((view, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });

        FragmentStatePagerAdapter similarsPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()
        ) {
            @Override
            public int getCount() {
                return comicsDetailsFragmentPresenter.getNumberOfSimilars();
            }

            @Override
            public Fragment getItem(int position) {
                // Tapping a similar comic opens a new details screen for that comic's id.
                return SimilarThumbnailFragment.create(comicsDetailsFragmentPresenter.getSimilar(position), () -> {
                    showFragment(newInstance(comicsDetailsFragmentPresenter.getSimilar(position).getId()));
                });
            }

            @Override
            public Parcelable saveState() {
                return null;
            }
        };
        similarsPager.setAdapter(similarsPagerAdapter);
        similarsIndicator.setViewPager(similarsPager);

        // The similar-issues divider follows the screenshot count, not the similars count. With
        // zero screenshots, the divider, pager and indicator are all removed.
        int screenshotsVisibility = fragmentPagerAdapter.getCount() == 0 ? View.GONE : View.VISIBLE;
        similarIssuesDivider.setVisibility(screenshotsVisibility);
        screenshotsThumbnailsPager.setVisibility(screenshotsVisibility);
        indicator.setVisibility(screenshotsVisibility);
    }


    /**
     * Runs after onViewCreated has made the presenter. The pagers are rebuilt before the
     * superclass restores view state.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        setupScreenshots();

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Picks the read button's label and action. Bought and downloaded means Read, or Loading with
     * a wider disabled button while a load is running. Bought but not downloaded means Load, or a
     * disabled Loading. Not bought with a price means a dollar price and buy. Otherwise it is Free
     * with a free claim.
     */
    private void setupReadButton() {
        // Re-enables the button first, because earlier calls may have disabled it for a load that
        // has since ended.
        readButton.setEnabled(true);
        if (comicsDetailed.getAlreadyBought()) {
            boolean comicsFileAvailable = comicsDetailsFragmentPresenter.isComicsFileAvailable(comicsDetailed.getId());
            boolean comicsFileLoading = comicsDetailsFragmentPresenter.isComicsFileLoading();
            int width;
            if (comicsFileAvailable) {
	            if (comicsFileLoading) {
		            width = getResources().getDimensionPixelSize(R.dimen.read_button_max_width);
		            readButton.setEnabled(false);
		            readButton.setText(R.string.loading);
	            } else {
		            readButton.setText(R.string.read);
		            instantReadingFootnoteTextView.setVisibility(View.GONE);
		            width = getResources().getDimensionPixelSize(R.dimen.read_button_width);
	            }
	            // The width is set both on the button and on its layout params, followed by a
	            // layout request, so the new size takes effect.
	            readButton.setWidth(width);
	            ViewGroup.LayoutParams params = readButton.getLayoutParams();
	            params.width = width;
	            readButton.setLayoutParams(params);
	            readButton.requestLayout();
	            setupReadAction();
            } else if (comicsFileLoading) {
                readButton.setEnabled(false);
                readButton.setText(R.string.loading);
            } else {
                readButton.setText(R.string.load);
                setupLoadAction();
            }
        } else if (comicsDetailed.getPrice() > 0) {
            // Shows the price with a dollar prefix; for example, a price of 1.99 shows as "$1.99".
            readButton.setText(String.format("$%s", comicsDetailed.getPrice().toString()));
            setupBuyAction();
        } else {
            readButton.setText(R.string.free);
            setupFreeBuyAction();
        }


    }

    /**
     * canPayWithCoins is computed once here and captured by the click handler, so the action stays
     * fixed until this method runs again.
     */
    private void setupCoinsButton() {
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        User currentUser = userDao.getCurrentUser();
        boolean canPayWithCoins = currentUser.getAvailable()
                && comicsDetailed.getCoinsPrice() <= currentUser.getCoinsCount();
        userDao.close();
        coinsButton.setText(canPayWithCoins ?
                getString(R.string.free_download_for_invitation_coins) :
                getString(R.string.invite_friends));
        coinsButton.setOnClickListener(view -> {
            // With enough coins, a coin transaction is created. Otherwise the invite-friends
            // screen opens so the user can earn coins.
            if (canPayWithCoins) {
                mixpanelManager.trackComicoins(comicsDetailed.getPrice(), comicsDetailed.getTitle());
                comicsDetailsFragmentPresenter.createCoinsTransaction();
            } else {
                shareInvitationLink();
            }
        });
    }

	/**
	 * Users who skipped registration get the sign-in dialog with no skip listener, so skipping
	 * there does not start a download. Registered users start the web-payment transaction through
	 * the presenter.
	 */
	private void setupStoreButton() {
		showInStoreButton.setOnClickListener(view -> {
			if (getActivity() == null) {
				return;
			}
			AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
			if (appPreferencesManager.isSkipRegistration(getActivity())) {
				SignInDialogUtil.showSignInDialog(getActivity(), null);
			} else {
				comicsDetailsFragmentPresenter.createFortumoTransaction();
			}
		});
	}

    private void shareInvitationLink() {
        startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
    }

    /**
     * Skipped-registration users get the sign-in dialog with this fragment as the listener, so
     * skipping leads to onSkipAndDownload. Registered users claim the comic only when the host
     * activity implements BillingActionInterface.
     */
    private void setupFreeBuyAction() {
        readButton.setOnClickListener(view -> {
            if (getActivity() == null) {
                return;
            }
            AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
            if (appPreferencesManager.isSkipRegistration(getActivity())) {
                SignInDialogUtil.showSignInDialog(getActivity(), this);
            } else {
                if (getActivity() instanceof BillingActionInterface) {
	                comicsDetailsFragmentPresenter.createFreeTransaction();
                }
            }
        });
    }

    private void setupBuyAction() {
        readButton.setOnClickListener(view -> {
            if (getActivity() == null) {
                return;
            }
            AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
            if (appPreferencesManager.isSkipRegistration(getActivity())) {
                SignInDialogUtil.showSignInDialog(getActivity(), null);
            } else {
                // The stored default payment method is clamped to at least 0. A negative stored
                // value therefore goes to method 0, in-app billing.
                processPayment(Math.max(0, appPreferencesManager.getDefaultPaymentMethod(getActivity())));
            }
        });
    }

    /**
     * On Android M and later, the first tap without storage permission only asks for it. The
     * download then starts from onRequestPermissionsResult instead of from this handler.
     */
    private void setupLoadAction() {
        readButton.setEnabled(true);
        readButton.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, PERMISSIONS_REQUEST_CODE);
            } else {
                AppPreferencesManager appPreferencesManager = AppPreferencesManager.getInstance();
                if (appPreferencesManager.isSkipRegistration(getActivity())) {
                    SignInDialogUtil.showSignInDialog(getActivity(), this);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    readButton.setEnabled(false);
                    readButton.setText(getString(R.string.loading));
                    comicsDetailsFragmentPresenter.loadComics();
                }
            }
        });

    }


    /**
     * PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when every result is
     * granted. For example, results of 0 and -1 sum to -1 and show the settings dialog. An empty
     * result array also sums to 0 and takes the download path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                int permissionsSummary = 0;
                for (int permissionStatus : grantResults) {
                    permissionsSummary += permissionStatus;
                }
                if (permissionsSummary == PackageManager.PERMISSION_GRANTED) {
                    progressView.setVisibility(View.VISIBLE);
                    readButton.setEnabled(false);
                    comicsDetailsFragmentPresenter.loadComics();
                } else {
                    DialogUtils.showDialog(getActivity(), R.string.settings, R.string.storage_permissions_dialog, (DialogUtils.OnPositiveButtonClickedListener) dialog -> {
                        openSettings();
                    });
                }
                break;
        }
    }

    /**
     * Opens this app's system details screen in a new task that is kept out of history and
     * recents, so the user can grant storage permission by hand.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + MainApplication.getInstance().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void setupReadAction() {
        readButton.setOnClickListener(view -> {
            readComics();
        });
    }

    /**
     * The delete button is shown only when the file is on disk, the screen is visible and no load
     * is running. In every other case its listener is also cleared, so a hidden button cannot
     * delete.
     */
    private void setupDeleteButton() {
        if (deleteButton != null) {
            boolean comicsFileAvailable = comicsDetailed != null && comicsDetailsFragmentPresenter.isComicsFileAvailable(comicsDetailed.getId());
            if (comicsFileAvailable && isVisible && !comicsDetailsFragmentPresenter.isComicsFileLoading()) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(view -> {
                    showDeletionDialog();
                });
            } else {
                deleteButton.setVisibility(View.GONE);
                deleteButton.setOnClickListener(null);
            }
        }
    }

    private void showDeletionDialog() {
        DialogUtils.showDialog(getActivity(), R.string.delete_button, R.string.delete_comics_question, (DialogUtils.OnPositiveButtonClickedListener) dialog -> {
            comicsDetailsFragmentPresenter.deleteComics();
            dialog.dismiss();
        });
    }

    /**
     * Progress updates for other comics are ignored. A matching update shows the progress and
     * rebuilds the read button so it shows the loading state.
     */
    public void setComicsLoadingProgress(FileLoadingDetails fileLoadingDetails) {
        if (fileLoadingDetails.getComicsId() == mComicsId) {
            progressView.setValue((float) fileLoadingDetails.getProgress());
            progressView.setVisibility(View.VISIBLE);

            setupReadButton();
        }

    }

    /**
     * Shows the error's message, hides progress and puts the read and delete buttons back to the
     * state the presenter now reports.
     */
    public void setComicsLoadingError(Throwable throwable) {
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        progressView.setVisibility(View.GONE);

        setupReadButton();
        setupDeleteButton();
    }

    public void setComicsLoaded() {
        progressView.setVisibility(View.GONE);

        setupReadButton();
        setupDeleteButton();
    }

    /**
     * The rating is cut to a whole number for the bar; for example, 4.6 shows as 4.
     */
    public void ratingAdded(double rating, int ratingsNumber) {
        DialogUtils.showDialog(getContext(), R.string.ok, R.string.message, R.string.rating_submitted_message, (dialog) -> {
            dialog.dismiss();
        });

        ratingBar.setRating((int) rating);
        votesTextView.setText(String.valueOf(ratingsNumber));
    }

    public void readComics() {
        Intent intent = new Intent(getActivity(), ComicsReaderActivity.class);
        intent.putExtra("com.rail.rusumat.reader.ComicsReaderActivity.book_id", mComicsId);
        // The reader is told the comic is free when its price is zero or less.
        intent.putExtra("com.rail.rusumat.reader.ComicsReaderActivity.is_free_comics", comicsDetailed.getPrice() <= 0);
        startActivity(intent);
    }

    /**
     * The presenter's preview flag is set before the reader starts, so the presenter knows a
     * preview is in progress.
     */
    public void setupPreviewButton() {
        previewButton.setVisibility(View.VISIBLE);
        previewButton.setOnClickListener(view -> {
            comicsDetailsFragmentPresenter.isPreview = true;
            previewComics();
        });
    }

    public void previewComics() {
        mixpanelManager.trackComicsPreviewed(comicsDetailed.getTitle());
        Intent intent = new Intent(getActivity(), ComicsReaderActivity.class);
        intent.putExtra("isPreview", true);
        intent.putExtra("comicsCover", comicsDetailed.getCoverimage());
        intent.putExtra("com.rail.rusumat.reader.ComicsReaderActivity.book_id", mComicsId);
		// Request code 1004 is matched in onActivityResult to offer payment when the reader
		// returns with a buy request.
		startActivityForResult(intent, 1004);
    }

    public void comicsDeleted() {
        setupReadButton();
        setupDeleteButton();
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isShow) {
    }

    /**
     * Stores visibility for setupDeleteButton. When visible, the back button is restored and the
     * title cleared. When hidden, the shared buttons are hidden and the delete listener removed.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        this.isVisible = isVisible;

        if (isVisible) {
            setupDeleteButton();

            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).setViewTitle("");
            }
        } else {
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }

            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
                deleteButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Billing results are forwarded to Checkout first so its purchase flow can call onSuccess or
     * onError. A preview that returns with the buy extra set opens the payment chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkout.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1004) {
			if (data != null && data.getExtras() != null && data.getExtras().getBoolean(KEY_ACTION_BUY)) {
				showPaymentMethods();
			}
		}
    }

	/**
	 * Reports only paid purchases. It uses the orderId and sku fields that onSuccess has just
	 * stored.
	 */
	private void trackPurchase() {
		if (comicsDetailed.getPrice() > 0) {
			mixpanelManager.trackComicsPurchased(comicsDetailed.getPrice(), comicsDetailed.getTitle(), "Comics purchased (Google Play)");
			gaManager.trackPurchasedComicsName(comicsDetailed.getTitle());
			if (code == null) {
				code = "";
			}
			gaManager.trackComicsPurchased(code, sku, comicsDetailed.getTitle(), comicsDetailed.getPrice(), orderId);
		}
	}
	private void showAlert(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a long toast with the purchase success or failure message.
	 */
	public void transactionCreated(boolean success) {
        showAlert(getString(success ? R.string.purchase_success : R.string.purchase_failed));
    }

    /**
     * Rebuilds the read button after a free claim, so it should switch from Free to Load.
     */
    public void freeComicsBought() {
        setupReadButton();
    }

	/**
	 * Returns early if a chooser is already showing or the fragment has no activity. The chosen
	 * index is kept in paymentMethod as soon as a row is tapped.
	 */
	private void showPaymentMethods() {
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		String[] paymentMethodNames = {"Pay with \"Google Play\"","Pay using your mobile phone number"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
		builder.setTitle("Choose payment method").setCancelable(true).setSingleChoiceItems(paymentMethodNames, 0, (dialog, method) -> {
			paymentMethod = method;
		})
				.setNegativeButton("JUST ONCE", null)
				.setPositiveButton("ALWAYS", null)
		;
		alertDialog = builder.create();
		// The button listeners are replaced after the dialog is shown, so each button dismisses
		// the dialog itself. ALWAYS pays and also saves the method as the default. JUST ONCE only
		// pays.
		alertDialog.setOnShowListener(dialogInterface -> {
			final AlertDialog alertDialog = (AlertDialog) dialogInterface;
			Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setOnClickListener(view -> {
				processPayment(paymentMethod);
				AppPreferencesManager.getInstance().setDefaultPaymentMethod(getActivity(), paymentMethod);
				Toast.makeText(getActivity(), "You can always change default payment method in your account settings", Toast.LENGTH_LONG).show();
				dialogInterface.dismiss();
			});
			Button neutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			neutral.setOnClickListener(view -> {

			});
			Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negative.setOnClickListener(view -> {
				processPayment(paymentMethod);
				dialogInterface.dismiss();
			});
		});
		alertDialog.show();
	}


	/**
	 * The spinner from processPayment is dismissed first, even when there is no URL or activity to
	 * continue with.
	 */
	public void processFortumoTransaction(String webPaymentURL) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
    	if (webPaymentURL == null || webPaymentURL.isEmpty() || getActivity() == null) {
			return;
		}

		final FinestWebView.Builder finestWebViewBuilder = new FinestWebView.Builder(getActivity());
		finestWebViewBuilder.showSwipeRefreshLayout(false);
		finestWebViewBuilder.backPressToClose(true);
		// When the web view starts loading the success page URL checked below, the purchase counts
		// as done. A paid comic is tracked and the web view activity is closed through its static
		// instance.
		finestWebViewBuilder.addWebViewListener(new WebViewListener() {
			@Override
			public void onPageStarted(String url) {
				super.onPageStarted(url);
				if (url.equals("http://shop.example/")) {
					FinestWebViewActivity finestWebViewActivity = FinestWebViewActivity.instance;
					// Purchase succeeded
					if (comicsDetailed.getPrice() > 0) {
						mixpanelManager.trackComicsPurchased(comicsDetailed.getPrice(), comicsDetailed.getTitle(), "Comics purchased (Fortumo)");
						gaManager.trackPurchasedComicsName(comicsDetailed.getTitle());
					}
					// Close web view
					if (finestWebViewActivity != null) {
						finestWebViewActivity.finish();
					}
				}
			}
		});
		finestWebViewBuilder.backPressToClose(true);
		// The intent the builder makes is redirected to FortumoTabReceiver, with the builder
		// attached as an extra, before it is started.
		final Intent intent = finestWebViewBuilder.show(webPaymentURL);
		intent.setClass(getActivity(), FortumoTabReceiver.class);
		intent.putExtra("builder", finestWebViewBuilder);
		getActivity().startActivity(intent);

	}

	/**
	 * Method 0 waits for billing to be ready and then starts an in-app purchase on the flow made
	 * in onViewCreated. Method 1 shows a spinner and asks the presenter for a web-payment
	 * transaction. Any other value does nothing.
	 */
	void processPayment(int mPaymentMethod) {
		switch (mPaymentMethod) {
			case 0:
				checkout.whenReady(new Checkout.EmptyListener() {
					@Override
					public void onReady(@Nonnull BillingRequests requests) {
						String productId = comicsDetailed.getAppleProductId().toLowerCase().replace(" \u200b", "");
						requests.purchase(ProductTypes.IN_APP,
								productId,
								null,
								checkout.getPurchaseFlow());
					}
				});
				break;
			case 1:
				progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
				comicsDetailsFragmentPresenter.createFortumoTransaction();
		}
	}
}
