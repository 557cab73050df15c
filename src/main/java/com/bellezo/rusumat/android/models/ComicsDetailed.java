/*
 * A Realm model of one comics with its price, rating, purchase state, similar comics and
 * screenshot URLs. It is read through getters that forward to realmGet$, so values come from the
 * database once the object is managed. similars and screenshots are RealmLists, so storing a
 * ComicsDetailed also stores the ComicsBase and RealmString rows they hold. alreadyBought is the
 * only field with a public setter; every other value comes from deserialization or the realmSet$
 * methods.
 */
package com.bellezo.rusumat.android.models;

import com.bellezo.rusumat.android.realm.RealmString;

import io.realm.ComicsDetailedRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * A comics as the details screen shows it, cached by ComicsDao. screenshots arrive as a JSON
 * array of URLs that NetworkManager turns into RealmStrings.
 */
public class ComicsDetailed extends RealmObject implements ComicsDetailedRealmProxyInterface {

    /**
     * Primary key; ComicsDao.saveComicsDetails replaces the stored copy.
     */
    @PrimaryKey
    private Integer id;
    private String title;
    private String coverimage;
    private String bannerimage;
    private String author;
    /**
     * A primitive boolean: a response without this key yields false.
     */
    private boolean newRelease;
    /**
     * age, pages, votes and issue are boxed Integers and may be null; unboxing a null one into an
     * int throws a NullPointerException.
     */
    private Integer age;
    private String releaseDate;
    private Integer pages;
    private Integer votes;
    private Integer issue;
    /**
     * The reading position is kept here as two Strings with Realm accessors only and no public
     * getter. ComicsReadingProgress, by contrast, holds page and panel as Integers.
     */
    private String progressPage;
    private String progressPanel;
    /**
     * price and rating are boxed Doubles that can be null. coinsPrice is an int that reads 0 when
     * the response omits it, so a coins price of 0 cannot be told apart from a missing one.
     */
    private Double price;
    private Double rating;
    private int coinsPrice;
    /**
     * Each similar is stored as a ComicsBase row under that class's primary key.
     */
    private RealmList<ComicsBase> similars;
    /**
     * Each screenshot URL is wrapped in a RealmString, because the RealmList holds Realm objects
     * rather than bare Strings.
     */
    private RealmList<RealmString> screenshots;
    /**
     * Boxed, so it has three states: true, false and null.
     */
    private Boolean alreadyBought;
    private String region;
    private String language;
    private String publisher;
    private String artist;
    private String appleProductId;
    private String summary;

    /**
     * Only Realm's proxy subclass runs the injection. An instance built by parsing stays unmanaged
     * until it is copied into a Realm.
     */
    public ComicsDetailed() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getCoverimage() {
        return realmGet$coverimage();
    }

    public String getAuthor() {
        return realmGet$author();
    }

    public boolean isNewRelease() {
        return realmGet$newRelease();
    }

    public Integer getAge() {
        return realmGet$age();
    }

    public String getReleaseDate() {
        return realmGet$releaseDate();
    }

    public Integer getPages() {
        return realmGet$pages();
    }

    public Integer getVotes() {
        return realmGet$votes();
    }

    public Integer getIssue() {
        return realmGet$issue();
    }

    public Double getPrice() {
        return realmGet$price();
    }

    public Double getRating() {
        return realmGet$rating();
    }

    /**
     * Returns the primitive, so callers never get null here.
     */
    public int getCoinsPrice() {
        return realmGet$coinsPrice();
    }

    /**
     * On a managed object the proxy returns a live RealmList. Changing the list returned by
     * getSimilars or getScreenshots changes the stored data and needs a write transaction.
     */
    public RealmList<ComicsBase> getSimilars() {
        return realmGet$similars();
    }

    public RealmList<RealmString> getScreenshots() {
        return realmGet$screenshots();
    }

    public Boolean getAlreadyBought() {
        return realmGet$alreadyBought();
    }

