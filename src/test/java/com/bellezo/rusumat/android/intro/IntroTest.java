/*
 * Drives the intro pager with hand-built touch gestures and checks that taps and drags turn its
 * pages. Leaving the last page has two outcomes. When the pager is opened from the More tab's
 * tutorial button after sign-in, the activity only finishes. When it is opened with no intent and
 * no account, it goes on to StartActivity. Both tests set up state through MoreTest's helpers
 * before opening IntroActivity with TestSupport.open, and the rule from
 * TestSupport.closingScreens() wraps each test.
 */
package com.bellezo.rusumat.android.intro;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.more.MoreTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: the intro pages, opened as the tutorial of the More tab.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /** A touch that goes down at fromX and up at toX, with one move between. */
    private static void touch(View view, float fromX, float toX) {
        // All three events share one down time, so the view reads them as a single gesture, spaced
        // 20 ms apart; y stays at 300 so only x changes.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // Equal start and end x sends no move, so the gesture is a tap rather than a drag.
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        // The condition is already true, so any effect of this call comes from waitFor itself
        // rather than from waiting on some state.
        waitFor(() -> true);
    }

    @Test
    public void tutorialTurnsPagesAndReturnsToMenu() {
        MoreTest.signIn("learner@example.com");
        MainActivity main = MoreTest.mainOnTab(4);
        MoreTest.click(main, R.id.showTutorial);
        Intent started = shadowOf(main).getNextStartedActivity();
        IntroActivity intro = TestSupport.open(IntroActivity.class, started).get();
        ViewPager pager = intro.findViewById(R.id.pager);

        // A drag of 200 to the right on page 0 has no earlier page to go to, so the pager stays on
        // page 0.
        touch(pager, 100, 300);
        assertEquals(0, pager.getCurrentItem());
        // A tap with no movement advances one page, from 0 to 1.
        touch(pager, 200, 200);
        assertEquals(1, pager.getCurrentItem());
        // A drag of 200 to the left turns from page 1 to page 2.
        touch(pager, 300, 100);
        assertEquals(2, pager.getCurrentItem());
        // A tap on the last page (index 2) leaves the intro, and from the tutorial no further
        // screen is started.
        touch(pager, 200, 200);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void introBeforeSignInGoesOnToLogIn() {
        // A null intent and no signed-in account give the path taken before sign-in.
        IntroActivity intro = TestSupport.open(IntroActivity.class, null).get();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Three taps: 0 to 1, 1 to 2, then the third leaves page 2; the activity must not be
        // finishing before any of them.
        for (int page = 0; page < 3; page++) {
            assertFalse(intro.isFinishing());
            touch(pager, 200, 200);
        }
        assertEquals(StartActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
