package com.bellezo.rusumat.android.more;

import com.bellezo.rusumat.android.network.responses.BaseResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import retrofit2.HttpException;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Ends the session on the server, then lets the fragment clear what the app keeps of the user.
 */
public class MoreFragmentPresenter extends BasePresenter {

    private MoreFragment moreFragment;
    private Subscription logOutSubscription;

    MoreFragmentPresenter(MoreFragment moreFragment) {
        this.moreFragment = moreFragment;
    }

    /**
     * Any answer from the server clears the local user; only a transport error keeps the user
     * signed in and shows the connection error dialog.
     */
    void logOut() {
        logOutSubscription = rusumatApi.logOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HTTP error is an answer too, e.g. 401 for a session the server ended.
                        if (e instanceof HttpException) {
                            moreFragment.logOut();
                        } else {
                            moreFragment.showLogOutError();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        moreFragment.logOut();
                    }
                });
    }

    public void onPause() {
        if (logOutSubscription != null && !logOutSubscription.isUnsubscribed()) {
            logOutSubscription.unsubscribe();
        }
    }
}
