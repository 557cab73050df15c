/*
 * Presenter for the account screen. It sends the new e-mail on an io thread and handles the answer
 * on the main thread. The answer either updates the stored user and tells the fragment, or shows
 * the server's message. onPause cancels a request that is still pending.
 */
package com.bellezo.rusumat.android.more;

import com.bellezo.rusumat.android.network.requests.ChangeEmailRequest;
import com.bellezo.rusumat.android.network.responses.ChangeEmailResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Changes the user's e-mail on the server and, once the server accepts it, on the stored user.
 */
public class MyAccountFragmentPresenter extends BasePresenter {

    private MyAccountFragment myAccountFragment;
    /**
     * Holds only the latest request, so that onPause can cancel it.
     */
    private Subscription changeEmailSubscription;

    MyAccountFragmentPresenter(MyAccountFragment myAccountFragment) {
        this.myAccountFragment = myAccountFragment;
    }

    /**
     * A refusal shows the server's reason; a transport error is handled like the other screens'.
     */
    void changeEmail(String email) {
        changeEmailSubscription = rusumatApi.changeEmail(new ChangeEmailRequest(email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChangeEmailResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // handleSimpleError in BasePresenter decides what the fragment shows for
                        // this error.
                        handleSimpleError(myAccountFragment, e);
                    }

                    @Override
                    public void onNext(ChangeEmailResponse changeEmailResponse) {
                        if (changeEmailResponse.isSuccess()) {
                            // The local copy changes only after the server's success flag, so a
                            // refused change leaves the stored e-mail as it was.
                            new UserDao(Realm.getDefaultInstance()).saveCurrentUserEmail(email);
                            myAccountFragment.emailChanged();
                        } else {
                            myAccountFragment.showMessage(changeEmailResponse.getErrorDetails());
                        }
                    }
                });
    }

    public void onPause() {
        // Unsubscribing keeps a late answer from reaching a fragment that is no longer in front.
        if (changeEmailSubscription != null && !changeEmailSubscription.isUnsubscribed()) {
            changeEmailSubscription.unsubscribe();
        }
    }
}
