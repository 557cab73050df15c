/*
 * Declares Realm getter and setter pairs for one comic's saved reading position, held as id, page
 * and panel.
 */
package io.realm;

public interface ComicsReadingProgressRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public Integer realmGet$pageNumber();
    public void realmSet$pageNumber(Integer value);
    public Integer realmGet$panelNumber();
    public void realmSet$panelNumber(Integer value);
}
