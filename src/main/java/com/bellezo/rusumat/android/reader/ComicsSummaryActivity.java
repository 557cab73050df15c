/*
 * Shows the text summary of one comic in a screen with its own toolbar. The comic id comes from
 * the intent, and loading the details is left to `ComicsSummaryActivityPresenter`, which calls
 * `setComics` when details are available.
 */
package com.bellezo.rusumat.android.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.models.ComicsDetailed;

public class ComicsSummaryActivity extends AppCompatActivity {

    public static final String COMICS_ID_KEY = "comics_id_key";
    private ComicsSummaryActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comics_summary);

        // If the intent has no comic id, 0 is used.
        int comicsId = getIntent().getIntExtra(COMICS_ID_KEY, 0);
        // The presenter's constructor shows any cached details and starts the network request at
        // once. It must run after `setContentView`, because `setComics` looks up views in the
        // layout.
        presenter = new ComicsSummaryActivityPresenter(this, comicsId);

        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The details request is cancelled only here, as nothing starts it again on resume.
        presenter.onPause();
        super.onDestroy();
    }

    /**
     * The toolbar title is hidden in favour of the layout's own title view. The right button
     * finishes the activity. The left button is made invisible rather than gone, so it still takes
     * up its space in the toolbar layout.
     */
    public void setupToolbar() {
        FrameLayout comicsToolbar = findViewById(R.id.toolbar);
        Toolbar toolbar = comicsToolbar.findViewById(R.id.toolbar_reader);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }

            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.comics_summary_activity_title));
        }

        TextView toolbarRightButton = findViewById(R.id.toolbar_right_button);
        toolbarRightButton.setText(getString(R.string.done));
        toolbarRightButton.setOnClickListener(v -> finish());

        View backButton = findViewById(R.id.toolbar_left_button);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the summary text of the details is shown.
     */
    public void setComics(ComicsDetailed comicsDetailed) {
        showSummary(comicsDetailed.getSummary());
    }

    private void showSummary(String summary) {
        TextView summaryView = findViewById(R.id.summaryTextView);
        summaryView.setText(summary);
    }
}
