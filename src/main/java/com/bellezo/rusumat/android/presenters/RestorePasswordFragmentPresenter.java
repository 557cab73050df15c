/*
 * Password restore presenter. restorePassword shows progress and posts the e-mail. One observer
 * built in the constructor handles every answer on the main thread, hiding the progress bar in
 * every outcome. onPause cancels a request that is still pending.
 */
package com.bellezo.rusumat.android.presenters;

import com.google.gson.JsonObject;
import com.bellezo.rusumat.android.fragments.RestorePasswordFragment;
import com.bellezo.rusumat.android.network.responses.BaseResponse;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the server to email a password reset link.
 */
public class RestorePasswordFragmentPresenter extends BasePresenter {

    private final RestorePasswordFragment restorePasswordFragment;
    private final Observer<BaseResponse> restorePasswordObserver;
    private Subscription restorePasswordSubscription;

    public RestorePasswordFragmentPresenter(RestorePasswordFragment restorePasswordFragment) {
        this.restorePasswordFragment = restorePasswordFragment;
        // Created once, so repeated requests share the same handling.
        restorePasswordObserver = new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The failure is logged, the progress bar hidden, and the message left to the
                // shared BasePresenter handling.
                e.printStackTrace();
                restorePasswordFragment.hideProgressBar();
                handleSimpleError(restorePasswordFragment, e);
            }

            @Override
            public void onNext(BaseResponse response) {
                restorePasswordFragment.hideProgressBar();
                // A success lets the fragment report the sent e-mail. A refusal without details
                // shows nothing more.
                if (response.isSuccess()) {
                    restorePasswordFragment.emailSent();
                } else if (response.getErrorDetails() != null) {
                    restorePasswordFragment.showMessage(response.getErrorDetails());
                }
            }
        };
    }

    public void restorePassword(String email) {
        restorePasswordFragment.showProgressBar();
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        restorePasswordSubscription = rusumatApi.forgotPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(restorePasswordObserver);
    }

    public void onPause() {
        // Unsubscribing keeps a late answer from reaching a paused fragment.
        if (restorePasswordSubscription != null && !restorePasswordSubscription.isUnsubscribed()) {
            restorePasswordSubscription.unsubscribe();
        }
    }
}
