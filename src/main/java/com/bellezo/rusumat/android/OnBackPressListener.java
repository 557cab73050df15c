/*
 * Lets a fragment claim Back: it returns true when it handled the press and false to leave it to
 * the activity.
 */
package com.bellezo.rusumat.android;

public interface OnBackPressListener {
    boolean onBackPressed();
}
