/*
 * Shows an overlay where the reader picks panel-by-panel or page-by-page mode, horizontal or
 * vertical orientation, and whether animation is on. newInstance packs the starting values into
 * arguments, onCreateView copies them into fields, and onViewCreated binds the views, marks the
 * current choices and wires clicks that change the fields. Tapping Done sends the current field
 * values to the host activity through ComicsSettingsListener. Tapping the background asks the host
 * to dismiss. The static show and remove helpers add the overlay once under TAG and pop it again.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellezo.rusumat.android.R;

public class ComicsSettingsFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String KEY_PANEL_BY_PANEL = "panel_by_panel";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_ANIMATION_ENABLED = "animation_enabled";
    private static final String TAG = ComicsSettingsFragment.class.getSimpleName();
    /**
     * The three choice fields start from the arguments, are changed by clicks and the switch, and
     * are what Done reports.
     */
    private boolean isPanelByPanel;
    // 0 - horizontal, 1 - vertical
    @Orientation
    private int orientation;
    private boolean isAnimationEnabled;
    private ImageView icPanelByPanel;
    private ImageView icPageByPage;
    private ImageView icOrientationVertical;
    private ImageView icOrientationHorizontal;
    private TextView tvPanelByPanel;
    private TextView tvPageByPage;
    private TextView tvOrientationVertical;
    private TextView tvOrientationHorizontal;
    private LinearLayout containerPanelByPanel;
    private LinearLayout containerPageByPage;
    private LinearLayout containerOrientationVertical;
    private LinearLayout containerOrientationHorizontal;
    private ComicsSettingsListener listener;
    private View background;

    /**
     * The container is made visible on every call, but the fragment is only added when none with
     * TAG exists, so repeated calls do not stack copies.
     */
    public static void show(AppCompatActivity activity, @IdRes int containerId, ComicsSettingsFragment settingsFragment) {
        activity.findViewById(containerId).setVisibility(View.VISIBLE);
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            fm
                    .beginTransaction()
                    .replace(containerId, settingsFragment, TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public static ComicsSettingsFragment newInstance(boolean isPanelByPanel, @Orientation int orientation, boolean isAnimationEnabled) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_PANEL_BY_PANEL, isPanelByPanel);
        arguments.putInt(KEY_ORIENTATION, orientation);
        arguments.putBoolean(KEY_ANIMATION_ENABLED, isAnimationEnabled);

        ComicsSettingsFragment settingsFragment = new ComicsSettingsFragment();
        settingsFragment.setArguments(arguments);
        return settingsFragment;
    }

    /**
     * Pops the latest back stack entry whenever a fragment with TAG is found and returns true; it
     * returns false when none is present, so the caller can tell whether the overlay was closed.
     */
    public static boolean remove(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment instanceof ComicsSettingsFragment) {
            fm.popBackStack();
            return true;
        }

        return false;
    }

    /**
     * Uses the same enter and exit animations for both the forward and the pop direction.
     */
    private static FragmentTransaction getAnimatedTransaction(FragmentManager fm) {
        return fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.settings_enter,
                        R.anim.settings_exit,
                        R.anim.settings_enter,
                        R.anim.settings_exit
                );
    }

    private void removeBackground() {
        background.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The host activity must implement ComicsSettingsListener; otherwise attaching fails with
     * IllegalArgumentException instead of failing later on a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ComicsSettingsListener) {
            this.listener = (ComicsSettingsListener) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must implement " + ComicsSettingsListener.class.getSimpleName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are required, so the fragment must come from newInstance.
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Arguments is null");
        }

        this.isPanelByPanel = arguments.getBoolean(KEY_PANEL_BY_PANEL);
        // A missing key reads as 0, which is horizontal, and missing booleans read as false.
        this.orientation = arguments.getInt(KEY_ORIENTATION);
        this.isAnimationEnabled = arguments.getBoolean(KEY_ANIMATION_ENABLED);

        return inflater.inflate(R.layout.fragment_comics_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        icPanelByPanel = view.findViewById(R.id.icPanelByPanel);
        icPageByPage = view.findViewById(R.id.icPageByPage);
        icOrientationHorizontal = view.findViewById(R.id.icOrientationHorizontal);
        icOrientationVertical = view.findViewById(R.id.icOrientationVertical);
        tvPanelByPanel = view.findViewById(R.id.tvPanelByPanel);
        containerPanelByPanel = view.findViewById(R.id.containerPanelByPanel);
        tvPageByPage = view.findViewById(R.id.tvPageByPage);
        containerPageByPage = view.findViewById(R.id.containerPageByPage);
        tvOrientationVertical = view.findViewById(R.id.tvVertical);
        containerOrientationVertical = view.findViewById(R.id.containerVertical);
        tvOrientationHorizontal = view.findViewById(R.id.tvOrientationHorizontal);
        containerOrientationHorizontal = view.findViewById(R.id.containerHorizontal);

        // Done reports the fields as they are at click time, including any changes made on this
        // screen.
        view.findViewById(R.id.tvDone).setOnClickListener(v -> listener.onSaveClick(isPanelByPanel, orientation, isAnimationEnabled));
        SwitchCompat animationSwitch = view.findViewById(R.id.animationSwitch);
        animationSwitch.setChecked(isAnimationEnabled);

        background = view.findViewById(R.id.settingsRoot);
        // Tapping the root view outside the content asks the host to close the overlay, without
        // saving.
        background.setOnClickListener(v -> listener.dismiss());

        if (isPanelByPanel) {
            setPanelByPanelSelected();
        } else {
            setPageByPageSelected();
        }

        // Only 1 counts as vertical; any other value is shown as horizontal, and the setter then
        // stores 0. Example: an argument of 5 selects horizontal and leaves orientation 0.
        if (orientation == 1) {
            setVerticalOrientationSelected();
        } else {
            setHorizontalOrientationSelected();
        }

        // The lambda parameter shadows the field, so the qualified this is needed to write the
        // field.
        animationSwitch.setOnCheckedChangeListener((buttonView, isAnimationEnabled) -> ComicsSettingsFragment.this.isAnimationEnabled = isAnimationEnabled);

        icOrientationHorizontal.setOnClickListener(v -> setHorizontalOrientationSelected());
        icOrientationVertical.setOnClickListener(v -> setVerticalOrientationSelected());
        icPanelByPanel.setOnClickListener(v -> setPanelByPanelSelected());
        icPageByPage.setOnClickListener(v -> setPageByPageSelected());
    }

    /**
     * Each setter updates the field first and then gives the two options in its group opposite
     * selected states, so exactly one option per group is selected.
     */
    private void setPanelByPanelSelected() {
        isPanelByPanel = true;
        setSelected(true, icPanelByPanel, tvPanelByPanel, containerPanelByPanel);
        setSelected(false, icPageByPage, tvPageByPage, containerPageByPage);
    }

    private void setPageByPageSelected() {
        isPanelByPanel = false;
        setSelected(false, icPanelByPanel, tvPanelByPanel, containerPanelByPanel);
        setSelected(true, icPageByPage, tvPageByPage, containerPageByPage);
    }

    private void setHorizontalOrientationSelected() {
        orientation = 0;
        setSelected(true, icOrientationHorizontal, tvOrientationHorizontal, containerOrientationHorizontal);
        setSelected(false, icOrientationVertical, tvOrientationVertical, containerOrientationVertical);
    }

    private void setVerticalOrientationSelected() {
        orientation = 1;
        setSelected(false, icOrientationHorizontal, tvOrientationHorizontal, containerOrientationHorizontal);
        setSelected(true, icOrientationVertical, tvOrientationVertical, containerOrientationVertical);
    }

    /**
     * Sets the same selected state on the icon, its label and its container.
     */
    private void setSelected(boolean selected, View icon, View label, View container) {
        icon.setSelected(selected);
        label.setSelected(selected);
        container.setSelected(selected);
    }

    /**
     * Marks ints that hold an orientation; the setters use 0 for horizontal and 1 for vertical.
     */
    public @interface Orientation {
    }

    /**
     * Implemented by the host activity: onSaveClick receives the chosen settings and dismiss
     * handles a background tap.
     */
    public interface ComicsSettingsListener {
        void onSaveClick(boolean isPanelByPanel, @Orientation int orientation, boolean isAnimationEnabled);

        void dismiss();
    }
}
