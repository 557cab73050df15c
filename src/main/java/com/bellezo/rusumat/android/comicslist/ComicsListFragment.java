/*
 * Shows a three-column grid of comics filtered by category, section, search criteria, searchBy,
 * offset and language. Filter values are read from the fragment arguments in onAttach, the
 * presenter is created in onCreateView, and onViewCreated sends the first request. Each response
 * reaches setComicsList, and the presenter toggles the loading spinner around the request. The
 * host activity supplies a filter button whose popup lists the response's languages plus an "all"
 * entry, and picking one reloads the list. Visibility callbacks set the toolbar title, analytics
 * events and the back and filter buttons, or are passed on to a child fragment when one is on top;
 * searching or picking a comic opens a new fragment through showFragment.
 */
package com.bellezo.rusumat.android.comicslist;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.FilterActionInterface;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;
import com.bellezo.rusumat.android.details.ComicsDetailsFragment;
import com.bellezo.rusumat.android.filter.FilterPopupWindow;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.models.ComicsBase;

import java.util.ArrayList;
import java.util.List;

public class ComicsListFragment extends BaseFragment implements ComicsListAdapter.OnComicsSelectListener, FilterPopupWindow.OnMenuItemSelectedListener {

    private String category = null;
    private String section = null;
    private String criteria = null;
    private String searchBy = null;
    /**
     * Set only from the arguments and sent to the request as text.
     */
    private int offset = 0;
    private String language = null;

    private ComicsListAdapter adapter;

    private List<String> languages;

    /**
     * Whether this list is the one on screen; setComicsList sets up the filter button only while
     * this is true.
     */
    private boolean isVisible = false;

    /**
     * Rebuilt on each setupFilterButton call; onBackPressed checks it to close an open popup.
     */
    private FilterPopupWindow popupWindow;

    /**
     * Localised label of the popup entry that clears the language filter.
     */
    private String all;

    private ProgressBar loadingProgressBar;
    private EditText searchEditText;

    /**
     * Argument keys, shared by newInstance and onAttach.
     */
    private static final String CATEGORY = "category";
    private static final String SECTION = "section";
    private static final String CRITERIA = "criteria";
    private static final String SEARCH_BY = "search_by";
    private static final String OFFSET = "offset";
    private static final String LANGUAGE = "language";

    /**
     * Parameters are kept in the arguments, so a fragment that the framework recreates still has
     * them; onAttach reads them back into the fields. Null means that filter is not applied.
     */
    public static ComicsListFragment newInstance(String category, String section, String criteria, String searchBy, int offset, String language) {

        ComicsListFragment fragment = new ComicsListFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        args.putString(SECTION, section);
        args.putString(CRITERIA, criteria);
        args.putString(SEARCH_BY, searchBy);
        args.putInt(OFFSET, offset);
        args.putString(LANGUAGE, language);
        fragment.setArguments(args);
        return fragment;
    }

    private ComicsListFragmentPresenter comicsListFragmentPresenter;

    private RecyclerView comicsList;

    private View filterButton;
    private View backButton;

