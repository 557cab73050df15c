/*
 * Loads a comic's details for the summary screen in two steps. First it shows whatever is cached
 * in Realm, then it requests fresh details from the server and shows them after saving them. On a
 * failed response, session errors send the user back to `StartActivity` on a cleared task, and
 * other errors appear as a toast.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.network.responses.ComicsDetailsResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.ComicsDao;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComicsSummaryActivityPresenter extends BasePresenter {

    private final ComicsSummaryActivity comicsSummaryActivity;
    private Integer comicsId;

    private Subscription comicsDetailsSubscription;
    private Observer<ComicsDetailsResponse> comicsDetailsObserver;

    ComicsSummaryActivityPresenter(ComicsSummaryActivity comicsSummaryActivity, int comicsId) {
        this.comicsSummaryActivity = comicsSummaryActivity;
        this.comicsId = comicsId;

        // The observer is created before `loadComicsDetails` runs at the end of the constructor,
        // since that call subscribes it.
        comicsDetailsObserver = new Observer<ComicsDetailsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ComicsDetailsResponse response) {
                if (response.isSuccess()) {
                    ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
                    // The response is saved first and then read back through the DAO for this
                    // comic id. The screen therefore shows the stored form of the details, not the
                    // raw response.
                    comicsDao.saveComicsDetails(response.getBook());

                    setComicsDetailed(comicsDao.getComicsDetailed(ComicsSummaryActivityPresenter.this.comicsId));
                    comicsDao.close();
                } else {
                    String errorDetails = response.getErrorDetails();
                    if (errorDetails.equals("There are 0 sessions with such an id") ||
                            errorDetails.equals("Session does not exists or expired") ||
                            errorDetails.equals("User does not exists")) {
                        // `FLAG_ACTIVITY_CLEAR_TASK` with `FLAG_ACTIVITY_NEW_TASK` starts
                        // `StartActivity` in a fresh task and removes the activities already on
                        // the back stack.
                        Intent intent = new Intent(FacebookSdk.getApplicationContext(), StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        comicsSummaryActivity.startActivity(intent);
                    } else {
                        Toast.makeText(comicsSummaryActivity.getBaseContext(), response.getErrorDetails(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Cached details are shown before the request is sent, so the screen has content while the
        // network call runs.
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        setComicsDetailed(comicsDao.getComicsDetailed(comicsId));
        comicsDao.close();

        loadComicsDetails(comicsId);
    }

    private void loadComicsDetails(Integer comicsId) {
        // The request runs on a new thread, and the response is delivered to
        // `comicsDetailsObserver` on the main thread.
        comicsDetailsSubscription = rusumatApi.getComicsDetails(comicsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comicsDetailsObserver);
    }

    /**
     * Cancels the details request if it is still pending. The activity calls this from
     * `onDestroy`.
     */
    public void onPause() {
        if (comicsDetailsSubscription != null && !comicsDetailsSubscription.isUnsubscribed()) {
            comicsDetailsSubscription.unsubscribe();
        }

    }

    private void setComicsDetailed(ComicsDetailed comicsDetailed) {
        // Returns without doing anything when Realm has no details for this comic yet.
        if (comicsDetailed != null) {
            comicsSummaryActivity.setComics(comicsDetailed);
        }
    }
}
