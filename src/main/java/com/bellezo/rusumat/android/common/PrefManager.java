/*
 * Keeps a persisted set of comic ids, stored as decimal strings in a private SharedPreferences
 * file, behind a lazily created process-wide singleton. The add and remove methods copy the
 * current set, change the copy and write it back with apply. The write is asynchronous, so the
 * caller does not wait for it to reach disk. Getting the instance needs MainApplication to be set
 * up already, because the constructor reads preferences from it.
 */
package com.bellezo.rusumat.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellezo.rusumat.android.MainApplication;

import java.util.HashSet;
import java.util.Set;

public class PrefManager {
    private static final String PREF_NAME = "rusumat_loading_progress";
    private static final String KEY_CURRENT_LOADINGS = "key_current_loadings";
    private SharedPreferences preferences;
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * built instance.
     */
    private static volatile PrefManager instance;

    private PrefManager() {
        preferences = MainApplication.getInstance()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PrefManager getInstance() {
        if (instance == null) {
            synchronized (PrefManager.class) {
                if (instance == null) {
                    instance = new PrefManager();
                }
            }
        }
        return instance;
    }

    public void removeFromCurrentLoadings(int comicsId) {
        // The set SharedPreferences returns must not be changed in place, so the edit goes into a
        // copy that is then stored.
        final Set<String> currentLoadings = new HashSet<>(getCurrentLoadings());
        // Removing an id that is not in the set leaves it unchanged, but the set is still written
        // back.
        currentLoadings.remove(String.valueOf(comicsId));
        preferences.edit().putStringSet(KEY_CURRENT_LOADINGS, currentLoadings).apply();
    }

    public void addToCurrentLoadings(int comicsId) {
        final Set<String> currentLoadings = new HashSet<>(getCurrentLoadings());
        // Adding an id twice keeps one entry, e.g. adding 7 twice stores {"7"}.
        currentLoadings.add(String.valueOf(comicsId));
        preferences.edit().putStringSet(KEY_CURRENT_LOADINGS, currentLoadings).apply();
    }

    public Set<String> getCurrentLoadings() {
        Set<String> currentLoadings = preferences.getStringSet(KEY_CURRENT_LOADINGS, new HashSet<>());
        if (currentLoadings == null) {
            currentLoadings = new HashSet<>();
        }
        return currentLoadings;
    }

    public void clear() {
        // This clears every key in this preferences file, not only the loadings set.
        preferences.edit().clear().apply();
    }

}
