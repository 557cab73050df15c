/*
 * Handles the screen opened from a password-reset link. It reads a token from the link's query,
 * asks the presenter to check that token with the server, and sends the token plus the typed
 * password when the reset button is pressed. A link with no data, a link with no token, or a token
 * the server rejects each leads to a dialog whose OK button closes the screen. The presenter is
 * built in onCreate before the link is read, and its pending calls are cancelled in onDestroy.
 */
package com.bellezo.rusumat.android.restorepassword;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.utils.DialogUtils;

public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private ResetPasswordActivityPresenter mResetPasswordActivityPresenter;
    private EditText passwordEditText;
    private String resetPasswordToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_password);

        setupToolbar();

        // Must be created before processIntentData, because that method calls validateToken on the
        // presenter.
        mResetPasswordActivityPresenter = new ResetPasswordActivityPresenter(this);

        processIntentData();



        passwordEditText = findViewById(R.id.passwordEditText);

        Button resetButton = findViewById(R.id.resetButton);
        // The token and the text are read at click time, not at setup. resetPasswordToken stays
        // null when the link had no token; in that case the bad-link dialog has already been
        // shown.
        resetButton.setOnClickListener(v -> mResetPasswordActivityPresenter.resetPassword(resetPasswordToken, passwordEditText.getText().toString()));
    }

    @Override
    protected void onDestroy() {
        // Pending validation and reset calls end with the screen, so no late reply reaches it.
        mResetPasswordActivityPresenter.onPause();
        super.onDestroy();
    }

    @Override
    protected void setupToolbar() {
        findViewById(R.id.btn_navigate_back).setOnClickListener((view) -> onBackPressed());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only when the layout has a toolbar: the built-in title is hidden and the toolbar_title
        // view shows the screen's name instead.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.reset_password));
        }
    }

    /**
     * For a link such as "...?token=abc", the token is "abc". Validation only starts when both the
     * URI and its token parameter are present.
     */
    private void processIntentData() {
        Uri uriData = getIntent().getData();
        if (uriData != null) {
            resetPasswordToken = uriData.getQueryParameter("token");
            if (resetPasswordToken != null) {
                mResetPasswordActivityPresenter.validateToken(resetPasswordToken);
                Log.d(TAG, "processIntentData, token received");
            } else {
                Log.d(TAG, "processIntentData: token == null");
                showBadLinkDialog();
            }
        } else {
            Log.d(TAG, "processIntentData: data == null");

            showBadLinkDialog();
        }
    }

    /**
     * Public because the presenter also calls it when the server rejects the token. Dismissing the
     * dialog also finishes the activity, so a bad link never leaves the form usable.
     */
    public void showBadLinkDialog() {
        DialogUtils.showDialog(
                ResetPasswordActivity.this,
                R.string.ok,
                R.string.not_valid_password_link,
                (DialogUtils.OnPositiveButtonClickedListener) dialog -> {
                    dialog.dismiss();
                    finish();
                }
        );
    }

}
