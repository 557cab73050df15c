package com.bellezo.rusumat.android.more;

import android.os.Bundle;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;

/**
 * The feedback form as a screen of its own, opened from the feedback dialog. The form closes the
 * activity once the feedback is sent.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_layout, FeedbackFragment.newInstance().setIsFromActivity(true))
                    .commit();
        }
    }
}
