/*
 * Shows the store's featured screen as a vertical list built from three comic lists (top free, top
 * paid and new) that its presenter loads. The presenter is created once the view exists and pushes
 * each list into setStoreList() as it arrives. onStart() and onStop() register and unregister the
 * presenter with ComicsLoadingManager and start and stop the current adapter. Taps on a comic or a
 * category open a details fragment or a category list fragment through showFragment().
 */
package com.bellezo.rusumat.android.featured;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellezo.rusumat.android.BaseActivity;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.ViewPagerFragment;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.comicslist.ComicsListFragment;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.details.ComicsDetailsFragment;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.models.ComicsBase;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends BaseFragment implements FeaturedListAdapter.OnStoreClickListener {

	private static final int NUMBER_OF_COLS = 3;

	private RecyclerView recyclerView;

    private FeaturedListAdapter listAdapter;

	private ProgressBar loadingProgressBar;

	private FeaturedFragmentPresenter presenter;

	/**
	 * The three lists start empty, not null, so the adapter always gets three lists even when only
	 * one response has come in.
	 */
	private List<ComicsBase> items = new ArrayList<>();
    private List<ComicsBase> paidItems = new ArrayList<>();
    private List<ComicsBase> newItems = new ArrayList<>();

    /**
     * Default constructor.
     */
	public FeaturedFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        recyclerView = view.findViewById(R.id.recycler_view);

        // The presenter starts loading in its constructor.
        presenter = new FeaturedFragmentPresenter(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ComicsLoadingManager.INSTANCE.removeSubscriber(presenter);
        if (listAdapter != null) {
            listAdapter.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated() runs before onStart(), so the presenter registered here is the one built
        // for the current view.
        ComicsLoadingManager.INSTANCE.addSubscriber(presenter);
        if (listAdapter != null) {
            listAdapter.onStart();
        }
    }

    /**
     * Set store list.
     *
     * @param itemArrayList item list
     */
    public void setStoreList(List<ComicsBase> itemArrayList, List<ComicsBase> paidArrayList, List<ComicsBase> newArrayList) {
        // A null argument keeps the list already held, which lets each presenter response fill in
        // only its own list.
        if (itemArrayList != null) {
            items = itemArrayList;
        }

        if (paidArrayList != null) {
            paidItems = paidArrayList;
        }

        if (newArrayList != null) {
            newItems = newArrayList;
        }

        // A new adapter and layout manager are set on every call. A full load therefore rebuilds
        // the list up to three times, resetting the scroll position each time. The adapter it
        // replaces stops listening to downloads.
        if (listAdapter != null) {
            listAdapter.onStop();
        }
        listAdapter = new FeaturedListAdapter(MainApplication.getInstance(), items, paidItems, newItems, NUMBER_OF_COLS);
		listAdapter.setOnComicsSelectListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(listAdapter);
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A store view is tracked here and again in onVisibilityChanged(), when the screen becomes
        // visible with no child fragment shown.
        GAManager.getInstance(MainApplication.getInstance()).trackStoreViewed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onComicsSelected(Integer comicId) {
        showFragment(ComicsDetailsFragment.newInstance(comicId));
    }

    @Override
    public void onCategorySelected(String categoryID) {
        // Only these three ids are handled, and they match the categories the presenter loads; any
        // other id is ignored.
        switch (categoryID) {
            case "new":
                showFragment(ComicsListFragment.newInstance(null, "new", null, null, 0, null));
                break;

            case "topfree":
                showFragment(ComicsListFragment.newInstance(null, "topfree", null, null, 0, null));
                break;

            case "toppaid":
                showFragment(ComicsListFragment.newInstance(null, "toppaid", null, null, 0, null));
                break;
        }

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        // When a child fragment is shown on top, visibility is forwarded to it, and it must be a
        // ViewPagerFragment. Only when no child is shown does this screen set its own title and
        // count a store view.
        Fragment childFragment = getChildFragment();
        if (childFragment != null) {
            ((ViewPagerFragment) childFragment).onVisibilityChanged(isVisible);
        } else if (isVisible) {
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).setViewTitle("Featured");
            }
            GAManager.getInstance(MainApplication.getInstance()).trackStoreViewed();
        }
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean show) {
		// The presenter's first call comes from its constructor during onViewCreated(), after
		// loadingProgressBar has been assigned.
		loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
