/*
 * Exercises each way a comic is acquired on its details screen, end to end under Robolectric. A
 * test signs a user in through the start screen and opens a comic's details from the store
 * fragment. It then taps buttons or dialog buttons and checks labels, toasts, notifications, files
 * on disk and the purchases the backend records. The static helpers chain together: signIn returns
 * a MainActivity only once its StoreFragment exists, and openDetails relies on that fragment and
 * waits until the details fragment shows a title. Taps whose effect is posted as a message are
 * followed by waitFor(() -> true). forgetDownloads runs after every test, so no loading or
 * downloaded file carries over.
 */
package com.bellezo.rusumat.android.details;

import static com.bellezo.rusumat.android.TestSupport.backend;
import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.fragments.LoginFragment;
import com.bellezo.rusumat.android.invite.InviteFriendsActivity;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.more.MoreTest;
import com.bellezo.rusumat.android.mycomics.MyComicsFragment;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.requests.signUp.NativeSignUpRequest;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.store.StoreFragment;
import com.bellezo.rusumat.android.utils.FileUtils;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Getting a comic on its details screen inside MainActivity, after a sign-in on the app's start
 * screen, against the backend stand-in: Google Play, Fortumo, free, coins, the guest prompt,
 * download, delete, and the My Comics tab. Comics of the stand-in: 2 ($1.99), 3 ($2.99, Spanish),
 * 4 ($0.99), 5 (free), 6 (free, Spanish).
 */
@RunWith(RobolectricTestRunner.class)
public class GettingComicsTest {

