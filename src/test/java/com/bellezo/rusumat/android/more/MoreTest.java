/*
 * Exercises the main screen's More tab (index 4) and invite tab (index 3) by clicking real views
 * and reading back toolbar titles, toasts, dialogs, started intents, the Realm user and what the
 * backend recorded. The public helpers signIn, mainOnTab and click are also used by the other test
 * classes. signIn must run before mainOnTab, because it registers the account on the backend, sets
 * the session and saves the Realm user that the screens read. After every click or page change,
 * waitFor is called before the next assertion.
 */
package com.bellezo.rusumat.android.more;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.PersonalizeAdActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.information.InformationActivity;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.signUp.NativeSignUpRequest;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;

/**
 * J34 to J37 and the invite tab of J33: the More tab of the main screen, run against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /**
     * A new account, stored as sign-up stores it.
     */
    public static String signIn(String email) {
        // backend() is called before the sign-up request; its return value is not used here.
        TestSupport.backend();
        // Each account gets the same fixed password and birth date plus the Firebase token; the
        // session is taken from the sign-up response.
        String session = NetworkManager.getInstance().getRusumatApi().performNativeSignUp(NativeSignUpRequest.create(
                email, "secret1", "01/02/2000", FirebaseInstanceId.getInstance().getToken(), null))
                .toBlocking().value().getSession();
        // The session goes both to SessionManager for later requests and, with the email, into
        // Realm, so getCurrentUser finds this account.
        SessionManager.setSession(session);
        new UserDao(Realm.getDefaultInstance()).save(session, email);
        return session;
    }

    /**
     * The main screen on the given tab.
     */
    public static MainActivity mainOnTab(int tab) {
        // Tab indices count from 0; these tests use 3 for the invite tab and 4 for More.
        MainActivity main = TestSupport.open(MainActivity.class, null).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        waitFor(() -> true);
        return main;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static User user() {
        return new UserDao(Realm.getDefaultInstance()).getCurrentUser();
    }

    /**
     * Returns null while no dialog has been shown, which the waits below check for; the cast fails
     * if the latest dialog is not an androidx AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Expects a DialogInterface button constant such as BUTTON_POSITIVE, and acts on whichever
     * dialog is latest at the time of the call.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void moreMenuOpensAboutAccountAndPasswordScreens() {
        signIn("menu@example.com");
        MainActivity main = mainOnTab(4);
        // The toolbar title names the shown sub-screen; the back button is visible only while a
        // sub-screen is open.
        assertEquals("More", text(main, R.id.toolbar_title));

        click(main, R.id.aboutUs);
        assertEquals("About Us", text(main, R.id.toolbar_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_navigate_back).getVisibility());
        click(main, R.id.privacyPolicy);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), page.getComponent().getClassName());
        // The -1 default makes a missing type extra fail this check.
        assertEquals(InformationActivity.PRIVACY_POLICY_TYPE, page.getIntExtra(InformationActivity.INFORMATION_TYPE_KEY, -1));
        click(main, R.id.btn_navigate_back);
        assertEquals("More", text(main, R.id.toolbar_title));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_navigate_back).getVisibility());

        click(main, R.id.myAccount);
        TextView email = main.findViewById(R.id.email);
        assertEquals("menu@example.com", email.getText().toString());
        // An address without '@' is refused with a toast. The valid one that follows is saved in
        // Realm, and the backend records a verification link for it.
        email.setText("menu.example.com");
        click(main, R.id.changeEmailButton);
        waitFor(() -> "Please enter a valid email".equals(ShadowToast.getTextOfLatestToast()));
        email.setText("renamed@example.com");
        click(main, R.id.changeEmailButton);
        waitFor(() -> "renamed@example.com".equals(user().getEmail()));
        assertEquals(main.getString(R.string.email_changed), ShadowToast.getTextOfLatestToast());
        assertNotNull(TestSupport.backend().verificationLink("renamed@example.com"));
        main.onBackPressed();

        click(main, R.id.changePassword);
        ((TextView) main.findViewById(R.id.email)).setText("renamed@example.com");
        click(main, R.id.restorePasswordButton);
        // Both waits are needed: the backend's reset link shows the request was made, and the
        // dialog shows the screen has answered; OK then returns to the menu.
        waitFor(() -> TestSupport.backend().resetLink("renamed@example.com") != null);
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("More", text(main, R.id.toolbar_title));

        // Closed by OK, as above, or by its own Back button, it is gone from the tab's history.
        click(main, R.id.changePassword);
        // The password screen is closed with its own Back button, then invite is opened and closed
        // with system Back; landing on More proves the password screen was not kept in the tab's
        // history.
        click(main, R.id.backButton);
        click(main, R.id.inviteFriends);
        main.onBackPressed();
        waitFor(() -> true);
        assertEquals("More", text(main, R.id.toolbar_title));
        assertNull(main.findViewById(R.id.restorePasswordButton));
    }

    /**
     * Tapping the shown More tab again closes its sub-screen, also after a rotation recreated the
     * main screen.
     */
    @Test
    public void moreTabTappedAgainOnARecreatedScreenClosesItsSubScreen() {
        signIn("turned@example.com");
        // The controller is kept so that recreate() can rebuild the activity as a configuration
        // change would.
        ActivityController<MainActivity> screen = TestSupport.open(MainActivity.class, null);
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(4);
        click(screen.get(), R.id.aboutUs);
        screen.recreate();
        MainActivity main = screen.get();
        // The About sub-screen survives recreation; privacyPolicy is one of its views.
        assertNotNull(main.findViewById(R.id.privacyPolicy));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        waitFor(() -> true);
        assertNull(main.findViewById(R.id.privacyPolicy));
    }

    @Test
    public void defaultPaymentMethodIsKeptAndShown() {
        signIn("payment@example.com");
        MainActivity main = mainOnTab(4);
        click(main, R.id.myAccount);
        RadioGroup methods = main.findViewById(R.id.paymentMethods);
        // -1 means no method is checked on a first visit.
        assertEquals(-1, methods.getCheckedRadioButtonId());
        ((RadioButton) methods.getChildAt(1)).performClick();
        // The stored value is the checked child's index, 1.
        assertEquals(1, AppPreferencesManager.getInstance().getDefaultPaymentMethod(main));

        main.onBackPressed();
        waitFor(() -> true);
        click(main, R.id.myAccount);
        assertTrue(((RadioButton) ((RadioGroup) main.findViewById(R.id.paymentMethods)).getChildAt(1)).isChecked());
    }

    @Test
    public void logOutEndsSessionAndForgetsUser() {
        String session = signIn("leaving@example.com");
        MainActivity main = mainOnTab(4);
        // The ad preference is stored first so the test can show that logout removes the key
        // rather than just setting it to false.
        main.getSharedPreferences(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_KEY, 1).commit();

        click(main, R.id.logOut);
        // Logout finishes asynchronously; the wait ends once the Realm user is gone.
        waitFor(() -> user() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionManager.getSession());
        assertFalse(AppPreferencesManager.getInstance().getPersonalizedAdPreference(main));
        assertFalse(main.getSharedPreferences(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_NAME, Context.MODE_PRIVATE)
                .contains(PersonalizeAdActivity.PERSONALIZE_AD_SHAREDPREF_KEY));

        // Reusing the old session must now get 401, proving logout ended it on the backend and not
        // only on the device.
        SessionManager.setSession(session);
        try {
            NetworkManager.getInstance().getRusumatApi().getUserInfo("token").toBlocking().value();
            // AssertionError is not an HttpException, so it escapes the catch and fails the test.
            throw new AssertionError("The session still works");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void logOutOfAnEndedSessionStillForgetsUser() {
        signIn("ended@example.com");
        MainActivity main = mainOnTab(4);
        // A session the backend does not know; logout must still clear the local user and session
        // and open Start.
        SessionManager.setSession("ended elsewhere");

        click(main, R.id.logOut);
        waitFor(() -> user() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionManager.getSession());
    }

    @Test
    public void rateAppOpensStoreAndRemembersIt() {
        signIn("rater@example.com");
        MainActivity main = mainOnTab(4);
        click(main, R.id.rateOnPlayStore);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.bellezo.rusumat.android", store.getDataString());
        assertTrue(AppPreferencesManager.getInstance().getAppRated(main));
    }

    @Test
    public void declinedRatingAsksForFeedbackThatFeedbackActivitySends() {
        signIn("critic@example.com");
        MainActivity main = mainOnTab(4);
        click(main, R.id.rateOnPlayStore);
        // Declining leaves the app unrated and stores a launch date for the rate dialog; the next
        // press then acts on the newer feedback prompt, whose OK opens FeedbackActivity.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppPreferencesManager.getInstance().getAppRated(main));
        assertTrue(main.getSharedPreferences("rusumat.verification.rate_dialog", Context.MODE_PRIVATE)
                .contains("LAST_LAUNCH_DATE"));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());

        FeedbackActivity feedback = TestSupport.open(FeedbackActivity.class, started).get();
        assertEquals("Feedback", text(feedback, R.id.toolbar_title));
        ((TextView) feedback.findViewById(R.id.feedbackEditText)).setText("More comics, please");
        click(feedback, R.id.sendButton);
        // The wait needs the dialog to be showing and its message to equal the success string
        // resource.
        waitFor(() -> dialog() != null && dialog().isShowing()
                && feedback.getString(R.string.feedback_successfully_sent).equals(
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue(TestSupport.backend().feedback().contains("More comics, please"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackFromTabIsSentAndClosed() {
        signIn("writer@example.com");
        MainActivity main = mainOnTab(4);
        // From the tab, feedback opens as a sub-screen inside MainActivity rather than as its own
        // activity; OK then removes it.
        click(main, R.id.sendUsFeedback);
        assertEquals("Feedback", text(main, R.id.toolbar_title));
        ((TextView) main.findViewById(R.id.feedbackEditText)).setText("The reader is great");
        click(main, R.id.sendButton);
        waitFor(() -> TestSupport.backend().feedback().contains("The reader is great"));
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(main.findViewById(R.id.feedbackEditText));
    }

    @Test
    public void feedbackOfAnEndedSessionOpensStart() {
        signIn("stale@example.com");
        MainActivity main = mainOnTab(4);
        click(main, R.id.sendUsFeedback);
        ((TextView) main.findViewById(R.id.feedbackEditText)).setText("Anyone there?");
        // The session is replaced after typing and before sending, so the send meets an unknown
        // session.
        SessionManager.setSession("ended elsewhere");
        click(main, R.id.sendButton);
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.backend().feedback().isEmpty());
    }

    @Test
    public void inviteTabSharesReferralLink() {
        signIn("host@example.com");
        MainActivity main = mainOnTab(3);
        // The tab loads the minimum rate and the link asynchronously; switching to tab 4 and back
        // to 3 shows the tab again after they arrive, so the texts read the stored values.
        waitFor(() -> user().getMinRate() == 50 && user().getReferralLink() != null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> true);
        // A new account has a balance of 0 coins, and the points text includes the minimum rate of
        // 50.
        assertEquals("Your balance: 0 coins.", text(main, R.id.balanceTextView));
        assertTrue(text(main, R.id.invitationPointsTextView).contains("50"));

        click(main, R.id.shareLinkButton);
        // The share goes through a chooser; the ACTION_SEND intent sits inside its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(user().getReferralLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
