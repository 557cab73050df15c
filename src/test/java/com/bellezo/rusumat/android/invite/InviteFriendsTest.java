/*
 * Signs in, then opens the invite screen twice and checks every share button against the stored
 * referral link. The first opening stores the link in the current Realm user. The second opening
 * shows that link and appends it, after the invite text, to each share. Started intents, dialogs
 * and toasts are read back through Robolectric shadows. The final steps make unresolved intents
 * fail, so the mail and message buttons fall back to toasts.
 */
package com.bellezo.rusumat.android.invite;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.more.MoreTest;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J33: the invite screen shares the referral link on Facebook, Twitter, by SMS and by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    @Test
    public void inviteScreenSharesReferralLinkEveryWay() {
        MoreTest.signIn("inviter@example.com");
        // The first visit stores the link; the screen shows the stored one. Facebook shares before.
        MoreTest.click(TestSupport.open(InviteFriendsActivity.class, null).get(), R.id.facebookButton);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The link arrives asynchronously; waitFor polls a fresh Realm read until it is no longer
        // null.
        waitFor(() -> new UserDao(Realm.getDefaultInstance()).getCurrentUser().getReferralLink() != null);
        String link = new UserDao(Realm.getDefaultInstance()).getCurrentUser().getReferralLink();
        assertTrue(link.startsWith("https://invite.rusumat.example/"));
        // A second screen reads the link already stored, so its text view must equal the value
        // read from Realm.
        InviteFriendsActivity invite = TestSupport.open(InviteFriendsActivity.class, null).get();
        assertEquals(link, ((TextView) invite.findViewById(R.id.referralLinkTextView)).getText().toString());
        // Every share below carries this exact string: the invite text, one space, then the link.
        String text = invite.getString(R.string.invite_text) + " " + link;

        MoreTest.click(invite, R.id.facebookButton);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(link));

        MoreTest.click(invite, R.id.twitterButton);
        // The text travels as the text query parameter, encoded with UTF-8 by URLEncoder, which
        // turns each space into '+', e.g. "a b" becomes "a+b".
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, StandardCharsets.UTF_8)),
                shadowOf(invite).getNextStartedActivity().getData());

        MoreTest.click(invite, R.id.messageButton);
        // The SMS intent has no number in its data, only the "smsto:" scheme, and carries the text
        // in the "sms_body" extra.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        MoreTest.click(invite, R.id.mailButton);
        assertEquals(text, shadowOf(invite).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves; the expected toasts show the screen handles that case.
        shadowOf(invite.getApplication()).checkActivities(true);
        MoreTest.click(invite, R.id.mailButton);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        MoreTest.click(invite, R.id.messageButton);
        assertEquals("There are no messaging apps installed.", ShadowToast.getTextOfLatestToast());
    }
}
