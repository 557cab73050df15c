/*
 * Builds and shows dialogs in the app's AlertDialogStyle: single- and two-button confirmations, an
 * OK notice whose button doesn't close it on its own, a prompt with a text field, and a chain of
 * rating and feedback dialogs. Callers get clicks through the three nested listener interfaces,
 * and each callback is handed the dialog itself. Button colors are set after show(), because an
 * AlertDialog's buttons exist only once it is shown. The rating and feedback dialogs share the
 * LAST_LAUNCH_DATE time in the "rusumat.verification.rate_dialog" preferences, which decides when
 * a daily rating prompt may appear again, and declining to rate leads straight to the feedback
 * dialog.
 */
package com.bellezo.rusumat.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.more.FeedbackActivity;

public class DialogUtils {
    /**
     * Shows a cancelable dialog with a title and one button and returns it already shown; a click
     * closes the dialog whether or not a listener is given.
     */
    public static DialogInterface showDialog(Context context, int positiveTextId, int titleTextId, int messageTextId,
                                             final OnPositiveButtonClickedListener positiveButtonClickedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        builder.setMessage(messageTextId)
                .setCancelable(true)
                .setTitle(titleTextId)
                .setPositiveButton(positiveTextId, (di, which) -> {
                    // A null listener is allowed, and the click then only closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE && positiveButtonClickedListener != null) {
                        positiveButtonClickedListener.onPositiveButtonClicked(di);
                    }
                });

        AlertDialog dialog = builder.show();
        // getButton returns null before show(), so the coloring has to come after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(android.R.color.black));

