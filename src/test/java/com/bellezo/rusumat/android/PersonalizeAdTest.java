/*
 * Checks, under Robolectric, that opening the main screen after a social sign-in launches the
 * personalised-ad question only while a Utils flag is set, and that each button stores its answer.
 * The answer helper opens MainActivity, follows any PersonalizeAdActivity intent it started,
 * clicks a button and reads back the stored preference.
 */
package com.bellezo.rusumat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.more.MoreTest;
import com.bellezo.rusumat.android.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J41: after a social sign-up the main screen asks about personalised ads once; both answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeAdTest {

    /**
     * Closes each screen opened through TestSupport.open after the test, so the several main
     * screens opened here end with it.
     */
    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /** The answer given on the screen the main screen opens, or null if it opens none. */
    private static Boolean answer(int button) {
        MainActivity main = TestSupport.open(MainActivity.class, null).get();
        Intent started = shadowOf(main).getNextStartedActivity();
        // A null result means the main screen asked nothing, which callers tell apart from a
        // stored false answer.
        if (started == null) {
            return null;
        }
        assertEquals(PersonalizeAdActivity.class.getName(), started.getComponent().getClassName());
        PersonalizeAdActivity ask = TestSupport.open(PersonalizeAdActivity.class, started).get();
        MoreTest.click(ask, button);
        // The question screen is expected to close itself once either button is pressed.
        assertTrue(ask.isFinishing());
        return AppPreferencesManager.getInstance().getPersonalizedAdPreference(main);
    }

    @Test
    public void mainScreenAsksAfterSocialSignUpOnly() {
        MoreTest.signIn("social@example.com");
        Utils.setNeedToShowPersonilizeAdActivity(true);
        // The first opening asks and, as the test expects, uses up the flag, so the second opening
        // asks nothing and returns null.
        assertFalse(answer(R.id.noThxButton));
        assertNull(answer(R.id.yesAgreeButton));

        Utils.setNeedToShowPersonilizeAdActivity(true);
        assertTrue(answer(R.id.yesAgreeButton));
        // With the flag cleared the question is not asked even after an earlier yes.
        Utils.setNeedToShowPersonilizeAdActivity(false);
        assertNull(answer(R.id.yesAgreeButton));
    }
}
