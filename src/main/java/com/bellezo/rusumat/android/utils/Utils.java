/*
 * Small static helpers that hide the soft keyboard, store whether the personalized-ad screen
 * should be shown, and name the comics image placeholder.
 */
package com.bellezo.rusumat.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;

/**
 * Some useful Util methods
 */

public final class Utils {

    private Utils(){
    }

    public static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // Hides any keyboard attached to the view's window; a null manager makes this a no-op.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stores -1 when the screen is needed and 0 when not, under "PERSONALIZE_AD_EXPERIENCE", and
     * apply() writes it to disk in the background.
     */
    public static void setNeedToShowPersonilizeAdActivity(boolean need) {
        MainApplication.getInstance().getSharedPreferences("rusumat.personalize.ad", Context.MODE_PRIVATE)
                .edit()
                .putInt("PERSONALIZE_AD_EXPERIENCE", need ? -1 : 0)
                .apply();
    }

    // Placeholder drawable for comics images
    public static int getComicsImagePlaceholder() {
    return R.drawable.comix_image_placeholder_vertical;

    }

}
