/*
 * Manages the single current user, taken as the first User row, together with that user's
 * purchased comics. Update methods fetch the current user, open a transaction, change the managed
 * object through its setters and commit; they expect a user to exist already, so save must run
 * first.
 */
package com.bellezo.rusumat.android.realm;

import com.bellezo.rusumat.android.models.ComicsPurchased;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends AbstractDao {

    public UserDao(Realm realm) {
        super(realm);
    }

    public void save(String session, String email) {
        // Read before the transaction; if a user exists, the setters below modify that managed
        // object inside the transaction.
        User currentUser = getCurrentUser();
        mRealm.beginTransaction();
        // With no stored user a new unmanaged one is built, and getNextKey then returns 1 because
        // the table is empty.
        if (mRealm.where(User.class).findFirst() == null) {
            currentUser = new User();
            currentUser.setId(getNextKey());
        }

        currentUser.setSession(session);
        currentUser.setEmail(email);
        // Stores the new user, or for an existing one updates the same row by its id.
        mRealm.copyToRealmOrUpdate(currentUser);
        mRealm.commitTransaction();
    }

    /**
     * Removes every User row, not only the first.
     */
    public void deleteCurrentUser (){
        mRealm.beginTransaction();
        mRealm.where(User.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * The comics are stored or updated first, then the user's list is cleared and refilled in the
     * given order; clearing the list drops only the links. A current user must exist.
     */
    public void savePurchasedComics(List<ComicsPurchased> comics) {
        mRealm.beginTransaction();
        User user = getCurrentUser();
        mRealm.copyToRealmOrUpdate(comics);
        user.getComicsPurchased().clear();
        user.getComicsPurchased().addAll(comics);
        mRealm.copyToRealmOrUpdate(user);
        mRealm.commitTransaction();
    }

    /**
     * Returns the current user's live purchased list, or a new empty list when no user is stored.
     */
    public List<ComicsPurchased> getPurchasedList(String columnName, String columnName2, String columnName3,
                                                  int range, String language) {

        List<ComicsPurchased> list = new ArrayList<>();

        User currentUser = getCurrentUser();
        if (currentUser != null) {
            return currentUser.getComicsPurchased();
        }

        return list;
    }

    public ComicsPurchased getPurchasedComics(int comicsId) {
        // Searches only the current user's purchased list for the comics id and returns null when
        // it is not there.
        return getCurrentUser().getComicsPurchased().where().equalTo("id", comicsId).findFirst();
    }

    /**
     * The next id is one past the largest stored id: with ids 1 and 3 it returns 4, and with no
     * users it returns 1.
     */
    private int getNextKey() {
        if (mRealm.where(User.class).findFirst() == null) {
            return 1;
        }
        return mRealm.where(User.class).max("id").intValue() + 1;
    }

    public List<User> getUsers() {
        return mRealm.where(User.class).findAll();
    }

    public User getCurrentUser() {
        return mRealm.where(User.class).findFirst();
    }

    public void saveCurrentUserEmail(String email) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setEmail(email);
        mRealm.commitTransaction();
    }

    public void saveCurrentUserReferralLink(String link) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setReferralLink(link);
        mRealm.commitTransaction();
    }

    public void saveCurrentUserCoins(int count, int minRate, int exchangeRate, boolean available) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setCoinsCount(count);
        user.setMinRate(minRate);
        user.setExchangeRate(exchangeRate);
        user.setAvailable(available);
        mRealm.commitTransaction();
    }

    public void saveCurrentUserNeedForEmailVerification(boolean needForEmailVerification) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setEmailVerificationNeeded(needForEmailVerification);
        mRealm.commitTransaction();
    }

    public void saveCurrentUserDaysForEmailVerification(int days) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setEmailVerificationDays(days);
        mRealm.commitTransaction();
    }

    public void setReferralLink(String referralLink) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setReferralLink(referralLink);
        mRealm.commitTransaction();
    }

    public void saveCurrentUserAnalyticsInfo(String analyticsId, String registrationDate, String birthDate,
                                             boolean isFirstFacebookLogin) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setAnalyticsId(analyticsId);
        user.setRegistrationDate(registrationDate);
        user.setBirthDate(birthDate);
        user.setFirstFacebookLogin(isFirstFacebookLogin);
        mRealm.commitTransaction();
    }

    /**
     * Changes only the analytics id and the first-login flag; registration and birth dates keep
     * their stored values.
     */
    public void saveCurrentUserAnalyticsInfo(String analyticsId, boolean isFirstFacebookLogin) {
        User user = getCurrentUser();
        mRealm.beginTransaction();
        user.setAnalyticsId(analyticsId);
        user.setFirstFacebookLogin(isFirstFacebookLogin);
        mRealm.commitTransaction();
    }
}
