/*
 * Calls the app's network API directly and blocks on each result with toBlocking().value(). The
 * checks are that an anonymous login session can list the catalogue, that a cleared session is
 * refused with 401, and that a saved referral token round-trips through AppPreferencesManager. A
 * session is put in place either through NetworkManager.setSessionId or through
 * SessionManager.setSession before any call that needs one.
 */
package com.bellezo.rusumat.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.requests.login.AnonymousLoginRequest;
import com.bellezo.rusumat.android.network.responses.AuthResponse;
import com.bellezo.rusumat.android.network.responses.ComicsListResponse;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

/**
 * The app's network stack against the backend stand-in, which TestSupport starts before the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Taken once from the NetworkManager singleton; the tests rely on a session set later through
     * the managers applying to this same instance's calls.
     */
    private final RusumatApi api = NetworkManager.getInstance().getRusumatApi();

    private String anonymousSession() {
        // The request carries the Firebase instance token; value() blocks for the single result
        // and throws if the call fails.
        AuthResponse auth = api.performAnonymousLogin(
                AnonymousLoginRequest.create(FirebaseInstanceId.getInstance().getToken())).toBlocking().value();
        assertTrue(auth.isSuccess());
        return auth.getSession();
    }

    @Test
    public void anonymousLoginGivesASessionThatListsTheCatalogue() {
        NetworkManager.getInstance().setSessionId(anonymousSession());

        // The six books, the first title and the two languages checked below come from the
        // backend's catalogue and are not computed here.
        ComicsListResponse books = api.getComics(null, null, null, null, null, "0").toBlocking().value();

        assertTrue(books.isSuccess());
        assertEquals(6, books.getBooks().size());
        assertEquals("Star Patrol", books.getBooks().get(0).getTitle());
        assertEquals(Arrays.asList("English", "Spanish"), books.getLanguages());
    }

    @Test
    public void aClearedSessionIsNoLongerSent() {
        SessionManager.setSession(anonymousSession());
        // This call succeeds first, so the later 401 can come only from clearing the session.
        assertTrue(api.getUserCoins().toBlocking().value().isSuccess());

        SessionManager.clearSession(MainApplication.getInstance());

        assertNull(SessionManager.getSession());
        // fail throws an AssertionError, which the HttpException catch does not swallow, so a
        // successful answer still fails the test.
        try {
            api.getUserCoins().toBlocking().value();
            fail("Answered without a session");
        } catch (HttpException e) {
            // Retrofit's HttpException carries the HTTP status; 401 is the expected refusal
            // without a session.
            assertEquals(401, e.code());
        }
    }

    @Test
    public void aReferralTokenFromALinkIsTheOneSignUpReads() {
        SessionManager.saveReferralToken(MainApplication.getInstance(), "friend42");
        assertEquals("friend42", AppPreferencesManager.getInstance().getReferralToken());

        // Saving null clears the stored token, so the getter then returns null.
        SessionManager.saveReferralToken(MainApplication.getInstance(), null);
        assertNull(AppPreferencesManager.getInstance().getReferralToken());
    }
}
