/*
 * Checks the background work that MainActivity sets going: the SessionRefreshService timer task,
 * which renews the session and re-reads email verification, and the connectivity receiver, which
 * resumes pending comic downloads. Tests create an account whose email still needs verifying, open
 * MainActivity, and then run one timer tick by hand or send a connectivity broadcast. They then
 * wait on dialogs, Realm, notifications or the stored session. The @After method stops loading,
 * deletes downloaded comics and clears PrefManager, so pending download ids do not carry into the
 * next test.
 */
package com.bellezo.rusumat.android.network;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.common.PrefManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.more.MoreTest;
import com.bellezo.rusumat.android.realm.UserDao;
import com.bellezo.rusumat.android.utils.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.net.URL;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J39 and J40: what MainActivity starts and registers for the background, run against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSessionTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    private final Context application = RuntimeEnvironment.getApplication();

    /**
     * A new account whose email is not verified yet, stored as sign-up stores it.
     */
    private static String signUp(String email) {
        String session = MoreTest.signIn(email);
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        // The Realm user is flagged as needing verification with 7 days left; the reminder text is
        // formatted with that 7.
        userDao.saveCurrentUserNeedForEmailVerification(true);
        userDao.saveCurrentUserDaysForEmailVerification(7);
        return session;
    }

    /** One tick of the service's timer, as MainActivity started it. */
    private void refreshTick() {
        Intent started = new Intent(application, SessionRefreshService.class);
        // filterEquals compares intent action, data, type, class and categories but not extras, so
        // this only checks that MainActivity started the service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(started::filterEquals));
        // A separate service is built from the same intent, and one instance of its inner task
        // runs on the test thread, with no wait for the timer period.
        Robolectric.buildService(SessionRefreshService.class, started).get().new SessionRefreshTask().run();
    }

    @After
    public void forgetDownloads() {
        ComicsLoadingManager.INSTANCE.stopLoading();
        FileUtils.deleteDownloadedComics();
        PrefManager.getInstance().clear();
    }

    @Test
    public void sessionRefreshRemindsToVerifyEmailNextDay() {
        String session = signUp("reminder@example.com");
        ActivityController<MainActivity> main = TestSupport.open(MainActivity.class, null);
        // Opening MainActivity for an unverified account shows the first verification dialog,
        // which is confirmed here.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app stays open into the next day.
        main.get().getSharedPreferences("rusumat.verification.dialog", Context.MODE_PRIVATE).edit()
                .putString("LAST_LAUNCH_DATE", "20000101").commit();

        refreshTick();
        // Waiting for a different latest dialog separates the reminder from the first one.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(application.getString(R.string.account_verification_message, 7),
                ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        // A new session after the tick shows that the refresh also renewed it.
        assertNotEquals(session, SessionManager.getSession());
    }

    @Test
    public void sessionRefreshStoresThatAVerifiedEmailNeedsNoReminder() throws Exception {
        signUp("verified@example.com");
        // Opening the verification link marks the email verified on the backend; the tick then
        // reads that and clears the flag in Realm.
        new URL(TestSupport.backend().verificationLink("verified@example.com")).openStream().close();
        TestSupport.open(MainActivity.class, null);

        refreshTick();
        waitFor(() -> !new UserDao(Realm.getDefaultInstance()).getCurrentUser().getEmailVerificationNeeded());
    }

    @Test
    public void stoppedServiceEndsItsTimer() {
        // The live threads are recorded first, so the timer thread created by the service can be
        // told apart from any earlier one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<SessionRefreshService> service = Robolectric.buildService(SessionRefreshService.class).create();
        // java.util.Timer names its thread "Timer-" plus a number; get() throws if creation
        // started none.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        service.destroy();
        waitFor(() -> !timer.isAlive());
    }

    @Test
    public void connectivityChangeRefreshesSessionAndResumesDownload() {
        String session = signUp("offline@example.com");
        // The account gets a free transaction for id 1, the same id the pending download below
        // uses.
        NetworkManager.getInstance().getRusumatApi().createFreeTransaction(1).toBlocking().value();
        // A download cut short when the app was closed leaves its folder and its pending id.
        new File(FileUtils.getComicsFilesDirectoryPath(1)).mkdirs();
        PrefManager.getInstance().addToCurrentLoadings(1);
        MainActivity main = TestSupport.open(MainActivity.class, null).get();

        // An inetCondition of 100 counts as connected, so the receiver resumes pending download 1
        // and the session is refreshed.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("inetCondition", 100));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Downloaded 1", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));
        // Both the notification text and the unzipped files show that download 1 ran to the end.
        assertTrue(FileUtils.comicsFileUnzipped(1));
        waitFor(() -> !session.equals(SessionManager.getSession()));
    }

    @Test
    public void weakOrMissingInternetConditionIsIgnored() {
        new File(FileUtils.getComicsFilesDirectoryPath(5)).mkdirs();
        PrefManager.getInstance().addToCurrentLoadings(5);
        ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // No extra, then 30, both leave loading stopped; 31 starts it, so the test places the cut
        // between 30 and 31. putExtra changes the same intent object each time.
        receiver.onReceive(application, change);
        receiver.onReceive(application, change.putExtra("inetCondition", 30));
        assertFalse(ComicsLoadingManager.INSTANCE.isFileLoading(5));
        receiver.onReceive(application, change.putExtra("inetCondition", 31));
        assertTrue(ComicsLoadingManager.INSTANCE.isFileLoading(5));
    }
}
