/*
 * EditText subclass that watches key events in onKeyPreIme, before the input method sees them. It
 * reports a Back release to an optional listener, then leaves the default handling unchanged.
 */
package com.bellezo.rusumat.android.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when Back is pressed while the keyboard is open, before the
 * keyboard handles it.
 */
public class BackAwareEditText extends AppCompatEditText {

    private BackPressedListener backPressedListener;

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back counts, so one press reports once, not twice. With no listener
        // set, nothing is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressedListener != null) {
            backPressedListener.onImeBack(this);
        }
        // The superclass result is returned as is, so Back still reaches the input method and
        // closes the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackPressedListener {
        void onImeBack(BackAwareEditText editText);
    }
}
