/*
 * Shows the bookmarks stored for one comics id in a list. It lets the user search, rename and
 * delete them, and returns the chosen bookmark's page and panel to the caller. onCreate builds the
 * views, creates the presenter and asks it to load. The presenter pushes each new list back
 * through setBookmarks, which hands it to the adapter. Row taps, long presses and delete taps
 * arrive through the adapter's listener interface and become presenter calls or a result.
 * Keystrokes in the search field rerun the presenter's search, and onPause lets the presenter drop
 * its pending requests.
 */
package com.bellezo.rusumat.android.reader.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.utils.DialogUtils;

import java.util.List;

public class BookmarksActivity extends BaseActivity implements BookmarksAdapter.OnItemInteractListener {

    private BookmarksAdapter mBookmarksAdapter = new BookmarksAdapter();
    private RecyclerView mList;
    private List<Bookmark> mBookmarks;
    private TextView mViewTitle;
    private Toolbar mToolbar;
    private TextView mDoneButton;
    /**
     * Intent extra holding the comics id whose bookmarks are listed; when it is absent, onCreate
     * falls back to 0.
     */
    public static final String COMICS_ID_KEY = "com.bellezo.rusumat.BookmarksActivity.comics_id_key";
    public static final String BOOKMARK_ID_KEY = "com.bellezo.rusumat.android.reader.bookmark.BookmarksActivity.result_bookmark_id";
    /**
     * Result extras for the chosen bookmark; each is put only when the bookmark has that value, so
     * a caller must read them with its own default.
     */
    public static final String BOOKMARK_PAGE_KEY = "com.bellezo.rusumat.android.reader.bookmark.BookmarksActivity.bookmark_page";
    public static final String BOOKMARK_PANEL_KEY = "com.bellezo.rusumat.android.reader.bookmark.BookmarksActivity.bookmark_panel";
    public static final int BOOKMARK_REQUEST_CODE = 27;
    private TextView cancelTextView;
    private EditText searchEditText;
    private int mComicsId;
    private BookmarksActivityPresenter mBookmarksActivityPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        setupToolbar();
        mComicsId = getIntent().getIntExtra(COMICS_ID_KEY, 0);
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(BookmarksActivity.this, LinearLayoutManager.VERTICAL, false));
        mList.setAdapter(mBookmarksAdapter);

        mBookmarksActivityPresenter = new BookmarksActivityPresenter(this, mComicsId);

        // Shows the locally stored bookmarks at once, then starts a server sync whose reply may
        // replace them.
        mBookmarksActivityPresenter.loadBookmarks();

        mBookmarksAdapter.setOnItemInteractListener(this);

        cancelTextView = findViewById(R.id.cancelTextView);
        searchEditText = findViewById(R.id.searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so each keystroke requeries the stored bookmarks; an empty
                // field brings back the full list.
                mBookmarksActivityPresenter.searchBookmarks(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cancel control is usable only while the search field has focus.
                cancelTextView.setEnabled(hasFocus);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Turning focusability off forces the field to drop focus, and turning it back on lets a later
     * tap focus it again. Emptying the text fires the watcher with an empty string, so the
     * presenter restores the unfiltered list; losing focus also disables the cancel control.
     */
    private void cancelSearch() {
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setFocusable(true);
        searchEditText.clearFocus();
        searchEditText.setText("");
        hideKeyboard(searchEditText);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Without the reader toolbar the title is not set, but the side buttons are still looked up
     * from the layout. The left button finishes without setting a result, so the caller gets
     * RESULT_CANCELED.
     */
    @Override
    public void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_reader);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mViewTitle = mToolbar.findViewById(R.id.toolbar_title);
            mViewTitle.setText(getString(R.string.bookmarks));
        }

        findViewById(R.id.toolbar_right_button).setVisibility(View.INVISIBLE);

        mDoneButton = findViewById(R.id.toolbar_left_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called by the presenter with local, searched or freshly synced lists; the adapter ignores
     * null.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        mBookmarks = bookmarks;
        mBookmarksAdapter.setBookmarks(mBookmarks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the presenter's pending server calls so their observers are not called while the
        // screen is paused.
        mBookmarksActivityPresenter.onPause();
    }

    @Override
    public void onItemClick(Bookmark bookmark) {
        Intent intent = new Intent();
        if (bookmark.getPage() != null) intent.putExtra(BOOKMARK_PAGE_KEY, bookmark.getPage().intValue());
        if (bookmark.getPanel() != null) intent.putExtra(BOOKMARK_PANEL_KEY, bookmark.getPanel().intValue());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLongItemClick(final Bookmark bookmark) {
        DialogUtils.showTextFieldDialog(this, R.string.add_bookmark_positive_button, R.string.add_bookmark_negative_button,
                R.string.edit_bookmark_title, R.string.edit_bookmark_message, R.string.add_bookmark_hint, bookmark.getText(),
                new DialogUtils.OnTextFieldDialogInteractionListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog, String resultText) {
                        mBookmarksActivityPresenter.editBookmark(mComicsId, bookmark.getId(), bookmark.getPage(), bookmark.getPanel(), resultText);
                    }

                    @Override
                    public void onNegativeButtonClicked(DialogInterface dialog) {

                    }
                });
    }

    @Override
    public void onDeleteClicked(Bookmark bookmark) {
        mBookmarksActivityPresenter.deleteBookmark(mComicsId, bookmark.getId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
