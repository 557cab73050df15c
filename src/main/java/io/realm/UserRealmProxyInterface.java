/*
 * Declares the accessors of one stored record. Each of its fifteen fields has a realmGet$ and
 * realmSet$ pair with the field's type, so code that implements this interface reads and writes
 * every field through these methods.
 */
package io.realm;

import com.bellezo.rusumat.android.models.ComicsPurchased;

public interface UserRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$session();
    public void realmSet$session(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * This is the only field that holds a list rather than a single value. It keeps
     * ComicsPurchased entries as a RealmList, and its setter takes a whole list.
     */
    public RealmList<ComicsPurchased> realmGet$comicsPurchased();
    public void realmSet$comicsPurchased(RealmList<ComicsPurchased> value);
    public String realmGet$referralLink();
    public void realmSet$referralLink(String value);
    public int realmGet$coinsCount();
    public void realmSet$coinsCount(int value);
    public boolean realmGet$emailVerificationNeeded();
    public void realmSet$emailVerificationNeeded(boolean value);
    public int realmGet$emailVerificationDays();
    public void realmSet$emailVerificationDays(int value);
    public int realmGet$minRate();
    public void realmSet$minRate(int value);
    public boolean realmGet$available();
    public void realmSet$available(boolean value);
    public int realmGet$exchangeRate();
    public void realmSet$exchangeRate(int value);
    public String realmGet$analyticsId();
    public void realmSet$analyticsId(String value);
    /**
     * Both dates are kept as plain strings, so their format is whatever the setter was given.
     */
    public String realmGet$registrationDate();
    public void realmSet$registrationDate(String value);
    public boolean realmGet$isFirstFacebookLogin();
    public void realmSet$isFirstFacebookLogin(boolean value);
    public String realmGet$birthDate();
    public void realmSet$birthDate(String value);
}
