/*
 * Wraps a PopupWindow holding three menu entries, tutorial, add bookmark and show bookmark, and
 * forwards taps on them to an OnMenuItemSelectedListener. The constructor inflates the layout,
 * sizes the window to its content, makes it focusable and wires the entries. Each entry's handler
 * calls the listener if one is set and then dismisses the popup. showAsDropDown wires the handlers
 * again and shows the popup under an anchor view.
 */
package com.bellezo.rusumat.android.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellezo.rusumat.android.R;

public final class ReaderMenuPopupWindow {
    private final Context context;

    private TextView tutorial;
    private TextView addBookmark;
    private TextView showBookmark;
    private final PopupWindow mPopupWindow;

    private OnMenuItemSelectedListener mOnMenuItemSelectedListener;

    public interface OnMenuItemSelectedListener {
        void onTutorialClicked();
        void onAddBookmarkClicked();
        void onShowBookmarkClicked();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
        mOnMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    @SuppressLint("InflateParams")
    ReaderMenuPopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup has no parent view yet; the SuppressLint
        // annotation silences the lint warning for that.
        View popupView = inflater.inflate(R.layout.comics_reader_popup_layout, null);
        tutorial = popupView.findViewById(R.id.tutorial);
        addBookmark = popupView.findViewById(R.id.addBookmark);
        showBookmark = popupView.findViewById(R.id.showBookmark);

        mPopupWindow = new PopupWindow(popupView);
        mPopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        // Focusable so the popup takes key input while it is shown.
        mPopupWindow.setFocusable(true);

        LinearLayout container = popupView.findViewById(R.id.popupContainer);
        // Tapping the container around the entries closes the menu without calling the listener.
        container.setOnClickListener(v -> mPopupWindow.dismiss());

        initMenuButtons();
    }

    private void initMenuButtons() {
        context.getResources();
        // Each handler checks for a listener at click time, so one set after construction still
        // receives the tap, and the popup closes even when none is set.
        tutorial.setOnClickListener(view -> {
            if (mOnMenuItemSelectedListener != null) {
                mOnMenuItemSelectedListener.onTutorialClicked();
            }
            mPopupWindow.dismiss();
        });

        addBookmark.setOnClickListener((view) -> {
            if (mOnMenuItemSelectedListener != null) {
                mOnMenuItemSelectedListener.onAddBookmarkClicked();
            }
            mPopupWindow.dismiss();
        });

        showBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMenuItemSelectedListener != null) {
                    mOnMenuItemSelectedListener.onShowBookmarkClicked();
                }
                mPopupWindow.dismiss();
            }
        });
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Rewiring replaces the earlier handlers; the listener is not captured, so the behaviour
        // is the same.
        initMenuButtons();
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }
}
