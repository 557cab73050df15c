/*
 * Shows the user's purchased comics in a three-column grid, with a search box that opens a results
 * list on Enter and a language filter popup tied to a button owned by the host activity. A
 * presenter fills the grid by calling setMyComicsList twice per load: first with stored rows, then
 * with the server reply. Each call hands the rows to the adapter and rebuilds the filter from the
 * returned languages. The pager drives visibility through onVisibilityChanged. The filter button
 * is shown only while this screen is visible and no child screen is on top, and the static
 * needUpdate flag asks for a reload the next time the screen is shown. Lifecycle callbacks start
 * and stop the adapter's download subscription and cancel the presenter's request on pause.
 */
package com.bellezo.rusumat.android.mycomics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.FilterActionInterface;
import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.comicslist.ComicsListFragment;
import com.bellezo.rusumat.android.details.ComicsDetailsFragment;
import com.bellezo.rusumat.android.filter.FilterPopupWindow;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.models.ComicsPurchased;
import com.bellezo.rusumat.android.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MyComicsFragment extends BaseFragment
        implements MyComicsListAdapter.OnComicsSelectListener, FilterPopupWindow.OnMenuItemSelectedListener,
        MyComicsListAdapter.OnComicsUpdateListener {

    /**
     * Being static, it is shared by every instance and can be set without a reference to this
     * fragment. onVisibilityChanged reads it only when the screen becomes visible, reloads with no
     * language filter and clears it, so each set gives one reload.
     */
    public static boolean needUpdate = false;

    private MyComicsFragmentPresenter myComicsFragmentPresenter;
    private ProgressBar loadingProgressBar;
    private RecyclerView myComicsList;
    private EditText searchEditText;
    private TextView filesSizeTextView;
    private FilterPopupWindow popupWindow;
    private MyComicsListAdapter adapter;
    private View filterButton;
    /**
     * Localized label for the "all languages" entry. It is appended last to the filter list, and
     * onMenuItemSelected maps it back to a null language.
     */
    private String all;
    /**
     * Overwritten by every setMyComicsList call. The local pass at the start of each load passes
     * null, so the filter lists only the "all" entry until the server answers.
     */
    private List<String> languages;
    /**
     * Mirrors the last pager visibility and is also cleared when a comic is opened.
     * setMyComicsList rebuilds the filter popup only while it is true.
     */
    private boolean isVisible;

    public static MyComicsFragment newInstance() {
        return new MyComicsFragment();
    }

    public MyComicsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_comics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be resolved before the presenter first calls back, since getCriteriaList appends
        // it.
        all = getString(R.string.all);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        myComicsList = view.findViewById(R.id.myComicsList);
        myComicsList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        filesSizeTextView = view.findViewById(R.id.filesSizeTextView);
        // The size label is also recomputed in onResume and after each finished download through
        // onComicsUpdated.
        filesSizeTextView.setText(String.format(getString(R.string.files_size), String.valueOf(FileUtils.getComicsSize())));
        searchEditText = view.findViewById(R.id.searchEditText);
        // Only the key-down of Enter is consumed. Every other key, and the key-up of Enter,
        // returns false so the EditText keeps its normal input handling.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String query = searchEditText.getText().toString();
                    hideKeyboard();
                    // The typed text is the only non-null filter argument given to the list
                    // screen. The same text is then reported to both analytics managers.
                    showFragment(ComicsListFragment.newInstance(null, null, query, null, 0, null));
                    MixpanelManager.getSharedInstance(MainApplication.getInstance()).trackComicsSearched(query);
                    GAManager.getInstance(MainApplication.getInstance()).trackComicsSearched(query);
                    return true;
                }
            }
            return false;
        });
        // The presenter and adapter must exist before the first load. getMyComics calls
        // changeLoadingSpinnerVisibility and setMyComicsList synchronously, and those use
        // loadingProgressBar and adapter.
        myComicsFragmentPresenter = new MyComicsFragmentPresenter(this);
        adapter = new MyComicsListAdapter(getContext());
        // A null language means no filter.
        myComicsFragmentPresenter.getMyComics(null);
    }

    /**
     * The host must supply the filter button; any other context fails at once with a
     * RuntimeException. The activity's back button is hidden here and again in onDetach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FilterActionInterface) {
            filterButton = ((FilterActionInterface) context).getFilterButtonView();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FilterActionInterface");
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity.findViewById(R.id.btn_navigate_back) != null) {
            activity.findViewById(R.id.btn_navigate_back).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetach() {
        // The filter button belongs to the activity, so it is hidden here explicitly when this
        // fragment leaves.
        super.onDetach();
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity.findViewById(R.id.btn_navigate_back) != null) {
            activity.findViewById(R.id.btn_navigate_back).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        this.isVisible = isVisible;
        Log.d(MyComicsFragment.class.getSimpleName(), "onVisibilityChanged: " + isVisible);
        if (isVisible) {
            setupFilterButton();
            if (needUpdate) {
                myComicsFragmentPresenter.getMyComics(null);
                needUpdate = false;
            }
            GAManager.getInstance(MainApplication.getInstance()).trackMyComicsViewed();
        } else {
            if (filterButton != null) {
                filterButton.setVisibility(View.GONE);
            }
        }
        Fragment fragment = getChildFragment();
        if (fragment != null) {
            if (!fragment.equals(this)) {
                if (filterButton != null) {
                    filterButton.setVisibility(View.GONE);
                }
                ((ViewPagerFragment) fragment).onVisibilityChanged(isVisible);
            }
        } else {
            FragmentActivity activity = getActivity();
            if (isVisible && activity != null) {
                ((BaseActivity) activity).setViewTitle("My Comics");
            }
        }
    }

    /**
     * A new popup is built on every call so it lists the current languages. The click listener
     * reads the field, so it always opens the newest popup, shifted left by the horizontal margin.
     */
    private void setupFilterButton() {
        List<String> languageList = getCriteriaList();
        popupWindow = new FilterPopupWindow(MainApplication.getInstance(), languageList);
        popupWindow.setOnMenuItemSelectedListener(this);
        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener((View v) -> {
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(filterButton, -getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
                }
            });
        }
    }

    /**
     * For example, languages [en, fr] give [en, fr, all], and null or empty languages give just
     * [all].
     */
    private List<String> getCriteriaList() {
        List<String> languageList = new ArrayList<>();
        if (languages != null && !languages.isEmpty()) {
            languageList.addAll(languages);
        }
        languageList.add(all);
        return languageList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume rather than kept from onViewCreated.
        filesSizeTextView.setText(String.format(getString(R.string.files_size), String.valueOf(FileUtils.getComicsSize())));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myComicsFragmentPresenter != null) {
            // Cancels a pending server request and ends the load, so the next getMyComics is not
            // blocked.
            myComicsFragmentPresenter.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter listens for download progress only between onStart and onStop.
        adapter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }

    /**
     * For each load this runs first with stored rows and null languages, then with the re-read
     * rows and the server's languages. The listeners and the adapter are set again on every call.
     */
    public void setMyComicsList(List<ComicsPurchased> comics, List<String> languages) {
        this.languages = languages;
        if (isVisible) {
            setupFilterButton();
        }
        adapter.updateItems(comics);
        adapter.setOnComicsSelectListener(this);
        adapter.setOnComicsUpdatedListener(this);
        myComicsList.setAdapter(adapter);
    }

    @Override
    public void onComicsSelected(Integer comicsId) {
        // Cleared so that a setMyComicsList arriving while the details screen is open does not
        // rebuild the popup.
        isVisible = false;
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The details screen opens only when the MainActivity permission check returns true;
            // otherwise nothing is shown.
            boolean isReadyToShowComics = ((MainActivity) activity).checkPermission();
            if (isReadyToShowComics) {
                showFragment(ComicsDetailsFragment.newInstance(comicsId));
            }
        }
    }

    @Override
    public void onMenuItemSelected(String item) {
        // The "all" entry becomes null, meaning no filter. A choice made while a load is running
        // is dropped, because getMyComics returns early then.
        item = item.equals(all) ? null : item;
        myComicsFragmentPresenter.getMyComics(item);
    }

    @Override
    public void onComicsUpdated(Integer comicsId) {
        // getString needs an attached fragment, so a download that finishes after detach skips the
        // refresh.
        if (getActivity() != null) {
            filesSizeTextView.setText(String.format(getString(R.string.files_size), String.valueOf(FileUtils.getComicsSize())));
        }
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isLoading) {
        loadingProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
