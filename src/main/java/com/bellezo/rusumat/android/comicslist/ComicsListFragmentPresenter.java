/*
 * Fetches a comics list for the fragment through the inherited rusumatApi, on a new thread, and
 * delivers the result on the Android main thread. One observer, built in the constructor, is
 * reused for every request. It passes books and languages to the fragment only for a successful
 * response, and hides the spinner after any response or error. getComicsList shows the spinner
 * before subscribing.
 */
package com.bellezo.rusumat.android.comicslist;

import com.bellezo.rusumat.android.network.responses.ComicsListResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ComicsListFragmentPresenter extends BasePresenter {

    private Observer<ComicsListResponse> comicsListResponseObserver;

    private ComicsListFragment comicsListFragment;

    ComicsListFragmentPresenter(ComicsListFragment comicsListFragment) {
        this.comicsListFragment = comicsListFragment;
        this.comicsListResponseObserver = new Observer<ComicsListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The spinner is hidden before handleSimpleError deals with the error.
                comicsListFragment.changeLoadingSpinnerVisibility(false);

                handleSimpleError(comicsListFragment, e);
            }

            @Override
            public void onNext(ComicsListResponse comicsListResponse) {
                // An unsuccessful response leaves the current list as it is but still hides the
                // spinner.
                if (comicsListResponse.isSuccess()) {
                    comicsListFragment.setComicsList(comicsListResponse.getBooks(), comicsListResponse.getLanguages());
                }
                comicsListFragment.changeLoadingSpinnerVisibility(false);
            }
        };
    }

    void getComicsList(String category, String section, String criteria, String searchBy, int offset, String language) {
        // The "Children's Books" label is sent as "Children"; other categories pass through
        // unchanged.
        if ("Children's Books".equals(category)) {
            category = "Children";
        }

        comicsListFragment.changeLoadingSpinnerVisibility(true);

        // The API takes criteria first and offset as decimal text, for example 0 becomes "0".
        rusumatApi.getComics(criteria, category, section, searchBy, language, String.valueOf(offset))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comicsListResponseObserver);
    }

}
