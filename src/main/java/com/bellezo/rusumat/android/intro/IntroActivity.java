/*
 * Runs the full-screen intro: a pager of three SplashScreenFragment pages with a dot indicator,
 * moved by a gesture detector instead of the pager's own swiping. A tap or a horizontal drag turns
 * one page per touch. Moving on from the end closes the intro, opening StartActivity first when
 * there is no session.
 */
package com.bellezo.rusumat.android.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.utils.ViewPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity {
    private CustomViewPager viewPager;
    /**
     * Set on each touch-down and cleared after one page turn, so a single drag moves at most one
     * page.
     */
    private boolean canScroll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which is why both window
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.pager);
        CircleIndicator defaultIndicator = findViewById(R.id.page_indicator);

        setViewPager();
        defaultIndicator.setViewPager(viewPager);
    }

    private void setViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(SplashScreenFragment.newInstance(R.drawable.first_intro, R.string.intro_first_title), "First");
        adapter.addFrag(SplashScreenFragment.newInstance(R.drawable.second_intro, R.string.intro_second_title), "Second");
        // A title id of -1 makes the last page hide its text and show only the image.
        adapter.addFrag(SplashScreenFragment.newInstance(R.drawable.third_intro, -1), "Third");
        viewPager.setAdapter(adapter);
        viewPager.setGestureDetector(new GestureDetector(this, new GestureDetector.OnGestureListener() {
            // Pixel threshold for the step between two successive scroll events, not for the whole
            // drag.
            private final int MIN_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                canScroll = true;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                goToNextPage(getCurrentItemPosition());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so it is positive while the
                // finger moves left. Example: a drag starts at 400, the last event was at 300 and
                // the finger is now at 240. That gives distanceX 60, which is above 50, and the
                // start lies right of the finger, so the next page opens. A slow drag whose steps
                // stay under 50 px turns nothing.
                if (currentEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    //right to left
                    if (startEvent.getX() > currentEvent.getX() && distanceX > MIN_DISTANCE && canScroll) {
                        canScroll = false;
                        goToNextPage(getCurrentItemPosition());
                    }

                    //left to right
                    if (startEvent.getX() < currentEvent.getX() && distanceX < -MIN_DISTANCE && canScroll) {
                        canScroll = false;
                        goToPreviousPage(getCurrentItemPosition());
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Returning false leaves flings unhandled, so paging comes only from taps and drags.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        }));
    }

    /**
     * While current is below the pager's child count it animates one page on; otherwise the intro
     * ends.
     */
    private void goToNextPage(int current) {
        if (current < viewPager.getChildCount())
            viewPager.setCurrentItem(current + 1, true);
        else {
            // Opened as the tutorial, by a signed-in user, the intro goes back to where it was
            // opened; before sign-in it goes on to log in.
            if (SessionManager.getSession() == null) {
                startActivity(new Intent(this, StartActivity.class));
            }
            finish();
        }
    }

    /**
     * On the first page a left-to-right drag does nothing.
     */
    private void goToPreviousPage(int itemPosition) {
        if (itemPosition > 0) {
            viewPager.setCurrentItem(itemPosition - 1, true);
        }
    }

    private int getCurrentItemPosition() {
        return viewPager.getCurrentItem();
    }
}
