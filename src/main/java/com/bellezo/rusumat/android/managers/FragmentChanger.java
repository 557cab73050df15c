/*
 * Swaps fragments in the current activity's container and tracks which fragment is shown, through
 * one process-wide singleton. setActivity must be called before any other method, since each one
 * reaches the activity or its fragment manager. currentFragment is the shared state that
 * setFragment compares against and that updateCurrentFragmentFromBackStack rewrites after the back
 * stack changes.
 */
package com.bellezo.rusumat.android.managers;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;

public class FragmentChanger {

    public static String TAG = "FragmentChanger";

    private static FragmentChanger ourInstance = new FragmentChanger();

    private BaseActivity activity;
    private BaseFragment currentFragment;


    private FragmentChanger() {
    }

    public static FragmentChanger getInstance() {
        return ourInstance;
    }

    public void setActivity(BaseActivity newActivity) {
        activity = newActivity;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public void setFragment(BaseFragment fragment, int container, boolean backstack) {
        // The keyboard is hidden even when the same fragment is requested and nothing else
        // happens.
        hideKeyboard();
        if (currentFragment == fragment) {   // Don't load the same fragment again
            return;
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The fragment's class name becomes its tag, which updateCurrentFragmentFromBackStack
        // later passes to findFragmentByTag.
        ft.replace(container, fragment, fragment.getClass().getName());
        if (backstack) {
            if (currentFragment != null) {
                // The back stack entry is named after the outgoing fragment's class. With no
                // current fragment, nothing is stacked even if backstack is true.
                ft.addToBackStack(currentFragment.getClass().getName());
            }
        }
        ft.commit();
        currentFragment = fragment;
    }

    public void setFragment(BaseFragment fragment, boolean backstack) {
        setFragment(fragment, R.id.container, backstack);
    }

    public void updateCurrentFragmentFromBackStack() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {

            // Takes the name of the top entry, which setFragment set to the class name of the
            // fragment that was replaced, and looks up the fragment tagged with it. With an empty
            // stack, currentFragment is left unchanged.
            String name =
                    activity.getSupportFragmentManager().getBackStackEntryAt(
                            activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            currentFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(name);
        }
    }

    public void setProgressBarVisibility(boolean isVisible) {
        // INVISIBLE keeps the bar's layout space, so the screen doesn't shift when it toggles.
        activity.findViewById(R.id.progress_horizontal).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressBarVisibility(int spinnersVisible) {
        // Treats the value as a count, e.g. 2 shows the bar and 0 hides it.
        setProgressBarVisibility(spinnersVisible > 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showMainActivity() {
        //Remove all our fragments
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, finishing the
        // activities already in it.
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mainActivityIntent);
    }

    public void setViewTitle(String viewTitle) {
        activity.setViewTitle(viewTitle);
    }
}
