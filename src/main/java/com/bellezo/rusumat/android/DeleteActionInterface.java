/*
 * Exposes the view that acts as a screen's delete button.
 */
package com.bellezo.rusumat.android;

import android.view.View;

public interface DeleteActionInterface {
    View getDeleteButtonView();
}
