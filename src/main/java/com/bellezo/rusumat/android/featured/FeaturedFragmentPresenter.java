/*
 * Loads the three featured lists for FeaturedFragment and hands each one over as it arrives. The
 * constructor builds one observer per list and then starts all three requests at once. Each
 * observer hides the spinner and, on a successful response, fills only its own slot of
 * setStoreList(). As a FileLoadingListener it also receives per-file loading events while
 * FeaturedFragment has it registered with ComicsLoadingManager, and it acts only on errors.
 */
package com.bellezo.rusumat.android.featured;

import android.util.Log;
import android.widget.Toast;

import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.network.responses.ComicsListResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeaturedFragmentPresenter extends BasePresenter implements ComicsFile.FileLoadingListener {

	private static final String TAG = FeaturedFragmentPresenter.class.getSimpleName();

	private FeaturedFragment featuredFragment;

    private Observer<ComicsListResponse> freeListResponseObserver;
    private Observer<ComicsListResponse> paidListResponseObserver;
    private Observer<ComicsListResponse> latestListResponseObserver;

	FeaturedFragmentPresenter(FeaturedFragment featuredFragment) {
		this.featuredFragment = featuredFragment;

        this.freeListResponseObserver = new Observer<ComicsListResponse>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: can not get free list", e);

                featuredFragment.changeLoadingSpinnerVisibility(false);
                handleSimpleError(featuredFragment, e);
            }
            @Override
            public void onNext(ComicsListResponse listResponse) {
                featuredFragment.changeLoadingSpinnerVisibility(false);

                // An unsuccessful response still hides the spinner but leaves the shown list
                // unchanged.
                if (listResponse.isSuccess()) {
                    featuredFragment.setStoreList(listResponse.getBooks(), null, null);
                }
            }
        };

        this.paidListResponseObserver = new Observer<ComicsListResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: can not get paid list", e);

                featuredFragment.changeLoadingSpinnerVisibility(false);
                handleSimpleError(featuredFragment, e);
            }

            @Override
            public void onNext(ComicsListResponse listResponse) {
                featuredFragment.changeLoadingSpinnerVisibility(false);

                if (listResponse.isSuccess()) {
                    featuredFragment.setStoreList(null, listResponse.getBooks(), null);
                }
            }
        };

        this.latestListResponseObserver = new Observer<ComicsListResponse>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError can not get latest list: ", e);

                featuredFragment.changeLoadingSpinnerVisibility(false);
                handleSimpleError(featuredFragment, e);
            }
            @Override
            public void onNext(ComicsListResponse listResponse) {
                featuredFragment.changeLoadingSpinnerVisibility(false);

                if (listResponse.isSuccess()) {
                    featuredFragment.setStoreList(null, null, listResponse.getBooks());
                }
            }
        };

		// The requests start last, after all three observers exist, because each subscribe() needs
		// its observer.
		getStoreList();
	}

	private void getStoreList() {
		// The spinner is shown once for all three requests. The first response or error to come
		// back hides it, even while the other two are still loading.
		featuredFragment.changeLoadingSpinnerVisibility(true);

        // The three requests differ only in the category string and each runs on its own new
        // thread, so they can finish in any order. Results are observed on the main thread, where
        // setStoreList() touches views. Example: if "new" returns first, the adapter is built with
        // that list and two empty ones, then rebuilt as each of the other two arrives.
        rusumatApi.getComics(null, null, "topfree", null, null, String.valueOf(0))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(freeListResponseObserver);

        rusumatApi.getComics(null, null, "toppaid", null, null, String.valueOf(0))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(paidListResponseObserver);

		rusumatApi.getComics(null, null, "new", null, null, String.valueOf(0))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(latestListResponseObserver);
	}

	@Override
	public void onError(int itemId, Throwable error) {
		// Shows the loading error's message as a short toast, whichever item failed.
		Toast.makeText(featuredFragment.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCompleted(int itemId) {
	}

	@Override
	public void onLoadingProgress(FileLoadingDetails fileLoadingDetails) {
	}
}
