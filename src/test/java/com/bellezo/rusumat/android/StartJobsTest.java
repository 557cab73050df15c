/*
 * Drives the app's entry screens under Robolectric as a user would: it launches activities from
 * intents, types into fields, clicks, picks dates and follows each activity the app starts.
 * Alongside, it calls the BackendServer over plain HTTP, as another device would, to make
 * accounts, sessions, invite links and reset links, then checks the app's session, Realm user and
 * preferences against what the backend reports. launch opens a screen and idles the main looper,
 * and next waits for the app's next started intent and launches it, so tests chain screens in the
 * order the app starts them. The static accounts counter keeps generated emails from repeating,
 * and forgetEarlierTests clears what one test could leave for the next.
 */
package com.bellezo.rusumat.android;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bellezo.rusumat.android.details.GettingComicsTest;
import com.bellezo.rusumat.android.fragments.GoogleSignUpFragment;
import com.bellezo.rusumat.android.fragments.LoginFragment;
import com.bellezo.rusumat.android.fragments.RestorePasswordFragment;
import com.bellezo.rusumat.android.fragments.SignUpFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.realm.User;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.restorepassword.ResetPasswordActivity;
import com.bellezo.rusumat.android.splash.SplashScreenActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The start of the app and every way in: splash, get started, log in, sign up (native, Google,
 * Facebook), guest, password reset, the verification reminder and the main screen, run as a user
 * runs them against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Static and only ever incremented, so each generated email gets a new number across all tests
     * of the class, although TestSupport resets the backend before each test.
     */
    private static int accounts;
    /**
     * Getting the backend also points the API and file URL system properties at it.
     */
    private final BackendServer backend = TestSupport.backend();

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    @Before
    public void forgetEarlierTests() {
        // The first activity of a process is kept here; an earlier test's one would be stale.
        BaseActivity.thisActivity = null;
        // The sign-in stubs read these properties; a test that sets none, such as the cancelled
        // Google sign-in, must not see an earlier test's email or birth date.
        System.clearProperty("stub.google.email");
        System.clearProperty("stub.facebook.email");
        System.clearProperty("stub.facebook.birthdate");
    }

    // J1
    @Test
    public void launcherShowsSplashWithTheAppSetUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Opens whatever activity the package's launcher intent names, as a tap on the app icon
        // would.
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(app, MainApplication.getInstance());
        // A fresh start has no signed-in user in Realm.
        assertNull(new UserDao(Realm.getDefaultInstance()).getCurrentUser());
    }

    // J2, no session, opened by a comic's link: then J9 and J14's stored comic
    @Test
    public void splashWithoutSessionOpensGetStartedOnSignUp() {
        // The link's first path segment is the referral token and the number after comic names the
        // comic; the test expects the token stored now and comic 3 opened later.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.rusumat.example/abcdef0123/comic/3"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // Advances the main looper's clock by three seconds so any step the splash posted with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The cast fails the test if the splash opened any other screen.
        StartActivity start = (StartActivity) next();
        assertEquals("Get started", text(start, R.id.toolbar_title));
        assertTrue(authForm(start) instanceof SignUpFragment);
        assertEquals("abcdef0123", AppPreferencesManager.getInstance().getReferralToken());

        // Continuing as a guest must still open the comic from the link.
        click(start, R.id.skipReg);
        assertStoreOpensComic3Once((MainActivity) next());
    }

    // J2, a comic link too short to name a comic
    @Test
    public void splashOpensGetStartedFromShortComicLink() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.rusumat.example/comic"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(next() instanceof StartActivity);
        // With nothing after comic, no book id is stored.
        assertNull(AppPreferencesManager.getInstance().getBookId());
    }

    // J2, stored session
    @Test
    public void splashWithSessionRefreshesItAndOpensMain() {
        String email = signUpAtBackend("traveller", "secret1");
        // Stored by a log-in of an earlier run.
        String session = post("auth", "{\"type\":\"native\",\"login\":\"" + email + "\",\"password\":\"secret1\"}")
                .get("token").getAsString();
        // The token is kept in both SessionManager and the Realm user, as a log-in leaves them.
        SessionManager.setSession(session);
        new UserDao(Realm.getDefaultInstance()).save(session, email);

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.rusumat.example/abcdef0123/comic/3"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        MainActivity main = (MainActivity) next();
        // The splash is expected to exchange the stored token for a new one, which the backend
        // accepts for the same account.
        assertFalse(session.equals(SessionManager.getSession()));
        assertEquals(email, get("account", SessionManager.getSession()).getAsJsonObject("user").get("email").getAsString());
        // A signed-in user opening a link keeps no referral token.
        assertNull(AppPreferencesManager.getInstance().getReferralToken());
        assertStoreOpensComic3Once(main);
    }

    /**
     * The comic of the link that opened the app shows in the Store tab, and not on the next start.
     */
    private static void assertStoreOpensComic3Once(MainActivity main) {
        // Polls because the Store tab loads the comic asynchronously; the title view is null until
        // the details are shown.
        waitFor(() -> main.findViewById(R.id.comicsTitleTextView) != null
                && "Night Garden".equals(text(main, R.id.comicsTitleTextView)));
        // The stored book id is used up once the comic is shown.
        assertNull(AppPreferencesManager.getInstance().getBookId());
        MainActivity again = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A second main screen, opened without the link, must not show comic details.
        assertNull(again.findViewById(R.id.comicsTitleTextView));
    }

    // J4
    @Test
    public void getStartedTabsSwapLogInAndSignUpForms() {
        // Tab 0 is the log-in form, on which the agreement buttons stay hidden.
        StartActivity start = startScreen(0);
        View agreement = start.findViewById(R.id.agreementButtons);
        assertTrue(authForm(start) instanceof LoginFragment);
        assertEquals(View.GONE, agreement.getVisibility());

        TabLayout tabs = start.findViewById(R.id.tabsAuth);
        tabs.getTabAt(1).select();
        // Idling lets the fragment transaction of the tab change run before the form is checked.
        idle();
        assertTrue(authForm(start) instanceof SignUpFragment);
        assertEquals(View.VISIBLE, agreement.getVisibility());
    }

    // J5
    @Test
    public void nativeLogInOpensMainWithTheAccountStored() {
        String email = signUpAtBackend("reader", "secret1");
        StartActivity start = startScreen(0);
        type(start, R.id.email, email);
        click(start, R.id.loginButton);
        // With only the email filled in, the form refuses before any request, so the toast is
        // there at once, with no wait.
        assertEquals("Please complete all fields", ShadowToast.getTextOfLatestToast());

        type(start, R.id.password, "wrong1");
        click(start, R.id.loginButton);
        // A wrong password is only known after the backend answers, so the toast comes
        // asynchronously and must be waited for.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        type(start, R.id.password, "secret1");
        click(start, R.id.loginButton);
        assertTrue(next() instanceof MainActivity);
        assertEquals(email, currentUser().getEmail());
        // The Realm user and the backend account behind the new session must agree on the email.
        assertEquals(email, get("account", SessionManager.getSession()).getAsJsonObject("user").get("email").getAsString());
    }

    // J6, with the referral link of J2
    @Test
    public void signUpFromReferralLinkRewardsTheInviter() {
        String inviter = signUpAtBackend("inviter", "secret1");
        String inviterSession = post("auth", "{\"type\":\"native\",\"login\":\"" + inviter + "\",\"password\":\"secret1\"}")
                .get("token").getAsString();
        // The invite link comes from the backend's invite endpoint, so its referral token is one
        // the backend knows.
        String link = get("invite", inviterSession).get("link").getAsString();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StartActivity start = (StartActivity) next();

        // Uses the shared counter, so this email cannot match one made by signUpAtBackend in this
        // run.
        String email = "friend" + (++accounts) + "@start.example";
        type(start, R.id.email, email);
        type(start, R.id.password, "secret2");
        type(start, R.id.confirm_password, "secret3");
        pickDate(start, R.id.birthdate, 2001, 4, 9);
        // DatePicker months count from zero, so month 4 shows as 05, month first in the field.
        assertEquals("05/09/2001", text(start, R.id.birthdate));
        click(start, R.id.signUpButton);
        // A mismatched confirmation is refused locally with the passwords-do-not-match message.
        assertEquals(start.getString(R.string.error_passwords_do_not_match), ShadowToast.getTextOfLatestToast());

        type(start, R.id.confirm_password, "secret2");
        click(start, R.id.signUpButton);
        // The dialog shown after sign-up is confirmed; only then is the main screen expected to
        // start.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(next() instanceof MainActivity);
        // A new account is asked about personalized ads.
        assertTrue(next() instanceof PersonalizeAdActivity);
        // The test expects the backend to credit the inviter 10 coins for the sign-up made through
        // the link.
        assertEquals(10, backend.coins(inviter));
        assertEquals(email, currentUser().getEmail());
        // A native sign-up leaves the email to be verified.
        assertTrue(currentUser().getEmailVerificationNeeded());
    }

    // J7
    @Test
    public void googleSignUpAsksBirthDateThenLaterLogsIn() {
        String email = "gina" + (++accounts) + "@start.example";
        // The Google sign-in stub answers with this email.
        System.setProperty("stub.google.email", email);
        StartActivity start = startScreen(0);
        signInWithGoogle(start);
        // An account the backend does not know is sent to the Google sign-up form, which goes in
        // the container slot rather than the auth-form slot.
        waitFor(() -> start.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GoogleSignUpFragment);
        View form = start.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        assertEquals(email, text(form, R.id.email));

        click(form, R.id.signUpButton);
        // Without a birth date the Google sign-up form refuses with the empty-fields message.
        assertEquals(start.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.birthdate, 1990, 0, 31);
        click(form, R.id.signUpButton);
        assertTrue(next() instanceof MainActivity);
        assertTrue(next() instanceof PersonalizeAdActivity);
        // Month index 0 is January, so the stored date reads 01/31 and then the year.
        assertEquals("01/31/1990", currentUser().getBirthDate());

        // With the session cleared, the same Google account should now log in straight to the main
        // screen, with no form.
        SessionManager.clearSession(start);
        StartActivity again = startScreen(0);
        signInWithGoogle(again);
        assertTrue(next() instanceof MainActivity);
        assertEquals(email, get("account", SessionManager.getSession()).getAsJsonObject("user").get("email").getAsString());

        // A guest signs up with Google from the prompt of a comic's "Free" button (J21).
        SessionManager.clearSession(start);
        String guest = "gus" + (++accounts) + "@start.example";
        System.setProperty("stub.google.email", guest);
        // Tab 1 opens the sign-up form, from which skipReg continues as a guest.
        click(startScreen(1), R.id.skipReg);
        MainActivity main = (MainActivity) next();
        // Tapping the read button on comic 5's details shows a guest the sign-up prompt dialog,
        // whose Google button is used next.
        GettingComicsTest.openDetails(main, 5).findViewById(R.id.readButton).performClick();
        signInWithGoogle(main, ShadowDialog.getLatestDialog().findViewById(R.id.googleSignIn));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GoogleSignUpFragment);
        View guestForm = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        pickDate(guestForm, R.id.birthdate, 1995, 5, 1);
        click(guestForm, R.id.signUpButton);
        TabLayout tabs = ((MainActivity) next()).findViewById(R.id.tabs);
        // Once the guest has signed up, the fifth tab reads More instead of the guest's Sign up.
        assertEquals("More", ((TextView) tabs.getTabAt(4).getCustomView()).getText().toString());
        assertEquals(guest, currentUser().getEmail());
    }

    // J8
    @Test
    public void facebookSignsUpUnknownUserThenLogsIn() {
        String email = "fred" + (++accounts) + "@start.example";
        System.setProperty("stub.facebook.email", email);
        // The stub's birth date is not what the app sends, as the comment below explains.
        System.setProperty("stub.facebook.birthdate", "1999-03-02");
        StartActivity start = startScreen(1);
        click(start, R.id.facebookLoginButton);
        assertTrue(next() instanceof MainActivity);
        JsonObject user = get("account", SessionManager.getSession()).getAsJsonObject("user");
        assertEquals(email, user.get("email").getAsString());
        // Facebook tells only the age range, 21 and over: the birth date is 21 years back.
        assertEquals(LocalDate.now().minusYears(21).getYear() + "", user.get("birthdate").getAsString().substring(6));
        // A new Facebook account is asked about personalised ads too.
        assertTrue(next() instanceof PersonalizeAdActivity);

        StartActivity again = startScreen(0);
        // The same stubbed email now logs in to the existing account.
        click(again, R.id.facebookLoginButton);
        assertTrue(next() instanceof MainActivity);
        assertEquals(email, currentUser().getEmail());
    }

    // J9
    @Test
    public void skippingRegistrationOpensMainAsGuest() {
        StartActivity start = startScreen(1);
        click(start, R.id.skipReg);
        MainActivity main = (MainActivity) next();

        // A guest still gets a session token.
        assertNotNull(SessionManager.getSession());
        assertTrue(AppPreferencesManager.getInstance().isSkipRegistration(main));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Sign up", ((TextView) tabs.getTabAt(4).getCustomView()).getText().toString());
        // For a guest, the parent of tab 1's view is dimmed to 0.3 alpha; the delta allows for
        // float rounding.
        assertEquals(0.3f, ((View) tabs.getTabAt(1).getCustomView().getParent()).getAlpha(), 0.01);
    }

    // J10
    @Test
    public void forgottenPasswordMailsAResetLink() {
        String email = signUpAtBackend("forgetful", "secret1");
        StartActivity start = startScreen(0);
        click(start, R.id.forgotPassword);
        idle();
        // The forgot-password link swaps the auth form for the restore form.
        assertTrue(authForm(start) instanceof RestorePasswordFragment);

        click(start, R.id.restorePasswordButton);
        // The empty email is answered by the backend, so the toast comes asynchronously.
        waitFor(() -> "There is no account with this email".equals(ShadowToast.getTextOfLatestToast()));

        type(start, R.id.email, email);
        click(start, R.id.restorePasswordButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(authForm(start) instanceof LoginFragment);
        assertNotNull(backend.resetLink(email));
    }

    // J11
    @Test
    public void resetLinkSetsNewPasswordAndOpensMain() {
        String email = signUpAtBackend("renewer", "secret1");
        // Asks the backend for a reset mail directly, so a reset link exists before the screen
        // opens.
        post("password", "{\"email\":\"" + email + "\"}");
        // Opens the reset link as the app would receive it from a mail.
        ResetPasswordActivity reset = (ResetPasswordActivity) launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse(backend.resetLink(email))).setClass(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));

        type(reset, R.id.passwordEditText, "short");
        click(reset, R.id.resetButton);
        // "short" is refused locally with the insecure-password message, while "renewed7" below
        // passes.
        assertEquals(reset.getString(R.string.insecure_password), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.passwordEditText, "renewed7");
        click(reset, R.id.resetButton);
        assertTrue(next() instanceof MainActivity);
        assertEquals(email, currentUser().getEmail());
        // The backend now accepts the new password for a native log-in.
        assertTrue(post("auth", "{\"type\":\"native\",\"login\":\"" + email + "\",\"password\":\"renewed7\"}").has("token"));
    }

    // J12
    @Test
    public void verificationReminderResendsAndClearsOnceVerified() {
        String email = signUpAtBackend("unverified", "secret1");
        MainActivity main = logIn(email, "secret1");
        // The reminder comes once a day: the log-in screen already had today's.
        main.getSharedPreferences("rusumat.verification.dialog", Context.MODE_PRIVATE).edit().clear().commit();
        // A new main screen shows the reminder again now that today's record is gone.
        TestSupport.open(MainActivity.class, null);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());

        // The negative button resends the mail, after which the backend holds a verification link.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Resent".equals(ShadowToast.getTextOfLatestToast()));
        String verification = backend.verificationLink(email);
        assertNotNull(verification);

        main.getSharedPreferences("rusumat.verification.dialog", Context.MODE_PRIVATE).edit().clear().commit();
        TestSupport.open(MainActivity.class, null);
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button checks verification; before the link is opened the check fails with a
        // toast.
        next.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "Email is not verified. Verify email to continue.".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the link over HTTP verifies the email at the backend, as a mail client would.
        read(verification, null);
        // Checking again closes the reminder and clears the flag on the Realm user.
        next.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !next.isShowing());
        assertFalse(currentUser().getEmailVerificationNeeded());
    }

    // J12, the check answered by a proxy's error page or an empty body
    @Test
    public void verificationCheckWithUnreadableErrorShowsNothing() {
        StartActivity start = startScreen(0);
        // Neither an HTML error page nor an empty body yields a message to show, so no toast
        // appears.
        start.handleGetInfoError(new HttpException(Response.error(502,
                ResponseBody.create("<html>Bad gateway</html>", MediaType.get("text/html")))));
        start.handleGetInfoError(new HttpException(Response.error(502, ResponseBody.create("", null))));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // J13
    @Test
    public void mainScreenShowsFiveTabsAndLoadsCoinsAndLink() {
        String email = signUpAtBackend("collector", "secret1");
        MainActivity main = logIn(email, "secret1");
        TabLayout tabs = main.findViewById(R.id.tabs);

        assertEquals(5, tabs.getTabCount());
        // Tab titles in pager order; index 1, My Comics, is also the page opened offline.
        String[] titles = {"Store", "My Comics", "Featured", "Invite Friends", "More"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        assertEquals("Store", text(main, R.id.toolbar_title));
        tabs.getTabAt(2).select();
        idle();
        assertEquals("Featured", text(main, R.id.toolbar_title));
        tabs.getTabAt(4).select();
        idle();
        tabs.getTabAt(4).select();
        idle();
        // Polls until the Realm user holds a referral link and an exchange rate of 10, which
        // arrive asynchronously.
        waitFor(() -> currentUser().getReferralLink() != null && currentUser().getExchangeRate() == 10);
        assertTrue(currentUser().getReferralLink().startsWith("https://invite.rusumat.example/"));
    }

    // ---- the rules and error paths these jobs rest on

    @Test
    public void signUpFormIsCheckedBeforeAndAfterSending() {
        String taken = signUpAtBackend("taken", "secret1");
        StartActivity start = startScreen(1);
        type(start, R.id.email, taken);
        type(start, R.id.password, "secret1");
        type(start, R.id.confirm_password, "secret1");
        // Every field but the birth date is filled, so the empty-fields check fires before the
        // password rules or any request.
        click(start, R.id.signUpButton);
        assertEquals(start.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());

        pickDate(start, R.id.birthdate, 2000, 0, 1);
        type(start, R.id.password, "secret");
        type(start, R.id.confirm_password, "secret");
        click(start, R.id.signUpButton);
        // With a date set, "secret" is refused as insecure where "secret1" passes.
        assertEquals(start.getString(R.string.insecure_password), ShadowToast.getTextOfLatestToast());

        type(start, R.id.password, "secret1");
        type(start, R.id.confirm_password, "secret1");
        click(start, R.id.signUpButton);
        // The valid form reaches the backend, which refuses the taken email; no session is stored.
        waitFor(() -> start.getString(R.string.error_text_email_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SessionManager.getSession());
    }

    @Test
    public void cancelledGoogleSignInStaysAndGoogleSignUpFormAsksBeforeLeaving() {
        StartActivity start = startScreen(0);
        // With no stub email set, the Google screen returns no account: nothing starts and no
        // session is stored.
        signInWithGoogle(start);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(SessionManager.getSession());

        System.setProperty("stub.google.email", "ghost" + (++accounts) + "@start.example");
        signInWithGoogle(start);
        waitFor(() -> start.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GoogleSignUpFragment);
        // Back on the Google sign-up form asks before leaving, and confirming removes the form.
        start.onBackPressed();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(start.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GoogleSignUpFragment);
    }

    @Test
    public void mainScreenOpensOnMyComicsWithoutNetwork() {
        String email = signUpAtBackend("offline", "secret1");
        logIn(email, "secret1");
        // Removing the active network makes the device offline for the next launch.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity main = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Offline, the pager opens on page 1, My Comics, instead of the Store.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("My Comics", text(main, R.id.toolbar_title));
    }

    @Test
    public void rejectedSessionSendsUserBackToGetStarted() {
        String email = signUpAtBackend("expired", "secret1");
        logIn(email, "secret1");
        // Ends the session at the backend, so the app's stored token is rejected on the next main
        // screen.
        call("DELETE", backend.apiUrl() + "auth", SessionManager.getSession(), null);

        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(next() instanceof StartActivity);
    }

    @Test
    public void resetLinkWithoutValidTokenIsRefused() {
        Activity noToken = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rusumat.example/reset-password"))
                .setClass(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));
        // A link without a token shows a dialog at once, with no request.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rusumat.example/reset-password?token=used"))
                .setClass(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));
        // A token the backend does not accept is only known after a request, so the second dialog
        // is waited for.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(noToken.isFinishing());
    }

    // ---- the steps a user takes

    private static Activity launch(Intent intent) {
        try {
            // The intent must name a component class; resolving it by name lets one helper open
            // any activity the app starts.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = TestSupport.open(type, intent).get();
            // Runs the work the new screen posted during setup before it is returned.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found ends the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Launches the next activity the app starts, as Android would.
     */
    private static Activity next() {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a local captured
        // by a lambda must be effectively final.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    private static StartActivity startScreen(int defaultTab) {
        // The defaultTab extra picks the form: 0 for log-in and 1 for sign-up, as these tests use
        // it.
        return (StartActivity) launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("defaultTab", defaultTab));
    }

    private static MainActivity logIn(String email, String password) {
        StartActivity start = startScreen(0);
        type(start, R.id.email, email);
        type(start, R.id.password, password);
        click(start, R.id.loginButton);
        // Fails the cast unless the log-in opens the main screen.
        return (MainActivity) next();
    }

    /**
     * Google's sign-in screen answers the activity that asked for it.
     */
    private static void signInWithGoogle(StartActivity start) {
        signInWithGoogle(start, start.findViewById(R.id.googleSignIn));
    }

    private static void signInWithGoogle(Activity activity, View button) {
        // Clicks the button, opens the Google activity on the intent it started, and hands that
        // activity's result code and data back to the asking activity, as the platform would for a
        // result.
        button.performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity google = TestSupport.open(GoogleSignInActivity.class, request).get();
        shadowOf(activity).receiveResult(request, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        idle();
    }

    private static androidx.fragment.app.Fragment authForm(FragmentActivity activity) {
        // The auth form lives in the fragment_auth slot, while the Google sign-up form uses
        // container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_auth);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Searches from the window's decor view, so the same helper also serves a fragment's root
        // view.
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after each click so the work it posted runs before the next step.
        idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        pickDate(activity.getWindow().getDecorView(), id, year, month, day);
    }

    private static void pickDate(View root, int id, int year, int month, int day) {
        click(root, id);
        // Clicking the field is expected to open a DatePickerDialog, taken as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Confirming with the positive button writes the picked date into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static User currentUser() {
        // Reads the current user through the default Realm, as the app stored it.
        return new UserDao(Realm.getDefaultInstance()).getCurrentUser();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the backend, as another device would use it

    private String signUpAtBackend(String name, String password) {
        // Each account gets a freshly numbered email and the same fixed birth date; the backend's
        // answer is not used.
        String email = name + (++accounts) + "@start.example";
        post("account", "{\"type\":\"native\",\"login\":\"" + email + "\",\"password\":\"" + password
                + "\",\"birthdate\":\"01/02/1990\"}");
        return email;
    }

    private JsonObject post(String path, String json) {
        return call("POST", backend.apiUrl() + path, null, json);
    }

    private JsonObject get(String path, String session) {
        return call("GET", backend.apiUrl() + path, session, null);
    }

    /**
     * Returns the body as text, without JSON parsing, for pages such as the verification link.
     */
    private static String read(String url, String session) {
        return new String(call("GET", url, session, null, true), StandardCharsets.UTF_8);
    }

    private static JsonObject call(String method, String url, String session, String json) {
        // Parses the whole response body as one JSON object; a body that is not an object fails
        // the test.
        return JsonParser.parseString(new String(call(method, url, session, json, false), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] call(String method, String url, String session, String json, boolean raw) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The session goes as a bearer token only when given, so log-ins and sign-ups go
            // without one.
            if (session != null) connection.setRequestProperty("Authorization", "Bearer " + session);
            // A body is sent only when JSON is given, which also turns on output for the
            // connection.
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and over are read from the error stream, so callers get the
            // backend's error body rather than an exception.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in.readAllBytes();
            }
        } catch (java.io.IOException e) {
            // Network failures end the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
