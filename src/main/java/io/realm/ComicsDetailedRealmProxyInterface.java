/*
 * Declares Realm getter and setter pairs for a comic's full record. It repeats the summary fields
 * of ComicsBase and adds age, release date, page count, votes, issue, reading position, prices,
 * rating, region, language, credits, a store product id and a summary text. It also holds two list
 * fields that link this record to other Realm objects.
 */
package io.realm;

import com.bellezo.rusumat.android.models.ComicsBase;
import com.bellezo.rusumat.android.realm.RealmString;

public interface ComicsDetailedRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$coverimage();
    public void realmSet$coverimage(String value);
    public String realmGet$bannerimage();
    public void realmSet$bannerimage(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    /**
     * Primitive boolean, so it cannot be null; the other numeric and Boolean fields here are boxed
     * and may be null.
     */
    public boolean realmGet$newRelease();
    public void realmSet$newRelease(boolean value);
    public Integer realmGet$age();
    public void realmSet$age(Integer value);
    public String realmGet$releaseDate();
    public void realmSet$releaseDate(String value);
    public Integer realmGet$pages();
    public void realmSet$pages(Integer value);
    public Integer realmGet$votes();
    public void realmSet$votes(Integer value);
    public Integer realmGet$issue();
    public void realmSet$issue(Integer value);
    /**
     * Page and panel progress are stored as Strings here, while Bookmark and ComicsReadingProgress
     * keep them as Integers, so values must be converted when moving between those records.
     */
    public String realmGet$progressPage();
    public void realmSet$progressPage(String value);
    public String realmGet$progressPanel();
    public void realmSet$progressPanel(String value);
    public Double realmGet$price();
    public void realmSet$price(Double value);
    public Double realmGet$rating();
    public void realmSet$rating(Double value);
    /**
     * Primitive int, so it defaults to 0 and cannot be null, while the Double price above can be
     * null.
     */
    public int realmGet$coinsPrice();
    public void realmSet$coinsPrice(int value);
    /**
     * A RealmList of ComicsBase objects, so each similar comic is a linked record rather than an
     * embedded copy.
     */
    public RealmList<ComicsBase> realmGet$similars();
    public void realmSet$similars(RealmList<ComicsBase> value);
    /**
     * Screenshots are held as RealmString objects, not as plain Strings, so each entry must be
     * wrapped before it is added.
     */
    public RealmList<RealmString> realmGet$screenshots();
    public void realmSet$screenshots(RealmList<RealmString> value);
    public Boolean realmGet$alreadyBought();
    public void realmSet$alreadyBought(Boolean value);
    public String realmGet$region();
    public void realmSet$region(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$publisher();
    public void realmSet$publisher(String value);
    public String realmGet$artist();
    public void realmSet$artist(String value);
    public String realmGet$appleProductId();
    public void realmSet$appleProductId(String value);
    public String realmGet$summary();
    public void realmSet$summary(String value);
}
