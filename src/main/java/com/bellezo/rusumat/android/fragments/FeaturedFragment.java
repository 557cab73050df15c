/*
 * Shows a featured page with two entries, bestsellers and top free, and opens a ComicsListFragment
 * for each through BaseFragment.showFragment, so the opened list is tracked on the shared fragment
 * stack and back presses return here. It hides the activity's back navigation button when attached
 * and again when detached. Visibility changes from the pager are passed on to whichever fragment
 * is on top of the stack.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bellezo.rusumat.android.OnBackPressListener;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.comicslist.ComicsListFragment;

public class FeaturedFragment extends BaseFragment implements OnBackPressListener {

    public FeaturedFragment() {}

    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured_old, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout bestsellers = view.findViewById(R.id.bestsellers);
        LinearLayout topFree = view.findViewById(R.id.topFree);

        // The two entries differ only in the list type string passed to
        // ComicsListFragment.newInstance.
        bestsellers.setOnClickListener(v -> showFragment(ComicsListFragment.newInstance(
                null, "toppaid",
                null, null, 0, null
        )));
        topFree.setOnClickListener(v -> showFragment(ComicsListFragment.newInstance(
                null, "topfree",
                null, null, 0, null
        )));
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean enable) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The back button is looked up in the activity's views and may be absent, so it is only
        // hidden when found.
        if (getActivity().findViewById(R.id.btn_navigate_back) != null) {
            getActivity().findViewById(R.id.btn_navigate_back).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity().findViewById(R.id.btn_navigate_back) != null) {
            getActivity().findViewById(R.id.btn_navigate_back).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards the pager's visibility change to the fragment currently on top of the stack; any
     * fragment pushed here must implement ViewPagerFragment or the cast throws.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        Fragment childFragment = getChildFragment();
        if (childFragment != null) {
            ((ViewPagerFragment) childFragment).onVisibilityChanged(visible);
        }
    }
}
