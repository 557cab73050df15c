/*
 * Holds the screenshot URL list for ScreenshotsDialogFragment and serves its count and its entries
 * by position. Replacing the list refreshes the fragment's adapter.
 */
package com.bellezo.rusumat.android.details;

import com.bellezo.rusumat.android.presenters.BasePresenter;

import java.util.List;

public class ScreenshotsDialogFragmentPresenter extends BasePresenter {
	public static String TAG = ScreenshotsDialogFragmentPresenter.class.getSimpleName();

	private ScreenshotsDialogFragment screenshotsDialogFragment;
	private List<String> screenshotsURLs;

	public ScreenshotsDialogFragmentPresenter(ScreenshotsDialogFragment screenshotsDialogFragment) {
		this.screenshotsDialogFragment = screenshotsDialogFragment;
	}

	public void setScreenshotsURLs(List<String> screenshotsURLs) {
		this.screenshotsURLs = screenshotsURLs;
		if (screenshotsDialogFragment.getAdapter() != null) {
			screenshotsDialogFragment.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Returns 0 until a list is set, so the adapter can ask for its size before any data arrives.
	 */
	public int getNumberOfScreenshots() {
		return screenshotsURLs == null ? 0 : screenshotsURLs.size();
	}

	/**
	 * The list must be set, and position must be below getNumberOfScreenshots().
	 */
	public String getScreenshotURL(int position) {
		return screenshotsURLs.get(position);
	}
}
