/*
 * Declares Realm getter and setter pairs for a comic's summary fields: id, title, cover and banner
 * images, author, new-release flag and category.
 */
package io.realm;

public interface ComicsBaseRealmProxyInterface {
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
     * Primitive boolean, so it reads false when never set and can never be null, unlike the boxed
     * fields around it.
     */
    public boolean realmGet$newRelease();
    public void realmSet$newRelease(boolean value);
    public String realmGet$category();
    public void realmSet$category(String value);
}
