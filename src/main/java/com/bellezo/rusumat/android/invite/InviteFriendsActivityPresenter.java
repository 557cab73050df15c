/*
 * Feeds the invite screen its referral link. loadReferralLink first pushes any link already stored
 * on the current Realm user to the activity. It then requests a fresh link from the API on the io
 * scheduler and receives it on the main thread. A successful response is written to the Realm user
 * record through UserDao, which is opened and closed around each access, and onPause cancels a
 * pending request.
 */
package com.bellezo.rusumat.android.invite;

import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteFriendsActivityPresenter extends BasePresenter {

    private InviteFriendsActivity inviteFriendsActivity;
    private Observer<ReferralLinkResponse> referralLinkResponseObserver;
    private Subscription referralLinkSubscription;

    public InviteFriendsActivityPresenter(InviteFriendsActivity inviteFriendsActivity) {
        this.inviteFriendsActivity = inviteFriendsActivity;
        referralLinkResponseObserver = new Observer<ReferralLinkResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ReferralLinkResponse response) {
                if (response.isSuccess()) {
                    // Runs on the main thread because of observeOn. Unsuccessful responses and
                    // errors leave the stored link unchanged.
                    UserDao userDao = new UserDao(Realm.getDefaultInstance());
                    userDao.setReferralLink(response.getLink());
                    userDao.close();
                }
            }
        };
    }

    public void loadReferralLink() {
        setReferralLink();
        referralLinkSubscription = rusumatApi.getReferralLink()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(referralLinkResponseObserver);
    }

    private void setReferralLink() {
        UserDao userDao = new UserDao(Realm.getDefaultInstance());
        String referralLink = userDao.getCurrentUser().getReferralLink();
        userDao.close();
        // Nothing is pushed when no link has been stored yet, so the activity keeps its plain
        // invite text.
        if (inviteFriendsActivity != null && referralLink != null) {
            inviteFriendsActivity.setReferralLink(referralLink);
        }
    }

    public void onPause() {
        // Only a live subscription is cancelled; after that a late response is dropped and nothing
        // is written to Realm.
        if (referralLinkSubscription != null && !referralLinkSubscription.isUnsubscribed()) {
            referralLinkSubscription.unsubscribe();
        }
    }
}