    /**
     * The only public setter. On a managed object it must be called inside a write transaction, as
     * Realm requires for any change.
     */
    public void setAlreadyBought(Boolean alreadyBought) {
        realmSet$alreadyBought(alreadyBought);
    }

    public String getRegion() {
        return realmGet$region();
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public String getPublisher() {
        return realmGet$publisher();
    }

    public String getArtist() {
        return realmGet$artist();
    }

    public String getAppleProductId() {
        return realmGet$appleProductId();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    /**
     * Realm's proxy overrides these accessors for managed objects. The bodies here act only on
     * unmanaged instances, so changes to them do not reach stored rows.
     */
    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$coverimage() {
        return coverimage;
    }

    @Override
    public void realmSet$coverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    @Override
    public String realmGet$bannerimage() {
        return bannerimage;
    }

    @Override
    public void realmSet$bannerimage(String bannerimage) {
        this.bannerimage = bannerimage;
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public boolean realmGet$newRelease() {
        return newRelease;
    }

    @Override
    public void realmSet$newRelease(boolean newRelease) {
        this.newRelease = newRelease;
    }

    @Override
    public Integer realmGet$age() {
        return age;
    }

    @Override
    public void realmSet$age(Integer age) {
        this.age = age;
    }

    @Override
    public String realmGet$releaseDate() {
        return releaseDate;
    }

    @Override
    public void realmSet$releaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public Integer realmGet$pages() {
        return pages;
    }

    @Override
    public void realmSet$pages(Integer pages) {
        this.pages = pages;
    }

    @Override
    public Integer realmGet$votes() {
        return votes;
    }

    @Override
    public void realmSet$votes(Integer votes) {
        this.votes = votes;
    }

    @Override
    public Integer realmGet$issue() {
        return issue;
    }

    @Override
    public void realmSet$issue(Integer issue) {
        this.issue = issue;
    }

    @Override
    public String realmGet$progressPage() {
        return progressPage;
    }

    @Override
    public void realmSet$progressPage(String progressPage) {
        this.progressPage = progressPage;
    }

    @Override
    public String realmGet$progressPanel() {
        return progressPanel;
    }

    @Override
    public void realmSet$progressPanel(String progressPanel) {
        this.progressPanel = progressPanel;
    }

    @Override
    public Double realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$price(Double price) {
        this.price = price;
    }

    @Override
    public Double realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$rating(Double rating) {
        this.rating = rating;
    }

    /**
     * coinsPrice is an int in the accessors too, so the proxy interface has no null case for it.
     */
    @Override
    public int realmGet$coinsPrice() {
        return coinsPrice;
    }

    @Override
    public void realmSet$coinsPrice(int coinsPrice) {
        this.coinsPrice = coinsPrice;
    }

    @Override
    public RealmList<ComicsBase> realmGet$similars() {
        return similars;
    }

    @Override
    public void realmSet$similars(RealmList<ComicsBase> similars) {
        this.similars = similars;
    }

    @Override
    public RealmList<RealmString> realmGet$screenshots() {
        return screenshots;
    }

    @Override
    public void realmSet$screenshots(RealmList<RealmString> screenshots) {
        this.screenshots = screenshots;
    }

    @Override
    public Boolean realmGet$alreadyBought() {
        return alreadyBought;
    }

    @Override
    public void realmSet$alreadyBought(Boolean alreadyBought) {
        this.alreadyBought = alreadyBought;
    }

    @Override
    public String realmGet$region() {
        return region;
    }

    @Override
    public void realmSet$region(String region) {
        this.region = region;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public String realmGet$publisher() {
        return publisher;
    }

    @Override
    public void realmSet$publisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    @Override
    public String realmGet$appleProductId() {
        return appleProductId;
    }

    @Override
    public void realmSet$appleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public void realmSet$summary(String summary) {
        this.summary = summary;
    }
}
