package com.bellezo.rusumat.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellezo.rusumat.android.fragments.GetStartedFragment;
import com.bellezo.rusumat.android.managers.FragmentChanger;

/**
 * Log-in and sign-up screen. It hosts GetStartedFragment, which opens on the tab named by the
 * "defaultTab" extra (0 log in, anything else or none sign up).
 */
public class StartActivity extends BaseActivity {

    private static final String DEFAULT_TAB_KEY = "defaultTab";

    /**
     * Opens the screen in a new task, alone, so it can be called from the application too.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setupToolbar();
        // The auth fragments are swapped through FragmentChanger, which needs this activity.
        FragmentChanger.getInstance().setActivity(this);

        if (savedInstanceState == null) {
            // GetStartedFragment reads its arguments without a null check, so they are always set.
            Bundle arguments = new Bundle();
            arguments.putInt(DEFAULT_TAB_KEY, getIntent().getIntExtra(DEFAULT_TAB_KEY, -1));
            GetStartedFragment getStartedFragment = new GetStartedFragment();
            getStartedFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, getStartedFragment)
                    .commit();
        }
    }

    @Override
    public void showProgressBar() {
        FragmentChanger.getInstance().setProgressBarVisibility(true);
    }

    @Override
    public void hideProgressBar() {
        FragmentChanger.getInstance().setProgressBarVisibility(false);
    }
}