        return dialog;
    }

    /**
     * Unlike the titled overload, this one has no title, back and outside taps don't close it, and
     * its Cancel button closes it without calling the listener. The compiler picks between this
     * and the neutral overload by the listener's type.
     */
    public static DialogInterface showDialog(Context context, int okTextId, int messageTextId,
                                             final OnPositiveButtonClickedListener positiveButtonClickedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setMessage(messageTextId)
                .setCancelable(false)
                .setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(id == DialogInterface.BUTTON_POSITIVE){
                            if(positiveButtonClickedListener != null){
                                positiveButtonClickedListener.onPositiveButtonClicked(dialog);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(android.R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(android.R.color.black));

        return alertDialog;
    }

    /**
     * Works like the titled variant but adds Cancel and returns the dialog unshown, so the caller
     * must show it. Its buttons keep the style's colors, because no buttons exist yet to recolor.
     */
    public static AlertDialog createDialog(Context context, int okTextId, int messageTextId, int titleTextId,
                                           final OnPositiveButtonClickedListener positiveButtonClickedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        builder.setMessage(messageTextId)
                .setCancelable(true)
                .setTitle(titleTextId)
                .setNegativeButton(R.string.cancel, (di, which) -> di.dismiss())
                .setPositiveButton(okTextId, (di, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE && positiveButtonClickedListener != null) {
                        positiveButtonClickedListener.onPositiveButtonClicked(di);
                    }
                });

        return builder.create();
    }

    /**
     * Shows a non-cancelable notice whose single neutral button doesn't close it by itself; the
     * listener gets the dialog and decides whether to dismiss it.
     */
    public static AlertDialog showDialog(Context context, int okTextId, int messageTextId,
                                             final OnNeutralButtonClickedListener neutralButtonClickedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setMessage(messageTextId)
                .setCancelable(false)
                .setNeutralButton(okTextId, new DialogInterface.OnClickListener() {
                    // Left empty, because the real handling is attached to the button after
                    // show().
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.show();
        // A View listener set on the button replaces AlertDialog's own click handling, which is
        // why a tap no longer dismisses the dialog automatically.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(neutralButtonClickedListener != null){
                    neutralButtonClickedListener.onNeutralButtonClicked(alertDialog);
                }
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(android.R.color.black));

        return alertDialog;
    }

    /**
     * Shows a non-cancelable prompt with an EditText, a hint and optional initial text. OK passes
     * the typed text, Cancel reports only the dialog, and both buttons then close it.
     */
    public static DialogInterface showTextFieldDialog(final Context context, int okTextId, int cancelTextId,
                                                      int titleTextId, int messageTextId, int textHint, String text,
                                                      final OnTextFieldDialogInteractionListener onTextFieldDialogInteractionListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        final EditText edittext = new EditText(context);
        // Pixels per dp is densityDpi over 160, so a 480 dpi screen gives 3.0 and the padding
        // below becomes 57, 15, 42 and 15 pixels (left, top, right, bottom).
        final float scale = context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        edittext.setHint(textHint);
        // Null or empty text leaves the field blank, so the hint shows.
        if (text != null && !text.isEmpty()) {
            edittext.setText(text);
        }
        builder.setMessage(messageTextId);
        builder.setTitle(titleTextId);
        // Place the text field with density-scaled padding
        builder.setView(edittext, (int) (scale*19), (int) (scale*5), (int) (scale*14), (int) (scale*5));
        builder.setCancelable(false);
        builder.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onTextFieldDialogInteractionListener != null) {
                    // The text is read at click time, so it holds what the user typed, possibly an
                    // empty string.
                    onTextFieldDialogInteractionListener.onPositiveButtonClicked(dialog, edittext.getText().toString());
                }
            }
        });
        builder.setNegativeButton(cancelTextId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onTextFieldDialogInteractionListener != null) {
                    onTextFieldDialogInteractionListener.onNegativeButtonClicked(dialog);
                }
            }
        });

        AlertDialog dialog = builder.create();

        // The keyboard mode is set on the window after create() but before show(), so the keyboard
        // opens together with the dialog.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(android.R.color.black));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(android.R.color.black));
        // Focusing the field after show() puts the caret there for the keyboard.
        edittext.requestFocus();

        return dialog;
    }

    /**
     * Asks the user to rate the app. With daily true it shows only if the app isn't marked rated,
     * after a one-second delay, and only when the stored time is over a week old. With daily false
     * it shows at once with no checks.
     */
    public static void showRateDialog(final Activity activity, final boolean daily){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setView(R.layout.rate_rusumat)
                .setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            // The market: scheme opens the store app; when no activity can handle
                            // it, the catch opens the store's web page instead.
                            final Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            activity.startActivity(ratingIntent);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        // The app is marked rated and the events are tracked whichever store page
                        // opened.
                        AppPreferencesManager.getInstance().setAppRated(activity);
                        MixpanelManager.getSharedInstance(activity.getApplication()).trackAppRatingShown();
                        GAManager.getInstance((MainApplication) activity.getApplication()).trackAppRated();

                        // Save date to return to that dialog in a week, if it's needed
                        if (daily) {
                            SharedPreferences prefs = activity.getSharedPreferences("rusumat.verification.rate_dialog",
                                    Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            long currentTime = System.currentTimeMillis();
                            editor.putLong("LAST_LAUNCH_DATE", currentTime);
                            editor.apply();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    // Declining always stores the current time, so a daily prompt stays hidden for
                    // the next week; the feedback dialog opened afterwards gets the same daily
                    // flag.
                    SharedPreferences prefs = activity.getSharedPreferences("rusumat.verification.rate_dialog",
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    long currentTime = System.currentTimeMillis();
                    editor.putLong("LAST_LAUNCH_DATE", currentTime);
                    editor.apply();
                    dialog.dismiss();
                    // A user who does not rate the app is asked what would make it better.
                    showFeedbackDialog(activity, daily);
                });
        // Show dialog
        if (daily && !AppPreferencesManager.getInstance().getAppRated(activity)) {
            // The preference is read when the delayed task runs, not when it is posted. A missing
            // time reads as 0 and always counts as old, while a time saved three days ago is newer
            // than now minus a week, so nothing shows.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                SharedPreferences prefs = activity.getSharedPreferences("rusumat.verification.rate_dialog",
                        Context.MODE_PRIVATE);
                long lastLaunchDate = prefs.getLong("LAST_LAUNCH_DATE", 0);

                // Show if never saved or saved more than a week ago, and the activity has not
                // finished or gone within the delay
                if (!activity.isFinishing() && !activity.isDestroyed() && lastLaunchDate < System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS) {
                    builder.show();
                }
            }, 1000);

        } else {
            // The non-daily path ignores both the rated flag and the stored time.
            builder.show();
        }

    }

    /**
     * Offers to open FeedbackActivity; the daily flag only changes what declining stores.
     */
    public static void showFeedbackDialog(final Activity activity, final boolean daily) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setView(R.layout.rate_feedback)
                .setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, FeedbackActivity.class));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the non-daily path stores the time here, because in the daily chain
                        // from showRateDialog the rating dialog's No button has already stored it.
                        if (!daily) {
                            SharedPreferences prefs = activity.getSharedPreferences("rusumat.verification.rate_dialog",
                                    Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            long currentTime = System.currentTimeMillis();
                            editor.putLong("LAST_LAUNCH_DATE", currentTime);
                            editor.apply();
                        }
                        dialog.dismiss();
                    }
                });
        // Show dialog
        builder.show();
    }

    public interface OnPositiveButtonClickedListener{
        void onPositiveButtonClicked(DialogInterface dialog);
    }

    public interface OnNeutralButtonClickedListener{
        void onNeutralButtonClicked(DialogInterface dialog);
    }

    /**
     * Reports the text field dialog's two buttons, and only the positive callback gets the typed
     * text.
     */
    public interface OnTextFieldDialogInteractionListener{
        void onPositiveButtonClicked(DialogInterface dialog, String text);
        void onNegativeButtonClicked(DialogInterface dialog);
    }
}