    /**
     * Every account the tests register uses this password, both the signed-in users and the
     * invited friends, so the log-in form can always be filled with it.
     */
    private static final String PASSWORD = "secret1";

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /**
     * Signs the email up on the stand-in, then logs it in on the start screen (null: skips
     * registration) and returns the main screen that the log-in opens.
     */
    static MainActivity signIn(String email) {
        // Tab 0 is also the tab the guest prompt's log-in button asks for, as the guest test
        // checks; the LoginFragment that signIn fills is found on this screen.
        StartActivity start = TestSupport.open(StartActivity.class,
                new Intent().putExtra("defaultTab", 0)).get();
        // A null email enters the app as a guest, which the guest test relies on to get the
        // sign-in prompt.
        if (email == null) {
            start.findViewById(R.id.skipReg).performClick();
        } else {
            // The account is registered directly through the API and blocks until the backend
            // answers, so it exists before the form logs in; the last argument is the referral
            // code, null here, while invited friends pass one.
            api().performNativeSignUp(NativeSignUpRequest.create(email, PASSWORD, "01/01/1990", "t", null))
                    .toBlocking().value();
            // The log-in form may sit in a nested fragment, so it is found through find rather
            // than by id on the activity.
            View login = find(start.getSupportFragmentManager(), LoginFragment.class).getView();
            ((EditText) login.findViewById(R.id.email)).setText(email);
            ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
            login.findViewById(R.id.loginButton).performClick();
        }
        // peekNextStartedActivity only looks, so the intent stays queued; getNextStartedActivity
        // then takes it, and MainActivity is built from that same intent with its extras.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity main = TestSupport.open(MainActivity.class,
                shadowOf(start).getNextStartedActivity()).get();
        // openDetails calls into the StoreFragment, so returning before it exists would end in a
        // NullPointerException there.
        waitFor(() -> find(main.getSupportFragmentManager(), StoreFragment.class) != null);
        return main;
    }

    /**
     * The app's own API client, used to act on the backend directly instead of through screens.
     */
    static RusumatApi api() {
        return NetworkManager.getInstance().getRusumatApi();
    }

    /**
     * Depth-first search: each fragment is matched first, and otherwise its child fragments are
     * searched. The first match in manager order wins and null means none was found. Child
     * managers are visited only for added fragments, because asking a detached fragment for its
     * child manager throws.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The details screen of a comic, opened as a tap on its store cell opens it.
     */
    public static View openDetails(MainActivity main, int comicsId) {
        // Calls the store fragment's selection handler directly, skipping the list cell and its
        // layout.
        find(main.getSupportFragmentManager(), StoreFragment.class).onComicsSelected(comicsId);
        return details(main);
    }

    /**
     * The details screen once it shows its comic.
     */
    static View details(MainActivity main) {
        // A non-empty title is the sign that the comic's data has been bound. Checking only that
        // the fragment exists would let tests read the labels of an empty screen.
        waitFor(() -> {
            ComicsDetailsFragment details = find(main.getSupportFragmentManager(), ComicsDetailsFragment.class);
            return details != null && details.getView() != null
                    && text(details.getView(), R.id.comicsTitleTextView).length() > 0;
        });
        // Looked up again rather than kept from the lambda, which cannot hand a value out.
        return find(main.getSupportFragmentManager(), ComicsDetailsFragment.class).getView();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * has no such id.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares with the string resource resolved in the screen's own context, so the check follows
     * whatever locale the test runs in.
     */
    static void waitForText(View screen, int id, int stringId) {
        waitFor(() -> text(screen, id).equals(screen.getContext().getString(stringId)));
    }

    /**
     * Granted on the application shadow before any download; the denied-storage test leaves it out
     * so that the permission request shows.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The trailing wait lets the fragment transaction that back pops take effect before the next
     * openDetails searches the fragments.
     */
    static void back(MainActivity main) {
        main.onBackPressed();
        waitFor(() -> true);
    }

    /**
     * Taps a button of the dialog shown last; the dialog handles the tap in a message.
     */
    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    /**
     * Stays null until some toast has been shown, which is why tests wait for it to become
     * non-null.
     */
    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Downloads and the loading manager outlive a test; the next one starts without them.
     */
    @After
    public void forgetDownloads() {
        // Stopping comes before deleting, so a download still running is not left writing comic
        // files after the folder has been cleared.
        ComicsLoadingManager.INSTANCE.stopLoading();
        FileUtils.deleteDownloadedComics();
    }

    /**
     * The backend's record of the comic ids bought by an account, checked alongside the labels on
     * screen.
     */
    private static Set<Integer> purchases(String email) {
        return backend().purchases(email);
    }

    /**
     * No billing service is bound in this test, so the price tap ends in the not-connected toast,
     * nothing is recorded and the price label stays.
     */
    @Test
    public void googlePlayAnswersUnpaidHereSoTheBillingErrorShows() {
        MainActivity main = signIn("play@buying.example");
        View details = openDetails(main, 2);
        assertEquals("$1.99", text(details, R.id.readButton));

        details.findViewById(R.id.readButton).performClick();
        waitFor(() -> latestToast() != null);

        assertEquals(main.getString(R.string.activity_billing_service_not_connected), latestToast());
        assertTrue(purchases("play@buying.example").isEmpty());
        assertEquals("$1.99", text(details, R.id.readButton));
    }

    /**
     * Test-only: the store's signature check passes for the test store's purchase.
     */
    @Implements(className = "org.solovyev.android.checkout.Security", isInAndroidSdk = false)
    public static class ShadowSecurity {
        /**
         * Every signature passes, so the literal "signature" sent with the purchase result is
         * accepted.
         */
        @Implementation
        public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
            return true;
        }
    }

    /**
     * Test-only: a Play Store that says yes to everything, bound where checkout looks for it.
     */
    private static void installPayingStore(Application app) {
        // Each call on the billing interface that returns int answers 0, the billing OK code.
        // Every other call gets one bundle with a buy intent and empty purchase and signature
        // lists, so the purchase query finds nothing owned and the buy request finds an intent to
        // launch.
        Object store = Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == int.class) {
                        return 0;
                    }
                    Bundle answer = new Bundle();
                    answer.putParcelable("BUY_INTENT",
                            PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    for (String list : new String[]{"ITEM", "DATA"}) {
                        answer.putStringArrayList("INAPP_PURCHASE_" + list + "_LIST", new ArrayList<>());
                    }
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                    return answer;
                });
        // queryLocalInterface hands out the proxy itself, so turning the bound binder into the
        // billing interface yields the proxy with no IPC.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) store;
            }
        };
        // Robolectric returns this binder to any bindService made with the Play billing bind
        // action and package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), binder);
    }

    /**
     * Shadows reach only instrumented classes, and the checkout library is outside the SDK, so its
     * package must be listed for ShadowSecurity to apply.
     */
    @Test
    @Config(shadows = ShadowSecurity.class, instrumentedPackages = "org.solovyev.android.checkout")
    public void googlePlayPurchaseOfATestStoreBuysTheComic() {
        // Installed before any screen opens, so any bind made while the app starts finds the
        // store.
        installPayingStore(RuntimeEnvironment.getApplication());
        MainActivity main = signIn("paid@buying.example");
        View details = openDetails(main, 2);

        details.findViewById(R.id.readButton).performClick();
        // The buy intent is launched with startIntentSenderForResult, and its request code is
        // needed to answer it.
        waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        // productId comic_2 names comic 2, and purchaseState 0 marks a completed purchase in Play
        // billing data.
        String purchase = "{\"orderId\":\"o-1\",\"packageName\":\"" + main.getPackageName()
                + "\",\"productId\":\"comic_2\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        // Answering with the launched request's code makes the result reach the checkout request
        // waiting for it.
        shadowOf(main).callOnActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "signature"));
        // The label changes to Load only after the backend has recorded the purchase, so the later
        // checks need no wait of their own.
        waitForText(details, R.id.readButton, R.string.load);

        assertEquals(main.getString(R.string.purchase_success), latestToast());
        assertEquals(Set.of(2), purchases("paid@buying.example"));
        // The coins offer is hidden once the comic is owned.
        assertEquals(View.GONE, details.findViewById(R.id.coinsButton).getVisibility());
    }

    /**
     * The payment page opens in the web view; a page start at the shop's address, which only a
     * real payment reaches, closes it.
     */
    private static void payOnFortumoPage(MainActivity main, int comicsId) {
        // The payment page is an activity started from main; the page it opens is checked, and it
        // is opened from that same intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FortumoTabReceiver.class.getName(), intent.getComponent().getClassName());
        FortumoTabReceiver page = TestSupport.open(FortumoTabReceiver.class, intent).get();
        // The page puts its WebView as the only child of the content frame, so child 0 is the web
        // view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String link = shadowOf(webView).getLastLoadedUrl();
        // The expected link replaces "api/v1/" in the backend API address with the payment path,
        // so an address ending in api/v1/ becomes one ending in fortumo?comicId=3 for comic 3.
        // startsWith lets the page append further parameters.
        assertTrue(link, link.startsWith(backend().apiUrl().replace("api/v1/", "fortumo?comicId=" + comicsId)));

        // Starting the payment link itself must leave the page open; only the shop address closes
        // it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
        assertFalse(page.isFinishing());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://shop.example/", null);
        assertTrue(page.isFinishing());
    }

    /**
     * Comic 3 offers the payment page through its showInStore button instead of the price button.
     */
    @Test
    public void fortumoPaymentPageOpensAndClosesAtTheSuccessAddress() {
        MainActivity main = signIn("fortumo@buying.example");
        View details = openDetails(main, 3);

        details.findViewById(R.id.showInStore).performClick();

        payOnFortumoPage(main, 3);
        // Closing the page records nothing at the backend, so the account still owns no comic.
        assertTrue(purchases("fortumo@buying.example").isEmpty());
    }

    /**
     * The preview returns ACTION_BUY, which brings up the payment-method list. Choosing the second
     * entry and confirming shows a progress dialog that the page's close dismisses. The next price
     * tap then opens the page at once, because payOnFortumoPage waits for a started activity and
     * no dialog comes first.
     */
    @Test
    public void aPaymentMethodChosenAlwaysAfterAPreviewServesTheNextPurchaseToo() {
        MainActivity main = signIn("mobile@buying.example");
        View details = openDetails(main, 4);
        details.findViewById(R.id.previewButton).performClick();
        // Answers the preview activity that the tap started as if its buy action had been chosen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ACTION_BUY", true));
        waitFor(() -> true);
        AlertDialog methods = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(methods.getListView()).performItemClick(1);
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);

        payOnFortumoPage(main, 4);
        assertFalse(loading.isShowing());
        details.findViewById(R.id.readButton).performClick();
        payOnFortumoPage(main, 4);
    }

    @Test
    public void guestsAreAskedToSignInAndMayStillTakeAFreeComic() {
        // Storage is granted because the free comic at the end downloads right away.
        grantStorage();
        MainActivity main = signIn(null);
        View paid = openDetails(main, 2);
        paid.findViewById(R.id.readButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // For a paid comic the prompt offers only signing in; buyAnyway is hidden.
        assertEquals(View.GONE, prompt.findViewById(R.id.buyAnyway).getVisibility());
        prompt.findViewById(R.id.loginButton).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("defaultTab", -1));
        // Back closes the prompt's log-in screen path so that the store can open the next comic.
        back(main);

        View free = openDetails(main, 5);
        free.findViewById(R.id.readButton).performClick();
        prompt = ShadowDialog.getLatestDialog();
        // For a free comic the prompt's buyAnyway claims it and downloads it in one go, so the
        // label goes straight on to Read.
        prompt.findViewById(R.id.buyAnyway).performClick();
        waitForText(free, R.id.readButton, R.string.read);

        assertFalse(prompt.isShowing());
        assertTrue(FileUtils.comicsFileUnzipped(5));
    }

    @Test
    public void aFreeComicIsClaimed() {
        MainActivity main = signIn("free@buying.example");
        View details = openDetails(main, 5);
        // A free comic shows the free label instead of a price.
        assertEquals(main.getString(R.string.free), text(details, R.id.readButton));

        details.findViewById(R.id.readButton).performClick();
        waitForText(details, R.id.readButton, R.string.load);

        assertEquals(Set.of(5), purchases("free@buying.example"));
        // The preview button goes away once the comic is owned.
        assertEquals(View.GONE, details.findViewById(R.id.previewButton).getVisibility());
    }

    @Test
    public void invitationCoinsBuyAComicOnceFriendsHaveJoined() {
        String email = "coins@buying.example";
        MainActivity main = signIn(email);
        View details = openDetails(main, 4);
        // With no coins, the coins button invites friends and opens InviteFriendsActivity.
        assertEquals(main.getString(R.string.invite_friends), text(details, R.id.coinsButton));
        details.findViewById(R.id.coinsButton).performClick();
        assertEquals(InviteFriendsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        back(main);

        // The referral link arrives from the backend after sign-in, so it is polled from the
        // stored current user.
        UserDao users = new UserDao(Realm.getDefaultInstance());
        waitFor(() -> users.getCurrentUser().getReferralLink() != null);
        String link = users.getCurrentUser().getReferralLink();
        // Each friend signs up with the code after the last slash of the link, so a link ending in
        // /abc gives the code abc. Five sign-ups earn the coins the check below needs.
        for (int friend = 0; friend < 5; friend++) {
            api().performNativeSignUp(NativeSignUpRequest.create("friend" + friend + "@buying.example", PASSWORD,
                    "01/01/1990", "t", link.substring(link.lastIndexOf('/') + 1))).toBlocking().value();
        }
        // A different comic is opened after the friends have joined, so its screen reads the new
        // coin balance.
        View other = openDetails(main, 3);
        waitForText(other, R.id.coinsButton, R.string.free_download_for_invitation_coins);
        other.findViewById(R.id.coinsButton).performClick();
        waitForText(other, R.id.readButton, R.string.load);

        assertEquals(Set.of(3), purchases(email));
        // The purchase used up every coin the account had.
        assertEquals(0, backend().coins(email));
    }

    /**
     * Claims a free comic through its details screen, which is left open.
     */
    private static View claim(MainActivity main, int comicsId) {
        // The first tap claims the free comic, and the label turns to Load once the backend has
        // recorded it.
        View details = openDetails(main, comicsId);
        details.findViewById(R.id.readButton).performClick();
        waitForText(details, R.id.readButton, R.string.load);
        return details;
    }

    /**
     * Claims free comic 5 and starts its download.
     */
    private static View claimAndLoad(MainActivity main) {
        View details = claim(main, 5);
        // The second tap, on Load, starts the download; no wait follows, so callers can see the
        // loading state.
        details.findViewById(R.id.readButton).performClick();
        return details;
    }

    @Test
    public void aBoughtComicIsDownloadedWithItsProgress() {
        grantStorage();
        MainActivity main = signIn("load@buying.example");
        View details = claimAndLoad(main);
        // While loading, the button reads Loading and is disabled, and the progress bar shows.
        assertEquals(main.getString(R.string.loading), text(details, R.id.readButton));
        assertFalse(details.findViewById(R.id.readButton).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.loadingProgress).getVisibility());

        waitForText(details, R.id.readButton, R.string.read);

        assertTrue(FileUtils.comicsFileUnzipped(5));
        // The toolbar's right image button, the delete action, appears once a comic is on disk.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_right_image_button).getVisibility());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The notification text is "Downloaded " followed by the comic's title.
        assertEquals("Downloaded Little Cloud", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.text"));
    }

    @Test
    public void aDownloadedComicIsDeletedAfterConfirming() {
        grantStorage();
        MainActivity main = signIn("delete@buying.example");
        View details = claimAndLoad(main);
        waitForText(details, R.id.readButton, R.string.read);
        View trash = main.findViewById(R.id.toolbar_right_image_button);

        // The first confirmation is refused, so the files must survive; only the second, accepted,
        // deletes them.
        trash.performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(FileUtils.comicsFileUnzipped(5));
        trash.performClick();
        click(DialogInterface.BUTTON_POSITIVE);

        // After deletion the label returns to Load and the delete button is hidden.
        assertFalse(FileUtils.comicsFileUnzipped(5));
        assertEquals(main.getString(R.string.load), text(details, R.id.readButton));
        assertEquals(View.GONE, trash.getVisibility());
    }

    @Test
    public void myComicsListsTheBoughtComicsByLanguage() {
        MainActivity main = signIn("library@buying.example");
        // Comics 5 and 6 are both free; 6 is the Spanish one, so the filter leaves exactly one
        // entry.
        claim(main, 5);
        back(main);
        claim(main, 6);
        back(main);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        MyComicsFragment myComics = find(main.getSupportFragmentManager(), MyComicsFragment.class);
        RecyclerView list = myComics.getView().findViewById(R.id.myComicsList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        chooseLanguage(main, "Spanish");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its item views only on layout, so without these two calls
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("El Gato Valiente", text(list.getChildAt(0), R.id.title));

        // Choosing All restores both entries; the Spanish comic is still first, and tapping it
        // opens its details.
        chooseLanguage(main, main.getString(R.string.all));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        grantStorage();
        list.getChildAt(0).performClick();
        assertEquals("El Gato Valiente", text(details(main), R.id.comicsTitleTextView));
    }

    private static View myComicsSpinner(MainActivity main) {
        // The progress bar that My Comics shows while its list is loading.
        return find(main.getSupportFragmentManager(), MyComicsFragment.class).getView().findViewById(R.id.loadingProgressBar);
    }

    @Test
    public void myComicsLoadCutShortByAPauseLeavesNoSpinner() {
        MoreTest.signIn("paused@buying.example");
        ActivityController<MainActivity> screen;
        // Opening and pausing happen while this test holds backend()'s monitor, and the spinner is
        // still visible then. The pause therefore comes while the load is pending, and it must not
        // leave the spinner behind after resume.
        synchronized (backend()) {
            screen = TestSupport.open(MainActivity.class, null);
            assertEquals(View.VISIBLE, myComicsSpinner(screen.get()).getVisibility());
            screen.pause();
        }
        // Resuming after the lock is released lets the load finish.
        screen.resume();

        assertEquals(View.GONE, myComicsSpinner(screen.get()).getVisibility());
    }

    /**
     * A bought comic asks My Comics for a reload, which the tab makes once shown, also after a
     * rotation recreated the screen.
     */
    @Test
    public void myComicsOfARecreatedScreenReloadsAfterAPurchase() {
        MoreTest.signIn("turned@buying.example");
        ActivityController<MainActivity> screen = TestSupport.open(MainActivity.class, null);
        claim(screen.get(), 5);
        // Recreation happens after the purchase, so the reload request has to survive into the new
        // screen's My Comics tab.
        screen.recreate();

        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = find(screen.get().getSupportFragmentManager(), MyComicsFragment.class).getView()
                .findViewById(R.id.myComicsList);
        // The list shows exactly the one comic claimed before the rotation.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    private static void chooseLanguage(MainActivity main, String language) {
        // The toolbar's right button opens the language filter as a popup with a list.
        main.findViewById(R.id.toolbar_right_button).performClick();
        ListView languages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.criteriaListView);
        // Nothing in the popup is laid out, so each row is built through the adapter; the row
        // whose item equals the language is clicked. If no item matches, an AssertionError names
        // the missing entry.
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            View row = languages.getAdapter().getView(i, null, languages);
            if (language.equals(languages.getAdapter().getItem(i))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No filter entry " + language);
    }

    @Test
    public void deniedStorageLeadsToTheSettingsDialog() {
        MainActivity main = signIn("denied@buying.example");
        View details = openDetails(main, 5);
        // The first tap claims the comic; storage was never granted, so the second tap, on Load,
        // asks for permission.
        details.findViewById(R.id.readButton).performClick();
        waitForText(details, R.id.readButton, R.string.load);

        details.findViewById(R.id.readButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        // Takes any activity already started, so the later getNextStartedActivity returns the one
        // the dialog starts.
        shadowOf(main).getNextStartedActivity();
        // Both permissions come back as -1, which is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        waitFor(() -> true);

        assertEquals(main.getString(R.string.storage_permissions_dialog), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the app's system settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedDownloadReportsAnErrorAndOffersTheDownloadAgain() {
        grantStorage();
        MainActivity main = signIn("broken@buying.example");
        // Download addresses come from this JVM-wide property, so the old value is kept to be put
        // back afterwards.
        String fileUrl = System.getProperty("rusumat.file.url");
        // Points downloads at a path under the API address that the backend does not serve.
        System.setProperty("rusumat.file.url", backend().apiUrl() + "missing/%s");
        try {
            View details = claimAndLoad(main);
            waitFor(() -> latestToast() != null);

            assertEquals("Can not load comics", latestToast());
            waitForText(details, R.id.readButton, R.string.load);
            assertTrue(details.findViewById(R.id.readButton).isEnabled());
            assertFalse(FileUtils.comicsFileUnzipped(5));
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests downloading
            // from the bad path.
            System.setProperty("rusumat.file.url", fileUrl);
        }
    }

    @Test
    public void downloadProgressIsThePercentOfTheFileReceived() {
        grantStorage();
        signIn("progress@buying.example");
        // Records comic 1 as bought for the signed-in user before its download is requested.
        api().createFreeTransaction(1).toBlocking().value();
        List<Double> progress = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the wait lambda can
        // read.
        boolean[] completed = new boolean[1];
        ComicsLoadingManager.INSTANCE.loadComics(1, new ComicsFile.FileLoadingListener() {
            @Override
            public void onLoadingProgress(FileLoadingDetails details) {
                progress.add(details.getProgress());
            }

            @Override
            public void onCompleted(int comicsId) {
                completed[0] = true;
            }

            @Override
            public void onError(int comicsId, Throwable error) {
                // Any download error fails the test with its cause attached.
                throw new AssertionError(error);
            }
        });
        // The last progress event may come after completion, when the listener is gone.
        waitFor(() -> completed[0]);

        // The first report must be exactly 0. Each later one must not fall and must not pass 100,
        // so 0, 37.5, 100 passes while 0, 50, 40 fails. progress.get(0) throws if no report came.
        assertEquals(0.0, progress.get(0), 0);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1) && progress.get(i) <= 100);
        }
        assertTrue(FileUtils.comicsFileUnzipped(1));
    }
}
