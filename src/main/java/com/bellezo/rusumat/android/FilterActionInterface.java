/*
 * Exposes the view that acts as a screen's filter button.
 */
package com.bellezo.rusumat.android;

import android.view.View;

public interface FilterActionInterface {
    View getFilterButtonView();
}
