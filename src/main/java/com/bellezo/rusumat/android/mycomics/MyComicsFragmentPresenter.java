/*
 * Loads the purchased comics list for the fragment in two steps. Stored rows from the Realm
 * database are shown at once. Then, if a session exists, the server list is fetched on a new
 * thread, saved to the database, re-read and shown together with the server's languages. The
 * isLoading flag allows one load at a time. It is cleared, and the spinner hidden, on an answer,
 * on an error, when there is no session and on a cancel in onPause.
 */
package com.bellezo.rusumat.android.mycomics;

import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.models.ComicsPurchased;
import com.bellezo.rusumat.android.network.responses.MyComicsResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyComicsFragmentPresenter extends BasePresenter {
    private final MyComicsFragment myComicsFragment;
    private Subscription myComicsSubscription;
    /**
     * Built once and reused for every request. It runs on the main thread because of observeOn, so
     * it may touch the fragment's views.
     */
    private Observer<MyComicsResponse> observer;
    /**
     * True from the start of getMyComics until the load ends. While it is true, further calls are
     * dropped, filter choices included.
     */
    private boolean isLoading;

    MyComicsFragmentPresenter(MyComicsFragment myComicsFragment) {
        this.myComicsFragment = myComicsFragment;
        observer = new Observer<MyComicsResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Ends the load but keeps the rows already shown from the database.
                myComicsFragment.changeLoadingSpinnerVisibility(false);
                e.printStackTrace();
                isLoading = false;
            }

            @Override
            public void onNext(MyComicsResponse response) {
                isLoading = false;
                if (response != null && response.isSuccess()) {
                    UserDao userDao = new UserDao(Realm.getDefaultInstance());
                    userDao.savePurchasedComics(response.getBooks());
                    List<ComicsPurchased> comics = userDao.getPurchasedList(null, null,
                            null, 0, null);
                    myComicsFragment.setMyComicsList(comics, response.getLanguages());
                }
                myComicsFragment.changeLoadingSpinnerVisibility(false);
            }
        };
    }

    /**
     * The local rows, filtered by language, are shown before any network work. They are passed
     * with null languages, so the filter offers only "all" until the reply arrives.
     */
    void getMyComics(String language) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        myComicsFragment.changeLoadingSpinnerVisibility(true);
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        List<ComicsPurchased> comics = userDao.getPurchasedList(null, null,
                null, 0, language);
        myComicsFragment.setMyComicsList(comics, null);
        // A session must be non-null and non-empty before the server is asked.
        if (SessionManager.getSession() != null && !SessionManager.getSession().isEmpty()) {
            myComicsSubscription = rusumatApi.getMyComics(language, String.valueOf(0))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // Without a session only the stored rows are shown, so the load ends here.
            isLoading = false;
            myComicsFragment.changeLoadingSpinnerVisibility(false);
        }
    }

    /**
     * A load cut short here gets no answer, so it ends here: the spinner goes and the next
     * getMyComics may start.
     */
    public void onPause() {
        if (myComicsSubscription != null && !myComicsSubscription.isUnsubscribed()) {
            myComicsSubscription.unsubscribe();
            isLoading = false;
            myComicsFragment.changeLoadingSpinnerVisibility(false);
        }
    }
}
