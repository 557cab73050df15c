/*
 * Declares the get and set pair for one String field, value.
 */
package io.realm;

public interface RealmStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
