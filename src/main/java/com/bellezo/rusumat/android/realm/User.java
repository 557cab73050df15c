/*
 * Realm model of the signed-in user: primary-key id, session and email, a list of purchased
 * comics, coin and exchange settings, email verification state and analytics fields. Each public
 * getter or setter delegates to a realmGet$ or realmSet$ method; a managed proxy subclass
 * overrides those to read and write the database, while an unmanaged instance reads and writes the
 * fields here. Setters on a managed instance must run inside a transaction, which UserDao opens
 * before calling them. Fields absent from older stored files are added by Migration.
 */
package com.bellezo.rusumat.android.realm;

import com.bellezo.rusumat.android.models.ComicsPurchased;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class User extends RealmObject implements UserRealmProxyInterface {

    /**
     * UserDao.save passes users through copyToRealmOrUpdate, which matches on this key; getNextKey
     * gives 1 when no user exists.
     */
    @PrimaryKey
    private int id;
    private String session;
    private String email;
    /**
     * Holds links to ComicsPurchased objects; UserDao.savePurchasedComics clears and refills it,
     * and getPurchasedComics queries inside it by id.
     */
    private RealmList<ComicsPurchased> comicsPurchased;
    /**
     * Added by Migration in the step from version 1 to 2, together with coinsCount, minRate,
     * available and exchangeRate.
     */
    private String referralLink;
    private int coinsCount;
    /**
     * Added in the step from version 3 to 4.
     */
    private boolean emailVerificationNeeded;
    /**
     * Added in the step from version 4 to 5 along with the analytics, registration, first-login
     * and birth-date fields, each only if missing.
     */
    private int emailVerificationDays;
    private int minRate;
    private boolean available;
    private int exchangeRate;
    private String analyticsId;
    private String registrationDate;
    private boolean isFirstFacebookLogin;
    private String birthDate;

    /**
     * Any proxy subclass gets its object context injected here, before any accessor runs.
     */
    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * For a user created by UserDao.save this is 1, since a new user is only built when the table
     * is empty.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getSession() {
        return realmGet$session();
    }

    public void setSession(String session) {
        realmSet$session(session);
    }

    /**
     * On a managed user this is a live RealmList, which UserDao.getPurchasedList hands straight to
     * callers.
     */
    public RealmList<ComicsPurchased> getComicsPurchased() {
        return realmGet$comicsPurchased();
    }

    public void setComicsPurchased(RealmList<ComicsPurchased> comics) {
        realmSet$comicsPurchased(comics);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getReferralLink() {
        return realmGet$referralLink();
    }

    public void setReferralLink(String referralLink) {
        realmSet$referralLink(referralLink);
    }

    /**
     * Written together with minRate, exchangeRate and available in one transaction by
     * UserDao.saveCurrentUserCoins.
     */
    public int getCoinsCount() {
        return realmGet$coinsCount();
    }

    public void setCoinsCount(int coinsCount) {
        realmSet$coinsCount(coinsCount);
    }

    public int getMinRate() {
        return realmGet$minRate();
    }

    public boolean getEmailVerificationNeeded() {
        return realmGet$emailVerificationNeeded();
    }

    public void setEmailVerificationNeeded(boolean needForVerification) {
        realmSet$emailVerificationNeeded(needForVerification);
    }

    public int getEmailVerificationDays() {
        return realmGet$emailVerificationDays();
    }

    public void setEmailVerificationDays(int days) {
        realmSet$emailVerificationDays(days);
    }

    public void setMinRate(int minRate) {
        realmSet$minRate(minRate);
    }


    public boolean getAvailable() {
        return realmGet$available();
    }

    public void setAvailable(boolean available) {
        realmSet$available(available);
    }

    public int getExchangeRate() {
        return realmGet$exchangeRate();
    }

    public void setExchangeRate(int exchangeRate) {
        realmSet$exchangeRate(exchangeRate);
    }

    public String getAnalyticsId() {
        return realmGet$analyticsId();
    }

    public void setAnalyticsId(String analyticsId) {
        realmSet$analyticsId(analyticsId);
    }

    public String getRegistrationDate() {
        return realmGet$registrationDate();
    }

    public void setRegistrationDate(String registrationDate) {
        realmSet$registrationDate(registrationDate);
    }

    /**
     * Backed by the isFirstFacebookLogin field; the getter and setter names drop the leading "is".
     */
    public boolean getFirstFacebookLogin() {
        return realmGet$isFirstFacebookLogin();
    }

    public void setFirstFacebookLogin(boolean firstFacebookLogin) {
        realmSet$isFirstFacebookLogin(firstFacebookLogin);
    }

    public String getBirthDate() {
        return realmGet$birthDate();
    }

    public void setBirthDate(String birthDate) {
        realmSet$birthDate(birthDate);
    }

    /**
     * The realmGet$ accessors return the plain fields; a managed proxy overrides each one, so
     * logic added here would be bypassed for stored users.
     */
    @Override
    public String realmGet$analyticsId() {
        return analyticsId;
    }

    @Override
    public boolean realmGet$available() {
        return available;
    }

    @Override
    public String realmGet$birthDate() {
        return birthDate;
    }

    @Override
    public int realmGet$coinsCount() {
        return coinsCount;
    }

    @Override
    public RealmList<ComicsPurchased> realmGet$comicsPurchased() {
        return comicsPurchased;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public int realmGet$emailVerificationDays() {
        return emailVerificationDays;
    }

    @Override
    public boolean realmGet$emailVerificationNeeded() {
        return emailVerificationNeeded;
    }

    @Override
    public int realmGet$exchangeRate() {
        return exchangeRate;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFirstFacebookLogin() {
        return isFirstFacebookLogin;
    }

    @Override
    public int realmGet$minRate() {
        return minRate;
    }

    @Override
    public String realmGet$referralLink() {
        return referralLink;
    }

    @Override
    public String realmGet$registrationDate() {
        return registrationDate;
    }

    @Override
    public String realmGet$session() {
        return session;
    }

    /**
     * The realmSet$ accessors assign the plain fields and, like the getters, are replaced by a
     * managed proxy's versions.
     */
    @Override
    public void realmSet$analyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    @Override
    public void realmSet$available(boolean available) {
        this.available = available;
    }

    @Override
    public void realmSet$birthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public void realmSet$coinsCount(int coinsCount) {
        this.coinsCount = coinsCount;
    }

    @Override
    public void realmSet$comicsPurchased(RealmList<ComicsPurchased> comicsPurchased) {
        this.comicsPurchased = comicsPurchased;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$emailVerificationDays(int emailVerificationDays) {
        this.emailVerificationDays = emailVerificationDays;
    }

    @Override
    public void realmSet$emailVerificationNeeded(boolean emailVerificationNeeded) {
        this.emailVerificationNeeded = emailVerificationNeeded;
    }

    @Override
    public void realmSet$exchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isFirstFacebookLogin(boolean isFirstFacebookLogin) {
        this.isFirstFacebookLogin = isFirstFacebookLogin;
    }

    @Override
    public void realmSet$minRate(int minRate) {
        this.minRate = minRate;
    }

    @Override
    public void realmSet$referralLink(String referralLink) {
        this.referralLink = referralLink;
    }

    @Override
    public void realmSet$registrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    @Override
    public void realmSet$session(String session) {
        this.session = session;
    }
}
