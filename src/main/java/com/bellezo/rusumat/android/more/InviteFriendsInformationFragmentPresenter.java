/*
 * Fetches the user's referral link once and caches it for sharing. loadReferralLink shows the
 * fragment's progress bar and subscribes only when nothing is cached. The observer hides the
 * progress bar, then stores the link on success or shows a message. getInvitationLink returns the
 * cached link or starts a load and returns null. onDestroy cancels a request still running.
 */
package com.bellezo.rusumat.android.more;

import android.util.Log;

import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteFriendsInformationFragmentPresenter extends BasePresenter {

    private static final String TAG = InviteFriendsInformationFragmentPresenter.class.getSimpleName();
    private InviteFriendsInformationFragment inviteFriendsInformationFragment;
    private Subscription referralLinkSubscription;
    private Observer<ReferralLinkResponse> referralLinkResponseObserver;
    /**
     * Null until a successful response arrives, and left unchanged when a request fails.
     */
    private String referralLink;

    InviteFriendsInformationFragmentPresenter(InviteFriendsInformationFragment inviteFriendsInformationFragment) {
        this.inviteFriendsInformationFragment = inviteFriendsInformationFragment;
        referralLinkResponseObserver = new Observer<ReferralLinkResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "get referral link onError: ", e);
                inviteFriendsInformationFragment.hideProgress();
                inviteFriendsInformationFragment.showMessage("Can not get invitation link. Check internet connection and try again.");
            }

            @Override
            public void onNext(ReferralLinkResponse referralLinkResponse) {
                inviteFriendsInformationFragment.hideProgress();
                if (referralLinkResponse.isSuccess()) {
                    referralLink = referralLinkResponse.getLink();
                } else {
                    inviteFriendsInformationFragment.showMessage("Can not get invitation link.");
                }

            }
        };

    }

    public void loadReferralLink() {
        inviteFriendsInformationFragment.showProgress();
        // An empty string also counts as missing, so an empty link from the server causes a new
        // fetch next time.
        if (referralLink == null || referralLink.isEmpty()) {
            referralLinkSubscription = rusumatApi
                    .getReferralLink()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(referralLinkResponseObserver);
        }
    }

    /**
     * Tied to the fragment's onDestroy, so a late response cannot reach a destroyed fragment.
     */
    public void onDestroy() {
        if (referralLinkSubscription != null && !referralLinkSubscription.isUnsubscribed()) {
            referralLinkSubscription.unsubscribe();
        }
    }

    /**
     * Only null is checked here, so an empty cached link is returned as is. When null, the caller
     * gets null now and can retry once the load finishes.
     */
    public String getInvitationLink() {
        if (referralLink == null)
        {
            loadReferralLink();
            return null;
        } else {
            return referralLink;
        }
    }

}
