/*
 * Keeps a stack of shown fragments for each FragmentManager in FragmentsStore, keyed by the
 * manager's hash code as a string, and uses it for in-tab navigation and back handling.
 * showFragment chooses the manager: the fragment's own child manager when it is top level or sits
 * directly under MainFragment, otherwise the parent's manager, so nested screens share one stack.
 * It pushes the new fragment, writes the stack back and swaps it into R.id.root_layout.
 * onBackPressed pops the current entry and re-shows the new top through showPreviousFragment, or
 * hands off to FragmentBackPressImpl when nothing is left. getChildFragment reads the top of the
 * same stack.
 */
package com.bellezo.rusumat.android.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellezo.rusumat.android.FragmentBackPressImpl;
import com.bellezo.rusumat.android.FragmentsStore;
import com.bellezo.rusumat.android.OnBackPressListener;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.common.IShowMessage;

import java.util.Stack;

public abstract class BaseFragment extends Fragment implements OnBackPressListener, ViewPagerFragment, IShowMessage {
    /**
     * Holds a stack only while a method uses it; each method reloads it from FragmentsStore and
     * most clear it after writing it back.
     */
    protected Stack<Fragment> fragments = new Stack<>();

    protected void showFragment(Fragment fragment) {
        FragmentManager manager;
        // A fragment nested deeper than MainFragment pushes onto its parent's manager, so the
        // whole nested chain is tracked in one stack.
        boolean isMainFragment = getParentFragment() == null || getParentFragment() instanceof MainFragment;
        boolean hasBackStackEntry = false;
        if (isMainFragment) {
            manager = getChildFragmentManager();
            // If the child manager already has a back stack entry, it is popped before the new one
            // is added, so that back stack does not grow with each step; the history lives in the
            // FragmentsStore stack instead.
            hasBackStackEntry = manager.getBackStackEntryCount() != 0;
        } else {
            manager = getFragmentManager();
        }

        fragments = FragmentsStore.getFragments(String.valueOf(manager.hashCode()));
        fragments.push(fragment);

        FragmentsStore.setFragments(String.valueOf(manager.hashCode()), fragments);
        fragments = null;
        FragmentTransaction trans = manager.beginTransaction();
        if (hasBackStackEntry) {
            manager.popBackStack();
        }
        trans.addToBackStack(null);
        trans.replace(R.id.root_layout, fragment).commit();
        System.gc();
    }

    /**
     * showFragment pushes a second copy of the fragment being returned to, so the pop below
     * removes it again. Example: stack [A, B], back pressed: onBackPressed pops B to give [A],
     * showFragment(A) gives [A, A], and this pop leaves [A].
     */
    private void showPreviousFragment(Fragment fragment, FragmentManager fragmentManager) {
        showFragment(fragment);

        // Remove previous fragment's states before moving back
        fragments = FragmentsStore.getFragments(String.valueOf(fragmentManager.hashCode()));
        if (fragments != null) {
            if (!fragments.isEmpty()) {
                fragments.pop();
                FragmentsStore.setFragments(String.valueOf(fragmentManager.hashCode()), fragments);
                fragments = null;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment parentFragment = getParentFragment();
        FragmentManager fragmentManager;
        if (parentFragment != null && !(parentFragment instanceof MainFragment)) {
            // Get the fragment stack of parent fragment
            fragmentManager = getFragmentManager();
        } else {
            // Get the fragment stack of current one
            fragmentManager = getChildFragmentManager();
            // When the stack belongs to this fragment's child manager, this fragment is the one
            // passed to FragmentBackPressImpl.
            parentFragment = this;
        }

        fragments = FragmentsStore.getFragments(String.valueOf(fragmentManager.hashCode()));
        if (!fragments.isEmpty()) {
            fragments.pop();
            if (!fragments.isEmpty()) {
                Fragment fragment = fragments.peek();
                showPreviousFragment(fragment, fragmentManager);
                // The fragment itself has received back key press
                return true;
            }
        }
        // No fragments in stack of parent fragment received back key press
        return new FragmentBackPressImpl(parentFragment).onBackPressed();
    }

    public Fragment getChildFragment() {
        Fragment parent = getParentFragment();
        boolean noParents = parent == null;
        boolean parentIsMain = parent instanceof MainFragment;
        FragmentManager fragmentManager;
        // getChildFragmentManager throws if the fragment is not attached, so isAdded is checked
        // first and the parent's manager is used otherwise.
        if (isAdded() && (noParents || parentIsMain)) {
            fragmentManager = getChildFragmentManager();
        } else {
            fragmentManager = getFragmentManager();
        }
        // getFragmentManager returns null when the fragment is not attached, and null is returned
        // in that case.
        if (fragmentManager != null) {
            fragments = FragmentsStore.getFragments(String.valueOf(fragmentManager.hashCode()));
            if (!fragments.isEmpty()) {
                return fragments.peek();
            }
        }
        return null;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public abstract void changeLoadingSpinnerVisibility(boolean enable);

    /**
     * No-op defaults that subclasses with a progress indicator override.
     */
    public void showProgressBar() {

    }

    public void hideProgressBar() {

    }

    protected void hideKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView is null before the view is created or after it is destroyed, so the keyboard is
        // left alone then.
        if (imm != null && getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }
}
