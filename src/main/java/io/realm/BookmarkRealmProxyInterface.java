/*
 * Declares the getter and setter pairs for a bookmark record held in Realm: its id, comic, page,
 * panel, text, timestamp string and progress flag.
 */
package io.realm;

public interface BookmarkRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public Integer realmGet$comicsId();
    public void realmSet$comicsId(Integer value);
    public Integer realmGet$page();
    public void realmSet$page(Integer value);
    public Integer realmGet$panel();
    public void realmSet$panel(Integer value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$dateTime();
    public void realmSet$dateTime(String value);
    /**
     * Boxed Boolean, so the flag can be null as well as true or false; callers that unbox it must
     * check for null first.
     */
    public Boolean realmGet$isProgress();
    public void realmSet$isProgress(Boolean value);
}
