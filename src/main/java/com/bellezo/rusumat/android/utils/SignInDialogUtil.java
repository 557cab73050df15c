/*
 * Shows a custom sign-in dialog offering sign-up or log-in in StartActivity, Facebook login
 * through BaseActivity, Google Sign-In with the shared GoogleUtil client, and an optional skip
 * button. Every button closes the dialog before acting.
 */
package com.bellezo.rusumat.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.Auth;
import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.managers.GoogleAuthDelegate;

public class SignInDialogUtil {
    public interface SkipRegListener{
        void onSkipAndDownload();
    }

    private SignInDialogUtil() {

    }

    public static void showSignInDialog(final Activity activity, final SkipRegListener listener){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflated with no parent, since the dialog supplies its own.
        View dialogView = inflater.inflate(R.layout.dialog_sign_in, null);

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        // Without a listener the skip button is hidden.
        if(listener == null){
            dialogView.findViewById(R.id.buyAnyway).setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.buyAnyway).setOnClickListener(v ->{
            if (listener != null) {
                listener.onSkipAndDownload();
            }
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.signUpButton).setOnClickListener(v ->{
            dialog.dismiss();
            Intent intent = new Intent(activity, StartActivity.class);
            Bundle bundle = new Bundle();
            // The sign-up button sends 1 and the log-in button sends 0 under "defaultTab".
            bundle.putInt("defaultTab", 1);
            intent.putExtras(bundle);
            // These flags clear the current task, so StartActivity is left alone on the back stack
            // and Back does not return to the calling screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
        dialogView.findViewById(R.id.loginButton).setOnClickListener(v ->{
            dialog.dismiss();
            Intent intent = new Intent(activity, StartActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("defaultTab", 0);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
        // The activity must be a BaseActivity, or the cast throws ClassCastException.
        dialogView.findViewById(R.id.facebookLoginButton).setOnClickListener(v ->{
            dialog.dismiss();
            ((BaseActivity)activity).facebookLogin(activity);
        });
        dialogView.findViewById(R.id.googleSignIn).setOnClickListener(v ->{
            dialog.dismiss();
            // The sign-in result returns to the activity's onActivityResult under
            // RQ_GOOGLE_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleUtil.defaultGoogleClient(activity));
            activity.startActivityForResult(signInIntent, GoogleAuthDelegate.RQ_GOOGLE_SIGN_IN);
        });

        dialog.show();
    }
}
