/*
 * Loads two pieces of account data and stores them on the current Realm user: the referral link,
 * and the coin balance with its minimum rate, exchange rate and availability. Each request runs on
 * a background scheduler, and its result is saved on the main thread. Errors are only printed, so
 * the stored values stay as they were.
 */
package com.bellezo.rusumat.android;

import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.network.responses.UserCoinsResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.realm.UserDao;

import io.realm.Realm;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class MainActivityPresenter extends BasePresenter {

    void loadReferralLink() {
        rusumatApi.getReferralLink().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(new Observer<ReferralLinkResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ReferralLinkResponse referralLinkResponse) {
                // The link is saved whatever the reply's success state.
                UserDao userDao = new UserDao(Realm.getDefaultInstance());
                userDao.saveCurrentUserReferralLink(referralLinkResponse.getLink());
            }
        });
    }

    void loadUserCoins() {
        rusumatApi.getUserCoins().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<UserCoinsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(UserCoinsResponse userCoinsResponse) {
                // Coins are stored only for a successful reply; otherwise the earlier values
                // remain.
                if (userCoinsResponse.isSuccess()) {
                    UserDao userDao = new UserDao(Realm.getDefaultInstance());
                    userDao.saveCurrentUserCoins(userCoinsResponse.getCoins(), userCoinsResponse.getMinRate(), userCoinsResponse.getExchangeRate(), userCoinsResponse.isAvailable());
                }
            }
        });
    }

}
