/*
 * Shows the pages of one comic as a grid of thumbnails and returns the page the user taps to the
 * screen that launched it. Callers build the launch Intent with intent(), which packs the page
 * image URLs, a placeholder URL and the comic id. onCreate picks the column count from
 * orientation, then setupToolbar and setupList read those extras into a PageNavigationAdapter. The
 * adapter reports a tap through onPageSelected, and exit returns that page number before
 * finishing. When onConfigurationChanged runs, it recomputes the columns and rebuilds the list.
 */
package com.bellezo.rusumat.android.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.R;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationActivity extends AppCompatActivity implements PageNavigationAdapter.OnPageSelectedListener {
    private static final int PORTRAIT_ORIENTATION_COLUMNS_COUNT = 2;
    private static final int LANDSCAPE_ORIENTATION_COLUMNS_COUNT = 3;
    /**
     * Passed to setResult as the result code, so the launching screen must compare resultCode with
     * this value rather than with RESULT_OK.
     */
    public static final int PAGE_CODE_KEY = 37;
    private static final String IMAGES_URLS_KEY = "images_urls";
    private static final String PLACEHOLDER_URL_KEY = "placeholder_url";
    public static final String PAGE_KEY = "page_number";
    private static final String COMICS_ID_KEY = "comics_id";
    /**
     * Replaced in setupList by the Intent extra, which is null when the extra is absent.
     */
    private ArrayList<String> mImagesUrls = new ArrayList<>();
    private String mPlaceholderUrl;
    private RecyclerView mList;
    private PageNavigationAdapter mAdapter;
    private int mColumns;
    private Toolbar mToolbar;
    private int mComicsId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_navigation);
        int orientation = getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, gets the landscape column
        // count.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mColumns = PORTRAIT_ORIENTATION_COLUMNS_COUNT;
        } else {
            mColumns = LANDSCAPE_ORIENTATION_COLUMNS_COUNT;
        }
        // mColumns must already be set here, because setupList builds the GridLayoutManager from
        // it.
        setupToolbar();
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter, so that it stops listening to the loading manager.
        mList.setAdapter(null);
        super.onDestroy();
    }

    private void setupList() {
        // A missing extra yields null; the adapter then keeps its own empty list, so the grid
        // shows no cells.
        mImagesUrls = getIntent().getStringArrayListExtra(IMAGES_URLS_KEY);
        mPlaceholderUrl = getIntent().getStringExtra(PLACEHOLDER_URL_KEY);
        mList = findViewById(R.id.listView);
        // Defaults to 0 when the launcher passed no comic id.
        mComicsId = getIntent().getIntExtra(COMICS_ID_KEY, 0);
        mAdapter = new PageNavigationAdapter(this, mImagesUrls, mPlaceholderUrl, mComicsId);
        mAdapter.setOnPageSelectedListener(this);
        mList.setLayoutManager(new GridLayoutManager(this, mColumns));
        mList.setAdapter(mAdapter);
    }

    private void exit(int pageNumber) {
        Intent i = new Intent();
        i.putExtra(PAGE_KEY, pageNumber);
        // Only a tapped page sets a result; leaving through Done or Back sets none, so the caller
        // sees a cancelled result with no data.
        setResult(PAGE_CODE_KEY, i);
        finish();
    }

    public static Intent intent(Activity activity, List<String> imagesUrls, String placeholderUrl, int comicsId) {
        Intent intent = new Intent(activity, PageNavigationActivity.class);
        // The cast requires an ArrayList; any other List implementation throws ClassCastException
        // here.
        intent.putStringArrayListExtra(IMAGES_URLS_KEY, (ArrayList<String>) imagesUrls);
        intent.putExtra(PLACEHOLDER_URL_KEY, placeholderUrl);
        intent.putExtra(COMICS_ID_KEY, comicsId);
        return intent;
    }

    @Override
    public void onPageSelected(int pageNumber) {
        // The number arrives 1-based from the adapter, so tapping the first cell returns 1.
        exit(pageNumber);
    }

    public void setupToolbar() {
        FrameLayout toolbarFrame = findViewById(R.id.toolbar);
        // If the frame holds no toolbar_reader view, every toolbar step is skipped and no action
        // bar is set.
        mToolbar = toolbarFrame.findViewById(R.id.toolbar_reader);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView title = mToolbar.findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.select_page));
            title.setTypeface(null, Typeface.BOLD);

            // The right and left buttons are looked up in the whole activity layout, not inside
            // the toolbar.
            TextView rightButton = findViewById(R.id.toolbar_right_button);
            rightButton.setText(getString(R.string.done));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without calling exit, so no page number is returned.
                    finish();
                }
            });

            findViewById(R.id.toolbar_left_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mColumns = PORTRAIT_ORIENTATION_COLUMNS_COUNT;
        } else {
            mColumns = LANDSCAPE_ORIENTATION_COLUMNS_COUNT;
        }
        mList = null;
        // Each rebuild creates a new adapter, which registers with ComicsLoadingManager; the old
        // one unregisters when the list drops it.
        setupList();
    }
}
