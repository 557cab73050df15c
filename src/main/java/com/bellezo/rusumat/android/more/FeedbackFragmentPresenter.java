/*
 * Sends feedback text to the API and routes the answer back to FeedbackFragment. The request runs
 * on the RxJava io scheduler, and its result is delivered on the Android main thread to a single
 * observer built in the constructor. A success calls feedbackAdded and any stream error calls
 * showError. Three specific session or user error texts restart the app at StartActivity. The
 * fragment calls onPause to cancel a send still in flight.
 */
package com.bellezo.rusumat.android.more;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.network.requests.FeedbackRequest;
import com.bellezo.rusumat.android.network.responses.FeedbackResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackFragmentPresenter extends BasePresenter {

    /**
     * Holds only the latest send. Each addFeedback overwrites it, so onPause cancels the most
     * recent request.
     */
    private Subscription feedbackSubscription;
    private FeedbackFragment feedbackFragment;
    private Observer<FeedbackResponse> feedbackObserver;

    FeedbackFragmentPresenter(FeedbackFragment feedbackFragment) {
        this.feedbackFragment = feedbackFragment;
        // Built once and reused for every send, so all results go through the same routing.
        feedbackObserver = new Observer<FeedbackResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any error raised by the stream, network failures included, ends up as the same
                // connection dialog.
                feedbackFragment.showError();
            }

            @Override
            public void onNext(FeedbackResponse feedbackResponse) {
                if (feedbackResponse.isSuccess()) {
                    feedbackFragment.feedbackAdded();
                } else {
                    String errorDetails = feedbackResponse.getErrorDetails();
                    // Exact string matches. A failed response whose details match none of the
                    // three texts reaches no fragment callback.
                    if (errorDetails.equals("There are 0 sessions with such an id") ||
                            errorDetails.equals("Session does not exists or expired") ||
                            errorDetails.equals("User does not exists")) {

                        Intent i = new Intent(FacebookSdk.getApplicationContext(), StartActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the task, so back does not return to
                        // the feedback screen after the restart.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        feedbackFragment.startActivity(i);
                    }
                }
            }
        };
    }

    /**
     * subscribeOn moves the network call to an io thread, and observeOn brings the callbacks back
     * to the main thread so they can touch views.
     */
    void addFeedback(String feedback) {
        feedbackSubscription = rusumatApi
                .sendFeedback(new FeedbackRequest(feedback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedbackObserver);
    }

    public void onPause() {
        if (feedbackSubscription != null && !feedbackSubscription.isUnsubscribed()) {
            feedbackSubscription.unsubscribe();
        }
    }
}
