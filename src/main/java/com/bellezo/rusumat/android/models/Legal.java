/*
 * Realm model holding three legal texts as plain strings. Each public getter and setter goes
 * through its realmGet$/realmSet$ accessor, so when the instance is a RealmObjectProxy, the
 * proxy's overrides carry the values rather than the fields declared here.
 */
package com.bellezo.rusumat.android.models;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * The legal texts cut from the policy response: terms of use, privacy policy and the content
 * publishing agreement.
 */
public class Legal extends RealmObject {

    private String terms;
    private String privacy;
    private String contentPublishing;

    /**
     * A managed proxy instance attaches itself to its Realm context here, before any accessor is
     * used.
     */
    public Legal() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTerms() {
        return realmGet$terms();
    }

    public void setTerms(String terms) {
        realmSet$terms(terms);
    }

    public String getPrivacy() {
        return realmGet$privacy();
    }

    public void setPrivacy(String privacy) {
        realmSet$privacy(privacy);
    }

    public void setContentPublishing(String contentPublishing) {
        realmSet$contentPublishing(contentPublishing);
    }

    public String realmGet$terms() {
        return terms;
    }

    public void realmSet$terms(String terms) {
        this.terms = terms;
    }

    public String realmGet$privacy() {
        return privacy;
    }

    public void realmSet$privacy(String privacy) {
        this.privacy = privacy;
    }

    public String realmGet$contentPublishing() {
        return contentPublishing;
    }

    public void realmSet$contentPublishing(String contentPublishing) {
        this.contentPublishing = contentPublishing;
    }
}
