package com.bellezo.rusumat.android;

/**
 * A page of a pager that is told when it becomes visible or hidden to the user.
 */
public interface ViewPagerFragment {
    void onVisibilityChanged(boolean visible);
}
