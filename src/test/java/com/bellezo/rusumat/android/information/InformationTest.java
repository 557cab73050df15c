/*
 * Opens About Us from the main screen and then the terms of use and the privacy policy, checking
 * each page's toolbar title and body text. open taps a link and builds InformationActivity from
 * the intent that the tap started, so the page gets the tap's extras. The terms text arrives by
 * download and is waited for, while the privacy text is checked at once.
 */
package com.bellezo.rusumat.android.information;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.more.MoreTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J30: the terms of use and the privacy policy, opened from About Us.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click alone only records the started intent; building the activity from it is what opens
     * the page.
     */
    private static InformationActivity open(MainActivity main, int link) {
        MoreTest.click(main, link);
        return TestSupport.open(InformationActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    @Test
    public void aboutUsShowsTermsAndPrivacyPolicy() {
        MoreTest.signIn("careful@example.com");
        MainActivity main = MoreTest.mainOnTab(4);
        MoreTest.click(main, R.id.aboutUs);

        InformationActivity terms = open(main, R.id.termsOfUse);
        assertEquals(terms.getString(R.string.terms_of_use), text(terms, R.id.toolbar_title));
        // The match is exact, leading space included.
        waitFor(() -> text(terms, R.id.informationTextView).equals(" Rusumat sells comics for reading in the app."));

        InformationActivity privacy = open(main, R.id.privacyPolicy);
        assertEquals(privacy.getString(R.string.privacy_policy), text(privacy, R.id.toolbar_title));
        // The stored copy shows at once, before the new download.
        assertEquals(" Rusumat keeps your email and purchases only.", text(privacy, R.id.informationTextView));
    }
}
