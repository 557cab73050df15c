/*
 * Declares Realm getter and setter pairs for a purchased comic: the ComicsBase summary fields plus
 * a progress value and a page count.
 */
package io.realm;

public interface ComicsPurchasedRealmProxyInterface {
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
    public boolean realmGet$newRelease();
    public void realmSet$newRelease(boolean value);
    public String realmGet$category();
    public void realmSet$category(String value);
    /**
     * Boxed Integers, so progress and pages may be null when they have not been set.
     */
    public Integer realmGet$progress();
    public void realmSet$progress(Integer value);
    public Integer realmGet$pages();
    public void realmSet$pages(Integer value);
}
