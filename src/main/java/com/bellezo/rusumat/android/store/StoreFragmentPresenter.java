/*
 * Fetches the store comics list and the banner images for a StoreFragment and pushes the results
 * back into it. The constructor builds one observer per request and then starts both, each
 * subscribed on a new thread and observed on the Android main thread so the observers may touch
 * views. onPause unsubscribes both, after which no further results reach the fragment. It also
 * listens for comics file loading, showing a toast only on errors.
 */
package com.bellezo.rusumat.android.store;

import android.util.Log;
import android.widget.Toast;

import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.network.responses.BannerImagesResponse;
import com.bellezo.rusumat.android.network.responses.ComicsListResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreFragmentPresenter extends BasePresenter implements ComicsFile.FileLoadingListener {

  private static final String TAG = StoreFragmentPresenter.class.getSimpleName();
  /**
   * The view this presenter drives; its spinner and list setters are called from the observers.
   */
  private StoreFragment storeFragment;

  private Observer<ComicsListResponse> storeListResponseObserver;
  private Subscription storeListSubscription;
  private Observer<BannerImagesResponse> bannerImagesResponseObserver;
  private Subscription bannersSubscription;

  StoreFragmentPresenter(StoreFragment storeFragment) {
    this.storeFragment = storeFragment;
    storeListResponseObserver =
        new Observer<ComicsListResponse>() {
          @Override
          public void onCompleted() {
            // do nothing
          }

          @Override
          public void onError(Throwable e) {
            // The spinner is turned off on both error and response, so it does not stay up after
            // the list request ends.
            storeFragment.changeLoadingSpinnerVisibility(false);
            Log.e(TAG, "get comics onError: ", e);
            handleSimpleError(storeFragment, e);
          }

          @Override
          public void onNext(ComicsListResponse response) {
            storeFragment.changeLoadingSpinnerVisibility(false);
            // A response that is not a success only hides the spinner; the list stays empty.
            if (response.isSuccess()) {
              storeFragment.setStoreList(response.getBooks());
            }
          }
        };
    bannerImagesResponseObserver = new Observer<BannerImagesResponse>() {
      @Override
      public void onCompleted() {
        // do nothing
      }

      @Override
      public void onError(Throwable e) {
        Log.e(TAG, "get banners onError: ", e);
        handleSimpleError(storeFragment, e);
      }

      @Override
      public void onNext(BannerImagesResponse response) {
        // On failure the fragment keeps the banners it had, at first its single empty one.
        if (response.isSuccess()) {
          storeFragment.setBanners(response.getImages());
        }
      }
    };
    // Both requests start during construction, so the fragment's views must be looked up before
    // the presenter is made.
    getStoreList();
    getBanners();
  }

  private void getStoreList() {
    storeFragment.changeLoadingSpinnerVisibility(true);
    // Kept so onPause can cancel it; the call passes null for five arguments and "0" as the last.
    storeListSubscription =
        rusumatApi
            .getComics(null, null, null, null, null, String.valueOf(0))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(storeListResponseObserver);
  }

  private void getBanners() {
    bannersSubscription =
        rusumatApi
            .getBanners()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bannerImagesResponseObserver);
  }

  public void onPause() {
    if (storeListSubscription != null && !storeListSubscription.isUnsubscribed()) {
      storeListSubscription.unsubscribe();
    }
    if (bannersSubscription != null && !bannersSubscription.isUnsubscribed()) {
      bannersSubscription.unsubscribe();
    }
  }

  @Override
  public void onLoadingProgress(FileLoadingDetails fileLoadingDetails) {

    }

    @Override
    public void onError(int comicsId, Throwable error) {
       // Only loading errors reach the user, as a short toast with the throwable's message.
       Toast.makeText(storeFragment.getContext(),error.getMessage() ,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted(int comicsId) {

    }
}
