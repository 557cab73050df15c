/*
 * Delivers Firebase intents to the app's messaging and instance-ID services the way the platform
 * does, then checks what they leave behind. push builds the messaging service with a
 * MESSAGING_EVENT intent carrying the given extras and returns every notification posted so far. A
 * notification payload produces a notification that opens the splash screen, a data-only payload
 * produces none, and a token refresh makes the backend issue a new session.
 */
package com.bellezo.rusumat.android.fcm;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.network.requests.signUp.NativeSignUpRequest;
import com.bellezo.rusumat.android.splash.SplashScreenActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J38: a push is delivered to the messaging service the way Firebase does it, and a new push token
 * to the token service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    private final Application application = RuntimeEnvironment.getApplication();

    private List<Notification> push(Bundle extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras);
        // create followed by startCommand runs the service's onStartCommand with flags 0 and start
        // id 1, which is where the intent is handled.
        Robolectric.buildService(RusumatFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void pushShowsNotificationThatOpensTheApp() throws Exception {
        Bundle extras = new Bundle();
        // The gcm.notification keys make this a notification payload; the data-only test leaves
        // them out.
        extras.putString("gcm.notification.title", "Rusumat");
        extras.putString("gcm.notification.body", "Star Patrol #2 is out");
        Notification notification = push(extras).get(0);
        assertEquals("Star Patrol #2 is out", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the content intent records the activity it starts on the application's shadow.
        notification.contentIntent.send();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The splash screen opened from the notification must stay open.
        assertFalse(TestSupport.open(SplashScreenActivity.class, opened).get().isFinishing());
    }

    @Test
    public void dataOnlyPushShowsNothing() {
        Bundle extras = new Bundle();
        extras.putString("comicId", "2");
        assertTrue(push(extras).isEmpty());
    }

    @Test
    public void tokenRefreshReachesTheBackend() {
        // The result is unused; the call comes before the first request to the API.
        TestSupport.backend();
        // The account is registered with the current push token, and its session becomes the app's
        // session.
        String session = NetworkManager.getInstance().getRusumatApi().performNativeSignUp(NativeSignUpRequest.create(
                "push@example.com", "secret1", "01/02/2000", FirebaseInstanceId.getInstance().getToken(), null))
                .toBlocking().value().getSession();
        SessionManager.setSession(session);

        Robolectric.buildService(RusumatFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The refresh ends with a session different from the one set above, and it must not be
        // null.
        waitFor(() -> !session.equals(SessionManager.getSession()));
        assertNotNull(SessionManager.getSession());
    }
}
