/*
 * Host callback through which MainFragment reports the shown tab's title, which may be null.
 */
package com.bellezo.rusumat.android.fragments;

public interface OnFragmentInteractionListener {
    void updateTitle(String title);

}
