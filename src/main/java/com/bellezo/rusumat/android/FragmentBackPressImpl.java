/*
 * Back handling for a fragment that hosts child fragments. A press pops the top child back-stack
 * entry at once and reports Back as consumed. With no child entries, or no fragment, it reports
 * unconsumed so the activity handles Back.
 */
package com.bellezo.rusumat.android;

import androidx.fragment.app.Fragment;

public class FragmentBackPressImpl implements OnBackPressListener {

    private Fragment parentFragment;

    public FragmentBackPressImpl(Fragment fragment) {
        parentFragment = fragment;
    }

    @Override
    public boolean onBackPressed() {
        if (parentFragment == null) return false;

        int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();

        if (childCount == 0) {
            return false;
        } else {
            parentFragment.getChildFragmentManager().popBackStackImmediate();
            return true;
        }
    }
}
