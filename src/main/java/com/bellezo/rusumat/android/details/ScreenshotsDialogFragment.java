/*
 * A fullscreen dialog that pages through screenshots in a ViewPager. A presenter built in the
 * constructor supplies the page count and the URL for each page. A FragmentStatePagerAdapter on
 * the child fragment manager creates a ScreenshotFullFragment for each page when it is needed. The
 * caller picks the starting page with setCurrentItem before the view is created, and onResume
 * stretches the dialog window to fill the screen.
 */
package com.bellezo.rusumat.android.details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.R;

public class ScreenshotsDialogFragment extends DialogFragment {
    public static String TAG = "ScreenshotsDialogFragment";
    FragmentStatePagerAdapter adapter;
    ViewPager viewPager;
    private int currentItem;
    ScreenshotsDialogFragmentPresenter screenshotsDialogFragmentPresenter;

    public ScreenshotsDialogFragment() {
        // Creating the presenter here means it exists right after construction, before any
        // lifecycle callback, so the caller can reach it through
        // getScreenshotsDialogFragmentPresenter and give it data.
        screenshotsDialogFragmentPresenter = new ScreenshotsDialogFragmentPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_screenshot_fullscreen, container);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and the window size
        // is set in onResume, once the dialog's window exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.screenshots);
        // The pages are children of this fragment, so they use its child fragment manager. The
        // state adapter destroys pages that are off screen and keeps only their saved state, which
        // limits how many full-size images stay in memory.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return screenshotsDialogFragmentPresenter.getNumberOfScreenshots();
            }

            @Override
            public Fragment getItem(int position) {
                return ScreenshotFullFragment.create(screenshotsDialogFragmentPresenter.getScreenshotURL(position));
            }

        };
        viewPager.setAdapter(adapter);
        // currentItem is 0 unless setCurrentItem ran before this point.
        viewPager.setCurrentItem(currentItem);
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public ScreenshotsDialogFragmentPresenter getScreenshotsDialogFragmentPresenter() {
        return screenshotsDialogFragmentPresenter;
    }

    /**
     * The value is only stored; it moves the pager only the next time onViewCreated runs.
     */
    public void setCurrentItem(final int currentItem) {
        this.currentItem = currentItem;
    }
}
