/*
 * Shows either the terms of use or the privacy policy, chosen by an integer intent extra, in one
 * text view under a toolbar whose title matches. InformationActivityPresenter supplies the text
 * through setData, first from stored data and again after a fresh download. Its request is
 * cancelled in onPause.
 */
package com.bellezo.rusumat.android.information;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.models.Legal;

public class InformationActivity extends BaseActivity {

    /**
     * The intent extra holds TERMS_OF_USE_TYPE or PRIVACY_POLICY_TYPE. A missing extra reads as 0,
     * which is the terms.
     */
    public static final String INFORMATION_TYPE_KEY = "com.rail.rusumat.information.InformationActivity.information_type";
    public static final int TERMS_OF_USE_TYPE = 0;
    public static final int PRIVACY_POLICY_TYPE = 1;

    private Toolbar mToolbar;

    private TextView mViewTitle;

    private int informationType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // The type is read before setupToolbar, which picks the title from it. The text view is
        // found before loadInformation, which may call setData at once with stored data.
        informationType = getIntent().getIntExtra(INFORMATION_TYPE_KEY, 0);
        informationTextView = findViewById(R.id.informationTextView);
        setupToolbar();
        mInformationActivityPresenter = new InformationActivityPresenter(this);
        mInformationActivityPresenter.loadInformation();

    }

    private TextView informationTextView;
    private InformationActivityPresenter mInformationActivityPresenter;

    public void setData(Legal information) {
        // Any type other than the two constants leaves the text view unchanged.
        switch (informationType) {
            case TERMS_OF_USE_TYPE:
                informationTextView.setText(information.getTerms());
                break;
            case PRIVACY_POLICY_TYPE:
                informationTextView.setText(information.getPrivacy());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If the layout has no toolbar_reader view, no action bar is set and no title is shown. Both
     * side buttons are set INVISIBLE rather than GONE, so they keep their space and the title
     * stays in place.
     */
    protected void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_reader);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mViewTitle = mToolbar.findViewById(R.id.toolbar_title);
            findViewById(R.id.toolbar_right_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.toolbar_left_button).setVisibility(View.INVISIBLE);
            switch (informationType) {
                case TERMS_OF_USE_TYPE:
                    mViewTitle.setText(getString(R.string.terms_of_use));
                    break;
                case PRIVACY_POLICY_TYPE:
                    mViewTitle.setText(getString(R.string.privacy_policy));
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInformationActivityPresenter.onPause();
    }
}