    public ComicsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created here so it exists before onViewCreated and later menu selections use it.
        comicsListFragmentPresenter = new ComicsListFragmentPresenter(this);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comics_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        searchEditText = view.findViewById(R.id.searchEditText);
        // Enter opens a new list with only criteria set, so this list's category, section and
        // language are not carried over. For example, searching "cats" calls newInstance(null,
        // null, "cats", null, 0, null).
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            // Checking for ACTION_DOWN keeps the key-up of the same press from starting a second
            // search.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String searchText = searchEditText.getText().toString();
                hideKeyboard();
                showFragment(newInstance(null, null, searchText, null, 0, null));
                MixpanelManager.getSharedInstance(MainApplication.getInstance()).trackComicsSearched(searchText);
                GAManager.getInstance(MainApplication.getInstance()).trackComicsSearched(searchText);
                return true;
            }
            return false;
        });

        comicsList = view.findViewById(R.id.comicsList);
        comicsList.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // When a different child fragment is on top, this list is not the one shown, so later
        // responses will not show the filter button.
        Fragment fragment = getChildFragment();
        if (fragment != null && !fragment.equals(this)) {
            isVisible = false;
        }

        // The first request uses the filter values read in onAttach.
        comicsListFragmentPresenter.getComicsList(category, section, criteria, searchBy, offset, language);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            backButton = activity.findViewById(R.id.btn_navigate_back);
        }
        // The back button is invisible only for section "new"; any other section, or no section,
        // shows it.
        if (section != null) {
            if (section.equals("new")) {
                if (backButton != null) {
                    backButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null until the first response arrives, and the adapter subscribes itself
        // when it is constructed.
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.onStop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, every filter stays null and offset stays 0.
        if (getArguments() != null) {
            category = getArguments().getString(CATEGORY);
            section = getArguments().getString(SECTION);
            criteria = getArguments().getString(CRITERIA);
            searchBy = getArguments().getString(SEARCH_BY);
            offset = getArguments().getInt(OFFSET);
            language = getArguments().getString(LANGUAGE);
        }
        // Set before onVisibilityChanged below builds the filter list with it.
        all = context.getString(R.string.all);
        // The host must implement FilterActionInterface, which provides the filter button; any
        // other host makes attaching throw.
        if (context instanceof FilterActionInterface) {
            filterButton = ((FilterActionInterface) context).getFilterButtonView();
        } else {
            throw new RuntimeException(context.toString() + " must implement FilterActionInterface");
        }
        GAManager gaManager = GAManager.getInstance(MainApplication.getInstance());
        // Each recognised section sets its own title and analytics event. For example, "toppaid"
        // sets "Bestsellers" and tracks a bestsellers view. When both section and category are
        // set, the category title wins because it is set last.
        if (section != null) {
            onVisibilityChanged(true);
            if (section.equals("topfree")) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setViewTitle("All Free");
                }
                gaManager.trackTopFreeViewed();
            }
            if (section.equals("new")) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setViewTitle("Latest");
                }
                gaManager.trackNewComicsViewed();
            }
            if (section.equals("toppaid")) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setViewTitle("Bestsellers");
                }
                gaManager.trackBestsellersViewed();
            }
        }
        if (category != null) {
            onVisibilityChanged(true);
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).setViewTitle(category);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both buttons belong to the activity, so they are hidden here to stop them staying on
        // screen after this list leaves.
        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each response builds a new adapter, and the one it replaces stops listening to downloads.
     * The filter button is set up only if this list is visible.
     */
    public void setComicsList(List<ComicsBase> comics, List<String> languages) {
        if (adapter != null) {
            adapter.onStop();
        }
        adapter = new ComicsListAdapter(getContext(), comics);
        adapter.setOnComicsSelectListener(this);
        comicsList.setAdapter(adapter);

        // Stored before setupFilterButton, which reads them through getCriteriaList.
        this.languages = languages;
        if (isVisible) {
            setupFilterButton();
        }
    }

    @Override
    public void onComicsSelected(Integer id) {
        ComicsDetailsFragment fragment = ComicsDetailsFragment.newInstance(id);
        // Cleared before opening the details, so a list response that arrives afterwards does not
        // show the filter button again.
        isVisible = false;
        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }
        showFragment(fragment);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        this.isVisible = isVisible;

        // Buttons are shown only while the fragment is attached; the filter button's click handler
        // calls getResources, which needs the fragment attached.
        if (isVisible && isAdded()) {
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            setupFilterButton();
        } else {
            if (filterButton != null) {
                filterButton.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
        // There are three cases. A different child fragment on top gets the visibility passed on,
        // with the filter button hidden. This fragment itself on top only refreshes the title.
        // With no child, the title is set, analytics are tracked and the back button is set per
        // section; for example, a visible "new" list gets the title "Latest", a new-comics event
        // and an invisible back button.
        Fragment fragment = getChildFragment();
        if (fragment != null) {

            if (!fragment.equals(this)) {
                if (filterButton != null) {
                    filterButton.setVisibility(View.GONE);
                }
                ((ViewPagerFragment) fragment).onVisibilityChanged(isVisible);
            } else if (isVisible) {
                if (section != null) {
                    if (section.equals("new")) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).setViewTitle("Latest");
                        }
                    }
                    if (section.equals("topfree")) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).setViewTitle("All Free");
                        }
                    }
                    if (section.equals("toppaid")) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).setViewTitle("Bestsellers");
                        }
                    }
                }
                if (category != null) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).setViewTitle(category);
                    }
                }
            }
        } else if (isVisible) {
            GAManager gaManager = GAManager.getInstance(MainApplication.getInstance());
            if (section != null) {
                if (section.equals("new")) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).setViewTitle("Latest");
                    }
                    gaManager.trackNewComicsViewed();
                    if (backButton != null) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (section.equals("topfree")) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).setViewTitle("All Free");
                    }
                    gaManager.trackTopFreeViewed();
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                if (section.equals("toppaid")) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).setViewTitle("Bestsellers");
                    }
                    gaManager.trackBestsellersViewed();
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (category != null) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setViewTitle(category);
                }
            }
        }
    }

    /**
     * Lists the languages, then the all label last. For example, ["en", "fr"] gives ["en", "fr",
     * all], and null or empty languages give just [all].
     */
    private List<String> getCriteriaList() {
        List<String> list = new ArrayList<>();
        if (languages != null && !languages.isEmpty()) {
            list.addAll(languages);
        }
        list.add(all);

        return list;
    }

    private void setupFilterButton() {
        List<String> list = getCriteriaList();

        // A new popup built from the current languages replaces any earlier one.
        popupWindow = new FilterPopupWindow(MainApplication.getInstance(), list);
        popupWindow.setOnMenuItemSelectedListener(this);

        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(v -> {
                if (popupWindow != null) {
                    // The negative x offset shifts the popup left by activity_horizontal_margin
                    // from the button's left edge.
                    popupWindow.showAsDropDown(filterButton, -getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open popup is closed first, and the back press stops there.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onMenuItemSelected(String item) {
        this.language = item;
        // The all entry maps back to null, meaning no language filter. The reload keeps every
        // other filter unchanged.
        if (this.language.equals(all)) {
            this.language = null;
        }
        comicsListFragmentPresenter.getComicsList(category, section, criteria, searchBy, offset, this.language);
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean visible) {
        // The presenter calls this before and after each request; it relies on onViewCreated
        // having found the bar.
        loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
